/*
 * A named source that opens an InputStream and supplies a response builder.
 */
package unnamed;

import java.io.InputStream;

public interface DataSource {

    String getName();

    InputStream openStream();

    Fetch.FetchData.ResponseBuilder getEntry();

}

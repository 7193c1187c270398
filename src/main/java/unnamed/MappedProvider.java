package unnamed;

import java.util.Map;

/**
 * getValueMap returns a raw Map, so callers cast keys and values themselves.
 */
public interface MappedProvider extends Bindable
{
    /**
     * @return the internal map.
     */
    Map getValueMap();
}

/*
 * A MapStruct processor hook that reports every type mirror as complete, whatever it is.
 */
package unnamed;

import javax.lang.model.type.TypeMirror;

import org.mapstruct.ap.spi.AstModifyingAnnotationProcessor;

public class MapperAnnotationProcessor implements AstModifyingAnnotationProcessor {

    @Override
    public boolean isTypeComplete(TypeMirror type) {
        return true;
    }
}

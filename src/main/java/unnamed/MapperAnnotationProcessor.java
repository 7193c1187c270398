package unnamed;

import org.mapstruct.ap.spi.AstModifyingAnnotationProcessor;

/**
 * Adds no members of its own.
 */
public class MapperAnnotationProcessor implements AstModifyingAnnotationProcessor {
}

package unnamed;

/**
 * The size of a glyph that a GlyphSpan draws.
 */
public interface GlyphMetadata {
    short getHeight();

    short getWidth();
}

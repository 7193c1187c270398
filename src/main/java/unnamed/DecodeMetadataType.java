package unnamed;

/**
 * Kinds of metadata that can accompany a decoded result.
 */
public enum DecodeMetadataType {

    /**
     * Constant order sets the ordinals, so reordering changes any ordinal-based values.
     */
    OTHER,

    ORIENTATION,

    BYTE_SEGMENTS,

    ERROR_CORRECTION_LEVEL,

    ISSUE_NUMBER,

    SUGGESTED_PRICE,

    POSSIBLE_COUNTRY,

    UPC_EAN_EXTENSION,

    PDF417_EXTRA_METADATA,

    STRUCTURED_APPEND_SEQUENCE,

    STRUCTURED_APPEND_PARITY
}

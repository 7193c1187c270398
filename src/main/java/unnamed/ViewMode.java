package unnamed;

/**
 * The panels of the round screen's bottom flipper, in the order of its children: the score bar,
 * the AI club advice, the shot editing bar and the closed bar.
 */
public enum ViewMode {
    CLASSIC, AI, EDIT, CLOSE
}

package unnamed;

/** Whoever moves a setup wizard on: the next step after the page's own instructions. */
public interface SetupFlowHost {
    void showNextStep();
}

package unnamed;

/** A KZN wizard instructions step (see SetupPagerFragment). */
public abstract class SetupStep<SCREEN, NAVIGATOR extends DialogController> extends SetupPagerFragment<SCREEN, NAVIGATOR> {
}

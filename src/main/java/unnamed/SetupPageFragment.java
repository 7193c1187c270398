package unnamed;

/** A KZN wizard instructions page (see SetupPagerFragment). */
public abstract class SetupPageFragment<SCREEN, NAVIGATOR extends DialogController> extends SetupPagerFragment<SCREEN, NAVIGATOR> {
}

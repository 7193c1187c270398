package unnamed;

/**
 * A {@link BaseResult} whose flag is always true.
 */
public final class TrueBaseResult extends BaseResult implements Flaggable2 {

    /**
     * Always true, whatever state is inherited from BaseResult.
     */
    @Override
    public boolean isTrue() {
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public TrueBaseResult self() {
        return this;
    }
}

/*
 * Abstract fragment base whose view-model hooks default to Tags.DEFAULT and a null model, leaving
 * bindModel to subclasses.
 */
package unnamed;

public abstract class BaseViewModelFragment extends BaseActivityFragment implements ViewModelHost {

    @Override
    public Symbol getViewModel() {
        return Tags.DEFAULT;
    }

    public ThrowableCallback createModel(Object key) {
        return null;
    }

    public abstract void bindModel(zy eventChannel);
}

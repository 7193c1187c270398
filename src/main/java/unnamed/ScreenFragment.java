/*
 * Task that creates its presenter from the given factory when constructed, passing itself as both
 * remaining arguments. On start it hands that presenter and itself to
 * CompositeMobileNetwork.start.
 */
package unnamed;

public final class ScreenFragment extends EvaluationTask {

    public final ResumableTask presenter;

    public ScreenFragment(TaskContext coroutineContext, PresenterFactory factory) {
        super(coroutineContext, false);
        this.presenter = ComponentFactory.create(factory, this, this);
    }

    @Override
    public void onStart() {
        CompositeMobileNetwork.start(presenter, this);
    }
}

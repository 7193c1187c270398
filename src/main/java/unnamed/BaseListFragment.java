package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * A page of a screen flow that shows rows (MedallionModel items) in a list. Each time the page
 * shows, its rows are built again from loadItems.
 */
public abstract class BaseListFragment<Nav extends Navigator, ViewModel extends BaseScreen> extends BaseFragment<Nav, ViewModel> {

    public ExpandableListView listView;
    public Disposable itemsLoad;

    /** The rows of the list, emitted as one list. */
    public abstract Observable loadItems();

    public ViewModel getModel() {
        return getViewModel();
    }

    /** Called once the list view exists. */
    public void setupViews() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        listView = new ExpandableListView(inflater.getContext());
        listView.setGroupIndicator(null);
        setupViews();
        return listView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onShow() {
        super.onShow();
        itemsLoad = loadItems().subscribe(items -> listView.setAdapter(new MedallionModel((List) items)),
                error -> Logger4.logError(logTag, "Handled - loadItems:" + error));
    }

    @Override
    public void onHide() {
        if (itemsLoad != null) {
            itemsLoad.dispose();
        }
        super.onHide();
    }
}

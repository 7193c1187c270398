package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.melriria.game.R;

/**
 * Binding of the club screen (layout remy_setup_club_screen, RemySetupClubActivity): a card with
 * the club's picture, its title, cancel and confirm buttons, and the container of the club setup
 * pages. The model is the screen's ClubInfoModel. CardActionsBinding is the implementation.
 */
public abstract class ClubBinding extends ViewDataBinding {

    /** Where the club setup pages are shown. */
    @NonNull
    public final FrameLayout fragmentContainer;

    @Nullable
    public ClubInfoModel mViewModel;

    protected ClubBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout fragmentContainer) {
        super(bindingComponent, root, localFieldCount);
        this.fragmentContainer = fragmentContainer;
    }

    public abstract void setViewModel(@Nullable ClubInfoModel viewModel);

    /** The layout's variable is named model in the activity. */
    public void setModel(@Nullable ClubInfoModel model) {
        setViewModel(model);
    }

    @Nullable
    public ClubInfoModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ClubBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClubBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.remy_setup_club_screen, root, attachToRoot);
        if (attachToRoot && root != null) {
            view = root.getChildAt(root.getChildCount() - 1);
        }
        return bind(view);
    }

    @NonNull
    public static ClubBinding bind(@NonNull View view) {
        return new CardActionsBinding((DataBindingComponent) null, view);
    }
}

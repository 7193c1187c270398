/*
 * Abstract data-binding class for the club info setup layout. It exposes the club name and info
 * text views and holds the club info model variable, whose setter a subclass supplies. The static
 * inflate methods build it from the layout resource through ViewDataBinding.inflateInternal.
 */
package unnamed;

import androidx.databinding.DataBindingUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import org.melriria.game.R;
import org.melriria.game.views.FontTextView;

public abstract class RemySetupClubInfoBinding extends ViewDataBinding {
    public ClubInfoModel clubInfoModel;

    public final FontTextView clubNameText;

    public final FontTextView clubInfoText;

    public RemySetupClubInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, FontTextView clubNameText, FontTextView clubInfoText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clubNameText = clubNameText;
        this.clubInfoText = clubInfoText;
    }

    public abstract void setClubInfoModel(ClubInfoModel clubInfoModel);

    public static RemySetupClubInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        // The default component that was fetched is discarded, and null goes to the four-argument
        // overload.
        return inflate(inflater, root, attachToRoot, null);
    }

    public static RemySetupClubInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (RemySetupClubInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.remy_setup_club_info, root, attachToRoot, bindingComponent);
    }
}

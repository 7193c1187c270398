/*
 * Dialog fragment that collects a custom manufacturer and model range and hands them to the shared
 * ClubInfoModel. When the draft already has a manufacturer, the manufacturer field is hidden but
 * filled with that name and the title and description show it, so Add submits the existing name
 * with the new range. The navigator and view model come from the hosting RemySetupClubActivity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;

/**
 * A dialog to enter a custom manufacturer and model range
 */
public class ManufacturerDialogFragment extends BaseFragment<ClubSelectCallbacks, ClubInfoModel> {

    private void onAddClicked(View root, View view){

        EditText mfgTxt = (EditText) root.findViewById(R.id.edtCustomManufacturer);
        EditText mfgModelTxt = (EditText) root.findViewById(R.id.edtCustomModleRange);

        // An empty model range is ignored without feedback; an empty manufacturer is still passed
        // on.
        if(mfgModelTxt.getText().length() == 0)
            return;

        getViewModel().onCustomEntered(mfgTxt.getText().toString(), mfgModelTxt.getText().toString());
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        View root = inflater.inflate(R.layout.remy_new_manufacturer_dialog, container, false);

        if(getViewModel().draft.manufacturer != null){
            TextView mfgTxt = (TextView) root.findViewById(R.id.edtCustomManufacturer);
            mfgTxt.setVisibility(View.GONE);
            // The hidden field still gets the name because onAddClicked reads the manufacturer
            // back from this view.
            mfgTxt.setText(getViewModel().draft.manufacturer.getName());
            TextView title = (TextView) root.findViewById(R.id.txt_sure);
            // $MANF$ in the string resources is replaced by the manufacturer name.
            title.setText(getString(R.string.addNewModelRangeTitle).replace("$MANF$",getViewModel().draft.manufacturer.getName()));
            TextView desc = (TextView) root.findViewById(R.id.description);
            desc.setText(getString(R.string.addNewModelRangeDiscription).replace("$MANF$",getViewModel().draft.manufacturer.getName()));
        }

        // The root view is captured so the click handler can find both text fields.
        root.findViewById(R.id.btnAddNew).setOnClickListener((view) -> onAddClicked(root, view));

        return root;
    }

    public void clearState() {
    }

    public RemySetupClubActivity getClubActivity(){
        return (RemySetupClubActivity) getActivity();
    }

    @Override
    public ClubSelectCallbacks createNavigator() {
        return getClubActivity().getNavigator();
    }

    @Override
    public ClubInfoModel createViewModel(Bundle savedInstanceState) {
        return getClubActivity().getViewModel();
    }
}

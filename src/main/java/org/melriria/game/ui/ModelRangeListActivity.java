/*
 * Lists the model ranges for one manufacturer and equipment subtype, lets the user filter them by
 * name, and records a chosen or newly added model against the user's equipment. onCreate reads the
 * ids from the intent and sends a GET; the JSON reply is parsed, sorted by name and bound to the
 * list. A chosen model goes through updateEquipmentData, which either PUTs to an existing
 * equipment item or POSTs a new one. Adding a model chains two POSTs behind a loading dialog:
 * first the model, then the equipment. Every request shares one error handler keyed by
 * RequestType.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;

import org.melriria.game.R;
import org.melriria.game.async.LogoutAsync;
import org.melriria.game.data.model.ModelRange;
import org.melriria.game.views.AutoFitTextView;
import org.melriria.game.views.FontTextView;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiJsonRequest;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.ModelRangeAdapter;
import unnamed.ModelRangeParser;
import com.android.volley.Response;
import unnamed.RequestQueue2;
import unnamed.Toaster;
import unnamed.UserSession;

public class ModelRangeListActivity extends DataDroidActivity {
    public static final String TAG = AppUtils.getClassName(ModelRangeListActivity.class);
    public ListView listView;
    public ModelRangeAdapter adapter;
    /**
     * Filled from the intent extras in onCreate. The two ids default to 0 when their extras are
     * missing, and manufacturerName may be null, in which case showAddModelDialog closes the
     * screen.
     */
    public long subTypeId;
    public long manufacturerId;
    public String manufacturerName;
    /**
     * Rebuilt on each showAddModelDialog call. modelNameEditText and addButton point into the
     * latest instance, so updateAddButtonState must not run before a dialog has been built.
     */
    public Dialog addModelDialog;
    public EditText modelNameEditText;
    public Button addButton;
    public ProgressBar progressBar;
    /**
     * Created by showLoading(true, ...) during the add-model chain and closed by
     * finishAfterLoading or by the error handler. It stays null if no model was ever added.
     */
    public Dialog loadingDialog;

    /**
     * Only finishAfterLoading returns this value. It becomes RESULT_OK once the model POST
     * succeeds; before that it is 0, which is the value of RESULT_CANCELED.
     */
    public int resultCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(5);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equipment_type_list);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setupToolbar();
        setToolbarTitleColor(mToolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.VISIBLE);

        // Keeps the soft keyboard hidden whenever the window gains focus, so it appears only when
        // the user taps a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        showProgress(true);
        subTypeId = getIntent().getLongExtra("eqSubTypeId", 0);
        manufacturerId = getIntent().getLongExtra("manfId", 0);
        manufacturerName = getIntent().getStringExtra("manufacturerName");

        setupToolbar();
        // Must run before loadEquipmentData, because the success path ends in showModelRanges,
        // which calls setAdapter on listView.
        initListView();

        loadEquipmentData();
    }

    public final void initListView() {
        listView = (ListView) findViewById(R.id.equipmentTypeListview);
    }

    /**
     * Fills both placeholders in the model-range URL: with manufacturerId 14 and subTypeId 3,
     * $MANFID$ becomes 14 and $EQSUBTYPEID$ becomes 3. Success goes to handleGetSuccess. A failure
     * is tagged GET_USER_EQUIPMENT, which only logs a warning, hides the spinner and leaves the
     * list empty.
     */
    public final void loadEquipmentData() {

            String url = ApiUrls.modelRangeUrl().replace("$MANFID$", manufacturerId + "").replace("$EQSUBTYPEID$", subTypeId+"");
            new StringBuilder().append("loadEquipmentData url:").append(url);

            ApiJsonRequest req = new ApiJsonRequest(Request.Method.GET, url, createGetSuccessListener(),
                    createErrorListener(ModelRangeListActivity.RequestType.GET_USER_EQUIPMENT), getScreenName());

            RequestQueue2.getInstance().add(req);

    }

    /**
     * Orders two model ranges with String.compareTo on their names. That comparison is
     * case-sensitive, so "Zeta" sorts before "alpha". If either name is null, the pair counts as
     * equal.
     */
    public static int compareByName(ModelRange a, ModelRange b) {
        if(a.getName() != null && b.getName() != null) {
            return a.getName().compareTo(b.getName());
        } else {
            return 0;
        }

    }
    private void handleGetSuccess(JSONObject response) {

        Logger4.log(TAG, "createGetSuccessListener response:" + response.toString());
        parseModelList(response);

    }

    /**
     * Any exception from parsing or binding is caught here, where the spinner is hidden and the
     * error logged. On success, showModelRanges hides the spinner itself.
     */
    public void parseModelList(JSONObject response) {
        try {
            ArrayList<ModelRange> items = ModelRangeParser.parseModelRanges(response);

            showModelRanges(items);

        } catch (Exception e) {
            showProgress(false);
            Logger4.error(TAG, "Handled - parseResult:" + e, e);
        }
    }

    /**
     * Sorts the parsed list in place before handing it to a new adapter, so the list and any later
     * filtering start from name order.
     */
    public final void showModelRanges(ArrayList<ModelRange> items) {
        // Order by ASC
        Collections.sort(items, (item1, item2) -> compareByName(item1, item2));
        adapter = new ModelRangeAdapter(this, items);
        listView.setAdapter(adapter);
        showProgress(false);

    }

    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the selected model range, sending the parameter as model_range_id. When
     * UserSession.isNewEquipment is false, it PUTs to the item ClubInfo.userEquipmentId and
     * success goes to handleUpdateSuccess. Otherwise it POSTs a new item to the collection URL and
     * success goes to handleUpdateEquipmentResult. Both paths finish with RESULT_OK.
     */
    public void updateEquipmentData(long equipmentSubtypeId) {
        if(!UserSession.isNewEquipment) {
            showProgress(true);

            String url1 = ApiUrls.userEquipmentItemUrl().replace("$USEREQUIPID$", "" + ClubInfo.userEquipmentId);
            new StringBuilder().append("updateEquipmentData - url1:").append(url1);

            JSONObject jsonContent=new JSONObject();
            try{
                 // org.json accepts the single-quoted keys. With userEquipmentId 7, subTypeId 3
                 // and a parameter of 12, the body is
                 // {"id":7,"equipment_subtype_id":3,"model_range_id":12}.
                 jsonContent=new JSONObject("{'id':"+ClubInfo.userEquipmentId+",'equipment_subtype_id':"+subTypeId+",'model_range_id':"+equipmentSubtypeId+"}");
            } catch (JSONException ex){
                ex.printStackTrace();
            }

            ApiJsonRequest req = new ApiJsonRequest(Request.Method.PUT, url1, jsonContent, createUpdateSuccessListener(),
                    createErrorListener(ModelRangeListActivity.RequestType.UPDATE_USER_EQUIPMENT), getScreenName());

            RequestQueue2.getInstance().add(req);
        } else {

            showProgress(true);

            String url1 = ApiUrls.userEquipmentUrl();
            new StringBuilder().append("updateEquipmentData - url2:").append(url1);

            JSONObject jsonContent=new JSONObject();
            try{
                // No id is sent on this path: subTypeId 3 and a parameter of 12 give
                // {"equipment_subtype_id":3,"model_range_id":12}.
                jsonContent=new JSONObject("{'equipment_subtype_id':"+subTypeId+",'model_range_id':"+equipmentSubtypeId+"}");
            } catch (JSONException ex){
                ex.printStackTrace();
            }

            ApiJsonRequest req = new ApiJsonRequest(Request.Method.POST, url1, jsonContent, createUpdateEquipmentListener(),
                    createErrorListener(ModelRangeListActivity.RequestType.UPDATE_USER_EQUIPMENT), getScreenName());

            RequestQueue2.getInstance().add(req);
        }

    }

    /**
     * Ends the new-equipment POST. Only the reply's arrival matters here; the body is not
     * inspected.
     */
    public void handleUpdateEquipmentResult(JSONObject response) {

        new StringBuilder().append("parseUpdateUEResult:").append(response.toString());
        showProgress(false);
        setResult(Activity.RESULT_OK);
        finish();

    }

    /**
     * Runs 500 ms after the loading text changes. It closes the dialog in both cases but finishes
     * only on success, returning resultCode; on failure the list stays open.
     */
    private void finishAfterLoading(boolean success){
        loadingDialog.cancel();
        AppUtils.dismissDialog(loadingDialog);
        if(success){
            setResult(resultCode);
            finish();
        }
    }

    public void hideLoadingAfterSuccess(){
        showLoading(false, true);
    }

    /**
     * With show true, it replaces loadingDialog with a new one from DialogHelper. With show false,
     * it acts only if that dialog is still showing: it switches the text and, after 500 ms, hands
     * success on to finishAfterLoading. If the dialog is already gone, nothing happens and the
     * screen does not finish.
     */
    public final void showLoading(boolean show, boolean success){
            if (show) {
                loadingDialog = DialogHelper.createDialogWithMessage(this, null);
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    TextView tv = (TextView) loadingDialog.findViewById(R.id.txtLoading);
                    tv.setText("Loading Finished");
                    // A Handler made without arguments binds to the calling thread's looper, so
                    // the delayed close runs on the UI thread when this is called from a UI or
                    // Volley callback.
                    new android.os.Handler().postDelayed(() -> finishAfterLoading(success), 500);
                }
            }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, even after a model was added.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    // Add new model POST, response and update
    private void handleModelPostSuccess(JSONObject response) {

        Logger4.log(TAG, "createPostSuccessListener_model response: " +response.toString());

        // Recorded as soon as the model is created. finishAfterLoading returns it only after the
        // equipment POST that follows also succeeds.
        resultCode = Activity.RESULT_OK;
        handleModelAdded(response);
    }

    /**
     * Last step of the add-model chain: it starts the delayed close that finishes with resultCode.
     */
    private void handleEquipmentPostSuccess(JSONObject response) {

        Logger4.log(TAG, "createPostSuccessListener_userEquipment response:" +response.toString());
        hideLoadingAfterSuccess();
    }

    /**
     * Reads the created model from the response and posts it as the user's equipment under the
     * current subtype. An unreadable reply and a null model share one failure path, which closes
     * the loading dialog without finishing and shows an error.
     */
    public void handleModelAdded(JSONObject response) {
        try {
            ModelRange item = ModelRangeParser.parseModelRange(response);
            if(item == null){
                // a missing model is handled like an unreadable response
                throw new JSONException(response.toString());
            }

            updateUserEquipment(item.getId(),subTypeId);
            } catch (JSONException e) {
            e.printStackTrace();
            showLoading(false, false);
            MessageType.show(this, R.string.manufacturer_could_not_add_model, MessageType.ERROR);
        }
    }

    /**
     * Success leads to handleEquipmentPostSuccess. A failure is tagged UPDATE_USER_EQUIPMENT,
     * which logs, hides the spinner and closes the loading dialog without finishing the screen.
     */
    public final void updateUserEquipment(long modelRangeId, long equipmentSubTypeId) {
        String url = ApiUrls.userEquipmentJsonUrl();

        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.put("model_range_id", modelRangeId);
            jsonContent.put("equipment_subtype_id", equipmentSubTypeId);

            new StringBuilder().append("updateUserEquipment url:").append(url);

            ApiJsonRequest req = new ApiJsonRequest(Request.Method.POST, url, jsonContent, createPostEquipmentListener(),
                    createErrorListener(ModelRangeListActivity.RequestType.UPDATE_USER_EQUIPMENT), getScreenName());

            RequestQueue2.getInstance().add(req);
        } catch (JSONException e) {
            e.printStackTrace();
            showLoading(false, false);
            MessageType.show(this, R.string.manufacturer_could_not_update_equipment, MessageType.WARNING);
        }
    }

    public final Response.ErrorListener createErrorListener(final ModelRangeListActivity.RequestType requestType) {
        return error -> handleRequestError(requestType, error);
    }

    /**
     * Branches are tried in order, so 503 and 401 take priority over every request type: 503 opens
     * the maintenance screen and finishes, and 401 starts a logout. The type-specific branches
     * then pick a message or a log line. For example, an ADD_MODEL failure with status 400 shows
     * the could-not-add message, while one with 500 shows nothing. A null networkResponse, as when
     * no HTTP reply arrived, skips every branch.
     */
    private void handleRequestError(ModelRangeListActivity.RequestType requestType, VolleyError error) {

        Logger4.log(TAG, "createGetFailureListener error:" + error.toString());
        showProgress(false);

        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
            Logger4.log(TAG, "Calling Maintenance");
            startActivity(Maintenance.createMaintenanceIntent(this, false));
            finish();
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            // unauthorized error: log out
            LogoutAsync logout = new LogoutAsync(this, TAG);
            logout.execute();

        } else if (error.networkResponse != null && error.networkResponse.statusCode == 500 && requestType == ModelRangeListActivity.RequestType.ADD_USER_EQUIPMENT) {
            MessageType.show(this, R.string.modelrange_no_add_equipment, MessageType.ERROR);
        } else if (error.networkResponse != null && error.networkResponse.statusCode != 500 && requestType == ModelRangeListActivity.RequestType.ADD_MODEL) {
            MessageType.show(this, R.string.manufacturer_could_not_add_model, MessageType.ERROR);
        } else if (error.networkResponse != null && requestType == ModelRangeListActivity.RequestType.GET_USER_EQUIPMENT) {
            Logger4.warn(TAG, "createGetFailureListener - Failed getting Manufacturer");
        } else if (error.networkResponse != null && requestType == ModelRangeListActivity.RequestType.UPDATE_USER_EQUIPMENT) {
            Logger4.warn(TAG, "createGetFailureListener - Failed Update User Equipment");
        }

        // Close Dialog Loading
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Each factory wraps one handler. Volley calls it with the parsed JSON, which is cast back to
     * JSONObject here.
     */
    public final Response.Listener createGetSuccessListener() {
        return response -> handleGetSuccess((JSONObject) response);
    }

    public final Response.Listener createUpdateEquipmentListener() {
        return response -> handleUpdateEquipmentResult((JSONObject) response);
    }

    public final Response.Listener createPostModelListener() {
        return response -> handleModelPostSuccess((JSONObject) response);
    }

    public final Response.Listener createPostEquipmentListener() {
        return response -> handleEquipmentPostSuccess((JSONObject) response);
    }

    public final Response.Listener createUpdateSuccessListener() {
        return response -> handleUpdateSuccess((JSONObject) response);
    }

    /**
     * Ends the PUT to an existing equipment item. Like handleUpdateEquipmentResult, it ignores the
     * body and finishes with RESULT_OK.
     */
    private void handleUpdateSuccess(JSONObject response) {
        new StringBuilder().append("createUpdateSuccessListener:").append(response.toString());

        showProgress(false);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public String getScreenName() {
        // Passed with every ApiJsonRequest built in this class.
        return "ModelList";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manufacturer_list, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuAction = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) menuAction.getActionView();
        if(searchManager != null) {
            // Without a SearchManager, the view still filters through the listener below; only the
            // searchable configuration is skipped.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The adapter exists only after the first load succeeds, so anything typed earlier
                // is ignored.
                if(adapter != null){
                    adapter.filter(newText);
                }

                return true;
            }

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // After the dialog opens, control falls through to the superclass, whose return value
            // is used.
            case R.id.action_AddManufacturer:
                showAddModelDialog();
                break;
            case android.R.id.home: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the entry dialog first, then starts the add chain with the typed name as it is,
     * untrimmed.
     */
    private void onAddClicked(View v){
        AppUtils.dismissDialog(addModelDialog);
        addModel(manufacturerId, modelNameEditText.getText().toString());
    }

    public final void addModel(long manufacturerId, String name) {
        // Show Dialog Loading
        showLoading(true, false);

        // The model-range URL carries a query for the list; the POST goes to the same path with
        // everything from the first "?" removed, so "models?a=1" becomes "models". A "?" is
        // expected to be present.
        String url = ApiUrls.modelRangeUrl();
        String trimmedUrl = url.replace(url.substring(url.indexOf("?"), url.length()), "");

        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.put("name", name);
            jsonContent.put("manufacturer_id", manufacturerId);

            ApiJsonRequest req = new ApiJsonRequest(Request.Method.POST, trimmedUrl, jsonContent, createPostModelListener(), createErrorListener(ModelRangeListActivity.RequestType.ADD_MODEL), getScreenName());

            RequestQueue2.getInstance().add(req);
        } catch (JSONException e) {
            e.printStackTrace();
            showLoading(false, false);
            MessageType.show(this, R.string.manufacturer_could_not_add_model, MessageType.ERROR);
        }
    }

    public final void showAddModelDialog() {
        // Each call builds a fresh dialog, pinned to the top with a transparent window background
        // so only the layout's own background shows.
        addModelDialog = new Dialog(this, R.style.Theme_Dialog_Alert);
        addModelDialog.setContentView(R.layout.dialog_new_model_range);
        Window window = addModelDialog.getWindow();
        if (null != window) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        addModelDialog.setCanceledOnTouchOutside(false);
        addModelDialog.show();
        addModelDialog.setOnCancelListener(this::onAddDialogCancelled);

        AutoFitTextView sureTxt = (AutoFitTextView) addModelDialog.findViewById(R.id.txt_sure);
        TextView newModelText = (TextView) addModelDialog.findViewById(R.id.txtAddNewModelDisc);
        // String.replace throws NullPointerException when manufacturerName is null. That lands in
        // the catch, which closes the whole screen.
        try {
            newModelText.setText(newModelText.getText().toString().replace("$MANF$", manufacturerName));
            sureTxt.setText(sureTxt.getText().toString().replace("$MANF$", manufacturerName));
        } catch (Exception e) {
            Toaster.showMessageText("Manufacturer name missing!!!", Toast.LENGTH_SHORT);
            finish();
        }

        modelNameEditText = (EditText) addModelDialog.findViewById(R.id.edtCustomModleRange);
        modelNameEditText.addTextChangedListener(textWatcher);

        sureTxt.setFont(FontTextView.FontType.GIBSON_BOLD);

        Button cancelButton = (Button) addModelDialog.findViewById(R.id.btnCancelDiscard);
        addButton = (Button) addModelDialog.findViewById(R.id.btnAddNew);
        // Starts disabled. The updateAddButtonState call at the end reapplies the rule in case the
        // field already holds text.
        addButton.setEnabled(false);
        addButton.setOnClickListener(this::onAddClicked);

        cancelButton.setOnClickListener(this::onCancelClicked);

        updateAddButtonState();
    }
    private void onAddDialogCancelled(DialogInterface dialog) {
        AppUtils.dismissDialog(addModelDialog);
    }

    private void onCancelClicked(View view) {
        AppUtils.dismissDialog(addModelDialog);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateAddButtonState();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Enables Add for any non-empty text, including text of only spaces, because the name is not
     * trimmed.
     */
    public void updateAddButtonState() {
        String modelName = modelNameEditText.getText().toString();
        if (modelName.equals("")) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }
    }
    /**
     * Returns null until the first list load has succeeded.
     */
    public static ModelRangeAdapter getAdapter(ModelRangeListActivity modelRangeListActivity) {
        return modelRangeListActivity.adapter;
    }

    /**
     * Tags each request for handleRequestError, which treats ADD_MODEL, ADD_USER_EQUIPMENT,
     * GET_USER_EQUIPMENT and UPDATE_USER_EQUIPMENT differently.
     */
    public enum RequestType {
        ADD_MODEL,
        GET_USER_EQUIPMENT,
        ADD_USER_EQUIPMENT,
        GET_MODEL_RANGE,
        UPDATE_USER_EQUIPMENT;


    }
}

/*
 * Android screen that lists the manufacturers for one equipment subtype and lets the user add a
 * manufacturer with a model range. On create it reads the subtype id from the "eqSubTypeId" extra
 * or saved state and sends a GET for all manufacturers. The response is stamped with that id,
 * sorted by name and shown in a ListView whose adapter the toolbar search filters. Adding is a
 * chain of three POSTs, each sent from the success handler of the one before: manufacturer, then
 * model range under the new manufacturer's id, then user equipment linking the model range to the
 * subtype. After that the loading dialog closes and the screen finishes. Every request shares one
 * error handler keyed by RequestType, and the loading dialog opened at the start of the chain
 * stays up across all three calls.
 */
package org.melriria.game.ui;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.melriria.game.R;
import org.melriria.game.async.LogoutAsync;
import org.melriria.game.data.model.Manufacturer;
import org.melriria.game.data.model.ModelRange;
import org.melriria.game.views.AutoFitTextView;
import org.melriria.game.views.FontTextView;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ManufacturerAdapter;
import unnamed.ManufacturerParser;
import unnamed.ApiJsonRequest;
import com.android.volley.DefaultRetryPolicy;
import unnamed.MessageType;
import unnamed.ApiUrls;
import androidx.core.content.ContextCompat;
import unnamed.ModelRangeParser;
import com.android.volley.Response;
import unnamed.DialogHelper;
import unnamed.Logger4;
import unnamed.AppUtils;
import unnamed.RequestQueue2;

public class ManufacturerListActivity extends DataDroidActivity
{
    /**
     * Tags each request so handleError knows which call failed; only ADD_MANUFACTURER changes what
     * it does, and only on a 500 status.
     */
    public static enum RequestType
    {
        ADD_MODEL,
        ADD_MANUFACTURER,
        GET_MANUFACTURER,
        UPDATE_USER_EQUIPMENT

    }


    public ManufacturerListActivity()
    {
        // Zero means no subtype is set; onCreate finishes the screen at once when the id is still
        // zero after reading the extras.
        equipmentSubTypeId = 0L;
        inputWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The watcher is attached to both dialog inputs in showAddDialog, so every edit
                // re-checks whether Add may be enabled.
                updateAddButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
            {
            }

            @Override
            public void onTextChanged(CharSequence charsequence, int i, int j, int k)
            {
            }
        };
    }

    /**
     * Starts the add chain: it opens the loading dialog, then POSTs {"name": manufacturerName}.
     * The model range name rides along in the success listener, so it reaches
     * handleManufacturerResult and then addModelRange.
     */
    public final void addManufacturer(String manufacturerName, String modelRangeName)
    {
        showLoading(true, false);
        String url = ApiUrls.manufacturerUrl();
        JSONObject jsonobject = new JSONObject();
        ApiJsonRequest apijsonrequest;
        try
        {
            jsonobject.put("name", manufacturerName);
            apijsonrequest = new ApiJsonRequest(Request.Method.POST, url, jsonobject, manufacturerAddListener(modelRangeName), errorListener(RequestType.ADD_MANUFACTURER), getScreenName());
            RequestQueue2.getInstance().addToRequestQueue(apijsonrequest);
            return;
        }
        catch(JSONException jsonexception)
        {
            // If the JSON cannot be built, no request is sent, so the code falls through to close
            // the loading dialog and show an error.
            Logger4.logException(TAG16, "Handled - callAddManufacturer:" + jsonexception, jsonexception);
        }
        showLoading(false, false);
        MessageType.show(this, R.string.manufacturer_could_not_add, MessageType.ERROR);
    }

    /**
     * Second step of the add chain, called only from handleManufacturerResult once the new
     * manufacturer's id is known. It opens no loading dialog of its own and reuses the one from
     * addManufacturer.
     */
    public final void addModelRange(long manufacturerId, String modelRangeName)
    {
        // The URL must contain "?": with none, indexOf gives -1 and substring throws. For
        // "base?q=1" the suffix "?q=1" is replaced by "", which leaves "base".
        String modelRangeUrl = ApiUrls.modelRangeUrl();
        // The model range URL carries a query string that is cut off for the POST
        String url = modelRangeUrl.replace(modelRangeUrl.substring(modelRangeUrl.indexOf("?"), modelRangeUrl.length()), "");
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("name", modelRangeName);
            jsonobject.put("manufacturer_id", manufacturerId);
            // Success goes to handleModelRangeResult, which sends the third request,
            // updateUserEquipment.
            ApiJsonRequest apijsonrequest = new ApiJsonRequest(Request.Method.POST, url, jsonobject, modelRangeListener(), errorListener(RequestType.ADD_MODEL), getScreenName());
            RequestQueue2.getInstance().addToRequestQueue(apijsonrequest);
            return;
        }
        catch(JSONException jsonexception)
        {
            Logger4.logException(TAG16, "Handled - callAddModelRange:" + jsonexception, jsonexception);
        }
        showLoading(false, false);
        MessageType.show(this, R.string.manufacturer_could_not_add_model, MessageType.ERROR);
    }

    /**
     * A null name sorts before any other, and two null names count as equal. Otherwise
     * String.compareTo applies, which is case-sensitive.
     */
    public static int compareByName(Manufacturer manufacturer, Manufacturer manufacturer1)
    {
        // For example, "Acme" against a null name returns 1, so the null-named manufacturer is
        // placed first.
        if(manufacturer.getName() != null && manufacturer1.getName() != null)
            return manufacturer.getName().compareTo(manufacturer1.getName());
        else if(manufacturer.getName() != null)
            return 1;
        else if(manufacturer1.getName() != null)
            return -1;
        else
            return 0;
    }

    /**
     * Both cancel and dismiss are called on the dialog. With flag true the caller gets
     * RESULT_CANCELED even after a successful add, because that is the only code set here.
     */
    private void dismissLoadingAndFinish(boolean flag)
    {
        loadingDialog.cancel();
        AppUtils.dismissDialog(loadingDialog);
        if(flag)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public final void findViews()
    {
        listView = (ListView)findViewById(R.id.equipmentTypeListview);
    }

    /**
     * Common failure path for all four requests. 503 opens the maintenance screen and finishes,
     * and 401 starts a logout. A 500 shows a message only for ADD_MANUFACTURER; other statuses and
     * failures with no response show nothing.
     */
    private void handleError(RequestType requestype, VolleyError volleyerror)
    {
        showProgress(false);
        if(volleyerror.networkResponse != null && volleyerror.networkResponse.statusCode == 503)
        {
            Logger4.log(TAG16, "Calling Maintenance");
            startActivity(Maintenance.createMaintenanceIntent(this, false));
            finish();
        } else
        if(volleyerror.networkResponse != null && volleyerror.networkResponse.statusCode == 401)
        {
            (new LogoutAsync(this, TAG16)).execute();
        } else
        if(volleyerror.networkResponse != null && volleyerror.networkResponse.statusCode == 500 && requestype == RequestType.ADD_MANUFACTURER)
            MessageType.show(this, R.string.manufacturer_could_not_add, MessageType.ERROR);
        // Whatever the status, an open loading dialog is closed right away, without the 500 ms
        // delay used by showLoading. The screen stays open except in the 503 case.
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.cancel();
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Receives the model range name captured by manufacturerAddListener and passes it on with the
     * parsed response.
     */
    private void handleManufacturerAdded(String s, JSONObject jsonobject)
    {
        handleManufacturerResult(jsonobject, s);
    }

    /**
     * Each listener is a lambda that holds its RequestType or model name, so one handler can serve
     * several requests.
     */
    public final Response.ErrorListener errorListener(final RequestType t)
    {
        return volleyerror -> handleError(t, volleyerror);
    }

    public final Response.Listener manufacturerAddListener(final String modelName)
    {
        return obj -> handleManufacturerAdded(modelName, (JSONObject)obj);
    }

    public final Response.Listener manufacturersListener()
    {
        return obj -> handleManufacturersResponse((JSONObject)obj);
    }

    public final Response.Listener modelRangeListener()
    {
        return obj -> handleModelRangeResult((JSONObject)obj);
    }

    public final Response.Listener equipmentUpdateListener()
    {
        return obj -> onEquipmentUpdated((JSONObject)obj);
    }

    /**
     * Closes the loading dialog and, through flag1, finishes with RESULT_CANCELED, but only if that
     * dialog is still showing.
     */
    public final void onEquipmentUpdated(JSONObject jsonobject)
    {
        showLoading(false, true);
    }

    /**
     * The GET's success goes to handleManufacturersResponse. Its failures go through handleError
     * with GET_MANUFACTURER, which never shows a message of its own.
     */
    public final void loadManufacturers()
    {
        String url = ApiUrls.manufacturerUrl();
        ApiJsonRequest apijsonrequest = new ApiJsonRequest(Request.Method.GET, url, manufacturersListener(), errorListener(RequestType.GET_MANUFACTURER), getScreenName());
        RequestQueue2.getInstance().addToRequestQueue(apijsonrequest);
    }

    @Override
    public String getScreenName()
    {
        return "ManufacturerList";
    }

    /**
     * The dialog is dismissed before the text is read; the EditText fields still hold their text.
     * The Add button is enabled only when both fields are non-empty.
     */
    private void onAddClick(View view)
    {
        AppUtils.dismissDialog(addDialog);
        addManufacturer(manufacturerInput.getText().toString(), modelRangeInput.getText().toString());
    }

    private void onAddDialogCancel(DialogInterface dialoginterface)
    {
        AppUtils.dismissDialog(addDialog);
    }

    private void onCancelClick(View view)
    {
        AppUtils.dismissDialog(addDialog);
    }

    /**
     * Builds the launch intent under the same "eqSubTypeId" key that onCreate and the saved state
     * use. Passing 0 makes the screen finish at once.
     */
    public static Intent stateIntent(Context context, long l)
    {
        Intent intent = new Intent(context, ManufacturerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("eqSubTypeId", l);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Final step of the add chain. It POSTs the model range id and the subtype id.
     * setShouldCache(false) means the response is never served from Volley's cache, and the retry
     * policy is Volley's default timeout and retry count.
     */
    public final void updateUserEquipment(long l, long l1)
    {
        String url = ApiUrls.userEquipmentUrl();
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("model_range_id", l);
            jsonobject.put("equipment_subtype_id", l1);
            ApiJsonRequest apijsonrequest = new ApiJsonRequest(Request.Method.POST, url, jsonobject, equipmentUpdateListener(), errorListener(RequestType.UPDATE_USER_EQUIPMENT), getScreenName());
            apijsonrequest.setShouldCache(false);
            apijsonrequest.setRetryPolicy(new DefaultRetryPolicy());
            RequestQueue2.getInstance().addToRequestQueue(apijsonrequest);
            return;
        }
        catch(JSONException jsonexception)
        {
            Logger4.logException(TAG16, "Handled - updateUserEquipment:" + jsonexception, jsonexception);
        }
        // Reached only when the JSON cannot be built. The open loading dialog closes and the
        // screen stays open.
        showLoading(false, false);
        MessageType.show(this, R.string.manufacturer_could_not_update_equipment, MessageType.ERROR);
    }

    /**
     * A null parse result is turned into a JSONException, so a bad body and an unparseable one
     * take the same error path, which closes the dialog and keeps the screen open.
     */
    public void handleManufacturerResult(JSONObject jsonobject, String s)
    {
        try
        {
            Manufacturer manufacturer = ManufacturerParser.parseManufacturer(jsonobject);
            if(manufacturer == null)
                throw new JSONException(jsonobject.toString());
            else
                addModelRange(manufacturer.getId(), s);
        }
        catch(JSONException jsonexception)
        {
            Logger4.logException(TAG16, "Handled - parseManufacturerResult:" + jsonexception, jsonexception);
            showLoading(false, false);
            MessageType.show(this, R.string.manufacturer_could_not_add, MessageType.ERROR);
        }
    }

    /**
     * Every parsed manufacturer is given the current subtype id before the list is sorted and
     * handed to the adapter. The list is shown only when that id is non-zero; onCreate only loads
     * when it is.
     */
    public void handleManufacturersResponse(JSONObject jsonobject)
    {
        try
        {
            ArrayList arraylist = ManufacturerParser.parseManufacturers(jsonobject);
            if(equipmentSubTypeId != 0L)
            {
                int j = arraylist.size();
                for(int i = 0; i < j; i++)
                {
                    Manufacturer manufacturer = (Manufacturer)arraylist.get(i);
                    manufacturer.setEqSubTypeId(equipmentSubTypeId);
                }

                showManufacturers(arraylist);
            }
            return;
        }
        catch(Exception exception)
        {
            Logger4.logException(TAG16, "Handled - parseResult:" + exception, exception);
        }
        // Reached only when parsing or showing the list throws, and the screen then closes without
        // setting a result.
        finish();
    }

    /**
     * The new model range's id and the stored subtype id are both needed for the last request, so
     * equipmentSubTypeId must still hold the value read in onCreate.
     */
    public void handleModelRangeResult(JSONObject jsonobject)
    {
        try
        {
            ModelRange modelrange = ModelRangeParser.parseModelRange(jsonobject);
            if(modelrange == null)
                throw new JSONException(jsonobject.toString());
            else
                updateUserEquipment(modelrange.getId(), equipmentSubTypeId);
        }
        catch(JSONException jsonexception)
        {
            Logger4.logException(TAG16, "Handled - parseModelRangeResult:" + jsonexception, jsonexception);
            showLoading(false, false);
            MessageType.show(this, R.string.manufacturer_could_not_add_model, MessageType.ERROR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_CANCELED from a screen started here is passed back up,
        // and this screen closes.
        if(resultCode != RESULT_CANCELED)
        {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always reports RESULT_CANCELED, and onActivityResult of the calling screen sees the
        // same code as for a finished add.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        supportRequestWindowFeature(5);
        super.onCreate(bundle);
        setContentView(R.layout.equipment_type_list);
        // The keyboard does not open on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setupToolbar();
        setToolbarTitleColor(mToolbar);
        
        progressSpinner = (ProgressBar)findViewById(R.id.progress_spinner);
        progressSpinner.setVisibility(View.VISIBLE);
        // With saved state the id comes from the bundle and the spinner is left as set just above.
        // On a fresh start the intent extra is read, and 0 is the default when it is missing.
        if(bundle != null)
        {
            equipmentSubTypeId = bundle.getLong("eqSubTypeId");
        } else
        {
            showProgress(true);
            equipmentSubTypeId = getIntent().getLongExtra("eqSubTypeId", 0L);
        }
        // Views are looked up and the list is requested only for a valid subtype, so listView is
        // set before handleManufacturersResponse can call showManufacturers.
        if(equipmentSubTypeId != 0L)
        {
            setupToolbar();
            findViews();
            loadManufacturers();
            return;
        } else
        {
            finish();
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.manufacturer_list, menu);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_search);
        // The search icon is set on the item at index 0, which assumes the search item comes first
        // in the menu resource.
        menu.getItem(0).setIcon(drawable);
        SearchManager searchmanager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        SearchView searchview = (SearchView)menu.findItem(R.id.search).getActionView();
        searchview.setSearchableInfo(searchmanager.getSearchableInfo(getComponentName()));
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String s)
            {
                // The adapter is null until the first list response arrives, so typing before then
                // does nothing.
                if(ManufacturerListActivity.getInstance(ManufacturerListActivity.this) != null)
                    ManufacturerListActivity.getInstance(ManufacturerListActivity.this).filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // Returning false on submit lets the SearchView handle the submit itself; the list
                // is filtered as the user types.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        // Up navigation reports RESULT_CANCELED, the same as back.
        if(itemId == android.R.id.home)
        {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        // After the add dialog opens, the event still goes on to super.
        if(itemId == R.id.action_AddManufacturer)
            showAddDialog();
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Restores the same key that onSaveInstanceState writes.
        equipmentSubTypeId = bundle.getLong("eqSubTypeId");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        bundle.putLong("eqSubTypeId", equipmentSubTypeId);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Each call builds a new dialog and rebinds manufacturerInput, modelRangeInput and addButton,
     * so those fields always point at the latest dialog. Tapping outside does not close it;
     * cancel, back and the Cancel button all just dismiss it.
     */
    public final void showAddDialog()
    {
        addDialog = new Dialog(this, R.style.Theme_Dialog_Alert);
        addDialog.setContentView(R.layout.dialog_new_manufacturer);
        addDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        addDialog.getWindow().setGravity(Gravity.TOP);
        // A transparent window background, so only the layout's own background shows.
        addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addDialog.setCanceledOnTouchOutside(false);
        addDialog.show();
        addDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialoginterface)
            {
                onAddDialogCancel(dialoginterface);
            }
        });
        AutoFitTextView autofittextview = (AutoFitTextView)addDialog.findViewById(R.id.txt_sure);
        manufacturerInput = (EditText)addDialog.findViewById(R.id.edtCustomManufacturer);
        modelRangeInput = (EditText)addDialog.findViewById(R.id.edtCustomModleRange);
        manufacturerInput.addTextChangedListener(inputWatcher);
        modelRangeInput.addTextChangedListener(inputWatcher);
        autofittextview.setFont(FontTextView.FontType.GIBSON_BOLD);
        Button button = (Button)addDialog.findViewById(R.id.btnCancelDiscard);
        addButton = (Button)addDialog.findViewById(R.id.btnAddNew);
        // Add starts disabled, and the final updateAddButtonState call applies the rule to the
        // fresh, empty fields.
        addButton.setEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onAddClick(view);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onCancelClick(view);
            }
        });
        updateAddButtonState();
    }

    /**
     * With flag true a new loading dialog is shown. With flag false the dialog says loading
     * finished and closes 500 ms later, finishing with RESULT_CANCELED when flag1 is set. If no dialog is
     * showing, nothing happens, including no finish.
     */
    public final void showLoading(boolean flag, final boolean flag1)
    {
        if(flag)
        {
            loadingDialog = DialogHelper.createDialogWithMessage(this, null);
            return;
        }
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            ((TextView)loadingDialog.findViewById(R.id.txtLoading)).setText(R.string.manufacturer_loading_finished);
            (new Handler()).postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    dismissLoadingAndFinish(flag1);
                }
            }, 500L);
        }
    }

    public final void showManufacturers(ArrayList arraylist)
    {
        Collections.sort(arraylist, new Comparator<Manufacturer>() {

            @Override
            public int compare(Manufacturer manufacturer1, Manufacturer manufacturer2)
            {
                return compareByName(manufacturer1, manufacturer2);
            }
        });
        manufacturerAdapter = new ManufacturerAdapter(this, arraylist);
        listView.setAdapter(manufacturerAdapter);
        showProgress(false);
    }

    public void showProgress(boolean flag)
    {
        ProgressBar progressbar;
        byte byte0;
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden spinner takes up no layout space.
        if(flag)
            byte0 = 0;
        else
            byte0 = 8;
        progressbar = progressSpinner;
        progressbar.setVisibility(byte0);
    }

    public void updateAddButtonState()
    {
        // Only an empty string counts as missing, so input of spaces alone still enables Add. This
        // must not run before showAddDialog has set these fields.
        String manufacturer = manufacturerInput.getText().toString();
        String modelRange = modelRangeInput.getText().toString();
        if(manufacturer.equals("") || modelRange.equals(""))
            addButton.setEnabled(false);
        else
            addButton.setEnabled(true);
    }

    /**
     * Static accessor the search listener uses to reach the adapter; it returns null until
     * showManufacturers has run.
     */
    public static ManufacturerAdapter getInstance(ManufacturerListActivity manufactureractivity)
    {
        return manufactureractivity.manufacturerAdapter;
    }

    public static final String TAG16 = AppUtils.getClassName(ManufacturerListActivity.class);
    /**
     * Created anew for each manufacturer list response; the search listener filters through this
     * object.
     */
    public ManufacturerAdapter manufacturerAdapter;
    public ListView listView;
    public ProgressBar progressSpinner;
    public long equipmentSubTypeId;
    public Dialog addDialog;
    /**
     * Set only by showLoading(true), which addManufacturer calls. It stays null if no add has
     * started, and every reader checks for that.
     */
    public Dialog loadingDialog;
    public TextWatcher inputWatcher;
    public EditText manufacturerInput;
    public EditText modelRangeInput;
    public Button addButton;

}

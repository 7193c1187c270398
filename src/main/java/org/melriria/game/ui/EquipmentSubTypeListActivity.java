/*
 * Lists the subtypes of one equipment type, fetched from the server, sorted by rank and filterable
 * from a toolbar search box. The type id comes from saved state or the launching intent; without
 * an id the screen closes at once. Otherwise onCreate sets up the list and issues one GET through
 * the shared request queue. The success listener parses the JSON and installs a new adapter, and
 * the error listener handles maintenance and unauthorized replies. A non-cancelled result from a
 * screen started here is passed back up before this screen closes.
 */
package org.melriria.game.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;

import org.melriria.game.R;
import org.melriria.game.async.LogoutAsync;
import org.melriria.game.data.model.EquipmentSubtype;
import org.json.JSONObject;

import unnamed.ApiJsonRequest;
import unnamed.ApiUrls;
import unnamed.EquipmentSubtypeAdapter;
import unnamed.EquipmentSubtypeParser;
import unnamed.AppUtils;
import unnamed.Logger4;
import unnamed.MathUtils;
import com.android.volley.NetworkResponse;
import androidx.core.content.ContextCompat;
import com.android.volley.Response;
import unnamed.RequestQueue2;

public class EquipmentSubTypeListActivity extends DataDroidActivity {

    public static final String LOG_TAG = AppUtils.makeLogTag(EquipmentSubTypeListActivity.class);

    public ProgressBar progressBar;

    public EquipmentSubtypeAdapter adapter;
    /**
     * Id of the type whose subtypes are listed, where 0 means none was supplied. It survives
     * recreation through onSaveInstanceState.
     */
    public long typeId;
    public ListView listView;


    /**
     * Stores the id under "eqTypeId", the key that onCreate and the state methods read back.
     */
    public static Intent createIntent(Context context, long equipmentTypeId) {

        Intent intent = new Intent(context, EquipmentSubTypeListActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putLong("eqTypeId", equipmentTypeId);
        intent.putExtras(mBundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(bundle);
        setContentView(R.layout.equipment_type_list);
        // The keyboard stays hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar1);
        setupToolbar();
        setToolbarTitleColor(toolbar1);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.VISIBLE);
        // A non-null bundle means the activity is being recreated, so the saved id is used instead
        // of the intent's.
        if (bundle != null) {
            typeId = bundle.getLong("eqTypeId");
        } else {
            showProgress(true);
            typeId = getIntent().getLongExtra("eqTypeId", 0l);
        }

        // No id from either source (0 is the default) ends the screen before any request is made.
        if (typeId != 0l) {
            setupToolbar();
            initListView();
            loadSubtypes(typeId);
        } else {
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        // Relies on the search item being the first item of the inflated menu.
        MenuItem searchItem = menu.getItem(0);
        searchItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null)
                    adapter.filter(newText);
                return true;
            }
        });
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();


            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED from a child screen is forwarded with its code
        // only, without the child's data intent. This screen then closes too, so the result
        // travels up the stack.
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putLong("eqTypeId", typeId);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        typeId = bundle.getLong("eqTypeId");
    }

    /**
     * Runs asynchronously: nothing is listed, and the spinner stays up, until one of the listeners
     * built below is called.
     */
    public final void loadSubtypes(long typeId) {
        String url = ApiUrls.equipmentSubtypeUrl(typeId);
        ApiJsonRequest jsonGetRequest = new ApiJsonRequest(Request.Method.GET, url, createSuccessListener(), createErrorListener(), getScreenName());


        RequestQueue2.getInstance().addRequest(jsonGetRequest);
    }

    public final void initListView() {
        listView = (ListView) findViewById(R.id.equipmentTypeListview);
    }

    public void showProgress(boolean value) {
        progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
    }


    public final void showList(final ArrayList<EquipmentSubtype> data) {
        // Sorts the parsed list in place by ascending rank. Example: ranks 3 and 1 give signum(3 -
        // 1) = 1, so the rank-3 item goes after the rank-1 item.
        Collections.sort(data, (o1, o2) -> {
            return Long.signum(o1.getRank() - o2.getRank());
        });
        // A fresh adapter replaces any earlier one, so the search filter always acts on the latest
        // list.
        adapter = new EquipmentSubtypeAdapter(this, data);
        listView.setAdapter(adapter);
        showProgress(false);
    }

    public void handleResult(JSONObject data) {
        try {
            ArrayList<EquipmentSubtype> types = EquipmentSubtypeParser.parseEquipmentSubtypeList(data);
            showList(types);
        } catch (Exception e) {
            Logger4.logException(LOG_TAG, "Handled - parseResult:" + e, e);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }


    public final Response.ErrorListener createErrorListener() {
        return error -> handleError(error);
    }

    public final Response.Listener createSuccessListener() {
        return response -> handleResult((JSONObject) response);
    }

    /**
     * Only 503 and 401 get special handling. 503 opens the maintenance screen and closes this one,
     * and 401 starts a logout. Any other error, or one with no network response, just hides the
     * spinner.
     */
    private void handleError(VolleyError error) {
        showProgress(false);
        NetworkResponse response = error.networkResponse;


        if (response != null && response.statusCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
            Logger4.log(LOG_TAG, "Calling Maintenance");
            Intent createMaintenanceIntent = Maintenance.createMaintenanceIntent(this, false);
            startActivity(createMaintenanceIntent);
            finish();

        } else if (response != null && response.statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
            new LogoutAsync(this, LOG_TAG).execute();
        }
    }


    @Override
    public String getScreenName() {
        return LOG_TAG;
    }
}

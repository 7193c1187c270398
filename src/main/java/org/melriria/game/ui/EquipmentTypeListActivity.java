/*
 * Lists all equipment types from the server, sorted by rank and filterable from a toolbar search
 * box. onCreate prepares the layout and views, but the GET request is issued from onResume, so the
 * list is fetched again each time the screen returns to the foreground. Parsing, sorting and error
 * handling follow the same path as the subtype list: success builds a new adapter, 503 opens the
 * maintenance screen and 401 starts a logout. Non-cancelled results from screens started here are
 * passed back up together with their data.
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
import org.melriria.game.data.model.EquipmentType;
import org.json.JSONObject;

import unnamed.ApiJsonRequest;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.EquipmentTypeAdapter;
import unnamed.EquipmentTypeParser;
import unnamed.Logger4;
import unnamed.MathUtils;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import unnamed.RequestQueue2;

public class EquipmentTypeListActivity extends DataDroidActivity {

    public static final String LOG_TAG = AppUtils.makeLogTag(EquipmentTypeListActivity.class);
    public ProgressBar progressBar;

    public EquipmentTypeAdapter adapter;
    public ListView listView;


    public static Intent createIntent(Context context, boolean isAdd) {
        Intent intent = new Intent(context, EquipmentTypeListActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isAdd", isAdd);
        intent.putExtras(mBundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(bundle);
        setContentView(R.layout.equipment_type_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();
        setToolbarTitleColor(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.VISIBLE);
        // The keyboard stays hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The spinner stays up until the response to onResume's request has been handled.
        showProgress(true);
        setupToolbar();
        initListView();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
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
                // Filtering only works once a load has built the adapter; earlier text is ignored.
                // Returning false on submit leaves submission to the SearchView.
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
        // Unlike the subtype list, this forwards the child's data intent along with the code, so
        // whatever the child returned reaches this screen's caller.
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTypes();
    }

    public final void loadTypes() {
        String url = ApiUrls.equipmentTypeUrl();
        ApiJsonRequest jsonGetRequest = new ApiJsonRequest(Request.Method.GET, url, createSuccessListener(), createErrorListener(), getScreenName());

        RequestQueue2.getInstance().addRequest(jsonGetRequest);
    }

    public final void initListView() {
        listView = (ListView) findViewById(R.id.equipmentTypeListview);
    }

    public void showProgress(boolean value) {
        progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
    }


    public final void showList(final ArrayList<EquipmentType> data) {
        Collections.sort(data, (t1, t2) -> {

            // Ascending rank. Example: ranks 2 and 5 give signum(2 - 5) = -1, so the rank-2 type
            // comes first. The parsed list itself is reordered.
            return Long.signum(t1.getRank() - t2.getRank());

        });
        adapter = new EquipmentTypeAdapter(this, data);
        listView.setAdapter(adapter);
        showProgress(false);
    }

    public void handleResult(JSONObject data) {
        try {
            ArrayList<EquipmentType> types = EquipmentTypeParser.parseEquipmentTypeList(data);
            showList(types);
        } catch (Exception e) {
            Logger4.logException(LOG_TAG, "Handled - parseResult:" + e, e);
        }
    }

    public final Response.ErrorListener createErrorListener() {
        return error -> handleError(error);
    }

    public final Response.Listener createSuccessListener() {
        return response -> handleResult((JSONObject) response);
    }

    /**
     * 503 opens the maintenance screen and closes this one, and 401 starts a logout. Any other
     * failure, or one with no network response, just hides the spinner.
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

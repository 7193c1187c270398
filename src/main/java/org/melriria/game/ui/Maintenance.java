/*
 * Shows a maintenance screen, or, when the "missing_play_service" extra is true, a variant asking
 * the user to get Google Play services. The chosen fragment is added only on first creation.
 * onResume can show a message from the "crouton_message" and "crouton_style" extras, and the
 * settings menu item returns to LoginActivity and closes this screen.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;

import unnamed.AppUtils;
import unnamed.ErrorInfo;
import unnamed.ExternalApp;
import unnamed.MessageType;

public class Maintenance extends DataDroidActivity {

    public final static String TAG = AppUtils.getClassName(Maintenance.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_maintenance);
        // A missing extra reads as false and selects the plain maintenance fragment.
        boolean isMissingPlayServices = getIntent().getBooleanExtra( "missing_play_service",false);

        // After recreation the fragment manager restores the existing fragment, so adding again
        // would stack a second one.
        if (savedInstanceState == null) {

            Fragment fragment;

            if( isMissingPlayServices ){
                fragment = new MissingPlayServicesFragment();
            }else{
                fragment = new MaintenanceFragment();
            }

            getSupportFragmentManager()
                .beginTransaction()
                .add( R.id.container, fragment )
                .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.maintenance, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            Intent intent = new Intent(getApplicationContext(), LoginActivity.class );
            // CLEAR_TOP removes activities above an existing LoginActivity in the task, and finish
            // removes this screen as well.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( intent );
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        Intent intent = getIntent();
        if( intent == null ) return;

        // Without a message nothing is shown. Since the intent keeps its extras, the message is
        // shown again on every resume.
        String message = intent.getStringExtra( "crouton_message" );
        if( message == null ) return;

        ErrorInfo myStyle = MessageType.INFO;
        // Values 0 and 1 select ALERT and CONFIRM; any other value keeps INFO.
        switch( intent.getIntExtra( "crouton_style", Enums.CroutonStyle.INFO.ordinal())){

            case 0:
                myStyle = MessageType.ALERT;
                break;
            case 1:
                myStyle = MessageType.CONFIRM;
                break;

        }

        MessageType.show(this, message, myStyle);
    }

    @Override
    public String getScreenName(){

        return TAG;
    }

    public static Intent createMaintenanceIntent( Context context, boolean withPlayServiceMissing ){

        Bundle bnd = new Bundle();
        // onCreate reads this extra to choose the fragment.
        bnd.putBoolean( "missing_play_service", withPlayServiceMissing );

        Intent intent = new Intent( context, Maintenance.class );
        intent.putExtras(bnd);
        return intent;
    }

    /**
     * Reuses the maintenance layout but replaces its title and description, shows the Play
     * services button and listens for its clicks itself.
     */
    public static class MissingPlayServicesFragment extends Fragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            return inflater.inflate(R.layout.fragment_maintenance, container, false);
        }

        @Override
        public void onClick( View v ){

            FragmentActivity activity = getActivity();
            // getActivity is null once the fragment is detached, and then the click is ignored.
            if( activity != null ) {
                ExternalApp.GOOGLE_PLAY_SERVICES.open(activity);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState){
            super.onViewCreated( view, savedInstanceState );

            TextView tvTitle        = (TextView)view.findViewById( R.id.txtmaintenancetitle);
            TextView tvDescription  = (TextView)view.findViewById( R.id.txtdescription);
            tvTitle.setText( getString(R.string.missingplayservice_title));
            tvDescription.setText( getString( R.string.missingplayservice_description ));

            View playServicesBtn = view.findViewById( R.id.btn_play_services );

            playServicesBtn.setVisibility( View.VISIBLE );
            playServicesBtn.setOnClickListener(this);

        }
    }

    public static class MaintenanceFragment extends Fragment {

        /**
         * The framework recreates fragments through a public no-argument constructor.
         */
        public MaintenanceFragment(){
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_maintenance, container, false);
        }
    }
}

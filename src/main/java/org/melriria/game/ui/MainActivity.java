/*
 * Runs the app's main five-tab screen. onCreate builds the toolbar and the tabs through setupTabs,
 * starts the joined-challenges task and opens the billing connection. Every onResume checks NFC
 * status and fetches the unread count. The intent's redirect extras are routed through
 * handleRedirect only while newIntent is set, which happens on first launch or after onNewIntent.
 * A local broadcast receiver registered in onStart refreshes the notification icon, finishes the
 * screen, and keeps the snapshotInProgress flag that the search and course archive menu actions
 * check before offering a wait-or-leave dialog. Activity and permission results with selected
 * request codes are forwarded to MainTabsController.
 */
package org.melriria.game.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.GetJoinedChallengesAsync;
import org.melriria.game.async.UnreadCountAsync;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.util.MyBehavior;
import org.melriria.game.views.SnapshotView;

import org.melriria.game.action.base.BluetoothActionManager;
import unnamed.AppUtils;
import unnamed.BillingService;
import unnamed.BluetoothFirmwareManager;
import unnamed.BranchLinkHandler;
import unnamed.BundleFormatter;
import unnamed.ChangeListener;
import unnamed.DataLoadListener;
import unnamed.DialogHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Logger4;
import unnamed.MainTabsController;
import unnamed.MedallionConnectionKeeper;
import unnamed.RequestQueue2;
import unnamed.SdkVersionGate;
import unnamed.UserSession;

public class MainActivity extends DataDroidActivity implements DataLoadListener,
        ChangeListener,
        UnreadCountAsync.UnreadCountListener
{
    /**
     * Used as the log tag, returned by getScreenName and passed to both async tasks.
     */
    public static final String      TAG = BundleFormatter.tagOf(MainActivity.class);

    public Toolbar                  toolbar;
    public TabLayout                tabLayout;
    public final ImageLoader                imageLoader         = ImageLoader.getInstance();
    /**
     * Created in setupTabs and installed as the tab selection listener. It also receives back
     * presses, forwarded activity and permission results, filter menu clicks, and the fragment
     * data handed to search.
     */
    public MainTabsController tabController;
    /**
     * Stays null until onPrepareOptionsMenu finds the badge item, and onUnreadCount does nothing
     * while it is null.
     */
    public MenuItem                         notificationMenuItem;
    /**
     * Dismissed and set back to null in onDataLoaded, which onDestroy also calls.
     */
    public Dialog loadingDialog;
    /**
     * Replaced by a new task on every onResume, so only the latest one is cancelled in onDestroy.
     */
    public UnreadCountAsync loadTask;
    /**
     * True at construction and set again by onNewIntent. onResume runs handleRedirect only while
     * it is true and then clears it, so each intent is routed once even though onResume repeats.
     */
    public boolean                          newIntent           = true;
    /**
     * Set by the snapshot broadcasts and reset in onDestroy; read by the search and course archive
     * menu actions.
     */
    public boolean                          snapshotInProgress  = false;
    /**
     * startConnection is called at the end of onCreate and endConnection in onDestroy.
     */
    public BillingService lifecycleHelper;
    /**
     * Cancelled in onDestroy if still set.
     */
    public GetJoinedChallengesAsync initTask;
    /**
     * Registered in onStart, once (an earlier registration is removed first), and unregistered
     * only in onDestroy.
     */
    public final  BroadcastReceiver        actionReceiver      = new ActionReceiver();

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
            lifecycleHelper = new BillingService(this);
            // Bluetooth services are only started once the connect permission is granted
            if (Build.VERSION.SDK_INT >= SdkVersionGate.ApiLevel.V31.getCode()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    MelriRiaApplication melriRiaApplication = (MelriRiaApplication) this.getApplicationContext();
                    if (melriRiaApplication != null) {
                        melriRiaApplication.checkVersionUpdate();
                    }

                    // Called only for the side effect of obtaining these shared instances; the
                    // returned objects are not kept.
                    MedallionConnectionKeeper.getInstance();
                    BluetoothFirmwareManager.getInstance();
                    BluetoothActionManager.getInstance();
                }
            }
            
            getWindow().setNavigationBarColor(Color.BLACK);

            BranchLinkHandler.setUserIdentity();
            BranchLinkHandler.handleStoredLink(this);

            // The content view must be set before the lookups below, and setupTabs depends on
            // tabLayout being found.
            setContentView( R.layout.activity_main );

            toolbar     = (Toolbar)findViewById(R.id.toolbar);
            tabLayout   = (TabLayout) findViewById(R.id.tabs);

            // Makes the toolbar the action bar, so the options menu callbacks populate it.
            setSupportActionBar(toolbar);

            toolbar.setTitleTextColor(getResources().getColor(R.color.cgWhite));

            // newIntent is still true, so the first onResume handles the launch intent's redirect,
            // once the tabs exist.
            setupTabs();

            initTask = new GetJoinedChallengesAsync(TAG);
            initTask.execute();

            // On the first launch the stored flag is false and gets written as true; later
            // launches skip the write.
            if (!hasShownMarketingOffer()) {
                markMarketingOfferShown();
            }

            lifecycleHelper.startConnection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The tab pages add their menus after onCreateOptionsMenu; the notification item among them
     * shows the unread count.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        notificationMenuItem = menu.findItem(R.id.badge);
        // Applies the stored unread count each time the menu is prepared, without waiting for a
        // fresh count.
        onUnreadCount(UserSession.getUnseenNotifications());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Dismisses any loading dialog before the window is torn down.
        onDataLoaded();

        try {
            // Any exception here is logged so the rest of the teardown still runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }catch( Exception e ){
            Logger4.error(TAG, "Handled - onDestroy:"+e,e);
        }

        snapshotInProgress = false;

        // Both tasks are asked to cancel with interruption so they do not keep working after
        // teardown.
        if( loadTask != null ) loadTask.cancel( true );
        if( initTask != null ) initTask.cancel( true );

        super.onDestroy();

        // Done after super.onDestroy; tabController is expected to exist because onCreate always
        // calls setupTabs.
        lifecycleHelper.endConnection();
        tabController.clearFragments();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in handleRedirect read this intent's extras on the next
        // onResume.
        setIntent(intent);
        newIntent = true;
        clearNotificationsFromIntent(intent);
    }

    @Override
    public void onBackPressed() {

        try {
            // The tab controller gets the first chance to consume the press, then
            // hasPendingBackAction (always false here), then the default behaviour. If any step
            // throws, the default back is tried once more and a second failure is only logged.
            if (tabController.handleBackPressed()) return;
            if (hasPendingBackAction()) return;
            super.onBackPressed();
        }catch( Exception e ){
            try {
                super.onBackPressed();
            }catch( Exception e2 ){
                Logger4.error(TAG, "Handled - onBackPressed:"+e,e);
            }
        }
    }

    /**
     * handleRedirect reads the "redirect" extra; 0 or any value it does not recognise selects the
     * first tab.
     */
    public static Intent createRedirectIntent( Context context, int redirectId ){

        Intent intent = new Intent(context, MainActivity.class );
        intent.putExtra( "redirect", redirectId );

        return intent;
    }

    /**
     * A non-zero "passedUserId" wins over any redirect. For example, passedUserId 42 with redirect
     * 7 selects tab 1 and does not open the leaderboard. The first redirect checks compare against
     * resource ids, the later ones against plain codes 7 to 11, and a missing extra reads as 0 and
     * falls to tab 0.
     */
    public final void handleRedirect(){

        int             redirectId      = getIntent().getIntExtra("redirect", 0);
        long            comparableUser  = getIntent().getLongExtra("passedUserId", 0);
        new StringBuilder().append( "onResume newIntent[" ).append( newIntent ).append( "]," ).append( "passedUserId[" ).append( comparableUser ).append( "], redirect" ).append( "[" ).append( redirectId ).append( "], extras:" ).append( BundleFormatter.format( getIntent().getExtras()) );

        if( comparableUser != 0 ){
            selectTab( 1 );

        }else if(  redirectId == R.id.txt_dialog_sign_skip  ) {

            selectTab( 1 );

        }else if(  redirectId == R.id.tag_view  ) {

            openUnsignedRoundList();

        }else if( redirectId == 7 ){

            // Opens the live leaderboard for the "challenge_id" extra (0 if absent) and the
            // signed-in user.
            startActivity( LiveLeaderboardActivity.newIntent( this, getIntent().getLongExtra( "challenge_id", 0), UserSession.getUserId(), null));

        }else if( redirectId == 8 ){

            selectTab( 2 );

            // Copies the invite extras from the launching intent into a local broadcast for the
            // play-golf tab selected just above.
            final Intent intent = new Intent( "org.melriria.broadcast.playgolf.INVITE" );
            intent.putExtra( "challenge", (Parcelable) getIntent().getParcelableExtra( "challenge" ));
            intent.putExtra( "user", (Parcelable) getIntent().getParcelableExtra( "user" ));
            intent.putExtra( "course", (Parcelable) getIntent().getParcelableExtra( "course" ));
            intent.putExtra( "invite_accepted", getIntent().getBooleanExtra( "invite_accepted", false ));
            intent.putExtra( "challenge_user", getIntent().getParcelableArrayExtra( "challenge_user"));

            // The broadcast is sent one second later on the Timer's own thread, not at once. A
            // receiver that registers when tab 2 is shown only gets it if it is registered by
            // then.
            final Timer timer = new Timer();
            timer.schedule( new TimerTask() {
                @Override
                public void run(){
                    LocalBroadcastManager.getInstance( MainActivity.this ).sendBroadcast( intent );
                    // Cancelling after the single run ends the Timer's thread.
                    timer.cancel();
                }
            }, 1000 );

        }else if( redirectId == 9 ){

            selectTab( 2 );

        }else if( redirectId == 10 ){
            selectTab( 3 );

        }else if( redirectId == 11 ){
            selectTab( 2 );
            // Tab 2 is selected first, then search opens in course-management mode.
            openSearch( Enums.Search.COURSE_MANAGEMENT );

        }else{

            selectTab( 0 );
        }
    }

    public final String getNfcTagSetStatus() {
        final SharedPreferences sharedPreferences = MelriRiaApplication.getPreferences();
        // The key is per user: user 42 reads "NFCTAGSETSTATUS42", and a missing entry reads "OFF".
        return sharedPreferences.getString("NFCTAGSETSTATUS" + UserSession.getUserId(), "OFF");
    }

    public void selectTab( int index ){

        // setupTabs adds five tabs, so indexes 0 to 4 are valid. Any other index gives a null tab
        // and is ignored.
        final TabLayout.Tab tab = tabLayout.getTabAt(index);
        if ( tab  != null){
            tab.select();
        }
    }

    public final void checkNfcSetup(){

        // Acts only when the device has an NFC adapter that is turned off and the stored status is
        // "ON", which becomes "Require Setup". A null adapter or any other status leaves the
        // stored status alone.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        final boolean isNfcDisabled = nfcAdapter != null && !nfcAdapter.isEnabled();
        if (isNfcDisabled) {
            final String nfcStatus = getNfcTagSetStatus();
            if (nfcStatus.equals("ON")) {
                setNfcTagSetStatus("Require Setup");
            }
        }
    }

    public final void setNfcTagSetStatus(String nfcStatus) {
        final SharedPreferences sharedPreferences = MelriRiaApplication.getPreferences();
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        String kNfcTagSet = "NFCTAGSETSTATUS";
        long userId = UserSession.getUserId();
        // Uses the same per-user key format as getNfcTagSetStatus; apply writes to disk
        // asynchronously.
        editor.putString(kNfcTagSet + userId, nfcStatus);
        editor.apply();
    }

    public final void setupTabs() {

        FrameLayout flMain = this.findViewById(R.id.fl_main);
        // The cast assumes fl_main sits in a CoordinatorLayout whose behavior is a MyBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) flMain.getLayoutParams();
        MyBehavior xmyBehavior = (MyBehavior) layoutParams.getBehavior();
        xmyBehavior.setPaddingTarget(flMain);


        tabController = new MainTabsController(this);
        // The listener is set before any tab is added, so the controller also sees the selection
        // TabLayout makes when the first tab is added.
        tabLayout.setOnTabSelectedListener(tabController);
        Resources res = getResources();

        final int TAB_SIZE = 5;
        for ( int i = 0; i < TAB_SIZE; i++) {

            final TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.tab_layout);

            // Only tab 0 starts selected, so it alone gets the selected title variant and selected
            // view state.
            final boolean firstTabSelected = ( i == 0);

            tab.setText(MainTabsController.getSectionTitle(getResources(),i,firstTabSelected));
            tab.setIcon(MainTabsController.getTabIcon( i));

            final View tabLayout = tab.getCustomView();

            if (tabLayout != null) {

                tabLayout.setSelected(firstTabSelected);
                // From API 23 the theme-aware getColorStateList overload is used; older versions
                // use the single-argument one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    ((TextView) tabLayout.findViewById(android.R.id.text1)).setTextColor(res.getColorStateList(R.color.selector_tab_color,null));
                }else{

                    ((TextView) tabLayout.findViewById(android.R.id.text1)).setTextColor(res.getColorStateList(R.color.selector_tab_color));
                }
            }

            this.tabLayout.addTab( tab);
            // The TabLayout's first child is the strip of tab views, so child i is the tab just
            // added, and its padding is removed.
            LinearLayout ll = (LinearLayout) this.tabLayout.getChildAt(0);
            ll.getChildAt(i).setPadding(0, 0, 0, 0);

        }
    }

    @Override
    public void onDataLoaded() {

        AppUtils.dismissDialog( loadingDialog );
        loadingDialog = null;
        // The application's own dialog reference is cleared along with this activity's.
        MelriRiaApplication.getInstance().clearDialog();
        onDialogClosed();
    }

    public final void onDialogClosed() {
    }

    @Override
    public void onDataCleared() {
    }

    @Override
    public void onDataError() {
    }

    @Override
    public void onValueChanged(String value) {
    }

    @Override
    public void onToggled(boolean on) {
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Logger4.log(TAG, "onActivityResult - requestCode:" + requestCode);

        // No results are handled until setupTabs has created the controller.
        if (tabController == null) return;

        switch (requestCode) {

            case 1000:
                // Request 1000 reaches handleActivityResult only with RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    this.tabController.handleActivityResult(requestCode, resultCode, data);
                    return;
                }
                // other results of this request are ignored below
            default:
                // The listed codes go to dispatchActivityResult whatever the result code, and all
                // others are dropped. For example, code 4 from openNotifications never reaches the
                // controller, while 7 from search and course archive does.
                switch( requestCode ){

                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                        this.tabController.dispatchActivityResult(requestCode, resultCode, data);
                        return;
                    default:
                        return;
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 5 is swallowed, and code 12 goes to the controller without calling super. Every
        // other code goes to the default handling.
        switch( requestCode ){

            case 5:
                return;

            case 12:
                tabController.dispatchPermissionsResult(requestCode, permissions, grantResults);
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void openNotifications() {
        startActivityForResult( NotificationsActivity.createIntent(this), 4 );
    }

    public final void openCoachNotes(){

        startActivity( CoachNotesActivity.createIntent(this, UserSession.getUserId()));
    }

    private void handleDialogOk( int resId, Enums.Search search, View view ){

        // Only the OK button acts. A resId other than course archive or search does nothing.
        if( view.getId() == R.id.btnOK ) {

            if( resId == R.id.course_archive){

                startActivityForResult(CourseArchiveActivity.createIntent(this),7);

            }else if( resId == R.id.menu_search ){

                openSearch( search );
            }
        }
    }

    public final void showCourseDownloadDialog( int resId, Enums.Search search ) {

        // The listener passes the clicked view through, so handleDialogOk can tell which button
        // was pressed, together with the original menu id and search mode.
        DialogHelper.showOkCancel(this, getString(R.string.dialog_course_downloading_title),
                getString(R.string.dialog_course_downloading_message),
                getString(R.string.dialog_wait),
                getString(R.string.dialog_leave),
                (View v) -> handleDialogOk(resId, search, v));
    }

    public final void openSearch( Enums.Search search ){

        // The controller's fragment data is passed along with the search mode.
        Intent intentSearch = SearchActivity.createIntent(this, search, tabController.getFragmentData() );

        final View searchIcon = toolbar.findViewById(R.id.menu_search);
        final Bundle options;
        // If the toolbar's search icon is present, it becomes the shared element of a scene
        // transition; otherwise the search screen starts without options. Both paths use request
        // code 7.
        if (searchIcon != null) {

            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this, searchIcon, getString(R.string.transition_search_back));
            options = activityOptions.toBundle();
        } else {

            options = null;
        }

        if (options != null) {

            startActivityForResult( intentSearch, 7, options );
        } else {

            startActivityForResult( intentSearch, 7);
        }
    }

    /**
     * Updates the notification menu icon for the given unread count.
     */
    @Override
    public void onUnreadCount( int count ) {

        if (notificationMenuItem != null) {
            // Any count above 0 shows the filled icon, and 0 or below shows the empty one. For
            // example, 3 gives ic_notifications_24dp.
            int resId = count > 0 ? R.drawable.ic_notifications_24dp : R.drawable.ic_notifications_none_24dp;
            notificationMenuItem.setIcon( resId);
        }
    }

    @Override
    public void onStart() {

        // A failure in super.onStart is logged and registration is still attempted.
        try {
            super.onStart();
        }catch( Exception e ){
            Logger4.error(TAG, "Handled - onStart:"+e,e);
        }

        try {
            // These are the four actions ActionReceiver handles.
            IntentFilter filter = new IntentFilter();
            filter.addAction( "org.melriria.NOTIFICATION_RECEIVER" );
            filter.addAction( "org.melriria.action.FINISH" );
            filter.addAction( "org.melriria.action.SNAPSHOT" );
            filter.addAction( "org.melriria.broadcast.action.SNAPSHOT_PROGRESS" );

            LocalBroadcastManager.getInstance( this ).unregisterReceiver( actionReceiver );
            LocalBroadcastManager.getInstance( this ).registerReceiver( actionReceiver, filter );

        }catch( Exception e ){
            Logger4.error(TAG, "Handled - onStart:"+e,e);
        }
    }

    @Override
    public void onPause() {

        new StringBuilder().append( "onPause:" ).append( this );

        try{
            super.onPause();
        }catch( Exception e ){
            Logger4.error(TAG, "Handled - onPause:"+e,e);
        }
    }

    @Override
    public void onStop(){

        super.onStop();
    }

    @Override
    public void onResume(){

        new StringBuilder().append( "onResume this:" ).append( this );

        try{
            super.onResume();
        }catch( Exception e ){
            Logger4.error(TAG, "Handled super.onResume:"+e,e);
        }

        checkNfcSetup();

        // The request queue and unread-count task run on every resume, before the newIntent check,
        // so they run even when no redirect is pending.
        RequestQueue2.getInstance().start();
        loadTask = new UnreadCountAsync(this, getScreenName());
        //noinspection unchecked
        loadTask.execute();

        if( !newIntent ) return;

        handleRedirect();

        newIntent = false;

        // The firmware manager's listener is cleared only on resumes that handled a redirect.
        BluetoothFirmwareManager.getInstance().setListener( null, TAG );
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // Restores the icon from the stored count straight away when returning from the stopped
        // state.
        onUnreadCount( UserSession.getUnseenNotifications());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        Enums.Search search;

        //noinspection SimplifiableIfStatement
        if (itemId == R.id.menu_search) {
            // Tab 2 searches in PLAY_GOLF mode and every other tab in DASHBOARD mode.
            if (tabLayout.getSelectedTabPosition() == 2 ) {
                search = Enums.Search.PLAY_GOLF;
            } else {
                search = Enums.Search.DASHBOARD;
            }

            // The wait-or-leave dialog appears only on tab 2 while a snapshot is running.
            if (tabLayout.getSelectedTabPosition() == 2 && isSnapshotInProgress()) {
                showCourseDownloadDialog( item.getItemId(), search);
            } else {
                openSearch( search );
            }

            return true;

        }else if (itemId == R.id.badge) {

            trackEvent("GAME GOLF", "MENU", "NOTIFICATION");

            openNotifications();

            return true;

        } else if (itemId == R.id.menu_edit) {

            startActivity(SettingsActivity.createIntent(this, SettingsActivity.Mode.EDIT));
            return true;

        } else if (itemId == R.id.menu_filter) {

            // The controller's return value decides whether the filter click counts as handled.
            return this.tabController.dispatchOptionsItemSelected(item);

        } else if (itemId == R.id.menu_notes) {

            openCoachNotes();
            return true;

        }else if( itemId == R.id.course_archive ){

            // Unlike search, this check ignores the selected tab, and the dialog gets a null
            // search mode.
            if( isSnapshotInProgress()){

                showCourseDownloadDialog( item.getItemId(), null );
            }else {
                startActivityForResult( CourseArchiveActivity.createIntent( this ), 7 );
            }
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void finish(){

        super.finish();
    }

    /**
     * Inner class, so it calls this activity's methods directly.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {

            final String action = intent.getAction();
            new StringBuilder().append( "onReceive:" ).append( action );
            // A null or empty action is ignored.
            if( TextUtils.isEmpty( action )) return;

            switch( action ) {

                case "org.melriria.action.FINISH":
                    finish();
                    break;

                case "org.melriria.NOTIFICATION_RECEIVER":
                    onUnreadCount(UserSession.getUnseenNotifications());
                    break;

                case "org.melriria.broadcast.action.SNAPSHOT_PROGRESS":
                    final Bundle progress = intent.getExtras();
                    if (progress != null) {
                        // The snapshot counts as running while progress differs from max: 40 of
                        // 100 gives true, and 100 of 100 gives false. Missing keys read as 0, so
                        // an extras bundle without them gives false.
                        setSnapshotInProgress(MainActivity.this, progress.getInt("progress") != progress.getInt("max"));
                    }
                    break;

                case "org.melriria.action.SNAPSHOT":

                    setSnapshotInProgress( MainActivity.this, true );

                    // The first snapshot inflates the ViewStub; if the lookup finds a view that is
                    // not a stub, it is used as it is.
                    View stubSnapshotView = findViewById( R.id.stub_snapshot);
                    if( stubSnapshotView instanceof ViewStub){
                        stubSnapshotView = ((ViewStub)stubSnapshotView).inflate();
                    }

                    final Bundle bundle = intent.getExtras();
                    if( bundle != null ){

                        final NearByGolfCourse course = bundle.getParcelable( "course" );
                        if( stubSnapshotView != null ){

                            SnapshotView snapshotView = (SnapshotView) stubSnapshotView.findViewById(R.id.snapshot_view);
                            // An existing SnapshotView is reused. Otherwise a new one is created
                            // and added, which assumes the container is a LinearLayout.
                            if( snapshotView == null ){
                                snapshotView = new SnapshotView( getApplicationContext() );
                                ((LinearLayout)stubSnapshotView).addView( snapshotView );
                            }

                            snapshotView.setData(course);
                        }
                    }
                    break;
            }
        }
    }

    public final void openUnsignedRoundList(){

        startActivity( new Intent(this, UnsignedRoundList.class));
    }

    public boolean isSnapshotInProgress() {
        return snapshotInProgress;
    }

    /**
     * Static counterpart of updateSnapshotInProgress; both write the same field.
     */
    public static void setSnapshotInProgress(MainActivity mainActivity, boolean snapshotInProgress) {
        mainActivity.snapshotInProgress = snapshotInProgress;
    }

    public final boolean hasPendingBackAction() {
        // Always false, so onBackPressed falls through to the default behaviour.
        return false;
    }

    public final boolean hasShownMarketingOffer() {
        // A missing entry reads as false.
        return MelriRiaApplication.getPreferences().getBoolean("remy_marketing_offer", false);
    }

    public void updateSnapshotInProgress( boolean inProgress ){

        snapshotInProgress = inProgress;
    }

    public final void markMarketingOfferShown() {
        MelriRiaApplication.getPreferences().edit().putBoolean("remy_marketing_offer", true).apply();
    }
}

/*
 * Runs the screen where a golf round is set up before shot tagging starts, collecting up to four
 * players, a game type, a starting hole, a tracking device and guidance switches. onCreate reads
 * the course, any invitation challenge, the device and the club data from the launching intent,
 * then adds the signed-in user as the first player. onStart and onStop register and remove a local
 * receiver for device broadcasts. The start button either enters team picking or calls
 * createChallengeAndInvitePlayers; with one player that goes straight to downloadAiData, otherwise
 * one batch request is posted through CreateChallengeTask, whose success also leads to
 * downloadAiData. downloadAiData may fetch guidance data first, and then startRound saves the
 * round settings and opens the tagging screen that matches the device kind.
 */
package org.melriria.game.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.BaseUserContact;
import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.Contact;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.SpinnerObject;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.UserEquipmentClubTagAPI;
import org.melriria.game.data.service.WeatherService;
import org.melriria.game.ui.nassau.NassauSpinnerActivity;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;
import org.melriria.game.views.CircularImageView;
import org.melriria.game.views.DeleteLayout;
import org.melriria.game.views.TeamPickerView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AiDataFetchTask;
import unnamed.Analytics;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.AsyncCallback;
import unnamed.BaseDevice;
import unnamed.BluetoothController;
import unnamed.BluetoothDeviceInfo;
import unnamed.BluetoothDeviceUtil;
import unnamed.BluetoothDiscoveryFragment;
import unnamed.BluetoothFirmwareManager;
import unnamed.CaddieTask;
import unnamed.ChallengeAcceptTask;
import unnamed.CircularProgressDialog;
import unnamed.ClubNameFormatter;
import unnamed.DatabaseManager;
import unnamed.DeviceStateManager;
import unnamed.DialogBuilder;
import unnamed.DialogHelper;
import unnamed.PressSide;
import unnamed.FeatureFlags;
import unnamed.GameType;
import unnamed.InvitedFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Logger4;
import unnamed.MedallionConnectionKeeper;
import unnamed.MedallionDevice;
import unnamed.ConnectionManager;
import unnamed.MedallionType;
import unnamed.MessageType;
import unnamed.NassauConfigs;
import unnamed.ServerApi;
import unnamed.Streams;
import unnamed.Toaster;
import unnamed.UnitUtils;
import unnamed.UserSession;
import unnamed.ActionRepository;

public class RoundSetUpActivity extends DataDroidActivity implements View.OnClickListener {

    /**
     * Used as the tag for logging, for the background tasks created here and as the analytics
     * screen name.
     */
    public static final String LOG_TAG = AppUtils.getClassName(RoundSetUpActivity.class);
    /**
     * Runs ChallengeAcceptTask off the UI thread; onDestroy shuts it down, which stops new work
     * but lets a task already running finish.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One entry per player in the order added; index 0 is the signed-in user added in onCreate,
     * whose row has no delete control, so the list is never empty after onCreate.
     */
    public final ArrayList<PlayerEntry> players = new ArrayList<>(4);
    /**
     * Kept parallel to players: the plain inflated row for the signed-in user and the wrapping
     * DeleteLayout for everyone else, so both lists shrink together in DeleteListener.
     */
    public final ArrayList<View> playerViews = new ArrayList<>(4);
    /**
     * Despite its name this holds the firmware manager; onCreate only asks it whether a connection
     * is up before showing the device from the intent.
     */
    public final BluetoothFirmwareManager featureFlags = BluetoothFirmwareManager.getInstance();
    /**
     * Registered in onCreate for the "bluetooth_device_change" action and unregistered in
     * onDestroy, so it outlives the start/stop cycle that medallionReceiver follows.
     */
    public final NearbyCoursesReceiver deviceReceiver = new NearbyCoursesReceiver();
    public final DatabaseManager roundManager = DatabaseManager.getInstance();
    public LayoutInflater inflater;
    public LinearLayout playersLayout;
    public Button startButton;
    public TextView scoringText;
    public TextView holeValueText;
    public ViewFlipper flipper;
    public SwitchCompat handicapSwitch;
    public SwitchCompat guidanceSwitch;
    public SwitchCompat inviteGuidanceSwitch;
    public SwitchCompat tournamentModeSwitch;
    public Dialog inviteDialog;
    /**
     * Position of the selected entry in gameTypes; it is also compared with GameType ordinals and
     * starts at 0, matching the STROKE type set in onCreate.
     */
    public int gameTypeIndex = 0;
    public SpinnerObject[] gameTypes;
    public NassauConfigs nassauConfigs;
    public Bitmap avatarBitmap;
    public GameType gameType;
    public NearByGolfCourse course;

    /**
     * True while team pickers are shown; onBackPressed then leaves team picking instead of closing
     * the screen.
     */
    public boolean pickingTeams = false;
    @Nullable
    public Challenge challenge;
    @Nullable
    public UserEquipmentClubTagAPI clubTagData;
    @Nullable
    public BluetoothDevice medallionDevice;
    @Nullable
    public BroadcastReceiver medallionReceiver;
    /**
     * Receives results for request code 1000 in onActivityResult and is cleared when that result
     * is not OK.
     */
    @Nullable
    public BluetoothDiscoveryFragment pendingDialog;
    @Nullable
    public AiDataFetchTask aiDataTask;
    @Nullable
    public CaddieTask guidanceTask;

    /**
     * One-based starting hole, taken from the "hole_no" extra (default 1) or from the hole picker.
     */
    public int holeNumber = 1;
    /**
     * Set when device settings return an explicit choice of no device; while true,
     * setMedallionListening and both receivers stop picking a device on their own.
     */
    public boolean noDeviceChosen = false;

    /**
     * A club counts toward the guidance threshold unless the user has disabled it; onResume needs
     * at least three such clubs.
     */
    public static boolean isClubUsable(ClubUsageData data) {
        return !data.isUserDisabled();
    }

    /**
     * Cancel handler of the download progress dialog: both tasks are cancelled with interruption,
     * and either may still be null if it was never started.
     */
    private void cancelAiDownload(View view) {
        Toaster.showMessageText("AI data download cancelled", Toast.LENGTH_LONG);

        if (aiDataTask != null) {
            aiDataTask.cancel(true);
        }
        if (guidanceTask != null) {
            guidanceTask.cancel(true);
        }
    }

    /**
     * Second action of the guidance error dialog; only a click on the view with id btnOK opens the
     * club usage screen.
     */
    private void openClubUsage(View view) {
        if (view.getId() == R.id.btnOK) {
            startActivity(ClubUsage.createIntent(this));
        }
    }

    /**
     * Guards the guidance switch: turning it on needs the caddie feature and at least three usable
     * clubs, otherwise the switch is turned back off. Example: with the feature on and two usable
     * clubs, the switch reverts and an error dialog offers the golf bag screen; with the feature
     * off, it reverts and caddie onboarding slides in. Turning it off disables and clears
     * tournament mode, since startRound only keeps tournament mode together with guidance.
     */
    private void onSmartCaddieToggled(boolean caddieEnabled,
                                      long clubsWithEnoughDataCount,
                                      CompoundButton buttonView,
                                      boolean isChecked) {
        if (isChecked) {
            if (caddieEnabled) {
                if (clubsWithEnoughDataCount >= 3) {
                    tournamentModeSwitch.setEnabled(true);
                    final SharedPreferences pref = MelriRiaApplication.getPreferences();
                    // Tournament mode is restored from the stored preference, false when never
                    // saved.
                    boolean b = pref.getBoolean(getString(R.string.pref_smart_caddie_tournament_mode), false);
                    tournamentModeSwitch.setChecked(b);
                } else {
                    // Unchecking here re-enters this listener with isChecked false, which also
                    // disables and clears tournament mode.
                    buttonView.setChecked(false);

                    DialogHelper.showOkCancel(
                            this,
                            getString(R.string.round_setup_smart_caddie_error_title),
                            getString(R.string.round_setup_smart_caddie_error_summary),
                            getString(android.R.string.ok),
                            getString(R.string.round_setup_smart_caddie_error_golf_bag),
                            v -> openClubUsage(v));
                }
            } else {
                buttonView.setChecked(false);
                startActivity(CaddieOnBoardingActivity.createIntent(this));
                overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy);
            }
        } else {
            tournamentModeSwitch.setEnabled(false);
            tournamentModeSwitch.setChecked(false);
        }
    }

    /**
     * Adds a POST "team" request that creates an open team; the teamId string is also passed as
     * the request name, the same way the request named "challenge" is later referred to as
     * {{challenge.id}}.
     */
    public final void addTeamRequest(final BatchAPI batch, final String teamId) {
        JSONObject jsonTeam = new JSONObject();
        try {
            jsonTeam.put("team_id", teamId);
            jsonTeam.put("invitation_type", 1);
            jsonTeam.put("privacy_type", 2);
        } catch (JSONException e) {
            Logger4.logException(LOG_TAG, "Handled - createChallengeAndInvitePlayers:" + e, e);
        }
        new StringBuilder().append("jsonTeam:").append(jsonTeam);
        batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.POST, "team", 1, teamId, jsonTeam));
    }

    /**
     * Appends one invite object per contact to jsonInvite, numbering them "player_N" from
     * idCounter, and returns the next unused number so the second team carries on the sequence.
     * Example: two players in team1 with idCounter 1 become player_1 and player_2 and 3 is
     * returned, so team2 starts at player_3. An entry that is neither a User nor a Contact is
     * appended as an empty object.
     */
    public final int addInviteJson(final JSONArray jsonInvite, ArrayList<BaseUserContact> teamToAddToInvites, String teamIdMarker, int idCounter) {

        for (BaseUserContact baseUserContact : teamToAddToInvites) {
            try {
                JSONObject jsonUser = new JSONObject();
                if (baseUserContact instanceof User) {
                    jsonUser.put("team_id", teamIdMarker);
                    jsonUser.put("user_identifier", "player_" + idCounter++);
                    jsonUser.put("user_id", baseUserContact.getId());
                } else if (baseUserContact instanceof Contact) {
                    Contact contact = (Contact) baseUserContact;
                    jsonUser.put("team_id", teamIdMarker);
                    jsonUser.put("user_identifier", "player_" + idCounter++);
                    jsonUser.put("firstname", contact.getFullName());
                    // selected carries a kind prefix: a value starting with "email" loses its
                    // first 6 characters, and any other value loses its first 7.
                    String selected = contact.selected;
                    if (selected.startsWith("email")) {
                        jsonUser.put("email", selected.substring(6));
                    } else {
                        jsonUser.put("sms", selected.substring(7));
                    }
                }
                jsonInvite.put(jsonUser);
            } catch (JSONException e) {
                Logger4.reportException(LOG_TAG, "Handled - addJsonInviteMatchPlay:" + e, e);
            }
        }
        return idCounter;
    }

    /**
     * Builds the single invite request for stroke play, grouping every player, the signed-in user
     * at index 0 included, into user id, email and SMS arrays; an empty array is left out of the
     * body. The path uses the {{challenge.id}} placeholder to point at the challenge created
     * earlier in the same batch.
     */
    public final void addChallengeInvite(final BatchAPI batch) {
        JSONObject jsonInvite = new JSONObject();
        JSONArray jsonArrayUserId = new JSONArray();
        JSONArray jsonArrayEmail = new JSONArray();
        JSONArray jsonArraySMS = new JSONArray();

        for (int i = 0; i < players.size(); i++) {
            new StringBuilder().append("invite user(").append(i).append(").id:").append(players.get(i).contact.getId());
            // Any entry that is not a User is cast to Contact, so only these two kinds may be in
            // players.
            if (players.get(i).contact instanceof User) {
                jsonArrayUserId.put(players.get(i).contact.getId());
            } else {
                Contact c = (Contact) players.get(i).contact;
                if (c.selected.startsWith("email:")) {
                    jsonArrayEmail.put(c.selected.substring(6));
                } else {
                    jsonArraySMS.put(c.selected.substring(7));
                }
            }
        }
        try {
            if (jsonArrayUserId.length() > 0) {
                jsonInvite.put("user_id", jsonArrayUserId);
            }
            if (jsonArrayEmail.length() > 0) {
                jsonInvite.put("email", jsonArrayEmail);
            }
            if (jsonArraySMS.length() > 0) {
                jsonInvite.put("sms", jsonArraySMS);
            }
        } catch (JSONException e1) {
            Logger4.logException(LOG_TAG, "Handled - createChallengeAndInvitePlayers:" + e1, e1);
        }
        batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.POST, "challenge/{{challenge.id}}/invite", 1, "invite", jsonInvite));

    }

    /**
     * Adds a player entry, its row and its avatar; a null contact is ignored. The team default
     * alternates with the new list size, and both the start button text and the invite row follow
     * the player count.
     */
    public final void addPlayer(final BaseUserContact baseUser) {
        if (baseUser == null) {
            return;
        }
        new StringBuilder().append("baseUser:").append(baseUser.toString());
        final PlayerEntry entry = new PlayerEntry();
        entry.contact = baseUser;
        players.add(entry);

        // Size after adding decides the default: the first player gets 1, the second 0, the third
        // 1 and the fourth 0; setTeamPickingMode reassigns these when team picking starts.
        entry.team = Integer.valueOf(players.size() % 2 == 0 ? 0 : 1);

        if (players.size() > 2) {
            // With three or four players, game type index 0 can start at once, while any other
            // type must pick teams first; the tag stores the string id that onClick checks.
            final int title = gameTypeIndex == 0 ? R.string.startRound : R.string.pick_teams;
            startButton.setText(getString(title));
            startButton.setTag(Integer.valueOf(title));
            // At four players the invite row is hidden, so no fifth player can be added.
            if (players.size() == 4) {
                findViewById(R.id.rel_round_setup_root_invite_player).setVisibility(View.GONE);
            }
        }

        final View playerView;
        // The signed-in user's row is added as is and cannot be deleted; every other row is
        // wrapped in a 50dp DeleteLayout tagged with its entry so DeleteListener can find and
        // remove it.
        if (baseUser.getId() == UserSession.getUserId()) {
            playerView = inflater.inflate(R.layout.player, playersLayout, false);
            playersLayout.addView(playerView);
            playerViews.add(playerView);
        } else {
            DeleteLayout layout = new DeleteLayout(this);
            layout.setTextSummary("");
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) UnitUtils.dipToPx(getResources(), 50));
            playersLayout.addView(layout, params);
            playerViews.add(layout);
            playerView = inflater.inflate(R.layout.player, layout, false);
            layout.setContentView(playerView);
            layout.setTag(entry);
            layout.setOnDeleteListener(new DeleteListener());
        }

        // The team picker stays hidden until team picking starts; its tag links it back to the
        // entry that TeamSwitchListener updates.
        final TeamPickerView tpView = playerView.findViewById(R.id.tpv_player);
        tpView.setVisibility(View.GONE);
        tpView.setTag(entry);

        CircularImageView playerImage = playerView.findViewById(R.id.img_cha_leader_item_player);
        TextView playerName = playerView.findViewById(R.id.txt_roundsetup_player_name);
        String imgLoader = "";
        // With no avatar, the tiny avatar URL is built from the API base and the user id and
        // stored back on the contact. Otherwise "%SIZE%" becomes "medium", and a scheme-relative
        // value such as "//host/a.png" gets "http:" in front.
        if (TextUtils.isEmpty(baseUser.avatar)) {
            imgLoader = String.format(Locale.US, ApiUrls.apiBase() + "user/%d/avatar/tiny",
                    baseUser.getId());
            baseUser.avatar = imgLoader;
        } else {
            imgLoader = baseUser.avatar.replace("%SIZE%", "medium");
            if (!imgLoader.startsWith("http")) {
                imgLoader = "http:" + imgLoader;
            }
        }
        // The default avatar bitmap shows until the loader delivers the real image through
        // ImageViewLoadingListener.
        playerImage.setImageBitmap(avatarBitmap);
        imageLoader.loadImage(imgLoader, new ImageViewLoadingListener(playerImage));
        playerName.setText(baseUser.getFullName());
    }

    /**
     * Returns true when no device is set, when the device has a stored record, or when it is not
     * BLE. A BLE device with no stored record is cleared, the device row is reset through
     * onDeviceSet(null) and false is returned, so each caller then shows the not-bonded dialog.
     */
    public final boolean validateDevice() {
        if (this.medallionDevice == null) {
            return true;
        }

        final BaseDevice device = ActionRepository.findDevice(medallionDevice.getAddress(), BaseDevice.class);
        if (device == null && ActionRepository.isBleDevice(medallionDevice)) {
            medallionDevice = null;
            onDeviceSet(null);
            return false;
        }
        return true;
    }

    /**
     * Maps the front, back and overall press keys to the Nassau configuration values for the
     * challenge's initial bets.
     */
    public final Map buildNassauBets(NassauConfigs conf) {
        Map bets = new HashMap<>(3);
        bets.put(PressSide.FRONT.getKey(), conf.front);
        bets.put(PressSide.BACK.getKey(), conf.back);
        bets.put(PressSide.OVERALL.getKey(), conf.overall);
        return bets;
    }

    /**
     * With one player no challenge is made and the flow goes straight to downloadAiData. Otherwise
     * a challenge restricted to the launching course is built and sent as one batch: the challenge
     * request first, then either a single invite for stroke play, or two team requests, a team
     * assignment and an invite for team games. Later requests point at earlier results through
     * {{name.id}} placeholders.
     */
    public final void createChallengeAndInvitePlayers() {
        if (players.size() == 1) {
            downloadAiData();
            return;
        }

        final String trackLabel = "Users " + players.size();
        // The launching intent must carry extras here; a missing course_id becomes 0 in the
        // restriction.
        final Bundle extras = getIntent().getExtras();

        Challenge.AttributeValue attrValue = new Challenge.AttributeValue();
        attrValue.golfcourse_id_restriction = new long[]{extras.getLong("course_id", 0)};
        attrValue.ranking_round_aggregation = "best";
        attrValue.ranking_ordered_statistics = new String[]{"net_under_over"};

        Challenge.ChallengeType challengeType = null;
        String displayText = null;
        // The handicap switch is sent as 1 or 0.
        attrValue.use_handicap = handicapSwitch.isChecked() ? 1 : 0;

        // Any game type not listed only logs, leaving challengeType and displayText null while the
        // batch is still built and sent.
        switch (gameType) {
            case STROKE:
                challengeType = new Challenge.ChallengeType("individual", 3);
                attrValue.game_type = "stroke_play";
                displayText = "Stroke Play Challenge";
                attrValue.presentation_data = displayText;
                break;
            case MATCH:
                challengeType = new Challenge.ChallengeType("team", 3);
                attrValue.game_type = "match_play";
                displayText = "Match Play Challenge";
                attrValue.presentation_data = displayText;
                break;
            case NASSAU:
                challengeType = new Challenge.ChallengeType("team", 3);
                // Nassau picks a match or stroke game_type from the configured mode and attaches
                // the bets map.
                if (nassauConfigs.mode == NassauConfigs.Mode.MATCH) {
                    attrValue.game_type = GameType.NASSAU_MATCH;
                } else {
                    attrValue.game_type = GameType.NASSAU_STROKE;
                }
                attrValue.nassau_initial_bets_out = buildNassauBets(nassauConfigs);
                displayText = "Nassau Play Challenge";
                attrValue.presentation_data = displayText;
                break;
            default:
                Logger4.debug(LOG_TAG, "createChallengeAndInvitePlayers() : incorrect current game type, challengeType == null");
                break;
        }

        // Timestamps are formatted in UTC with a fixed US locale so the digits and time zone do
        // not follow the device settings.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        final Calendar startTime = Calendar.getInstance();
        // The window opens six hours back and closes a day ahead; example: created at 12:00 UTC,
        // it starts at 06:00 that day and ends at 12:00 the next day.
        startTime.add(Calendar.HOUR, -6);
        final String start_utc_timestamp = dateFormat.format(startTime.getTime());
        final Calendar endTime = Calendar.getInstance();
        endTime.add(Calendar.HOUR, 24); // add 1 day as expiry time
        final String end_utc_timestamp = dateFormat.format(endTime.getTime());

        Challenge challenge = new Challenge();
        challenge.challenge_type = challengeType;
        challenge.invitation_type = 1;
        challenge.start_utc_timestamp = start_utc_timestamp;
        challenge.end_utc_timestamp = end_utc_timestamp;
        challenge.setAttributeValue(attrValue);
        challenge.privacy_type = 3;

        // The display name joins the user's first name with the game type title currently shown,
        // such as the first name followed by "'s " and the stroke play title.
        challenge.display_name = UserSession.getFirstName() + "'s " + this.scoringText.getText();
        BatchAPI batch = new BatchAPI();
        batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.POST, "challenge", 0, "challenge", challenge.getCreateChallengeRequest()));

        if (gameType == GameType.STROKE) {
            addChallengeInvite(batch);
        } else {
            //seperate players
            final ArrayList<BaseUserContact> team1 = new ArrayList<>();
            final ArrayList<BaseUserContact> team2 = new ArrayList<>();
            // With exactly two players each goes on their own team whatever their team field says;
            // with more, the values set by the team pickers decide, 0 for team1 and 1 for team2.
            if (players.size() == 2) {
                team1.add(players.get(0).contact);
                team2.add(players.get(1).contact);
            } else {
                for (PlayerEntry entry : players) {
                    if (entry.team == 0) {
                        team1.add(entry.contact);
                    } else if (entry.team == 1) {
                        team2.add(entry.contact);
                    }
                }
            }

            // An empty team stops here before anything is sent, so the user can fix the teams.
            if (team1.isEmpty() || team2.isEmpty()) {
                DialogHelper.showSimpleError(this, "Teams Error",
                        "There needs to be at least one player per team");
                return;
            }
            addTeamRequest(batch, "team1");
            addTeamRequest(batch, "team2");
            JSONObject jsonAssign = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("{{team1.id}}");
            jsonArray.put("{{team2.id}}");
            try {
                jsonAssign.put("team_id", jsonArray);
            } catch (JSONException e) {
                Logger4.logException(LOG_TAG, "Handled - createChallengeAndInvitePlayers:" + e, e);
            }

            batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.POST, "challenge/{{challenge.id}}/team", 2, "assignteams", jsonAssign));

            final JSONArray jsonInviteArray = new JSONArray();
            // One counter runs across both teams so every "player_N" identifier in the invite is
            // unique.
            int x = 1;
            x = addInviteJson(jsonInviteArray, team1, "{{team1.id}}", x);
            x = addInviteJson(jsonInviteArray, team2, "{{team2.id}}", x);

            final JSONObject jsonInvite = new JSONObject();
            try {
                jsonInvite.put("user", jsonInviteArray);
            } catch (JSONException e) {
                Logger4.reportException(LOG_TAG, "Handled - createChallengeAndInvitePlayers:" + e, e);
            }
            batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.POST, "challenge/{{challenge.id}}/invite", 3, "invite", jsonInvite));
        }
        // The task reports "Live Challenge", the game's display text and the player count label to
        // analytics once the challenge request succeeds.
        new CreateChallengeTask(this, "Live Challenge", displayText, trackLabel).execute(batch);
    }

    /**
     * Picks the invite-view guidance switch when a challenge exists and the setup-view switch
     * otherwise. When the caddie feature is on and that switch is checked, it starts the weather
     * service, shows a cancellable progress dialog, runs CaddieTask and fetches AI data for the
     * current scorecard, and starts the round only when that fetch reports 0. In every other case
     * the round starts at once.
     */
    public final void downloadAiData() {
        final boolean useSmartCaddie;
        if (this.challenge != null) {
            useSmartCaddie = inviteGuidanceSwitch.isChecked();
        } else {
            useSmartCaddie = guidanceSwitch.isChecked();
        }

        Logger4.info(LOG_TAG, "downloadAIData: challenge is null[" + (challenge == null) + "], useGuidance[" + guidanceSwitch.isChecked() + "], useInviteGuidance[" + inviteGuidanceSwitch.isChecked() + "]");
        if (FeatureFlags.getInstance().isCaddieEnabled() && useSmartCaddie) {
            startService(new Intent(this, WeatherService.class));

            final CircularProgressDialog dialog = DialogHelper.showSimpleDialog(this, v -> cancelAiDownload(v));

            guidanceTask = new CaddieTask(LOG_TAG);
            guidanceTask.execute();

            aiDataTask = new AiDataFetchTask(new AsyncCallback() {
                @Override
                public void onPostExecute(final Object result) {
                    Logger4.info(LOG_TAG, "AiDataAsync.onPostExecute:result = [" + result + "]");
                    AppUtils.dismissDialog(dialog);

                    // The fetch result is an Integer error code: 0 starts the round, 1 shows the
                    // loading error, and any other value shows the no-internet message.
                    int error = (Integer) result;
                    if (error == 0) {
                        startRound();
                    } else {
                        String title = getString(R.string.dialog_ai_data_issue_fetching_data);
                        String message = getString(
                                error == 1 ? R.string.dialog_ai_data_error_loading_data : R.string.dialog_ai_data_no_internet);
                        DialogHelper.showSimpleError(
                                RoundSetUpActivity.this, title, message);
                    }
                }

                @Override
                public void onProgressUpdate(final Object... progress) {
                    super.onProgressUpdate(progress);
                    // A null progress array is ignored; otherwise its first value is sent to the
                    // dialog.
                    if (progress == null) return;
                    int p = (Integer) progress[0];
                    dialog.setProgress(p);
                }
            }, LOG_TAG);
            ScorecardAPI scorecardData = roundManager.getScorecardApi();
            aiDataTask.execute(scorecardData);
        } else {
            startRound();
        }
    }

    /**
     * Builds one spinner item per GameType, with the ordinal as item id, and drops Nassau for
     * courses with fewer than 18 holes; types marked as action items get the action item kind.
     */
    public final SpinnerObject[] buildGameTypeItems() {
        List<GameType> mList = new ArrayList<>(Arrays.asList(GameType.values()));
        if (course.hole_count < 18) {
            mList.remove(GameType.NASSAU);
        }
        final SpinnerObject[] items = new SpinnerObject[mList.size()];
        for (int i = 0; i < mList.size(); ++i) {
            GameType type = mList.get(i);
            SpinnerObject.Type objType = type.isActionItem() ? SpinnerObject.Type.ACTION_ITEM : SpinnerObject.Type.ITEM;
            items[i] = new SpinnerObject(objType, type.ordinal(), getResources().getString(type.getTitleRes()), null,
                    getResources().getString(type.getDescriptionRes()));
        }

        return items;
    }

    /**
     * On start, a screen with no device and no explicit "none" choice adopts the first stored
     * medallion, then a local receiver is registered for connected, online and cleared broadcasts.
     * On stop, that receiver is unregistered and dropped; onStart and onStop call this in pairs so
     * only one receiver is registered at a time.
     */
    public final void setMedallionListening(boolean listening) {
        if (listening) {
            if (medallionDevice == null && !noDeviceChosen) {
                final List<MedallionDevice> devices = ActionRepository.getDevices(MedallionDevice.class);
                if (devices.size() > 0) {
                    this.medallionDevice = devices.get(0).getBluetoothDevice();
                    if (!validateDevice()) {
                        showMedallionNotBondedDialog();
                    }

                    // If validateDevice just cleared the field, this passes null again and the row
                    // stays in its no-device state.
                    onDeviceSet(this.medallionDevice);
                }
            }

            medallionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Once the user has chosen no device, these broadcasts are ignored.
                    if (noDeviceChosen) {
                        return;
                    }

                    final BluetoothDevice device = intent.getParcelableExtra("bluetooth_device");
                    // Connected and online broadcasts only fill an empty selection; a cleared
                    // broadcast re-checks the current device and shows the not-bonded dialog when
                    // it fails.
                    if ("bonded_medallion_is_online_action".equals(intent.getAction())
                            || "medallion_connected_action".equals(intent.getAction())) {
                        if (medallionDevice == null) {
                            medallionDevice = device;
                            if (!validateDevice()) {
                                showMedallionNotBondedDialog();
                            }

                            onDeviceSet(medallionDevice);
                        }
                    } else if ("paired_medallion_cleared_action".equals(intent.getAction())) {
                        if (!validateDevice()) {
                            showMedallionNotBondedDialog();
                        }
                    }
                }
            };

            final IntentFilter filter = new IntentFilter();
            filter.addAction("medallion_connected_action");
            filter.addAction("bonded_medallion_is_online_action");
            filter.addAction("paired_medallion_cleared_action");
            LocalBroadcastManager.getInstance(this).registerReceiver(medallionReceiver, filter);
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(medallionReceiver);
            medallionReceiver = null;
        }
    }

    /**
     * Looks up the stored record for the device to refresh the device row, then asks the
     * connection keeper to connect; a null device reaches both steps as null. A missing class
     * during connect is reported and not rethrown, so the screen keeps working.
     */
    public final void onDeviceSet(final BluetoothDevice device) {
        final View deviceView = findViewById(R.id.rl_round_setup_device);
        final BaseDevice container = device != null ? ActionRepository.findDevice(device.getAddress(),
                BaseDevice.class) : null;
        if (deviceView != null) {
            updateMedallionView(deviceView, container);
        }
        try {
            MedallionConnectionKeeper.getInstance().connect(device, false, null);
        } catch (NoClassDefFoundError e) {
            Logger4.reportException(LOG_TAG, "Handled - onDeviceSet:" + e, e);
        }
    }

    /**
     * Shows a failure dialog with an emphasized message that dismisses itself; the dismiss
     * listener does nothing.
     */
    public final void showMedallionNotBondedDialog() {
        DialogBuilder.create(this, getLifecycleSubject()).showFailure()
                .setTitle(getString(R.string.title_paired_medallion_not_bonded))
                .setMessage(new ClubNameFormatter(getApplicationContext(),
                        getString(R.string.message_medallion_will_be_cleared)).emphasize().build())
                .setOnDismissListener(RoundSetUpActivity::onDialogDismissed)
                .setAutoDismiss(true).build().show();
    }

    /**
     * Starting is refused while the chosen device is not connected, with an alert naming the
     * stored device kind or the default product name. Otherwise it picks the BLE tagging screen
     * for a BLE device, or the classic tagging screen with mode NONE or CLASSIC, copies the round
     * extras and needs a stored round master. Without one it returns to the setup view and shows
     * an error that closes the screen.
     */
    public final void startRound() {
        if (this.medallionDevice != null && !BluetoothController.getInstance().isConnected(this.medallionDevice)) {
            Logger4.warn(LOG_TAG, "Device is offline");
            final BaseDevice baseDevice = ActionRepository.findDevice(this.medallionDevice.getAddress(), BaseDevice.class);
            final String deviceName = baseDevice != null ? baseDevice.getKind().name : getString(R.string.product_live_caps);
            final String message = getString(R.string.message_device_offline, deviceName);
            MessageType.show(this, message, MessageType.ALERT);
            return;
        }
        // Child 2 is shown while the round is being started; the error path below switches back to
        // 0 or 1.
        flipper.setDisplayedChild(2);
        Intent intent;
        ConnectionManager.ConnectionMode mode;
        if (ActionRepository.isBleDevice(this.medallionDevice)) {
            intent = new Intent(this, RemyTaggingActivity.class);
            mode = ConnectionManager.ConnectionMode.BLE;
        } else {
            if (this.medallionDevice == null) {
                mode = ConnectionManager.ConnectionMode.NONE;
            } else {
                mode = ConnectionManager.ConnectionMode.CLASSIC;
                // Only a classic device is stored in BluetoothDeviceUtil for the tagging screen.
                BluetoothDeviceUtil.setDevice(this.medallionDevice);
            }
            intent = new Intent(this, TaggingActivity.class);
        }
        intent.putExtra("med_state", mode);

        final Bundle extras = getIntent().getExtras();
        Logger4.debug(LOG_TAG, "startRound(): shot playGolfRoundID:" + roundManager.getPlayGolfRoundId());
        Logger4.debug(LOG_TAG, "startRound(): args playGolfRoundID:" + extras.getLong("round_id"));

        intent.putExtra("playGolfRoundID", extras.getLong("round_id", 0));
        intent.putExtra("passedUserId", extras.getLong("user_id", 0));
        intent.putExtra("selectedTeeBox", extras.getInt("tee_box", 0));
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("selectHoleno", holeNumber);
        intent.putExtra("club_data", (Parcelable) clubTagData);

        if (extras.containsKey("scorecard")) {
            intent.putExtra("selectedScorecardTeeAttrib",
                    (Parcelable) extras.getParcelable("scorecard"));
        }

        if (medallionDevice != null) {
            intent.putExtra("device", medallionDevice);
        }

        final RoundMaster pgrm = roundManager.getRoundMaster();
        if (pgrm == null) {
            // Goes back to the own setup view (0) or the invitation view (1), whichever this
            // screen came from.
            flipper.setDisplayedChild(challenge == null ? 0 : 1);
            DialogHelper.showErrorWithListener(this, getString(R.string.oops),
                    getString(R.string.dialog_something_wrong),
                    v -> onErrorDismissed(v));
            Logger4.warn(LOG_TAG, "startRound - pgrm is NULL");
            return;
        }
        pgrm.setUseHandicap(handicapSwitch.isChecked());
        pgrm.setUseGuidance(challenge == null ? guidanceSwitch.isChecked() : inviteGuidanceSwitch.isChecked());
        // Tournament mode is stored only together with guidance, so a checked tournament switch is
        // dropped when guidance is off.
        pgrm.setTournamentMode(pgrm.getUseGuidance() && tournamentModeSwitch.isChecked());

        // Settings are saved and device state reset before the tagging screen starts, so it reads
        // the new values.
        roundManager.saveRoundMaster(pgrm);
        DeviceStateManager.getInstance().reset();
        startActivity(intent);

        finish();
        // The FINISH action is broadcast locally after this screen finishes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.melriria.action.FINISH"));
        Analytics.GLOBAL_TRACKER.trackEvent("smartCaddie", "start_round", "HC:" + pgrm.getUseHandicap());
        // The guidance and tournament events are sent only when the caddie feature is on; the
        // handicap event is always sent.
        if (FeatureFlags.getInstance().isCaddieEnabled()) {
            Analytics.GLOBAL_TRACKER.trackEvent("smartCaddie", "start_round", "AI:" + pgrm.getUseGuidance());
            Analytics.GLOBAL_TRACKER.trackEvent("smartCaddie", "tournament_mode", "TM:" + pgrm.isTournamentMode());
        }
    }

    /**
     * With no device, the absent row asks the user to choose one and the info row is hidden; with
     * a device it asks for another one and shows the device id plus the icon and name of its
     * MedallionType, looked up from its kind.
     */
    public final void updateMedallionView(final View deviceView, @Nullable final BaseDevice device) {
        if (device == null) {
            TextView title = deviceView.findViewById(R.id.medallion_absent_layout)
                    .findViewById(R.id.title);
            title.setText(R.string.choose_device);
            deviceView.findViewById(R.id.medallion_info_layout)
                    .setVisibility(View.GONE);
        } else {
            TextView title = deviceView.findViewById(R.id.medallion_absent_layout)
                    .findViewById(R.id.title);
            title.setText(R.string.choose_another_device);

            View deviceLayout = deviceView.findViewById(R.id.medallion_info_layout);
            deviceLayout.setVisibility(View.VISIBLE);
            ((TextView) deviceLayout.findViewById(R.id.medallion_short_info_id)).setText(
                    Long.toString(device.getId()));

            final MedallionType type = MedallionType.fromCode(device.getKind());

            ((ImageView) deviceLayout.findViewById(R.id.medallion_short_info_logo_img))
                    .setImageResource(type.icon);
            ((TextView) deviceLayout.findViewById(R.id.medallion_short_info_name))
                    .setText(type.name);
        }
    }

    /**
     * Entering team picking slides out the game type, guidance and header views, plus the invite
     * row when fewer than four players, fades in every player's picker with a preset split and
     * turns deletion off. Leaving reverses this, hiding the pickers when the fade ends and turning
     * deletion back on. The button tag follows, so the next press either starts the round or picks
     * teams.
     */
    public final void setTeamPickingMode(boolean active) {
        pickingTeams = active;
        if (active) {
            Animation animSlideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
            animSlideLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The views are hidden only when the slide ends, so they stay visible while
                    // animating out.
                    findViewById(R.id.ll_round_setup_game_type).setVisibility(View.GONE);
                    findViewById(R.id.ll_round_setup_guidance).setVisibility(View.GONE);
                    findViewById(R.id.txt_round_setup_players).setVisibility(View.INVISIBLE);
                    if (players.size() < 4) {
                        findViewById(R.id.rel_round_setup_root_invite_player).setVisibility(View.GONE);
                    }
                }
            });
            findViewById(R.id.ll_round_setup_game_type).startAnimation(animSlideLeft);
            findViewById(R.id.ll_round_setup_guidance).startAnimation(animSlideLeft);
            findViewById(R.id.txt_round_setup_players).startAnimation(animSlideLeft);
            if (players.size() < 4) {
                findViewById(R.id.rel_round_setup_root_invite_player).startAnimation(animSlideLeft);
            }

            Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            // half is the row count rounded up to even, and rows from half / 2 on go to team 1.
            // Example: three rows give half 4, so rows 0 and 1 join team 0 and row 2 joins team 1;
            // four rows split 0, 0, 1, 1.
            int half = playerViews.size() % 2 == 0 ? playerViews.size() : playerViews.size() + 1;
            for (int i = 0; i < playerViews.size(); ++i) {
                // Each playerViews item is either the row itself or its DeleteLayout wrapper, and
                // findViewById searches descendants, so both reach the picker.
                TeamPickerView picker = (TeamPickerView) playerViews.get(i).findViewById(R.id.tpv_player);
                picker.setVisibility(View.VISIBLE);
                picker.startAnimation(animFadeIn);

                PlayerEntry entry = (PlayerEntry) picker.getTag();
                entry.team = half / 2 <= i ? 1 : 0;
                picker.setTeam(entry.team);
                picker.setOnTeamSwitchedListener(new TeamSwitchListener());
            }
            setTitle(R.string.pick_teams);
            startButton.setText(R.string.startRound);
            startButton.setTag(Integer.valueOf(R.string.startRound));

            // Delete listeners are removed so that no player can be deleted while teams are being
            // picked.
            for (int i = 0; i < playersLayout.getChildCount(); ++i) {
                View child = playersLayout.getChildAt(i);
                if (child instanceof DeleteLayout) {
                    ((DeleteLayout) child).setOnDeleteListener(null);
                }
            }
        } else {
            Animation animSlideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            findViewById(R.id.ll_round_setup_game_type).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_round_setup_game_type).startAnimation(animSlideLeft);
            findViewById(R.id.ll_round_setup_guidance).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_round_setup_guidance).startAnimation(animSlideLeft);
            findViewById(R.id.txt_round_setup_players).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_round_setup_players).startAnimation(animSlideLeft);
            if (players.size() < 4) {
                findViewById(R.id.rel_round_setup_root_invite_player).setVisibility(View.VISIBLE);
                findViewById(R.id.rel_round_setup_root_invite_player).startAnimation(animSlideLeft);
            }
            Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    for (View v : playerViews) {
                        TeamPickerView picker = v.findViewById(R.id.tpv_player);
                        picker.setVisibility(View.GONE);
                    }
                }
            });
            for (View v : playerViews) {
                TeamPickerView picker = (TeamPickerView) v.findViewById(R.id.tpv_player);
                picker.startAnimation(animFadeOut);
            }
            startButton.setText(R.string.pick_teams);
            startButton.setTag(Integer.valueOf(R.string.pick_teams));
            setTitle(R.string.round_setup_title);

            for (int i = 0; i < playersLayout.getChildCount(); ++i) {
                View child = playersLayout.getChildAt(i);
                if (child instanceof DeleteLayout) {
                    ((DeleteLayout) child).setOnDeleteListener(new DeleteListener());
                }
            }
        }
    }

    /**
     * Result codes: 1000 goes to pendingDialog, 2 adds an invited user or contact, 3 sets the game
     * type, 4 the starting hole, and 1009 the device. Code 1000 is handled whatever the result;
     * all other codes are ignored unless the result is OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger4.info(LOG_TAG, "onActivityResult:" + requestCode);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // pendingDialog must be set when an OK result for 1000 arrives.
                pendingDialog.onActivityResult(requestCode, resultCode, data);
            } else {
                pendingDialog.dismiss();
                pendingDialog = null;
            }
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 2) {
            // One invite result may carry a user, a contact or both, and each present one is
            // added.
            User contact = data.getParcelableExtra("user");
            if (contact != null) {
                addPlayer(contact);
            }
            Contact base = data.getParcelableExtra("contact");
            if (base != null) {
                addPlayer(base);
            }
        } else if (requestCode == 3) {
            // A missing selection falls back to the stroke ordinal; Nassau without configs falls
            // back to match mode with values of 1 for front, back and overall.
            gameTypeIndex = data.getIntExtra("selected", GameType.STROKE.ordinal());
            gameType = GameType.fromOrdinal(gameTypeIndex);
            if (gameTypeIndex == GameType.NASSAU.ordinal()) {
                NassauConfigs conf = data.getParcelableExtra("extra_nassau_configs");
                if (conf != null) {
                    nassauConfigs = conf;
                } else {
                    Logger4.debug(LOG_TAG, "OnActivityResult: NassauConfigs == null");
                    nassauConfigs = new NassauConfigs(NassauConfigs.Mode.MATCH, 1, 1, 1);
                }
            }

            scoringText.setText(gameTypes[gameTypeIndex].title);

            // The button is only relabelled once teams could matter, that is with three or four
            // players.
            if (players.size() > 2) {
                final int title = gameTypeIndex == GameType.STROKE.ordinal() ? R.string.startRound : R.string.pick_teams;
                startButton.setText(getString(title));
                startButton.setTag(Integer.valueOf(title));
            }
        } else if (requestCode == 4) {
            // The spinner returns a zero-based index, so index 8 means hole 9; a missing value
            // gives hole 1.
            holeNumber = data.getIntExtra("selected", 0) + 1;
            holeValueText.setText(String.valueOf(holeNumber));
        } else if (requestCode == 1009) {
            final BluetoothDevice device = data.getParcelableExtra("medallion_device");
            if (device != null) {
                medallionDevice = device;
                roundManager.hasDevice = true;
                noDeviceChosen = false;
                onDeviceSet(device);
            } else {
                // No returned device means no device; the "no_device" flag decides whether
                // automatic selection is blocked afterwards.
                boolean deviceChosen = data.getBooleanExtra("no_device", false);
                roundManager.hasDevice = false;
                medallionDevice = null;
                noDeviceChosen = deviceChosen;
                onDeviceSet(null);
            }

            // Each device result is validated, so a BLE device without a stored record is cleared
            // and the not-bonded dialog is shown.
            if (!validateDevice()) {
                showMedallionNotBondedDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (pickingTeams) {
            setTeamPickingMode(false);
        } else {
            finish();
        }
    }

    /**
     * Routes clicks by view id: invite, game type picker, start button, invitation start, device
     * rows and starting hole picker.
     */
    @Override
    public void onClick(final View view) {
        final int id = view.getId();

        if (id == R.id.rel_round_setup_invite_player) {
            Intent inviteContact = new Intent(this, FindInviteActivity.class);
            inviteContact.putExtra("type", "roundsetup");
            inviteContact.putExtra("userid", UserSession.getUserId());
            // The current players go to the invite screen as users to leave out.
            ArrayList<BaseUserContact> excludedUsers = new ArrayList<>(players.size());
            for (PlayerEntry entry : players) {
                excludedUsers.add(entry.contact);
            }
            inviteContact.putParcelableArrayListExtra("users", excludedUsers);
            startActivityForResult(inviteContact, 2);
        } else if (id == R.id.txt_round_setup_scoring) {
            String title = getString(R.string.round_setup_game_type);
            startActivityForResult(NassauSpinnerActivity.newIntent(this, title,
                    gameTypeIndex, gameTypes), 3);
        } else if (id == R.id.btn_start_round) {
            // The tag holds the string id last set by addPlayer, setTeamPickingMode,
            // DeleteListener or onActivityResult, and it decides whether the round starts or team
            // picking opens.
            if (((Integer) startButton.getTag()).intValue() == R.string.startRound) {
                createChallengeAndInvitePlayers();
            } else {
                setTeamPickingMode(true);
            }
        } else if (id == R.id.btn_start_round_invite) {
            inviteDialog = DialogHelper.createEmptyDialog(this);

            // Accepting runs on the executor; AcceptListener switches back to the UI thread to
            // dismiss inviteDialog and continue.
            executor.execute(new ChallengeAcceptTask(this, challenge, course, new AcceptListener()));
        } else if (id == R.id.btnAddClub) {
            createChallengeAndInvitePlayers();
        } else if (id == R.id.medallion_absent_layout) {
            startActivityForResult(DeviceSettingsActivity.createIntent(this, medallionDevice, true, false, false), 1009);
        } else if (id == R.id.medallion_info_item_layout) {
            // This row is only shown when a device is set; a stored medallion opens its settings
            // and a stored classic device opens its file list.
            if (ActionRepository.findDevice(medallionDevice.getAddress(), MedallionDevice.class) != null) {
                startActivityForResult(DeviceSettingsActivity.createIntent(this, medallionDevice, false, false, false), 1009);
            } else if (ActionRepository.findDevice(medallionDevice.getAddress(), BluetoothDeviceInfo.class) != null) {
                startActivity(new Intent(this, DeviceFileList.class));
            } else {
                // A device with neither kind of record throws here.
                throw new RuntimeException("This should not be called");
            }
        } else if (id == R.id.rl_round_setup_hole) {
            final Intent intent = new Intent(this, SpinnerActivity.class);
            intent.putExtra("header", "Select Starting Hole");
            intent.putExtra("selected", holeNumber - 1);

            // One item per course hole, labelled "Hole 1" and up, with zero-based ids that
            // onActivityResult turns back into a hole number.
            final SpinnerObject[] holes = new SpinnerObject[course.hole_count];
            for (int i = 0; i < holes.length; ++i) {
                final int no = i + 1;
                holes[i] = new SpinnerObject(SpinnerObject.Type.ITEM, i, "Hole " + no, "");
            }
            intent.putExtra("org.melriria.game.spinner_object", holes);
            startActivityForResult(intent, 4);
            overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy);
        }
    }

    private void onErrorDismissed(View view) {
        finish();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, RoundSetUpActivity.class);
    }

    /**
     * Order matters here: the views and inflater must be set before addPlayer, and course must be
     * read before buildGameTypeItems, which needs its hole count.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }
        setContentView(R.layout.activity_round_setup);

        inflater = LayoutInflater.from(this);
        avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
        flipper = findViewById(R.id.flipper);
        playersLayout = findViewById(R.id.ll_round_setup_players);

        findViewById(R.id.rel_round_setup_invite_player).setOnClickListener(this);
        startButton = findViewById(R.id.btn_start_round);
        startButton.setTag(Integer.valueOf(R.string.startRound));
        startButton.setOnClickListener(this);
        findViewById(R.id.btn_start_round_invite).setOnClickListener(this);

        scoringText = findViewById(R.id.txt_round_setup_scoring);
        scoringText.setOnClickListener(this);
        handicapSwitch = findViewById(R.id.switch_round_setup_handicap);
        guidanceSwitch = findViewById(R.id.switch_round_setup_guidance);
        inviteGuidanceSwitch = findViewById(R.id.switch_round_setup_invite_guidance);
        findViewById(R.id.rl_round_setup_hole).setOnClickListener(this);
        holeValueText = findViewById(R.id.txt_round_setup_hole_value);
        tournamentModeSwitch = findViewById(R.id.switch_round_setup_tournament_mode);

        View deviceView = findViewById(R.id.rl_round_setup_device);
        deviceView.findViewById(R.id.medallion_info_item_layout).setOnClickListener(this);
        deviceView.findViewById(R.id.medallion_absent_layout).setOnClickListener(this);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            challenge = extras.getParcelable("challenge");
            if (challenge != null) {
                // An invitation shows flipper child 1, whose guidance row is hidden when the
                // caddie feature is off.
                flipper.setDisplayedChild(1);
                if (!FeatureFlags.getInstance().isCaddieEnabled()) {
                    findViewById(R.id.ll_round_setup_invite_guidance).setVisibility(View.GONE);
                }
            }

            course = extras.getParcelable("course");
            ((TextView) findViewById(R.id.txt_round_setup_course)).setText(course.name);

            if (extras.containsKey("device")) {
                medallionDevice = extras.getParcelable("device");
                if (medallionDevice != null) {
                    // The device from the intent is kept either way, but this early refresh runs
                    // only while the firmware manager reports a connection; onDeviceSet runs again
                    // for any device at the end of onCreate.
                    if (featureFlags.isConnected()) {
                        Logger4.info(LOG_TAG, "Device Not null");
                        onDeviceSet(medallionDevice);
                    }
                }
            }

            holeNumber = extras.getInt("hole_no", 1);
            clubTagData = extras.getParcelable("club_data");
        }

        gameTypes = buildGameTypeItems();

        gameType = GameType.STROKE;
        scoringText.setText(gameTypes[gameTypeIndex].title);

        // The signed-in user is added from the session as the first player, so it gets the row
        // without a delete control.
        User contact = new User();
        contact.firstname = UserSession.getFirstName();
        contact.lastname = UserSession.getLastName();
        contact.id = UserSession.getUserId();
        addPlayer(contact);
        try {
            // Registration failures are reported and not rethrown, so the screen still opens.
            final IntentFilter filter = new IntentFilter();
            filter.addAction("bluetooth_device_change");
            LocalBroadcastManager.getInstance(this).registerReceiver(deviceReceiver, filter);
        } catch (Exception e) {
            Logger4.reportException(LOG_TAG, "Handled - onCreate:" + e, e);
        }

        onDeviceSet(medallionDevice);

        // The title is shown in white across its whole length.
        final SpannableString spannable = new SpannableString(getString(R.string.round_setup_title));
        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setTitle(spannable);
    }

    /**
     * Stops both guidance tasks, removes the device change receiver registered in onCreate and
     * shuts down the accept executor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (aiDataTask != null) {
            aiDataTask.cancel(true);
        }
        if (guidanceTask != null) {
            guidanceTask.cancel(true);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceReceiver);
        executor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recounts usable clubs on each resume, so changes made on the club usage screen take effect
     * on return. Both guidance switches start checked only with the caddie feature on and at least
     * three usable clubs; only the setup-view switch gets the guard listener, and tournament mode
     * follows the same rule as in onSmartCaddieToggled.
     */
    @Override
    public void onResume() {
        super.onResume();

        final boolean caddieEnabled = FeatureFlags.getInstance().isCaddieEnabled();
        long clubsWithEnoughDataCount = Streams.of(clubTagData.getUserEquipClubTag())
                .filter(d -> isClubUsable(d))
                .count();

        guidanceSwitch.setChecked(caddieEnabled && clubsWithEnoughDataCount >= 3);
        inviteGuidanceSwitch.setChecked(caddieEnabled && clubsWithEnoughDataCount >= 3);
        guidanceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSmartCaddieToggled(caddieEnabled, clubsWithEnoughDataCount, buttonView, isChecked);
        });
        if (caddieEnabled && clubsWithEnoughDataCount >= 3) {
            tournamentModeSwitch.setEnabled(true);
            final SharedPreferences pref = MelriRiaApplication.getPreferences();
            boolean b = pref.getBoolean(getString(R.string.pref_smart_caddie_tournament_mode), false);
            tournamentModeSwitch.setChecked(b);
        } else {
            tournamentModeSwitch.setChecked(false);
            tournamentModeSwitch.setEnabled(false);
        }
    }

    /**
     * Pairs with onStop so the medallion receiver is registered only while the screen is visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        setMedallionListening(true);
    }

    @Override
    public void onStop() {
        setMedallionListening(false);
        super.onStop();
    }

    @Override
    public String getScreenName() {
        return LOG_TAG;
    }

    /**
     * Dismiss callback of the not-bonded dialog; nothing needs to happen.
     */
    public static void onDialogDismissed(DialogInterface dialog) {
    }

    /**
     * Puts a loaded avatar into the row's image view; a failed load leaves the default bitmap in
     * place.
     */
    public static class ImageViewLoadingListener extends SimpleImageLoadingListener {

        public final CircularImageView imageView;

        public ImageViewLoadingListener(final CircularImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            this.imageView.setImageBitmap(loadedImage);
        }
    }

    /**
     * Receives the outcome of ChallengeAcceptTask on the executor thread. On accept it stores the
     * challenge and course, records the challenge id and game type in the round master, then
     * continues on the UI thread. A failure shows its message in an error dialog on the UI thread.
     */
    public class AcceptListener implements InvitedFragment.InviteCallback {

        private void showError(final String message) {
            DialogHelper.showSimpleError(RoundSetUpActivity.this, "Error!!!", message);
        }

        /**
         * Dismisses the invite dialog, copies the round id left in roundManager into the intent
         * for startRound to read, and then downloads guidance data or starts the round.
         */
        private void applyAcceptedChallenge() {
            AppUtils.dismissDialog(inviteDialog);
            // startRound reads "round_id" from the intent, so the intent is brought in line with
            // the round the accept step left in roundManager.
            long playGolfRoundIdFromIntent = getIntent().getLongExtra("round_id", 0);
            if (playGolfRoundIdFromIntent != roundManager.getPlayGolfRoundId()) {
                Logger4.debug(LOG_TAG, "playGolfRoundID," + playGolfRoundIdFromIntent + " is diff in intent so updating it to " + roundManager.getPlayGolfRoundId());
                getIntent().putExtra("round_id", roundManager.getPlayGolfRoundId());
            }
            downloadAiData();
        }

        @Override
        public void onAccept(final Challenge info, final NearByGolfCourse course) {
            challenge = info;
            RoundSetUpActivity.this.course = course;

            RoundMaster pgrm = roundManager.getRoundMaster();
            if (pgrm != null) {
                pgrm.setChallengeId(info.id);
                pgrm.setGameType(GameType.fromGameType(info.attribute_value.game_type));
                roundManager.saveRoundMaster(pgrm);
            } else {
                Logger4.warn(LOG_TAG, "AcceptListener.onAccepted - pgrm is NULL");
            }
            runOnUiThread(() -> applyAcceptedChallenge());
        }

        @Override
        public void onFailure(final String message) {
            runOnUiThread(() -> showError(message));
        }

    }

    /**
     * One player: the contact plus a team number, 0 for team1 and 1 for team2.
     */
    public static class PlayerEntry {
        public BaseUserContact contact;
        public int team;

        public PlayerEntry() {
        }
    }

    /**
     * Sends the challenge batch in the background with a loading dialog, holding the screen weakly
     * so the task does not keep it alive. Success stores the new challenge id, game type and
     * creator flag in the round master and calls downloadAiData; a null or unsuccessful first
     * response offers a retry.
     */
    public static class CreateChallengeTask extends BackgroundTask<BatchAPI, Void, BatchAPI.Response[]> {

        public final WeakReference<RoundSetUpActivity> activityRef;
        public Dialog progressDialog;
        public String trackCategory;
        public String trackAction;
        public String trackLabel;

        public CreateChallengeTask(final RoundSetUpActivity activity, String category, String action, String label) {
            super(LOG_TAG);
            this.trackCategory = category;
            this.trackAction = action;
            this.trackLabel = label;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            final RoundSetUpActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            progressDialog = DialogHelper.createDialogWithMessage(activity, activity.getString(R.string.loading));
        }

        @Override
        public BatchAPI.Response[] doInBackground(final BatchAPI... batchAPIS) {
            BatchAPI.Response[] response = null;
            try {
                // Any listed send failure is logged and leaves the response null, which
                // onPostExecute treats as failure.
                response = ServerApi.sendBatch(batchAPIS[0], LOG_TAG);
            } catch (InterruptedException | NetworkErrorException | JSONException | TimeoutException | ExecutionException e) {
                Logger4.logException(LOG_TAG, "Handled - CreateChallenge:" + e, e);
            }
            return response;
        }

        @Override
        public void onPostExecute(final BatchAPI.Response[] responses) {
            super.onPostExecute(responses);

            // The dialog is dismissed before checking the screen, so it closes even when the
            // screen is gone.
            AppUtils.dismissDialog(progressDialog);
            final RoundSetUpActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Success is judged by the first response, the challenge creation; the later team and
            // invite responses are not read here.
            if (responses != null && responses[0].isSuccessful()) {
                trackEvent();
                try {
                    RoundMaster pgrm = activity.roundManager.getRoundMaster();
                    final JSONObject responseBody = responses[0].getBody();
                    // The challenge id comes from the first response body, defaulting to 0 when
                    // absent.
                    final long challengeId = responseBody.optLong("id", 0);
                    if (pgrm == null) {
                        // A missing round master is thrown so it goes through the same reporting
                        // and error dialog as other failures.
                        throw new NullPointerException("PlayGolfRoundMaster is null");
                    } else {
                        pgrm.setChallengeId(challengeId);
                        pgrm.setGameType(GameType.fromChallenge(responseBody));
                        pgrm.setChallengeCreator(true);
                        activity.roundManager.saveRoundMaster(pgrm);
                        activity.downloadAiData();
                    }
                } catch (Exception e) {
                    new StringBuilder().append("playgolfroundid:").append(activity.roundManager.getPlayGolfRoundId());
                    new StringBuilder().append("PlayGolfRoundMaster is null:").append(activity.roundManager.getRoundMaster() == null);
                    Logger4.reportException(LOG_TAG, "Handled - CreateChallenge.onPostExecute:" + e, e);
                    // The message text differs only by whether the running package name is
                    // "org.melriria.game".
                    final int channelMessageId = "org.melriria.game".equals(activity.getPackageName()) ? R.string.round_setup_unable_to_add_challenge : R.string.round_setup_unable_to_add_challenge_dev;
                    DialogHelper.showSimpleError(activity, activity.getString(R.string.oops), activity.getString(channelMessageId));
                }
            } else {
                DialogHelper.showRetryChallenge(activity, activity);
            }
        }

        /**
         * An analytics failure is only logged at debug level and does not affect round setup.
         */
        public final void trackEvent() {
            try {
                Analytics.GLOBAL_TRACKER.trackEvent(trackCategory, trackAction, trackLabel);
            } catch (Exception e) {
                Logger4.debug(LOG_TAG, ":Handled ex:" + e.getMessage());
            }
        }
    }

    /**
     * Removes a deleted row from its parent and its entry from both lists. Under four players the
     * invite row shows again; at two or fewer the button goes back to starting the round. Example:
     * deleting one of three players with the button on pick teams leaves two, so the button reads
     * start.
     */
    public class DeleteListener implements DeleteLayout.OnDeleteListener {

        @Override
        public void onDelete(final DeleteLayout layout) {
            final ViewParent viewParent = layout.getParent();
            if (viewParent != null) {
                ((LinearLayout) viewParent).removeView(layout);
            }

            final Object tag = layout.getTag();
            if (tag != null) {
                final PlayerEntry removed = (PlayerEntry) tag;
                players.remove(removed);
                playerViews.remove(layout);
                if (RoundSetUpActivity.this.players.size() < 4) {
                    findViewById(R.id.rel_round_setup_root_invite_player).setVisibility(View.VISIBLE);

                    if (players.size() <= 2) {
                        startButton.setText(getString(R.string.startRound));
                        startButton.setTag(Integer.valueOf(R.string.startRound));
                    }
                }
            }
        }
    }

    /**
     * Copies the picker's team into its entry, then checks whether all players share one team.
     * Index 0 always exists, since the signed-in user's entry cannot be deleted.
     */
    public class TeamSwitchListener implements TeamPickerView.OnTeamSwitchedListener {

        @Override
        public void onTeamSwitched(TeamPickerView picker, int team) {
            final PlayerEntry entry = (PlayerEntry) picker.getTag();
            entry.team = picker.getTeam();
            int exclusiveTeam = players.get(0).team;
            for (int i = 1; i < players.size(); ++i) {
                if (exclusiveTeam != players.get(i).team) {
                    return;
                }
            }
            // every player ended up on the same team
            picker.performClick();
        }
    }

    /**
     * Handles "bluetooth_device_change" broadcasts and ignores them while the screen is finishing.
     * A connected broadcast fills an empty selection from BluetoothDeviceUtil unless the user
     * chose no device; a disconnected broadcast clears the selection only when it is a stored
     * classic device.
     */
    public class NearbyCoursesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (isFinishing()) {
                return;
            }
            new StringBuilder().append("NearbyCoursesBroadcast.onReceive:").append(intent.getAction());
            final boolean isConnected = intent.getBooleanExtra("isConnected", false);
            if (isConnected) {
                if (medallionDevice == null && !noDeviceChosen) {
                    Logger4.info(LOG_TAG, "setting device");
                    medallionDevice = BluetoothDeviceUtil.getDevice();
                    if (medallionDevice != null) {
                        onDeviceSet(medallionDevice);
                    }
                }
            } else if (medallionDevice != null) {
                final BluetoothDeviceInfo info = ActionRepository.findDevice(medallionDevice.getAddress(), BluetoothDeviceInfo.class);
                if (info != null) {
                    medallionDevice = null;
                    onDeviceSet(medallionDevice);
                }
            }
        }
    }
}

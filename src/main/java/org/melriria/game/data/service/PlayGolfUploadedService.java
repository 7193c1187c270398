/*
 * Uploads locally recorded golf rounds, holes and shots to the server and merges the server's copy
 * back into local storage. onHandleIntent checks connectivity, resets the retry counters and runs
 * processRoundTypes, which points the shared gameManager field at one store per RoundType and
 * passes each saved round to processRoundMaster. That method sorts shots into deletes, new holes,
 * a tee shot, or inserts and updates, and sends only one kind per pass as a batch request. Each
 * response handler ends in synchronizeRound, which merges the server data and, on success, usually
 * starts the service again so the next kind goes out. Every network call blocks on a
 * RequestFuture, so the work must stay on the IntentService worker thread.
 */
package org.melriria.game.data.service;

import android.accounts.NetworkErrorException;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.Enums.ClubSubType;
import org.melriria.game.data.model.Enums.RoundType;
import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.data.model.Hole;
import org.melriria.game.data.model.Hole_Index;
import org.melriria.game.data.model.PinPositionAPI;
import org.melriria.game.data.model.PinPositionAPI.PinPosition;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.RoundMasterCollection;
import org.melriria.game.data.model.Shot;
import org.melriria.game.data.model.TagLabel;
import org.melriria.game.data.model.UpdateShotSave;
import org.melriria.game.data.model.object.MultiKeyMap;
import org.melriria.game.data.model.object.MySparseArray;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GameSessionRepository;
import unnamed.ApiJsonRequest;
import unnamed.UnitUtils;
import unnamed.EquipmentSubtypeParser;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.ApiUrls;
import unnamed.DatabaseManager;
import unnamed.ServerApi;
import unnamed.Logger4;
import unnamed.ShotParser;
import unnamed.NetworkUtils;
import unnamed.HoleIndexParser;
import unnamed.RoundSessionManager;
import unnamed.RoundSessionManager.ShotSaveType;
import unnamed.HoleParser;
import unnamed.AppUtils;
import unnamed.ShotListMap;
import unnamed.TrafficStatsMonitor;
import unnamed.SyncSessionRepository;
import unnamed.RoundParser;
import android.util.LongSparseArray;
import unnamed.RequestQueue2;
import unnamed.UserSession;

public class PlayGolfUploadedService extends IntentService {
	/**
	 * Set by synchronizeRound before each sync attempt. processRoundMaster reuses it when a sync
	 * is still flagged as pending, so the retry keeps the earlier save type. Being static, it
	 * outlives a single service instance while the class stays loaded.
	 */
	public static ShotSaveType lastSyncStatus;
	public static final String TAG = AppUtils.getClassName(PlayGolfUploadedService.class);

	/**
	 * Reassigned for each round type in processRoundTypes, and read by every upload and sync
	 * method below. Those methods therefore only work while that loop is running and after the
	 * assignment. Until then the field is null.
	 */
	public RoundSessionManager gameManager = null;
	/**
	 * Caps the recursive retries in fetchRoundWithRetry. onHandleIntent resets it, so the limit
	 * covers one whole intent rather than each call.
	 */
	public int retryCount = 0;
	/**
	 * Caps the recursive retries in synchronizeRound. It is shared by every synchronizeRound call
	 * made while one intent is handled, so later calls in the same pass get fewer retries.
	 */
	public int syncRetryCount = 0;

	// if this is non zero : try to upload this round's info, else check pending
	// round data
	public long intentRoundId = 0;

	/**
	 * Passes the worker thread name to IntentService.
	 */
	public PlayGolfUploadedService(String name) {
		super(name);
	}

	/**
	 * Android creates services through a no-argument constructor. The startService calls in this
	 * class depend on it, and it uses TAG as the worker thread name.
	 */
	public PlayGolfUploadedService() {
		this(TAG);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// When there is no connectivity, the counters are not reset, nothing is uploaded and the
		// traffic check below is skipped.
		boolean isOnline = NetworkUtils.isConnected();

		if(!isOnline) {
			// no point in processing if there is no network connectivity
			return;
		}

		// reset counters for every upload call
		syncRetryCount = 0;
		retryCount = 0;

		// The value is read only when extras are present. Otherwise the field keeps whatever it
		// held before, and its initial 0 means no particular round was requested.
		if (intent != null && intent.getExtras() != null) {
			intentRoundId = intent.getExtras().getLong("roundId", 0);
		}

		try {
			// START UPLOAD
			Logger4.d(TAG, "----- Starting Process Queue -----");
			processRoundTypes();

		} catch (Exception e) {
			Logger4.error(TAG, "Handled - onHandledIntent:" + e, e);
			Logger4.d(TAG, "Starting playgolfUploadService");
			startService(new Intent(this, PlayGolfUploadedService.class));
		}

		// Runs after every online pass, whether processRoundTypes finished normally or threw.
		TrafficStatsMonitor.checkStatus("playgolf");
	}

	/**
	 * Walks the RoundType values in declaration order. For each type it selects that type's store
	 * singleton, drops unused rounds, processes every saved round of the user and then clears the
	 * store's listeners. Because all types share one round store, processRoundMaster skips rounds
	 * whose type differs from the current manager's.
	 */
	public final void processRoundTypes() {
		RoundType type;

		// go through all saved round types : SYNC , LIVE and POST
		for (int i = 0; i < RoundType.values().length; i++) {
			type = RoundType.values()[i];
			switch (type) {
				case LIVE:
					gameManager = DatabaseManager.getInstance();
					break;
				case SYNC:
					gameManager = SyncSessionRepository.getInstance();
					break;
				case POST:
					gameManager = GameSessionRepository.getInstance(UserSession.getUserId());
					break;
			}

			Logger4.d(TAG, "processRoundType - Loaded "
					+ type.toString()
					+ " Tagging Shots "
					+ gameManager.getPlayGolfRoundId());

			// This returns from the whole method, not just this iteration, so any remaining round
			// types wait for a later pass.
			if (gameManager.isSyncInProgress())
				return;

			// get all rounds saved in local db and sync with server (those never played, a course snapshot's set-up, go first)
			gameManager.removeUnusedRounds();
			// Loads every round saved for the current user from the store selected above. Each
			// round is then filtered by type inside processRoundMaster.
			processRoundCollection(gameManager.loadRoundMasterCollection(UserSession.getUserId()));

			// clean up
			gameManager.clearListeners();
		}
	}

	public final void processRoundCollection(RoundMasterCollection roundMasterCollection) {
		// Each round gets its own try block, so an exception in one round is logged and the
		// remaining rounds are still processed.
		for (RoundMaster roundMaster : roundMasterCollection.getRoundMasterCollection().values()) {
			try {
				processRoundMaster(roundMaster);
			} catch (Exception e) {
				Logger4.e(TAG, "Handled - processRoundCollection:" + e, e);
			}
		}
	}

	/**
	 * Decides what to do with one round in a fixed order: push pin changes, drop it if it is
	 * finished and uploaded, wait if another round has a hole in play, add it to a challenge,
	 * retry any pending sync, then scan its shots and send one kind of request. It returns early
	 * at several points, and most paths end in synchronizeRound. That call restarts the service
	 * when it succeeds, so a round with many kinds of pending work is finished over several
	 * passes.
	 */
	public final void processRoundMaster(RoundMaster roundMaster) {
		// The round types share one store, so each manager takes only the rounds of its type.
		if (roundMaster == null || roundMaster.getRoundType() != gameManager.getRoundType())
			return;

		// If session is playing this round in sync mode;
		// update it with correct round Id.
		if (RoundType.SYNC == gameManager.getRoundType()) {
			// A SYNC session switches its local round id to this round, so the later checks that
			// compare with getPlayGolfRoundId match it.
			gameManager.setPlayGolfRoundId(roundMaster.getPlayGolfRoundId());
		}

		// Runs before the uploaded check, so pin changes are pushed even for rounds whose shots
		// are all uploaded. savePinPositions returns at once while the server round id is still 0.
		savePinPositions(roundMaster.getRoundId());

		// An uploaded round that is not finished is kept but skipped. It is deleted only once it
		// is both uploaded and finished.
		if (roundMaster.isUploaded()) {
			// drop this round as all shots were already uploaded
			if (roundMaster.isFinished())
				gameManager.deleteRoundMaster(roundMaster);
			return;
		}

		// While a hole is in progress in another local round, this round waits for a later pass.
		if (gameManager.isHoleStarted()
				&& roundMaster.getPlayGolfRoundId() != gameManager.getPlayGolfRoundId()) {
			// avoid processing round as there must be an active session
			// running
			return;
		}

		// Applies only to LIVE rounds that already have a server id and have not yet been attached
		// to a challenge. addRoundToChallenge uses the manager's own round master, not the
		// roundMaster argument.
		if (!roundMaster.isRoundAddedToChallenge() && roundMaster.getRoundId() != 0
				&& RoundType.LIVE == gameManager.getRoundType()) {
			// we need to add round to challenge
			addRoundToChallenge();
		}

		ShotListMap mshotlist = gameManager.loadShotsFromDb(roundMaster.getPlayGolfRoundId(), true,
				"processRoundMaster");

		// The condition tests only that some round id was requested, not that it equals this
		// round. With no local shots, the round is only pulled from the server as WALL_E.
		if (mshotlist.isEmpty() && intentRoundId != 0) {
			synchronizeRound(roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId(),
					ShotSaveType.WALL_E, null);
			return;
		}

		// synchronizeRound sets the need-sync flag at its start and clears it only after a
		// successful merge. If the flag is still set after this retry, the last attempt failed, so
		// the round is left for a later pass instead of uploading on top of stale data.
		if (gameManager.isSyncNeeded(roundMaster.getRoundId())) {
			synchronizeRound(roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId(), lastSyncStatus, null);
			if (gameManager.isSyncNeeded(roundMaster.getRoundId()))
				// some error occured in synching
				return;
		}

		Logger4.d(TAG, "----- Processing round now -----");
		Logger4.i(TAG, "processRoundMaster: Starting processing LocalRound(" + roundMaster.getPlayGolfRoundId() + "),ServerRound("
				+ roundMaster.getRoundId() + ") with totalShots:" + mshotlist.size());

		// Shots already on the server with an id, that is existing shots still waiting for their
		// first upload.
		LinkedList<UpdateShotSave> insert = new LinkedList<UpdateShotSave>();
		LinkedList<UpdateShotSave> update = new LinkedList<UpdateShotSave>();
		// Removed shots that have a server id and so need a server delete.
		LinkedList<UpdateShotSave> delete = new LinkedList<UpdateShotSave>();
		// Keyed by hole_no, keeping the first shot seen for each hole whose hole is not yet on the
		// server.
		HashMap<Integer, UpdateShotSave> newHoles = new HashMap<Integer, UpdateShotSave>();

		// Stays true only when every shot is a walle shot, already uploaded without pending
		// changes, or removed without a server id. Any queued request or early break sets it to
		// false, apart from the tag-label break.
		boolean areAllUploadedShots = true;
		UpdateShotSave teeShot = null;
		// The server round id taken from the shots scanned so far. It fills later shots that have
		// no round id yet.
		long server_round_id = 0;
		// counts the non-walle shots checked so far
		int checkedShots = 0;

		// A copy of the references for indexed access. The shot objects are still shared with
		// mshotlist, so fields changed below are stored when mshotlist is saved later.
		List<UpdateShotSave> mallSavedShots = new ArrayList<UpdateShotSave>(mshotlist.getAllShots());
		Intent progressIntent;

		// read each shot , create ADD or UPDATE Requests
		for (int i = 0; i < mallSavedShots.size(); i++) {
			final UpdateShotSave mupdatedShotSave = mallSavedShots.get(i);

			// A walle shot triggers a server pull and ends the scan only while it is the current
			// session's round, already on the server, nothing has been queued yet and the game
			// data is not saved. In every other case walle shots are skipped.
			if (mupdatedShotSave.isWalle()) {
				// Walle shots shouldn't be uploaded to server
				if (roundMaster.getRoundId() != 0
						&& gameManager.getPlayGolfRoundId() == roundMaster.getPlayGolfRoundId()
						&& insert.size() <= 0 && update.size() <= 0 && delete.size() <= 0 && newHoles.size() <= 0
						&& teeShot == null
						&& !gameManager.isDataSaved()) {
					// Synch round
					synchronizeRound(roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId(), ShotSaveType.WALL_E,
							null);
					return;
				}
				// Continue processing other shots as well
				continue;
			}

			// UPDATE PROGRESS BAR:
			progressIntent = new Intent("org.melriria.game.action.PROGRESS");
			// total counts every shot, walle ones included, while progress counts only the
			// non-walle shots checked. Progress can therefore stop short of total.
			progressIntent.putExtra("total", mshotlist.size());
			progressIntent.putExtra("progress", checkedShots);
			progressIntent.putExtra("PROGRESS_DIALOG_TIMESTAMP", System.currentTimeMillis());
			LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);

			Logger4.i(TAG, "processRoundMaster: Checking Shot( " + checkedShots + "), mupdatedShotSave: " + mupdatedShotSave);
			checkedShots++;

			// ----------------- Resolve unknown tag labels -------------------
			if (!TextUtils.isEmpty(mupdatedShotSave.tag_identifier)
					&& mupdatedShotSave.equipment_subtype_id == -1
					&& mupdatedShotSave.user_equipment_id == -1
					&& !mupdatedShotSave.removed) {
				// Only shots identified by a tag with no club and with the label "g" or "?" in any
				// case are looked up on the server. Other labels keep their current tag_label_id.
				if (mupdatedShotSave.tag_label.toLowerCase(Locale.US).equals("g")
						|| mupdatedShotSave.tag_label.toLowerCase(Locale.US).equals("?")) {

					TagLabel tagLabel = ServerApi.findTagLabel(mupdatedShotSave.tag_identifier, TAG);

					if (tagLabel == null) {
						// The server does not know the tag, so the shot is dropped locally.
						// markShotDeleted saves that and starts the service again.
						mupdatedShotSave.removed = true;
						mupdatedShotSave.shot_need_update = false;
						markShotDeleted(mupdatedShotSave, roundMaster.getPlayGolfRoundId());
						// Ends the shot scan. Anything already queued in the lists is still
						// dispatched below.
						break;
					} else {
						// Get the details of tags label for Tag ID :
						mupdatedShotSave.tag_label_id = tagLabel.getId();
						// Cached on the manager. tag_label_id is also what addRoundOnServer sends
						// for shots without a club.
						gameManager.addTagLabel(mupdatedShotSave.tag_identifier, tagLabel);
					}
				}
			}

			// --------------- Build add or update requests ---------------
			if (!mupdatedShotSave.removed) {
				// No round id exists anywhere yet, so this shot creates the server round. The scan
				// stops because every other request needs that id. After creation,
				// handleRoundCreatedResponse syncs the round, which restarts the service for the
				// remaining shots.
				if (mupdatedShotSave.round_id <= 0 && server_round_id <= 0
						&& roundMaster.getRoundId() <= 0) {
					// round is not created on server for this shot
					// Create a round and put shot there
					Logger4.d(TAG, "----- CREATING ROUND -----");
					addRoundOnServer(mupdatedShotSave);
					areAllUploadedShots = false;
					break;
				} else if (mupdatedShotSave.hole_id > 0) {
					//Round Exist.
					if (mupdatedShotSave.id == 0) {

						// send shot for addition:
						if (mupdatedShotSave.round_id <= 0) {
							// The round id comes from earlier shots first, then from the round
							// master. For example, with server_round_id 0 and a round master id of
							// 812, the shot gets 812. When both are 0, the scan stops.
							mupdatedShotSave.round_id = server_round_id > 0 ? server_round_id : roundMaster.getRoundId() > 0 ? roundMaster.getRoundId() : 0;
							if (mupdatedShotSave.round_id == 0) {
								areAllUploadedShots = false;
								break;
							} else {
								// Called inline each time a shot receives a round id here, before
								// the shot is queued. It merges the server state as ADDING_HOLE.
								synchronizeRound(roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId(),
										ShotSaveType.ADDING_HOLE, null);
							}
						}
						server_round_id = mupdatedShotSave.round_id;

						// Only the last unsent tee shot found is kept. It is sent on its own, and
						// only when no deletes or new holes are pending.
						if (mupdatedShotSave.isTeeShot) {
							Logger4.d(TAG, "----- TEE SHOT FOUND -----");
							teeShot = mupdatedShotSave;
						} else {
							insert.add(mupdatedShotSave);
							Logger4.d(TAG, "----- INSERT FOUND -----");
						}

						areAllUploadedShots = false;

					} else if (mupdatedShotSave.shot_need_update) {
						update.add(mupdatedShotSave);
						server_round_id = mupdatedShotSave.round_id;

						Logger4.d(TAG, "----- UPDATE FOUND -----");
						areAllUploadedShots = false;
					}

				} else {

					// The shot's hole is not on the server yet. It gets a round id the same way as
					// above, and the scan stops if none exists.
					if (mupdatedShotSave.round_id <= 0) {
						mupdatedShotSave.round_id = server_round_id > 0 ? server_round_id :
								roundMaster.getRoundId() > 0 ? roundMaster.getRoundId() : 0;
						// if there is no round, skip this round
						if (mupdatedShotSave.round_id == 0) {
							areAllUploadedShots = false;
							break;
						} else {
							synchronizeRound(roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId(),
									ShotSaveType.ADDING_HOLE, null);
						}
					}

					// Shots queued before this point are dropped because hole creation takes
					// priority. Shots later in the scan can still be queued again, and dropped
					// ones are picked up in a later pass.
					insert.clear();
					update.clear();
					delete.clear();

					Logger4.d(TAG, "----- ADDING HOLE -----");

					// Saves the server round id on the round master if it has none, so later
					// passes see it.
					if (roundMaster.getRoundId() == 0) {
						roundMaster.setRound_id(server_round_id);
						gameManager.saveRoundMaster(roundMaster);
					}

					// Keeps the first shot seen for each hole number. That shot's data is sent as
					// the hole's opening shot.
					if (newHoles.get(mupdatedShotSave.hole_no) == null) {
						newHoles.put(mupdatedShotSave.hole_no, mupdatedShotSave);
					}

					// A tee shot found earlier is dropped as well, so the new hole goes out first.
					teeShot = null;
					areAllUploadedShots = false;
				}
			} else if (mupdatedShotSave.id > 0) {
				delete.add(mupdatedShotSave);
				// Shot is deleted and was added before
				Logger4.d(TAG, "----- DELETE FOUND -----");
				areAllUploadedShots = false;
			}
		}

		// Send one kind of request at a time: deletes, new holes, tee shot, then inserts and updates

		if(delete.size() > 0) {
			// Example: with two deletes and one new hole pending, only the deletes go out in this
			// pass. handleDeleteResponse then syncs and restarts the service, and the next scan
			// sends the hole.
			removeShotsOnServer(delete, roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId());
		} else if(newHoles.size() > 0) {
			addHolesOnServer(newHoles, roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId());
		} else if(teeShot != null) {
			LinkedList<UpdateShotSave> shotSaves = new LinkedList<UpdateShotSave>();
			LinkedList<UpdateShotSave> delSaves = new LinkedList<UpdateShotSave>();
			shotSaves.add(teeShot);
			addUpdateShotsOnServer(mshotlist, shotSaves, delSaves, roundMaster.getPlayGolfRoundId(), server_round_id);
		} else if(insert.size() > 0 || update.size() > 0) {
			Logger4.d(TAG, "----- ADD UPDATE -----");

			// set round id
			if (roundMaster.getRoundId() == 0) {
				roundMaster.setRound_id(server_round_id);
				gameManager.saveRoundMaster(roundMaster);
			}

			addUpdateShotsOnServer(mshotlist, insert, update, roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId());
			areAllUploadedShots = false;
		}

		// Marked uploaded only after a scan with nothing to send. A later pass then deletes the
		// round at the uploaded check.
		if (areAllUploadedShots && roundMaster.isFinished()) {
			// ROUND IS ONLY FINISHED IF WE ARE SURE THERE ARE NO UNSAVED SHOTS
			// in that case, forget about this round as it was fully uploaded
			roundMaster.setUploaded(true);
			gameManager.saveRoundMaster(roundMaster);
			Logger4.d(TAG, "processRoundMaster - LocalRound(" + roundMaster.getPlayGolfRoundId() + "),ServerRound("
					+ roundMaster.getRoundId() + ") isFinished & Uploaded");
		}
		// A walle round is pulled from the server after every pass unless live-to-manual is
		// enabled. Otherwise a pull happens only when the requested round id equals this server
		// round id. When both ids are 0 they also match, but synchronizeRound returns at once
		// because the ids are zero.
		if (roundMaster.isWalle() && !UserSession.isLiveToManualEnabled()) {
			// ROUNDS WITH WALL E SHOTS NEED TO BE SYNCED WITH SERVER
			Logger4.d(TAG, "processRoundMaster - LocalRound(" + roundMaster.getPlayGolfRoundId() + ") syncing");
			synchronizeRound(roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId(), ShotSaveType.WALL_E, null);
		} else if (intentRoundId == roundMaster.getRoundId()) {
			Logger4.d(TAG, "processRoundMaster - LocalRound(" + roundMaster.getPlayGolfRoundId() + "),ServerRound("
					+ roundMaster.getRoundId() + ") Syncing");
			synchronizeRound(roundMaster.getPlayGolfRoundId(), roundMaster.getRoundId(), ShotSaveType.WALL_E, null);
		}

	}

	/**
	 * Creates the server round with a body holding the scorecard, device id, start time and a
	 * first hole that carries this single shot. It then blocks for up to 120 seconds for the
	 * reply. On any failure it looks for the round among the server's rounds by its start
	 * timestamp, so a round the server created before the failure can still be picked up.
	 */
	public final void addRoundOnServer(final UpdateShotSave localShotCreatingRound) {
		try {
			JSONObject jb = new JSONObject();
			jb.put("scorecard_id", gameManager.getScorecardApi().getId());
			jb.put("device_number",
					RoundSessionManager.getUniqueId(gameManager.getUserId()));
			// The local timestamp is sent with a " +00:00" suffix. fetchUnsignedRound gets the
			// bare timestamp to match against.
			jb.put("validtime_utc_start_timestamp", localShotCreatingRound.shot_utc_timestamp + " +00:00");
			// A fixed default used unless the manager's round master stores a revision number.
			String hardWareRevision = "200";

			if (gameManager != null && gameManager.getRoundMaster() != null
					&& !TextUtils.isEmpty(gameManager.getRoundMaster().getDevice_hardware_revision_number())) {
				hardWareRevision = (gameManager.getRoundMaster().getDevice_hardware_revision_number());
			}

			jb.put("device_hardware_revision_number", hardWareRevision);

			JSONArray holes = new JSONArray();
			JSONObject hole = new JSONObject();
			hole.put("holeno", localShotCreatingRound.hole_no);
			JSONArray shots = new JSONArray();
			// The shot is built as text with single quotes, which the org.json parser accepts.
			// Coordinates and the temp id go out as strings, and ids go out as numbers.
			String shotObjectData = "{"
					+ "'latitude':'" + localShotCreatingRound.latitude + "',"
					+ "'longitude':'" + localShotCreatingRound.longitude + "',"
					+ "'temp_id':'" + localShotCreatingRound.uuid + "',"
					+ "'shot_utc_timestamp':'" + localShotCreatingRound.shot_utc_timestamp + " +00:00',"
					+ "'snap_to_tee':1,";

			// A tag label is sent only for shots with neither a user club nor a subtype. The fixed
			// id 4 is used when no label id was resolved.
			if (localShotCreatingRound.user_equipment_id == -1 && localShotCreatingRound.equipment_subtype_id == -1) {
				if (localShotCreatingRound.tag_label_id != 0) {
					shotObjectData += "'tag_label_id':" + localShotCreatingRound.tag_label_id + ",";
				} else {
					shotObjectData += "'tag_label_id':4,";
				}
			}

			if (localShotCreatingRound.user_equipment_id != -1) {
				shotObjectData += "'user_equipment_id':" + localShotCreatingRound.user_equipment_id + ",";
			}

			// The subtype is always written, even when it is -1. It closes the object that the
			// opening brace started.
			shotObjectData += "'equipment_subtype_id':" + localShotCreatingRound.equipment_subtype_id
					+ "}";

			JSONObject shot = new JSONObject(shotObjectData);
			shots.put(shot);
			hole.put("shots", shots);
			holes.put(hole);
			jb.put("holes", holes);

			Logger4.d(TAG, "addRoundOnServer: " + jb.toString());
			String url = ApiUrls.apiBase() + "round";

			RequestFuture<JSONObject> future = RequestFuture.newFuture();
			// The future serves as both the response and the error listener. A Volley error
			// surfaces from get as an ExecutionException, and a slow reply as a TimeoutException.
			// Both reach the catch below.
			ApiJsonRequest jsonRequest = new ApiJsonRequest(Method.POST, url, jb, future, future, TAG);
			RequestQueue2.getInstance().add(jsonRequest);

			JSONObject response = future.get(120L, TimeUnit.SECONDS);
			handleRoundCreatedResponse(response);
		} catch (Exception e) {
			Logger4.e(TAG, "addRoundOnServer " + e, e);
			fetchRoundWithRetry(ShotSaveType.ADDING_ROUND, localShotCreatingRound.shot_utc_timestamp);
		}
	}

	/**
	 * Writes the new server id into the manager's current round master, not into the round that
	 * processRoundMaster was scanning. It then tries to add the round to a challenge and syncs as
	 * ADDING_HOLE. When that sync succeeds, the service restarts and the remaining shots are
	 * uploaded in later passes. A reply without a numeric "id" is only logged.
	 */
	public final void handleRoundCreatedResponse(JSONObject jObject) {
		Logger4.d(TAG, "createRoundOnServerSuccess:" + jObject.toString());
		try {
			long serverRoundId = jObject.getLong("id");
			gameManager.getRoundMaster().setRound_id(serverRoundId);
			gameManager.saveRoundMaster(gameManager.getRoundMaster());
			// Add round to a challenge
			addRoundToChallenge();
			synchronizeRound(gameManager.getRoundMaster().getPlayGolfRoundId(),
					serverRoundId, ShotSaveType.ADDING_HOLE, null);
		} catch (Exception e) {
			Logger4.e(TAG, "createRoundOnServerSuccess " + e, e);
		}
	}

	/**
	 * Sends one batch with a POST for each new hole whose round master entry has no server hole
	 * id, followed by a GET for round info. POSTs get indices 0, 1, 2 and so on, and the GET gets
	 * the number of holes sent. For example, with three holes where the middle one already has an
	 * id, there are two POSTs (0 and 1) and a GET at index 2.
	 */
	public final void addHolesOnServer(
			final HashMap<Integer, UpdateShotSave> newHolesAdded,
			final long playGolfRoundId, final long serverRoundId) {
		BatchAPI b = new BatchAPI();
		int i = 0;
		List<Integer> unsentHoles = new ArrayList<Integer>();
		for (Integer key : newHolesAdded.keySet()) {
			final UpdateShotSave localShotSaveHoleAdded = newHolesAdded.get(key);
			RoundMaster roundMaster = gameManager.getRoundMaster();
			boolean sent = false;

			// Holes that already have a server id are skipped and left out of the batch.
			if (roundMaster != null &&
					localShotSaveHoleAdded != null && roundMaster.getHoleId(localShotSaveHoleAdded.localHoleIndex) == 0) {
				try {
					String shotObjectData = "{"
							+ "'id':" + localShotSaveHoleAdded.round_id + ","
							+ "'holeno':" + localShotSaveHoleAdded.hole_no + ","
							+ "'temp_id':'" + localShotSaveHoleAdded.uuid + "',"
							+ "'latitude':'" + localShotSaveHoleAdded.latitude + "',"
							+ "'longitude':'" + localShotSaveHoleAdded.longitude + "',"
							+ "'snap_to_tee':1";

					// Edited shots go out without their timestamp.
					if (!localShotSaveHoleAdded.isEdit) {
						shotObjectData += ",'shot_utc_timestamp':'"
								+ localShotSaveHoleAdded.shot_utc_timestamp + " +00:00'";
					}

					// Both club fields are sent only when both are set. A tag identifier is sent
					// only when both are -1. Any other mix sends neither, unlike the insert body,
					// which falls back to a subtype.
					if (localShotSaveHoleAdded.equipment_subtype_id != -1 && localShotSaveHoleAdded.user_equipment_id != -1) {
						shotObjectData += ",'user_equipment_id':" + localShotSaveHoleAdded.user_equipment_id +
								",'equipment_subtype_id':" + localShotSaveHoleAdded.equipment_subtype_id;
					} else if (!TextUtils.isEmpty(localShotSaveHoleAdded.tag_identifier)
							&& localShotSaveHoleAdded.equipment_subtype_id == -1
							&& localShotSaveHoleAdded.user_equipment_id == -1) {
						shotObjectData += ",'tag_identifier':'" + localShotSaveHoleAdded.tag_identifier + "'";
					}

					shotObjectData += "}";

					JSONObject json = new JSONObject(shotObjectData);
					Logger4.d(TAG, "addHoleOnServer - " + json.toString());
					final String url = "round/" + localShotSaveHoleAdded.round_id + "/hole.json";
					b.addRequest(new BatchAPI.Request(Method.POST, url, i, json));
					sent = true;
				} catch (Exception e) {
					Logger4.e(TAG, "addHoleOnServer: " + e, e);
				}
			}

			if (sent) {
				i++;
			} else {
				unsentHoles.add(key);
			}
		}
		// handleHoleAddResponse pairs responses with the map's keys by position. Removing the
		// unsent keys keeps that pairing in line with the requests that were actually added.
		newHolesAdded.keySet().removeAll(unsentHoles);

		try {
			final String url = ApiUrls.roundPath(serverRoundId);
			// The round-info GET is appended even when no hole POST was added.
			b.addRequest(new BatchAPI.Request(Method.GET, url, newHolesAdded.size()));

			BatchAPI.Response[] responses = ServerApi.sendBatch(b, TAG);
			handleHoleAddResponse(newHolesAdded, playGolfRoundId, serverRoundId, responses);
		} catch (InterruptedException | ExecutionException | NetworkErrorException | JSONException | TimeoutException e) {
			Logger4.e(TAG, "Handled - addHoleOnServer:" + e, e);
			// On a batch failure the round is still synced, without round info, so
			// synchronizeRound fetches the round itself.
			synchronizeRound(playGolfRoundId, serverRoundId, ShotSaveType.ADDING_HOLE, null);
		}
	}

	/**
	 * Stores each returned server hole id in the round master entry of the matching shot, then
	 * saves it. The last response is the round-info GET and is passed on to synchronizeRound. An
	 * unauthorized response stops the mapping and tries a fresh login. Either way the round is
	 * synced as ADDING_HOLE afterwards.
	 */
	public final void handleHoleAddResponse(HashMap<Integer, UpdateShotSave> newHolesAdded,
									   long playGolfRoundId, long serverRoundId,
									   BatchAPI.Response[] responses) {
		try {
			Integer[] keys = newHolesAdded.keySet().toArray(new Integer[newHolesAdded.size()]);
			// the last response holds the round info, not a hole
			int cnt = 0;
			for (BatchAPI.Response response : responses) {
				if (cnt == responses.length - 1)
					break;

				if (response.isUnauthorized())
					throw new VolleyError("Client is not authorized, retry is pointless");

				if (response.isSuccessful()) {
					JSONObject jObject = response.getBody();
					// cnt indexes both the responses and the keys, so the cnt-th response is
					// treated as the reply for the cnt-th key.
					final UpdateShotSave sShot = newHolesAdded.get(keys[cnt]);
					long serverHoleId = jObject.getJSONObject("hole").getLong("id");

					// An id already present is kept. Only holes still at 0 take the server value.
					if (gameManager.getRoundMaster().getHoleId(sShot.localHoleIndex) == 0) {
						gameManager.getRoundMaster().setHoleId(sShot.localHoleIndex, serverHoleId);
					}
				}

				cnt++;
			}

			// save hole data
			gameManager.saveRoundMaster(gameManager.getRoundMaster());
		} catch (VolleyError e1) {
			Logger4.e(TAG, "Handled - createSuccessHoleAdd:" + e1, e1);
			try {
				// Raised when any hole response is unauthorized. A failure of the login itself is
				// only logged, and the sync below still runs.
				ServerApi.loginWithSavedCredentials(TAG);
			} catch (Exception e) {
				Logger4.e(TAG, "Handled - createSuccessHoleAdd:" + e, e);
			}
		} catch (Exception e) {
			Logger4.e(TAG, "Handled - createSuccessHoleAdd:" + e, e);
		}

		JSONObject jb = null;
		// A successful round-info response spares synchronizeRound a second request.
		if (responses[responses.length - 1].isSuccessful()) {
			jb = responses[responses.length - 1].getBody();
		}

		synchronizeRound(playGolfRoundId, serverRoundId, ShotSaveType.ADDING_HOLE, jb);

	}

	/**
	 * Sends every removed shot in one PUT as {'delete':[...]} to the shots path of the first
	 * shot's round_id, together with a round-info GET at index 1. For example, ids 501 and 502
	 * with ranks 3.0 and 4.0 give
	 * [{'id':501,'shot_ordering_rank':3.0},{'id':502,'shot_ordering_rank':4.0}]. The list must not
	 * be empty. processRoundMaster calls this only when it holds at least one shot.
	 */
	public final void removeShotsOnServer(final LinkedList<UpdateShotSave> deleteRequestPendingShots,
									 final long playGolfRoundId, final long serverRoundId) {
		final StringBuilder shotObjectBuilder = new StringBuilder("{'delete':[");
		boolean shot_array_first = true;
		// Replace All shots at once
		for (Shot shot : deleteRequestPendingShots) {
			if (shot_array_first) {
				shot_array_first = false;
			} else {
				shotObjectBuilder.append(",");
			}

			shotObjectBuilder.append("{'id':");
			shotObjectBuilder.append(shot.id);
			shotObjectBuilder.append(",'shot_ordering_rank':");
			shotObjectBuilder.append(shot.shot_ordering_rank);
			shotObjectBuilder.append("}");
		}
		shotObjectBuilder.append("]}");

		try {
			BatchAPI b = new BatchAPI();
			JSONObject batchRequest = new JSONObject(shotObjectBuilder.toString());
			Logger4.d(TAG, "removeShotOnServer jb:" + batchRequest.toString());
			final String shotURL = ApiUrls.roundShotPath(deleteRequestPendingShots.get(0).round_id);
			Logger4.d(TAG, "removeShotOnServer url:" + shotURL);
			b.addRequest(new BatchAPI.Request(Method.PUT, shotURL, 0, batchRequest));

			String url = ApiUrls.roundPath(serverRoundId);
			b.addRequest(new BatchAPI.Request(Method.GET, url, 1));

			BatchAPI.Response[] responses = ServerApi.sendBatch(b, TAG);
			handleDeleteResponse(deleteRequestPendingShots, playGolfRoundId, serverRoundId, responses);
		} catch (Exception e) {
			Logger4.e(TAG, "removeShotOnServer " + e, e);
			// retrying
			synchronizeRound(playGolfRoundId, serverRoundId, ShotSaveType.ADDING_SHOT, null);
		}
	}

	/**
	 * When the server reports deletions, it reloads the shots from storage rather than using the
	 * in-memory list. Each loaded shot whose id matches a requested delete is marked removed, and
	 * its id is reset to 0 so processRoundMaster no longer queues a delete for it. Errors are
	 * swallowed and the round is synced afterwards, except when the reload finds no shots.
	 */
	public final void handleDeleteResponse(final LinkedList<UpdateShotSave> deleteRequestPendingShots,
									  final long playGolfRoundId, final long serverRoundId,
									  BatchAPI.Response[] responses) {
		try {
			// precondition ensuring that every response we need is present
			if (!responses[0].isSuccessful())
				throw new NetworkErrorException("Response NOT successfull!!!");

			// Only the first response matters here. It carries the "success" object with the
			// delete total.
			JSONObject deletedShotJson = responses[0].getBody().getJSONObject("success");
			// mark deleted shots in db
			long total = deletedShotJson.getLong("total_deleted");
			if (total > 0) {
				ShotListMap mshotlist = gameManager.loadShotsFromDb(playGolfRoundId, true,
						"createDeleteSuccessListener");
				List<UpdateShotSave> mShots = new ArrayList<UpdateShotSave>(mshotlist.getAllShots());
				if (mshotlist.isEmpty()) {
					// Returns from the whole method, so the sync below is skipped when the round
					// has no stored shots.
					return;
				}

				for (int i = 0; i < mShots.size(); i++) {
					UpdateShotSave shot = mShots.get(i);
					// Shots without a server id can never match a delete request.
					if (shot.id != 0) {
						for (UpdateShotSave delete : deleteRequestPendingShots) {
							if (delete.id == shot.id) {
								Logger4.d(TAG, "createDeleteSuccessListener:" + shot.id);
								shot.id = 0;
								shot.removed = true;
								shot.shot_need_update = false;
								shot.isEdit = false;
								break;
							}
						}
					}
				}

				gameManager.saveShots(mshotlist, playGolfRoundId, ShotSaveType.ADDING_SHOT);

			}
		} catch (Exception e) {
			// keep going and synchronize the round anyway
		}

		// Round info
		JSONObject jb = null;
		if (responses.length > 1 && responses[1].isSuccessful()) {
			jb = responses[1].getBody();
		}

		synchronizeRound(playGolfRoundId, serverRoundId, ShotSaveType.ADDING_SHOT, jb);
	}

	/**
	 * Builds one PUT body with an optional last-fetched timestamp, an "insert" array, and an
	 * "update" array only when updates exist. It then sends the body with a round-info GET when
	 * the server round id is known. Every shot in either list is flagged as waiting for a
	 * response, and inserts also count an attempt. With a server round id of 0 nothing is sent and
	 * the flags stay set only in memory.
	 */
	public final void addUpdateShotsOnServer(final ShotListMap originalList, final LinkedList<UpdateShotSave> pendingInsertRequestShots,
										final LinkedList<UpdateShotSave> pendingUpdateRequestShots,
										final long playGolfRoundId, final long serverRoundId) {
		int count = pendingInsertRequestShots.size() + pendingUpdateRequestShots.size();
		String[] shotRanks = new String[count];
		int n = 0;
		final StringBuilder itemsData = new StringBuilder("{");
		final String timestamp = gameManager.getStoredLastSyncTimestamp();
		// The key is written only when a timestamp is stored. An empty value leaves it out.
		if (!TextUtils.isEmpty(timestamp)) {
			itemsData.append("'last_fetched_utc_timestamp':'");
			itemsData.append(timestamp);
			itemsData.append("',");
		}

		boolean array_first = true;
		long hole_no = 0;
		// The insert array is always present, so an update-only batch starts with 'insert':[].
		itemsData.append("'insert':[");

		Logger4.d(TAG, "addUpdateShotOnServer - insertShot(" + pendingInsertRequestShots.size() + "):"
				+ pendingInsertRequestShots);

		// insert shots
		for (UpdateShotSave newshot : pendingInsertRequestShots) {
			// Starts from a fixed value. It changes to 1 for tag-identified shots, or to 5 for
			// ghost inserts created by synchronizeWalleShots.
			int shotSourceBitValueInsert = 4;
			newshot.isWaitingResponse = true;
			newshot.insertAttemps++;
			shotRanks[n] = newshot.shot_utc_timestamp;
			// n counts the inserts, and a comma comes before every insert except the first. n then
			// continues through the updates.
			if (n++ > 0)
				itemsData.append(",");

			itemsData.append("{")
					.append("'penalty_shot':").append(newshot.penalty_shot)
					.append(",'hole_id':").append(newshot.hole_id);
			if (!newshot.isEdit) {
				itemsData.append(",'shot_utc_timestamp':'")
						.append(newshot.shot_utc_timestamp).append(" +00:00").append("'");
			}
			itemsData.append(",'temp_id':'")
					.append(newshot.uuid).append("'");


			// Sends both club fields, otherwise the tag identifier, and otherwise falls back to
			// subtype 1, so every insert carries one of them.
			if (newshot.user_equipment_id != -1 && newshot.equipment_subtype_id != -1) {
				itemsData.append(",'user_equipment_id':").append(newshot.user_equipment_id);
				itemsData.append(",'equipment_subtype_id':").append(newshot.equipment_subtype_id);
			} else if (!TextUtils.isEmpty(newshot.tag_identifier) && newshot.user_equipment_id == -1
					&& newshot.equipment_subtype_id == -1) {
				itemsData.append(",'tag_identifier':'").append(newshot.tag_identifier).append("'");
				shotSourceBitValueInsert = 1;
				if (newshot.isGhostShotInsert)
					shotSourceBitValueInsert = 5;
			} else {
				itemsData.append(",'equipment_subtype_id':1");
			}

			Logger4.d(TAG, "TagLabel:" + newshot.tag_label
					+ ",insertedShotSqnumberChecking:" + newshot.shot_round_sequence_number
					+ "<" + gameManager.getShotRoundSequenceNumber(newshot.localHoleIndex));

			// Tee shots go out without coordinates. Other shots are rounded to six decimal places.
			// A latitude or longitude that does not parse as a number throws before anything is
			// sent, and processRoundCollection catches that.
			if (!newshot.isTeeShot) {
				itemsData.append(",'latitude':'")
						.append(UnitUtils.roundTo(Double.parseDouble(newshot.latitude), 6)).append("'")
						.append(",'longitude':'")
						.append(UnitUtils.roundTo(Double.parseDouble(newshot.longitude), 6)).append("'");
			}

			itemsData.append(",'shot_round_sequence_number':").append(newshot.shot_round_sequence_number);
			hole_no = newshot.hole_no;

			// Inserts send the putt flag only for the putt subtype. Updates send it for every
			// shot.
			if (newshot.equipment_subtype_id == ClubSubType.PUTT.getId()) {
				itemsData.append(",'putt_shot':").append(newshot.isPutt() ? "1" : "0");
			}

			// The key has no quotes. The lenient org.json parser still reads it as a key.
			itemsData.append(",shot_source_bit_value:").append(shotSourceBitValueInsert);
			itemsData.append("}");
		}

		// update shots
		int shotSourceBitValueUpdate = 4;
		Logger4.d(TAG, "addUpdateShotOnServer - updateShot(" + pendingUpdateRequestShots.size() + "):"
				+ pendingUpdateRequestShots);
		if (pendingUpdateRequestShots.size() > 0) {
			// Closes the insert array and opens the update array. Without updates, the final "]}"
			// closes the insert array instead.
			itemsData.append("],'update':[");
			array_first = true;

			for (UpdateShotSave updateShot : pendingUpdateRequestShots) {
				shotSourceBitValueUpdate = 4;
				updateShot.isWaitingResponse = true;
				shotRanks[n] = updateShot.shot_utc_timestamp;
				n++;

				if (array_first) {
					array_first = false;
				} else {
					itemsData.append(",");
				}

				// Unlike inserts, updates carry the server id and their ordering rank, and their
				// timestamp is not sent.
				itemsData.append("{")
						.append("'penalty_shot':")
						.append(updateShot.penalty_shot)
						.append(",'id':").append(updateShot.id).append(",'hole_id':")
						.append(updateShot.hole_id).append(",'temp_id':'")
						.append(updateShot.uuid).append("'");

				if (updateShot.user_equipment_id != -1 && updateShot.equipment_subtype_id != -1) {
					itemsData.append(",'user_equipment_id':").append(updateShot.user_equipment_id);
					itemsData.append(",'equipment_subtype_id':").append(updateShot.equipment_subtype_id);
				} else if (!TextUtils.isEmpty(updateShot.tag_identifier) && updateShot.user_equipment_id == -1
						&& updateShot.equipment_subtype_id == -1) {
					itemsData.append(",'tag_identifier':'").append(updateShot.tag_identifier).append("'");
					shotSourceBitValueUpdate = 1;
				} else {
					itemsData.append(",'equipment_subtype_id':1");
				}

				itemsData.append(",'latitude':'")
						.append(UnitUtils.roundTo(Double.parseDouble(updateShot.latitude), 6))
						.append("'").append(",'longitude':'")
						.append(UnitUtils.roundTo(Double.parseDouble(updateShot.longitude), 6))
						.append("'").append(",'shot_round_sequence_number':")
						.append(updateShot.shot_round_sequence_number)
						.append(",'shot_ordering_rank':").append(updateShot.shot_ordering_rank);
				hole_no = updateShot.hole_no;
				itemsData.append(updateShot.isPutt() ? ",'putt_shot':1" : ",'putt_shot':0");
				itemsData.append(",shot_source_bit_value:").append(shotSourceBitValueUpdate);
				itemsData.append("}");
			}
		}

		itemsData.append("]}");

		// Now send request to server
		if (serverRoundId != 0) {
			try {
				BatchAPI b = new BatchAPI();
				JSONObject batchRequest = new JSONObject(itemsData.toString());
				String shotURL = ApiUrls.roundShotPath(serverRoundId);
				Logger4.d(TAG, "addUpdateShotOnServer - shotinsertupdatedelete(" + count + "): "
						+ batchRequest.toString());
				Logger4.d(TAG, "addUpdateShotOnServer - url: " + shotURL);

				b.addRequest(new BatchAPI.Request(Method.PUT, shotURL, 0, batchRequest));

				StringBuilder orderingRanks = new StringBuilder();
				for (int j = 0; j < count; j++) {
					orderingRanks.append(shotRanks[j]);
					orderingRanks.append(" ");
				}

				String url = ApiUrls.roundPath(serverRoundId);
				b.addRequest(new BatchAPI.Request(Method.GET, url, 1));

				BatchAPI.Response[] responses = ServerApi.sendBatch(b, TAG);
				handleShotSyncResponse(originalList, pendingInsertRequestShots, pendingUpdateRequestShots,
						playGolfRoundId, serverRoundId, responses);
			} catch (Exception e) {
				// A failed batch is retried through a sync. Walle rounds, and the case with no
				// round master, use WALL_E, and other rounds use ADDING_SHOT.
				if (gameManager.getRoundMaster() != null && !gameManager.getRoundMaster().isWalle()) {
					Logger4.error(TAG, "addUpdateShotOnServer:ERROR " + e, e);
					synchronizeRound(playGolfRoundId, serverRoundId, ShotSaveType.ADDING_SHOT, null);
				} else {
					Logger4.error(TAG, "addUpdateShotOnServer:ERROR walle " + e, e);
					synchronizeRound(playGolfRoundId, serverRoundId, ShotSaveType.WALL_E, null);
				}
			}
		}
	}

	/**
	 * Reads the PUT result: it takes the server ids for inserted shots and clears the update flag
	 * on confirmed shots. It then saves the whole original list, whose shot objects are the same
	 * ones held in the pending lists. Failures are swallowed, and the round is always synced
	 * afterwards with the round-info body when it arrived.
	 */
	public final void handleShotSyncResponse(final ShotListMap originalList, final LinkedList<UpdateShotSave> pendingInsertRequestShots,
										final LinkedList<UpdateShotSave> pendingUpdateRequestShots,
										final long playGolfRoundId, final long serverRoundId,
										BatchAPI.Response[] responses) {
		Logger4.d(TAG, "----- SUCCESS INSERT/UPDATE/DELETE -----");

		int count = 0;
		for (BatchAPI.Response r : responses) {
			Logger4.i(TAG, "createShotAddingSuccessListener response(" + (count++) + "):" + r.toString());
		}

		try {
			// precondition ensuring that every response we need is present
			if (!responses[0].isSuccessful())
				throw new NetworkErrorException("Response NOT successful!!!");
			JSONObject jsonObject = responses[0].getBody().getJSONObject("success");

			// Parse response to get mapping of added Shot and update shot
			final HashMap<String, String> idMap = new HashMap<String, String>();
			if (jsonObject.has("temp_id_mapping")) {
				JSONObject json = jsonObject.getJSONObject("temp_id_mapping");
				Iterator<String> iterator = json.keys();

				while (iterator.hasNext()) {
					String tempId = iterator.next();
					// The mapping runs from temp id to server id, and it is stored reversed. For
					// example, {"4411":"9876"} becomes 9876 → "4411", so a returned server id
					// leads back to the local uuid.
					idMap.put(json.getString(tempId), tempId);
				}
			}

			// total shots that were updated on server ,[id1,id2,..]
			long total = jsonObject.getLong("total_updated");
			if (total > 0) {
				JSONArray update = jsonObject.getJSONArray("updated_id");
				// ReSave server provided information
				for (int i = 0; i < update.length(); i++) {
					final String tempId = idMap.get(String.valueOf(update.getLong(i)));
					for (UpdateShotSave updatedShotSave : pendingUpdateRequestShots) {
						// && binds tighter than ||, so a shot matches either by its temp id, when
						// one was mapped, or by its server id.
						if (tempId != null && String.valueOf(updatedShotSave.uuid).equals(tempId) ||
								(String.valueOf(updatedShotSave.id).equals(String.valueOf(update.getLong(i))))) {
							// A shot edited while the request was in flight stays marked for
							// update, so the next pass sends the newer edit.
							if (!updatedShotSave.editedWhileWaiting) {
								updatedShotSave.shot_need_update = false;
							}

							updatedShotSave.isWaitingResponse = false;
							updatedShotSave.editedWhileWaiting = false;
						} else {
							if (tempId == null && (String.valueOf(updatedShotSave.id).equals(String.valueOf(update.getLong(i))))) {
								if (!updatedShotSave.editedWhileWaiting) {
									updatedShotSave.shot_need_update = false;
								}

								updatedShotSave.isWaitingResponse = false;
								updatedShotSave.editedWhileWaiting = false;
							}
						}
					}
				}
			}

			// total shots that were inserted on server ,[id1,id2,..]
			long inserted = jsonObject.getLong("total_inserted");
			if (inserted > 0) {
				JSONArray added = jsonObject.getJSONArray("inserted_id");
				// ReSave server provided information
				for (int i = 0; i < added.length(); i++) {
					final String tempId = idMap.get(String.valueOf(added.getLong(i)));
					for (UpdateShotSave insertedShot : pendingInsertRequestShots) {
						// Inserts are matched only through the temp id mapping. An insert missing
						// from the mapping keeps id 0 and is sent again in a later pass, and
						// insertAttemps keeps counting.
						if (String.valueOf(insertedShot.uuid).equals(tempId)) {
							if (!insertedShot.editedWhileWaiting) {
								insertedShot.shot_need_update = false;
							}

							insertedShot.isWaitingResponse = false;
							insertedShot.editedWhileWaiting = false;
							insertedShot.id = added.getLong(i);
						}
					}
				}
			}

			// Saves every shot of the round, including those outside this batch, with the server
			// ids assigned above.
			gameManager.saveShots(originalList, playGolfRoundId, ShotSaveType.ADDING_SHOT);
		} catch (Exception e) {
			// keep going and synchronize the round anyway
		}

		// Round info
		JSONObject jb = null;
		if (responses.length > 1 && responses[1].isSuccessful()) {
			jb = responses[1].getBody();
		}

		synchronizeRound(playGolfRoundId, serverRoundId, ShotSaveType.ADDING_SHOT, jb);
	}

	/**
	 * Merges the server's round into local storage and drives the upload loop. It sets the
	 * need-sync flag and records the save type, then takes the given round body or fetches one
	 * within 45 seconds. Next it merges through the walle or the regular path, restarts the
	 * service or skips the restart, and clears the flag. On an exception the flag stays set and
	 * the call retries after two seconds, with syncRetryCount shared across the intent. From a
	 * fresh counter that allows seven attempts in total.
	 */
	public final void synchronizeRound(long playGolfRoundId, long serverRoundId,
								  ShotSaveType shotSaveType, JSONObject jb) {
		// update local shot list with server shots, also refresh the server minimalRound info
		if (playGolfRoundId == 0
				|| serverRoundId == 0
				|| gameManager.isSyncInProgress()) {
			if (gameManager.isSyncInProgress()) {
				Logger4.d(TAG, "skipping ShotSych as currently in Editmode");
				Logger4.d(TAG, " skipping synchronizeShots" + " playRoundId: " + playGolfRoundId
						+ ", serverRoundId:" + serverRoundId);
			} else {
				Logger4.w(TAG, "synchronizeShots" + " playRoundId: " + playGolfRoundId
						+ ", serverRoundId:" + serverRoundId);
			}

			return;
		}

		try {
			// mark sync as running
			gameManager.saveNeedSyncAsync(serverRoundId, true);
			lastSyncStatus = shotSaveType;

			JSONObject roundResponse = jb;
			if (roundResponse == null) {
				RequestFuture<JSONObject> future = RequestFuture.newFuture();
				String url = ApiUrls.shotUrl(serverRoundId);
				ApiJsonRequest jsonRequest = new ApiJsonRequest(Method.GET, url, future, future, TAG);
				RequestQueue2.getInstance().add(jsonRequest);
				roundResponse = future.get(45L, TimeUnit.SECONDS);
			}

			boolean syncWalleShots = false;
			// walle shots handling
			if (ShotSaveType.WALL_E == shotSaveType && !UserSession.isLiveToManualEnabled()) {
				Logger4.d(TAG, "synchronizeShots walle");
				synchronizeWalleShots(roundResponse, shotSaveType, playGolfRoundId);
				syncWalleShots = true;
			} else {
				Logger4.d(TAG, "synchronizeShots PlayGolf");
				synchronizeShots(roundResponse, serverRoundId, playGolfRoundId, shotSaveType);
			}

			// For Walle shots no need to start process queue again
			if (shotSaveType == ShotSaveType.WALL_E && !UserSession.isLiveToManualEnabled()) {
				if (!gameManager.isSyncInProgress()
						&& !syncWalleShots) {
					Logger4.d(TAG, "Sending shot synch broadcast");
					Intent intent = new Intent("org.melriria.broadcast.SHOT_SYNC");
					intent.putExtra("CALLING_TIMESTAMP", System.currentTimeMillis());
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				} else {
					Logger4.d(TAG, "Skipping sending shotSynch Broadcast as currently in Editmode:"
							+ gameManager.isSyncInProgress() + ":walle synch called:" + syncWalleShots);
				}
			} else {
				startService(new Intent(this, PlayGolfUploadedService.class));
			}

			// set is synch running to false
			gameManager.saveNeedSyncAsync(serverRoundId,false);
		} catch (Exception e) {
			Logger4.e(TAG, "Handled - synchronizeShots:" + e, e);
			if (syncRetryCount > 5)
				return;
			syncRetryCount++;

			try {
				// Blocks the worker thread before retrying. No other intent is handled meanwhile.
				Thread.sleep(2000);
			} catch (Exception t) {
				Logger4.e(TAG, "Handled - synchronizeShots:" + t, t);
			}
			synchronizeRound(playGolfRoundId, serverRoundId, shotSaveType, null);
		}
	}

	/**
	 * Merges server shots into the stored shots without changing which shots exist. Each local
	 * shot takes the server round id and the server's data when a matching server shot is found.
	 * Unmatched shots try to gain a hole id, and the list is renumbered and saved unless editing
	 * or a refresh is pending.
	 */
	public final void synchronizeShots(final JSONObject response, final long server_round_id,
								  final long play_golf_round_id,
								  final ShotSaveType shotSaveType) {
		if (gameManager.isSyncInProgress()) {
			Logger4.d(TAG, "skipping ShotSych as currently in Editmode");
			gameManager.saveNeedSyncAsync(server_round_id, true);
			return;
		}

		MultiKeyMap sshotlist = ShotParser.INSTANCE.parseShotMap(response);
		ShotListMap mshotlist = gameManager.loadShotsFromDb(play_golf_round_id,true,"syncPlayGolfShots");

		List<UpdateShotSave> mShots = new ArrayList<UpdateShotSave>(mshotlist.getAllShots());
		MySparseArray<Long> holeIds = new MySparseArray<>();

		boolean insertAccepted = false;
		UpdateShotSave currentLocalShot;
		Shot shot;

		for (int i = 0; i < mShots.size(); i++) {
			currentLocalShot = mShots.get(i);

			if (currentLocalShot == null) {
				continue;
			}

			// Over five insert attempts only leads to the warning logged below. Nothing else
			// changes.
			if (currentLocalShot.insertAttemps > 5) {
				insertAccepted = true;
			}

			currentLocalShot.round_id = server_round_id;
			// we will always use temporary id to compare shot if found we will store shot details
			shot = (Shot) sshotlist.getByK2(Long.valueOf(currentLocalShot.uuid));

			if (shot == null) {
				// Server shots are looked up by temp id first, then by server id, since inserted
				// shots may not have their server id locally yet.
				shot = (Shot) sshotlist.getByK1(currentLocalShot.id);
			}

			if (shot == null) {
				// this shot is not on the server yet.
				if (currentLocalShot.hole_id == 0) {
					// value of currentShot hole_id is not yet updated and holeIds has value reference against current shot holeIndex
					long holeId = gameManager.getRoundMaster().getHoleId(currentLocalShot.localHoleIndex);
					if (holeId == 0) {
						holeId = holeIds.get(currentLocalShot.localHoleIndex, 0L);
					}

					if (holeId != 0) {
						currentLocalShot.hole_id = holeId;
					}
				}

				if (currentLocalShot.isEdit) {
					Logger4.w(TAG, "DO We need to update shot round sequence number???");
				}
			} else {
				// >>>>> shot upload exists in server
				currentLocalShot.updateShot(shot);

				//avoid gps sync override
				currentLocalShot.shot_need_update = currentLocalShot.isWaitingResponse || currentLocalShot.shot_need_update;

				if (!currentLocalShot.removed) {
					// remember the server hole id for this hole index
					holeIds.put(currentLocalShot.localHoleIndex, currentLocalShot.hole_id);
				}

				// removed shots take the server id so the delete can be sent
				if (currentLocalShot.removed && currentLocalShot.id == 0) {
					// A shot removed locally before it learned its server id takes that id here,
					// so processRoundMaster can queue its delete.
					currentLocalShot.id = shot.id;
				}
			}
		}

		if (insertAccepted) {
			// this needs manual resolution as reordering must have occured
			Logger4.w(TAG, "syncPlayGolfShots - Response: " + response);
		}

		// use new set of tempholes for current local dbshot
		gameManager.getRoundMaster().setHoleIds(holeIds);
		gameManager.saveRoundMaster(gameManager.getRoundMaster());

		// Renumbering happens even when the save below is skipped, but then the merge is only in
		// memory and is lost.
		mshotlist.renumberShots();

		if (!gameManager.isSyncInProgress()
				&& !gameManager.isNeedsRefresh()) {
			gameManager.saveShots(mshotlist, play_golf_round_id, shotSaveType);
		} else {
			Logger4.d(TAG, "skipping ShotSych as currently in Editmode"
					+ ":" + gameManager.isSyncInProgress() + ", Adding Tag Shot:"
					+ gameManager.isNeedsRefresh());
		}
	}

	/**
	 * Rebuilds the round's shot list from the server, sorted by compareShots, giving each server
	 * shot a fresh temp id, a hole number and a tag label. Local shots newer than the last server
	 * shot, and edited local adds, are appended after it. Older local shots with pending changes
	 * or removal overwrite their server copy. A bad timestamp throws ParseException, which
	 * synchronizeRound treats as a failed attempt.
	 */
	public final void synchronizeWalleShots(final JSONObject response, final ShotSaveType shotSaveType,
									   final long playGolfRoundId) throws ParseException {
		if (gameManager.isSyncInProgress()) {
			Logger4.d(TAG, "skipping ShotSych as currently in Editmode");
			return;
		}

		MultiKeyMap sshotlist = ShotParser.INSTANCE.parseShotMap(response);
		if (sshotlist.size() < 1) {
			// An empty server list changes nothing, and the last-sync time is not stored either.
			return;
		}

		ShotListMap mshotlist = gameManager.loadShotsFromDb(playGolfRoundId, true,"synchWalleShot");
		List<UpdateShotSave> mShots = new ArrayList<UpdateShotSave>(mshotlist.getAllShots());

		LongSparseArray holes = HoleParser.INSTANCE.parseHoleMap(response);
		LongSparseArray hole_indexes = HoleIndexParser.INSTANCE.parseHoleIndexMap(response);
		LongSparseArray allSubTypes = EquipmentSubtypeParser.parseEquipmentSubtypeMap(response);

		ShotListMap gshotlist = new ShotListMap();

		// Update Last Updated Time
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Date date = cal.getTime();

		String dateString = df.format(date);
		gameManager.saveLastSyncAsync(dateString);

		UpdateShotSave newShot;
		Shot oldshot;
		int shot_index = -1;
		long shotSequenceNumber = 0;

		List<Shot> serverShots = new ArrayList<Shot>(sshotlist.values());

		// Sort server shots
		Collections.sort(serverShots, (o1, o2) -> compareShots(o1, o2));

		Logger4.d(TAG, "------------------ Server Shots -------------------");
		Logger4.d(TAG, "shots from server(" + serverShots.size() + "):"
				+ Arrays.toString(serverShots.toArray()));

		for (Shot serverShot : serverShots) {
			shot_index++;
			newShot = new UpdateShotSave();
			newShot.updateShotFromShot(serverShot);
			// Every sync gives server shots a new numeric temp id, so they do not keep a local
			// uuid from earlier.
			newShot.uuid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
			// Built from the position in sorted order. For example, index 3 gives
			// "getMigration31".
			newShot.uniqueIdentifier = "getMigration" + shot_index + "1";
			newShot.hole_shot_no = "" + serverShot.shot_hole_sequence_number;
			Long.parseLong(newShot.hole_shot_no);
			// Read hole number
			oldshot = serverShot;
			// The hole number comes from shot hole → hole index → holeno. When either lookup is
			// missing, the value copied from the server shot is kept.
			Hole mmHole = (Hole) holes.get(oldshot.hole_id);
			if (mmHole != null) {
				Hole_Index mmIndex = (Hole_Index) hole_indexes.get(mmHole.hole_index_id);
				if (mmIndex != null) {
					newShot.hole_no = mmIndex.holeno;
					// Fills only hole ids that the round master lacks, and saves the round master
					// each time one is set.
					if (gameManager.getRoundMaster().getHoleId(newShot.localHoleIndex) == 0) {
						gameManager.getRoundMaster().setHoleId(newShot.localHoleIndex, newShot.hole_id);
						gameManager.saveRoundMaster(gameManager.getRoundMaster());
					}
				}
			}

			// The label is made of the first letter of each word in the subtype's display name, so
			// "Pitching Wedge" gives "PW". A one-word name starting with P gives "P", which
			// switches the shot to the putt subtype and copies its putt flag.
			EquipmentSubtype clubSubtype = (EquipmentSubtype) allSubTypes.get(newShot.equipment_subtype_id);
			if (clubSubtype != null) {
				String displayName = clubSubtype.getDisplayName();
				String[] split = displayName.split(" ");
				StringBuilder appenderBuilder = new StringBuilder();
				for (String string : split) {
					appenderBuilder.append(string.charAt(0));
				}

				String tagLabel = appenderBuilder.toString();
				if ("P".equals(tagLabel)) {
					newShot.equipment_subtype_id = ClubSubType.PUTT.getId();
					newShot.setPuttShot(oldshot.isPutt());
					tagLabel = "P";
				}

				newShot.tag_label = tagLabel;
			}

			// Ends as the sequence number of the last server shot in sorted order. Appended local
			// shots continue from it, so after 14 they get 15, 16 and so on.
			shotSequenceNumber = (long) serverShot.shot_round_sequence_number;
			gshotlist.addShot(newShot);
		}

		// Update Shot Ordering
		int orderingNumber = gshotlist.size();
		UpdateShotSave savedGhostShot;
		boolean start_service = false;

		// Both timestamps below are parsed with this same formatter, so the time zone it assumes
		// cancels out of their difference.
		DateFormat instance = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		LongSparseArray fixedRange = new LongSparseArray();
		HashSet<UpdateShotSave> unusedTeeShots = new HashSet<UpdateShotSave>();

		List<UpdateShotSave> mGShots = new ArrayList<UpdateShotSave>(gshotlist.getAllShots());
		int unSynchedCount = 0;

		Logger4.d(TAG, "------------------ Database Shots -------------------");
		Logger4.d(TAG, "shots from Database(" + mShots.size() + ")");
		for (int i = 0; i < mShots.size(); i++) {

			UpdateShotSave dbShotSave = mShots.get(i);
			if (dbShotSave == null) {
				continue;
			}

			// Every local tee shot is collected here, whether or not it is added to the merged
			// list.
			if (dbShotSave.isTeeShot) {
				unusedTeeShots.add(dbShotSave);
			}

			Date dbShot_timestamp = instance.parse(dbShotSave.shot_utc_timestamp);
			// The last server shot is the one with the highest ordering rank after sorting, not
			// necessarily the one with the latest timestamp.
			Date serverShot_final_timestamp = instance.parse(serverShots.get(serverShots.size() - 1).shot_utc_timestamp);

			long diff = serverShot_final_timestamp.getTime() - dbShot_timestamp.getTime();
			Logger4.d(TAG, "Time Difference(" + diff + ")");
			// A negative diff means the local shot is later than the last server shot. For
			// example, a server shot at 10:15:00 and a local one at 10:16:30 give -90000 ms, so
			// the local shot is appended.
			if ((diff < 0)
					|| (dbShotSave.isEdit && dbShotSave.id == 0 && !dbShotSave.removed && !dbShotSave.isWalle())) {
				// Shot Added after Server Shot Update time
				// Check for extra added Shot
				if (dbShotSave.isEdit && dbShotSave.id == 0 && !dbShotSave.removed && !dbShotSave.isWalle()) {
					Logger4.d(TAG, "ADDING EDIT ADD SHOT");
				} else {
					Logger4.d(TAG, "Adding Shot from DB to Server shot list");
					orderingNumber = orderingNumber + 1;
					shotSequenceNumber = shotSequenceNumber + 1;

					dbShotSave.uniqueIdentifier = "getMigration" + orderingNumber + "1";
					dbShotSave.shot_round_sequence_number = dbShotSave.shot_ordering_rank = shotSequenceNumber;
					dbShotSave.uuid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
					unSynchedCount++;

					// Save First Shot of Every Hole
					Shot holeFirstShot = (UpdateShotSave) fixedRange.get(dbShotSave.hole_no);
					if ((holeFirstShot == null)) {
						fixedRange.put(dbShotSave.hole_no, dbShotSave);
					} else {
						if (holeFirstShot.shot_round_sequence_number > dbShotSave.shot_round_sequence_number) {
							fixedRange.put(dbShotSave.hole_no, dbShotSave);
						}
					}
				}

				Logger4.d(TAG, "Added shot:" + dbShotSave.toString());
				gshotlist.addShot(dbShotSave);
			} else {
				// Shot added before server time and is edited or removed
				if (dbShotSave.shot_need_update || dbShotSave.isWaitingResponse
						|| dbShotSave.editedWhileWaiting || dbShotSave.removed) {
					Logger4.d(TAG, "Shot is edited locally and not synched yet with server");
					for (UpdateShotSave serverShot : mGShots) {
						Logger4.d(TAG, "server Shot id:" + serverShot.id);
						Logger4.d(TAG, "DB ShotId:" + dbShotSave.id);
						Logger4.d(TAG, "server shot timeStamp:" + serverShot.shot_utc_timestamp);
						Logger4.d(TAG, "DB shot timeStamp:" + dbShotSave.shot_utc_timestamp);

						if (dbShotSave.id > 0) {
							if (dbShotSave.id == serverShot.id) {
								// Replace saved server shot with local shot as
								// it has edits
								Logger4.d(TAG + ":", "updating shot");
								serverShot.updateShot(dbShotSave);
								if (!start_service) {
									// A merged shot that ends up removed requests a new pass, so
									// its delete is sent.
									start_service = serverShot.removed;
								}

								Logger4.d(TAG, "UpdatedGhostShot with id match");
								break;

							}
						} else {
							Logger4.d(TAG, "db shot removed:" + dbShotSave.removed);

							if (serverShot.shot_utc_timestamp.equals(dbShotSave.shot_utc_timestamp)) {
								// Update with local shot as it has edits
								Logger4.d(TAG, "Found match now setting removed");
								// A shot removed locally that never reached the server leaves its
								// matched server copy unchanged.
								if (dbShotSave.removed && dbShotSave.id == 0 && !dbShotSave.isWalle()) {
									Logger4.d(TAG, "Breaking here as shot is already removed");
									break;
								}

								Logger4.d(TAG, "update shot");
								serverShot.updateShot(dbShotSave);
								if (!start_service) {
									start_service = serverShot.removed;
								}

								Logger4.d(TAG, "UpdatedGhostShot");
								break;
							}
						}
					}

				}
			}
		}

		// Place unused tee shots just before the first added shot of their hole
		for (UpdateShotSave unusedTeeShot : unusedTeeShots) {
			// Only the shot objects change. For example, when the first appended shot of hole 7
			// has sequence 15, that hole's tee shot gets rank and sequence 14.0. This affects the
			// merged list only when that tee shot was added to it above.
			savedGhostShot = (UpdateShotSave) fixedRange.get(unusedTeeShot.hole_no);
			if (savedGhostShot != null) {
				unusedTeeShot.shot_ordering_rank = unusedTeeShot.shot_round_sequence_number =
						savedGhostShot.shot_round_sequence_number - 1.0;
			}
		}

		gshotlist.renumberShots();

		// Walle shots are converted only in this state and only when no non-walle shot is edited,
		// waiting or dirty. Converted shots become ghost inserts, which addUpdateShotsOnServer
		// sends with their own source value.
		if (gameManager.isDataSaved()) {
			Logger4.d(TAG, "----- GAME IS WAITING TO END -----");
			LinkedList<UpdateShotSave> tempList = new LinkedList<UpdateShotSave>(
					gshotlist.getAllShots());
			// EditAvailable is true if a non-walle shot is edited or waiting for the server
			boolean editsAvailable = false;
			boolean GhostShotsavailable = false;
			for (UpdateShotSave rmrm : tempList) {

				// Shots that are neither edited, waiting nor dirty count as settled. Any other
				// non-walle shot blocks the conversion.
				if (!rmrm.isEdit && !rmrm.isWaitingResponse && !rmrm.shot_need_update) {
					if (rmrm.isWalle()) {
						GhostShotsavailable = true;
					}
				} else {
					if (!rmrm.isWalle()) {
						editsAvailable = true;
					}
				}
			}

			if (GhostShotsavailable && !editsAvailable) {
				Logger4.d(TAG, "GHOST SHOTS AVAILABLE");
				Logger4.d(TAG, "GhostShotsAVailable:" + GhostShotsavailable);
				Logger4.d(TAG, "EditAvailable:" + editsAvailable);

				// turn walle shots into regular shots so they get uploaded
				for (UpdateShotSave rmrm : new LinkedList<UpdateShotSave>(gshotlist.getAllShots())) {
					if (rmrm.isWalle()) {
						rmrm.setWalle(false);
						rmrm.isGhostShotInsert = true;
						start_service = true;
					}
				}
			} else {
				Logger4.d(TAG, "GhostShotsAVailable:" + GhostShotsavailable);
				Logger4.d(TAG, "EditAvailable:" + editsAvailable);
			}
		}

		if (!gameManager.isSyncInProgress()
				&& !gameManager.isNeedsRefresh()) {
			Logger4.d(TAG, "----- STATUS -----");
			Logger4.d(TAG, "LOCALROUND(" + playGolfRoundId + "), SERVER SHOTS(" + serverShots.size()
					+ "),TOTAL SHOTS(" + gshotlist.size() + "),UNSYNCHED SHOT(" + unSynchedCount + ")");
			// Duplicates are removed right before saving. The service is restarted only when the
			// save actually happens.
			gshotlist.removeDuplicates();
			gameManager.saveShots(gshotlist, playGolfRoundId, shotSaveType);
			if (start_service) {
				startService(new Intent(this, PlayGolfUploadedService.class));
			}
		} else {
			Logger4.d(TAG, "skipping ShotSych as currently in Editmode"
					+ ":" + gameManager.isSyncInProgress() + ", Adding Tag Shot:"
					+ gameManager.isNeedsRefresh());
		}
	}

	/**
	 * Orders shots by ordering rank, and by timestamp text only when ranks are equal. The
	 * fixed-width timestamps sort by time as strings, so equal ranks with times 09:05:00 and
	 * 09:07:30 put the 09:05:00 shot first.
	 */
	public static int compareShots(Shot first, Shot second) {
		// Ranks are compared as numbers; only equal ranks fall back to the timestamp strings.
		int result = Double.compare(first.shot_ordering_rank, second.shot_ordering_rank);
		if (result != 0)
			return result;
		return first.shot_utc_timestamp.compareTo(second.shot_utc_timestamp);
	}

	/**
	 * Posts the round id to the round master's challenge and, when an old challenge id is stored,
	 * deletes the user and the round from that old challenge in the same batch at indices 1 and 2.
	 * The round is marked added only when the first returned id equals the round's id. The old id
	 * is cleared only when both deletes succeed. The round master is saved even after an
	 * exception.
	 */
	public final void addRoundToChallenge() {
		Logger4.d(TAG, "addRoundToChallenge");
		if (gameManager.getRoundMaster() == null
				|| (gameManager.getRoundMaster() != null && gameManager.getRoundMaster().getChallengeId() == 0)) {
			// This round has no challenge to add round to
			Logger4.d(TAG, "addRoundToChallenge round has no challenge, skipping");
			return;
		}

		BatchAPI b = new BatchAPI();
		try {
			String url = ApiUrls.challengeRoundPath(gameManager.getRoundMaster().getChallengeId());
			JSONArray array = new JSONArray();
			array.put(gameManager.getRoundMaster().getRoundId());
			JSONObject jb = new JSONObject();
			jb.put("round_id", array);
			b.addRequest(new BatchAPI.Request(Method.POST, url, 0, jb));

			long oldChallengeId = gameManager.getRoundMaster().getOldChallengeId();
			// If Old Challenge Id is not null
			if (oldChallengeId != 0) {
				jb = new JSONObject();
				jb.put("user", UserSession.getUserId());
				url = ApiUrls.challengeUserPath(oldChallengeId);
				b.addRequest(new BatchAPI.Request(Method.DELETE, url, 1, jb));

				jb = new JSONObject();
				jb.put("user", UserSession.getUserId());
				// The old challenge's round delete sends the round master's selected tee box value
				// under "round".
				jb.put("round", gameManager.getRoundMaster().getSelectedTeeBox());
				url = ApiUrls.challengeRoundPath(oldChallengeId);
				b.addRequest(new BatchAPI.Request(Method.DELETE, url, 2, jb));
			}

			BatchAPI.Response[] responses = ServerApi.sendBatch(b, TAG);

			if (responses[0].isSuccessful()) {
				JSONArray addedRound = responses[0].getBody().optJSONArray("added_round_id");
				if (addedRound != null && addedRound.length() > 0 &&
						gameManager.getRoundMaster().getRoundId() == addedRound.getLong(0)) {
					// if id of added round = round id of round master
					gameManager.getRoundMaster().setRoundAddedToChallenge(true);
					gameManager.saveRoundMaster(gameManager.getRoundMaster());
					Logger4.i(TAG, "addRoundToChallenge SUCCESSFUL");
				}
			}

			if (oldChallengeId != 0) {
				// Both user delete and round delete must be successful
				if (responses[1].isSuccessful() && responses[2].isSuccessful()) {
					gameManager.getRoundMaster().setOldChallengeId(0);
				}
			}
		} catch (Exception e) {
			Logger4.e(TAG, "Handled - addRoundToChallenge:" + e, e);
		}

		gameManager.saveRoundMaster(gameManager.getRoundMaster());
	}

	/**
	 * Fetches the server's round list within 60 seconds and hands it to fetchUnsignedRound. A
	 * failure retries after two seconds while retryCount allows it. That counter is shared across
	 * the intent, so one fresh call gets at most seven attempts.
	 */
	public final void fetchRoundWithRetry(ShotSaveType shotSaveType, String timeStamp) {
		try {
			String url = ApiUrls.roundsSignedUrl();
			RequestFuture<JSONObject> future = RequestFuture.newFuture();
			ApiJsonRequest jsonRequest = new ApiJsonRequest(Method.GET, url, future, future, TAG);
			RequestQueue2.getInstance().add(jsonRequest);

			JSONObject response = future.get(60L, TimeUnit.SECONDS);
			fetchUnsignedRound(response, shotSaveType, timeStamp);
		} catch (Exception e) {
			Logger4.e(TAG, "loadFriendsGameData " + e, e);
			if (retryCount > 5)
				return;
			retryCount++;

			try {
				Thread.sleep(2000);
			} catch (Exception t) {
				Logger4.e(TAG, ":Handled" + t, t);
			}

			fetchRoundWithRetry(shotSaveType, timeStamp);
		}
	}

	/**
	 * Finds the server round whose start timestamp equals the given text exactly and treats it as
	 * if the create request had answered with that id. When no round matches, nothing further
	 * happens in this pass. A parse failure instead syncs the manager's current round, which
	 * returns at once while its server id is 0.
	 */
	public final void fetchUnsignedRound(JSONObject response, ShotSaveType shotSaveType, String timeStamp) {
		try {
			LongSparseArray gpsRoundList = RoundParser.parseRounds(response);
			int size = 0;
			if (gpsRoundList != null) {
				size = gpsRoundList.size();
			}

			// find the round that was started at the given time
			for (int i = 0; i < size; i++) {
				Round round = (Round) gpsRoundList.get(gpsRoundList.keyAt(i));
				if (round.validtimeStartUtcTimestamp.equals(timeStamp)) {
					JSONObject jObject = new JSONObject();
					jObject.put("id", ((Round) gpsRoundList.valueAt(i)).id);
					handleRoundCreatedResponse(jObject);
					return;
				}
			}
		} catch (Exception e) {
			synchronizeRound(gameManager.getRoundMaster().getPlayGolfRoundId(),
					gameManager.getRoundMaster().getRoundId(), shotSaveType, null);
		}
	}

	/**
	 * Reloads the round's shots, marks the one with the same uniqueIdentifier as removed without
	 * pending update, and saves with ShotSaveType.NONE. The service is started again whether or
	 * not this succeeded, so the scan that broke off resumes in a new pass. A removed shot that
	 * has a server id is then queued for deletion.
	 */
	public final void markShotDeleted(final UpdateShotSave localshotSave, long play_round_id) {
		try {
			ShotListMap mshotlist = gameManager.loadShotsFromDb(play_round_id, true,"updateShotInDBForDelete");
			if (mshotlist.isEmpty())
				return;

			Iterator<UpdateShotSave> iterator = mshotlist.shotIterator();
			while (iterator.hasNext()) {
				final UpdateShotSave dbshotSave = iterator.next();
				if (localshotSave.uniqueIdentifier.equals(dbshotSave.uniqueIdentifier)) {
					// this shot exists with old tag
					dbshotSave.removed = true;
					dbshotSave.shot_need_update = false;
					break;
				}
			}
			gameManager.saveShots(mshotlist,play_round_id,ShotSaveType.NONE);
		} catch (Exception e) {
			// restart the service below anyway
		}

		startService(new Intent(this, PlayGolfUploadedService.class));
	}

	/**
	 * Sends only pins flagged as changed, each written by its own stringRequest, in one update
	 * call. The flags are cleared only when the reply names this round, and only for the hole
	 * indexes it lists. Pins left flagged are sent again in a later pass.
	 */
	public final void savePinPositions(long server_round_id) {
		Logger4.i(TAG, "savePinPositions" + " roundId:" + server_round_id);
		// return if the round is not on the server yet
		if (server_round_id == 0)
			return;

		boolean empty = true;
		// Set Pin Api
		PinPositionAPI pinPositionAPI = gameManager.getPinPositionApi();
		// ensure round is initialized properly
		if (pinPositionAPI == null)
			return;

		Collection<PinPosition> pins = pinPositionAPI.values();
		StringBuilder jObject = new StringBuilder("{ 'hole_index':[");
		boolean array_first = true;
		for (PinPosition position : pins) {
			if (!position.hasChanged)
				continue;

			empty = false;

			if (array_first) {
				array_first = false;
			} else {
				jObject.append(",");
			}

			jObject.append(position.stringRequest(server_round_id));
		}

		if (empty) {
			Logger4.i(TAG, "savePinPositions no pin changes");
			return;
		}

		jObject.append("]}");

		try {
			JSONObject response = null;
			JSONObject request = new JSONObject(jObject.toString());
			response = ServerApi.updatePinPositions(request, server_round_id, TAG);

			// A reply for another round, or one without round_id, leaves every pin flagged.
			if (server_round_id == response.optInt("round_id")) {
				JSONObject hole = response.optJSONObject("updated_hole");
				Iterator<String> it = hole.keys();
				while (it.hasNext()) {
					JSONObject responseItem = hole.optJSONObject(it.next());
					// Each item in updated_hole names the hole index whose pin the server
					// accepted.
					pinPositionAPI.getPinPosition(responseItem.getLong("hole_index_id")).hasChanged = false;
				}

				// Save the updated pin positions
				gameManager.savePinPositionApi(pinPositionAPI);
			}
		} catch (Exception e) {
			Logger4.e(TAG, "Handled - savePinPositions:" + e, e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs once the service stops, after its queued intents are handled. It cancels requests
	 * tagged with TAG and tells listeners that uploading ended.
	 */
	@Override
	public void onDestroy() {
		Logger4.w(TAG, "----- Finishing Process Queue -----");
		super.onDestroy();
		// cancel all pending response processing
		RequestQueue2.getInstance().cancelAll(TAG);

		Intent playgolfservice = new Intent("org.melriria.game.action.UPLOAD_END");
		playgolfservice.putExtra("ENDROUND_CALLED_TIMESTAMP", System.currentTimeMillis());
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(playgolfservice);
	}
}

/*
 * Handles the results of the shot-editing screens and the helpers they use. A picked club arrives
 * as JSON under the "selected" extra. The score and putt counts and the hole display are updated
 * on the calling thread, and the shot itself is then built and saved on the activity's background
 * executor. Shots are placed by position and by ordering rank between their neighbours. Once
 * saved, the map markers are redrawn back on the UI thread. The shot being edited and its open
 * dialog travel between these methods as view tags on the activity's shot view (R.id.update_shot
 * and R.id.dialog), so every step reads and writes the same shared view. The rest are standalone
 * helpers for NFC tag dumps, NMEA log files, club codes, hex formatting, shot colours and offline
 * tile checks.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.ClubUsageDataAndPerformance;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Enums.ClubSubType;
import org.melriria.game.data.model.UpdateShotSave;
import org.melriria.game.ui.TagSetActivity;

public abstract class ShotEditUtils {
	/**
	 * Log tag used by every Logger4 call in this class.
	 */
	public static final String TAG = AppUtils.getClassName(ShotEditUtils.class);

	/**
	 * Adds a shot after (or, for request 17, before) the shot stored in the view's update-shot
	 * tag. The score and putt counters are raised before the branch on the request code, so they
	 * are already raised even when the result is passed on to request 16.
	 */
	public static void handleUpdateShotResult(GameActivity activity,
			int requestCode, int resultCode, Intent data) {
		final RoundSessionManager roundSession = activity.getRoundSession();
		final GolfShotMapController mapController = activity.getMapController();
		final View view = activity.getShotView();
		// Without an update-shot tag there is no anchor shot to insert next to, so the dialog is
		// closed and an error toast replaces the edit.
		if (view.getTag(R.id.update_shot) == null) {
			Dialog dialog = (Dialog) view.getTag(R.id.dialog);
			AppUtils.dismissDialog(dialog);
			String title = activity
					.getResources().getString(R.string.dialog_error_data_error_title);
			activity.showToast(title, MessageType.ERROR, false);
			return;
		}
		final String selectedJsonString = data.getStringExtra("selected");
		final ClubUsageDataAndPerformance selectedClubUsage = JsonUtils.fromJson(
				selectedJsonString,
				ClubUsageDataAndPerformance.class);

		if (selectedClubUsage == null) {
			String title = activity
					.getResources().getString(R.string.dialog_error_data_error_title);
			activity.showToast(title, MessageType.ERROR, false);
			return;
		}
		roundSession.increaseScoreInHole();
		// The putt counter rises only when the chosen club's subtype id equals the PUTT subtype
		// id.
		if (selectedClubUsage.getEquipment_subtype_id() == ClubSubType.PUTT
				.getId()) {
			roundSession.increasePuttsInHole();
		}
		activity.refreshHole();

		// Request 17 inserts before the tagged shot: the tag is moved back one shot so that
		// addHoleShot, which inserts after the tagged shot, lands the new shot in front of the
		// original. If indexOf returns -1, neither branch runs and the tag is left unchanged.
		if (requestCode == 17) {
			UpdateShotSave updateShot = (UpdateShotSave) view
					.getTag(R.id.update_shot);
			LinkedList<UpdateShotSave> shots = roundSession.getActiveShots(roundSession.getSelectedHoleIndex());
			int updateShotIndex = shots.indexOf(updateShot);
			if (updateShotIndex > 0) {
				// more previous shots
				updateShotIndex--;
				view.setTag(R.id.update_shot, shots.get(updateShotIndex));
			} else if (updateShotIndex == 0) {
				// first shot of the hole, pass the result on
				activity.finishWithResult(16, resultCode,
						data);
				return;
			}
		}

		// The lambda captures the view and session, and addHoleShot reads the update-shot tag
		// later on the background thread, so the tag set above must already be in place.
		activity.getBackgroundExecutor().execute(() -> ShotEditUtils.addHoleShot(roundSession,
                view, mapController, selectedClubUsage, activity));
	}

	/**
	 * Builds a new tee shot at the map's tee location with the picked club. The tee location is
	 * read here on the calling thread before the work is handed to the background executor.
	 */
	public static void handleTeeShotResult(GameActivity activity,
			Intent data) {
		final RoundSessionManager roundSession = activity.getRoundSession();
		final GolfShotMapController mapController = activity.getMapController();
		final LatLng teeLocation = mapController.getTeeLocation();

		String selectedJsonString = data.getStringExtra("selected");
		final ClubUsageDataAndPerformance selectedClubUsage = JsonUtils
				.fromJson(selectedJsonString,
						ClubUsageDataAndPerformance.class);
		roundSession.increaseScoreInHole();
		if (selectedClubUsage.getEquipment_subtype_id() == ClubSubType.PUTT
				.getId()) {
			roundSession.increasePuttsInHole();
		}
		activity.refreshHole();

		activity.getBackgroundExecutor().execute(() -> addTeeShot(selectedClubUsage, roundSession,
				teeLocation, activity, mapController));
	}

	/**
	 * Replaces the club on the shot in the update-shot tag. It saves the change, adjusts the putt
	 * count if the shot switched between putt and non-putt, and redraws the edit markers.
	 */
	public static void changeClub(GameActivity activity,
			Intent data) {
		final RoundSessionManager roundSession = activity.getRoundSession();
		final GolfShotMapController mapController = activity.getMapController();
		final View view = activity.getShotView();
		String selectedJsonString = data.getStringExtra("selected");
		ClubUsageData selectedClubUsage = JsonUtils.fromJson(
				selectedJsonString,
				ClubUsageDataAndPerformance.class);
		UpdateShotSave updateShot = (UpdateShotSave) view
				.getTag(R.id.update_shot);

		// The old putt flag is kept so the putt counter moves only on a real change. For example,
		// iron to putter adds a putt, putter to iron removes one, and iron to wedge leaves it
		// alone.
		boolean isPutt = updateShot.isPutt();
		updateShot.setPuttShot(selectedClubUsage.getEquipment_subtype_id() == ClubSubType.PUTT
				.getId());
		updateShot.tag_label_id = selectedClubUsage.getTag_label_id();
		updateShot.tag_label = selectedClubUsage.tag_name;
		updateShot.tag_identifier = selectedClubUsage.getTag_identifier();
		updateShot.user_equipment_id = selectedClubUsage.getUser_equipment_id();
		updateShot.equipment_subtype_id = selectedClubUsage.getEquipment_subtype_id();
		// Pending changes are flagged only when setEditNeeded reports that it marked the shot.
		if (updateShot.setEditNeeded("ClubChanged")) {
			roundSession.hasPendingChanges = true;
		}

		roundSession.updateShots2(mapController.isEditMode());
		if (isPutt != updateShot.isPutt()) {
			if (updateShot.isPutt())
				roundSession.increasePuttsInHole();
			else
				roundSession.decreasePutts();
			activity.refreshHole();
		}


		Dialog dialog = (Dialog) view.getTag(R.id.dialog);
		AppUtils.dismissDialog(dialog);
		Logger4.debug(TAG, "calling addEditShots:ChangeClub");
		// Markers are rebuilt with the edited shot's position in the selected hole's active list,
		// so that shot stays selected.
		mapController.addEditShotMarkers(roundSession.getActiveShots(roundSession.getSelectedHoleIndex()).indexOf(updateShot));
		if(activity.getShotListener()!=null)
			activity.getShotListener().onShotUpdated(updateShot, updateShot.equipment_subtype_id, updateShot.user_equipment_id, updateShot.tag_label_id);
	}

	/**
	 * Builds a text report of an NFC tag by reading the private fields mId, mRawTargets,
	 * mPollBytes and mActivationBytes through reflection. Each field is optional: when it is not
	 * declared, its section is skipped, and for mRawTargets a fallback report from the public Tag
	 * API is written instead.
	 */
	public static String dumpTagData(Parcelable p) throws IllegalAccessException {
		StringBuilder sb = new StringBuilder();
		Class<? extends Parcelable> c = p.getClass();
		try {
			Field f = c.getDeclaredField("mId");
			f.setAccessible(true);
			byte[] bytes = (byte[]) f.get(p);
			sb.append("Tag ID (hex): ").append(bytesToHex(bytes)).append("\n");
			// The ID is shown a second time as a decimal number by removing the spaces from the
			// hex form and parsing it in base 16. For example, "04 a1" becomes 0x04a1 = 1185.
			sb.append("Tag ID (dec): $").append(new BigInteger(bytesToHex(bytes).replace(" ", ""), 16)).append("$\n");
		} catch (NoSuchFieldException ignore) {
		}

		try {
			Field f = c.getDeclaredField("mRawTargets");
			f.setAccessible(true);
			String[] targets = (String[]) f.get(p);
			sb.append("Targets: ");
			// A single target is written alone. With several targets, each one is followed by ",
			// ", and that trailing separator is kept.
			if (targets.length == 1) {
				sb.append(getTechDisplayName(targets[0]));
			} else {
				for (String target : targets) {
					sb.append(getTechDisplayName(target)).append(", ");
				}
			}
			sb.append("\n");
		} catch (NoSuchFieldException ignore) {
			Tag tag = (Tag) p;

			sb.append("Technologies: ");
			for (String tech : tag.getTechList()) {
				// Tech list entries are full class names such as android.nfc.tech.NfcA, and
				// cutting 17 characters removes the "android.nfc.tech." prefix.
				sb.append(tech.substring(17)).append(", ");
			}
			// Drops the last ", " left by the loop and ends the line.
			sb.delete(sb.length() - 2, sb.length()).append('\n');
			for (String tech : tag.getTechList()) {
				if (tech.equals(MifareClassic.class.getName())) {
                    MifareClassic mifareTag = MifareClassic.get(tag);
                    String type;
                    int mfcType = mifareTag.getType();
                    // Maps the MifareClassic type constant to a label, and any other value reads
                    // "Unknown".
                    switch(mfcType){
                        case MifareClassic.TYPE_CLASSIC:
                            type = "Classic";
                            break;
                        case MifareClassic.TYPE_PLUS:
                            type = "Plus";
                            break;
                        case MifareClassic.TYPE_PRO:
                            type = "Pro";
                            break;
                        default:
                            type = "Unknown";
                    }
                    sb.append("Mifare Classic type: ");
                    sb.append(type);
                    sb.append('\n');

                    sb.append("Mifare size: ");
                    sb.append(mifareTag.getSize() + " bytes");
                    sb.append('\n');

                    sb.append("Mifare sectors: ");
                    sb.append(mifareTag.getSectorCount());
                    sb.append('\n');

                    sb.append("Mifare blocks: ");
                    sb.append(mifareTag.getBlockCount());
                    sb.append('\n');
				}
				if (tech.equals(MifareUltralight.class.getName())) {
                    MifareUltralight mifareUlTag = MifareUltralight.get(tag);
                    String type = "Unknown";
                    // Only the Ultralight and Ultralight C constants get a label, and anything
                    // else keeps "Unknown".
                    switch (mifareUlTag.getType()) {
                        case MifareUltralight.TYPE_ULTRALIGHT:
                            type = "Ultralight";
                            break;
                        case MifareUltralight.TYPE_ULTRALIGHT_C:
                            type = "Ultralight C";
                            break;
                    }
                    sb.append("Mifare Ultralight type: ");
                    sb.append(type);
                    sb.append('\n');
				}
			}
		}
		try {
			Field f = c.getDeclaredField("mPollBytes");
			f.setAccessible(true);
			byte[] bytes = (byte[]) f.get(p);
			// The poll and activation lines are written only when the array is non-null and
			// non-empty. The activation line gets no trailing newline because it is the last
			// section.
			if (bytes != null && (bytes.length > 0)) {
				sb.append("Poll (hex): ").append(bytesToHex(bytes)).append("\n");
			}
		} catch (NoSuchFieldException ignore) {
		}

		try {
			Field f = c.getDeclaredField("mActivationBytes");
			f.setAccessible(true);
			byte[] bytes = (byte[]) f.get(p);
			if (bytes != null && (bytes.length > 0)) {
				sb.append("Activation (hex): ").append(bytesToHex(bytes));
			}
		} catch (NoSuchFieldException ignore) {
		}
        return sb.toString();
	}

	// collects the NMEA sentences of all shots into one log file named after the first shot's timestamp
	public static void writeShotsToLogFile(ShotListMap list) {
		// The first shot decides the file name and starts the buffer, and every later shot's NMEA
		// text is appended in iterator order.
		final Iterator<UpdateShotSave> iterator = list.shotIterator();
		File roundFile = null;
		StringBuilder allNMEA = null;
		File mediaStorageDir;
		mediaStorageDir = StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance());
		while (iterator.hasNext()) {
			final UpdateShotSave shot = iterator.next();
			if (allNMEA == null) {
				allNMEA = new StringBuilder(shot.nmea_Sentence);
				// The timestamp is made file-name friendly: dashes and colons are removed and
				// spaces become underscores, giving "AMT_<stamp>.log".
				String formattedStartDate = shot.shot_utc_timestamp.replace("-", "");
				formattedStartDate = formattedStartDate.replace(" ", "_");
				formattedStartDate = formattedStartDate.replace(":", "");
				final String roundFileName = "AMT_" + formattedStartDate
						+ ".log";

				roundFile = new File(mediaStorageDir, roundFileName);
			} else {
				allNMEA.append(shot.nmea_Sentence);
			}
		}
		try {
			// With no shots, roundFile stays null, and the check stops before allNMEA, which is
			// also null, is touched. An empty combined text writes nothing. A write failure is
			// logged and not rethrown.
			if (roundFile != null && !TextUtils.isEmpty(allNMEA.toString()))
				FileUtils.writeFile(roundFile, allNMEA.toString(), null);
		} catch (IOException e) {
			Logger4.error(TAG, "Handled - generateRoundFile: "+e, e);
		}
	}

	// maps a club short name or equipment id to its code
	public static BigInteger getEquipmentCode(String equipmentName, long id) {
		// Locale.US keeps lower-casing independent of the device language, so "D" always matches
		// "d".
		equipmentName = equipmentName.toLowerCase(Locale.US);
		String equipmentCodeString = "1219641106380416";
		// Checks run in this order and the first match wins, on either the short name or the id.
		// For example, name "7i" with id 3 reaches the "3w" test first and gets that code. When
		// nothing matches, the initial default code is returned.
		if (equipmentName.equals("d") || id == 1) {
			equipmentCodeString = "1135408207771264";
		} else if (equipmentName.equals("3w") || id == 3) {
			equipmentCodeString = "1160561677120640";
		} else if (equipmentName.equals("h1") || id == 12) {
			equipmentCodeString = "1244629091890816";
		} else if (equipmentName.equals("4i") || id == 4) {
			equipmentCodeString = "1321236136081024";
		} else if (equipmentName.equals("5i") || id == 5) {
			equipmentCodeString = "1193684197324416";
		} else if (equipmentName.equals("6i") || id == 6) {
			equipmentCodeString = "1400072682485376";
		} else if (equipmentName.equals("7i") || id == 7) {
			equipmentCodeString = "1303215522985600";
		} else if (equipmentName.equals("8i") || id == 8) {
			equipmentCodeString = "1351032745899648";
		} else if (equipmentName.equals("9i") || id == 9) {
			equipmentCodeString = "1278220165330560";
		} else if (equipmentName.equals("lw") || id == 17) {
			equipmentCodeString = "1367190412867200";
		} else if (equipmentName.equals("sw") || id == 11) {
			equipmentCodeString = "1314843351463552";
		} else if (equipmentName.equals("gw") || id == 18) {
			equipmentCodeString = "1343001157056128";
		} else if (equipmentName.equals("pw") || id == 10) {
			equipmentCodeString = "1341966069937792";
		} else if (equipmentName.equals("p") || id == 2) {
			equipmentCodeString = "1205094052148868";
		} else if (equipmentName.equals("s") || id == 13) {
			equipmentCodeString = "1391553608234112";
		} else if (equipmentName.equals("c") || id == 15) {
			equipmentCodeString = "1269892223743616";
		} else if (equipmentName.equals("t") || id == 16) {
			equipmentCodeString = "1383056022058624";
		}
		// The chosen digit string is parsed in base 10 into a BigInteger.
		BigInteger equipmentCode = new BigInteger(equipmentCodeString, 10);
		return equipmentCode;
	}

	/**
	 * Convert byte array to space-separated hex string
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sbuf = new StringBuilder();
		// Each byte is masked to 0–255, written as two lowercase hex digits, and separated by
		// single spaces. For example, {0x0A, (byte) 0xFF} gives "0a ff", and an empty array gives
		// "".
		int length = bytes.length;
		for (int idx = 0; idx < length; idx++) {
			int intVal = bytes[idx] & 0xff;
			if (intVal < 0x10)
				sbuf.append('0'); // left-pad with leading zero if needed
			sbuf.append(Integer.toHexString(intVal));
			if (idx != length - 1) {
				sbuf.append(" ");
			}
		}
		return sbuf.toString();
	}

	// returns an opaque and a translucent colour for shot i + 1 compared with count
	public static int[] getShotColors(int i, long count) {
		final int colors[] = new int[] { Color.GREEN, Color.argb(76, 0, 255, 0) };
		// For count 4: i = 3 (shot 4) gets the yellow pair, i = 2 gets the lighter green pair, i =
		// 0 and i = 1 get the darker green pair, and i = 4 and above get the red pair. Each
		// translucent colour uses alpha 76 with the same RGB as the opaque one.
		if (i + 1 == count) {
			colors[0] = Color.argb(230, 254, 221, 0);
			colors[1] = Color.argb(76, 254, 221, 0);
		} else if (i + 1 > count) {
			colors[0] = Color.argb(230, 240, 38, 0);
			colors[1] = Color.argb(76, 240, 38, 0);
		} else if (i + 1 == (count - 1)) {
			colors[0] = Color.argb(230, 147, 237, 0);
			colors[1] = Color.argb(76, 147, 237, 0);
		} else if (i + 1 < (count - 1)) {
			colors[0] = Color.argb(230, 67, 203, 0);
			colors[1] = Color.argb(76, 67, 203, 0);
		}
		return colors;
	}

	/**
	 * Returns true only when the device supports the proximity screen-off wake lock and NFC
	 * tag-setting is not currently active, which needs both TagSetActivity's flag and an enabled
	 * adapter. A null context or power manager, or an exception from the support check, gives
	 * false.
	 */
	public static boolean canKeepScreenOnForNfc(final Context context) {
        if (context == null) {
        	return false;
        }
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
        	return false;
        }
        boolean isLockScreenNewAPI;
        try {
			isLockScreenNewAPI = powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);
		} catch (Exception e1) {
			Logger4.error(TAG, "Handled - isLockScreenNewAPI:"+e1, e1);
        	return false;
		}
        final boolean isNFC = isNfcEnabled();
        boolean isNfcOn = TagSetActivity.isTagSetEnabled()
                && isNFC;
        return isLockScreenNewAPI && !isNfcOn;
	}
	
	public static boolean isNfcEnabled() {
        // Uses the application context, so it can be called without an activity. A missing NFC
        // service or adapter counts as disabled.
        final NfcManager manager = (NfcManager) MelriRiaApplication.getInstance().getSystemService(Context.NFC_SERVICE);
        if (manager == null) {
        	return false;
        }
        final NfcAdapter adapter = manager.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** True below Android 6, where the app holds the write-settings permission from install. */
    public static boolean isWriteSettingsExempt(android.content.Context context) {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M;
    }

    /**
     * Reports whether the round's offline map directory exists and holds at least one entry.
     * list() returning null, for example on an I/O error, counts as empty. An OutOfMemoryError
     * during the check is logged and reported as false.
     */
    public  static boolean hasOfflineMapTiles(long currentRoundId) {
		boolean result = false;
		try {
			final File offlineMapDir = UserSession.getMapCourseDir(currentRoundId);
			if (offlineMapDir.exists() && offlineMapDir.isDirectory()) {
				// dir exist
				String [] entries = offlineMapDir.list();
				if (entries != null && entries.length > 0) {
					// not empty
					result = true;
				}
			}
			return result;
		} catch (OutOfMemoryError e) {
			Logger4.error(TAG, "Handled - isOffLineMapTilesAvailable:"+e, e);
			return false;
		}
	}

	/**
	 * Same non-empty-directory test as hasOfflineMapTiles, applied to the tile cache directory,
	 * but without the OutOfMemoryError guard.
	 */
	public  static boolean hasMapTilesCached(long currentRoundId) {
		boolean result = false;
		final File mapTilesCacheDir = UserSession.getTilesDir(currentRoundId);
		if (mapTilesCacheDir.exists() && mapTilesCacheDir.isDirectory()) {
			// dir exist
			String [] entries = mapTilesCacheDir.list();
			if (entries != null && entries.length > 0) {
				// not empty
				result = true;
			}
		}
		return result;
	}

	/**
	 * Called on the UI thread after addHoleShot. It closes the dialog and selects the marker at
	 * the tagged shot's index plus one, which is where the new shot was inserted. If the shot is
	 * not in the list, indexOf gives -1 and marker 0 is selected.
	 */
	public static void selectShotAfterEdit(final View view, GolfShotMapController mapController, RoundSessionManager roundSession) {
		final Dialog dialog = (Dialog) view.getTag(R.id.dialog);
		AppUtils.dismissDialog(dialog);
		Logger4.debug(TAG, "calling addEditShots:Edit_Add_shot");
		UpdateShotSave shot = ((UpdateShotSave) view
				.getTag(R.id.update_shot));
		int shotIndex = roundSession.getActiveShots(roundSession.getSelectedHoleIndex()).indexOf(shot);
		mapController.addEditShotMarkers(shotIndex+1);
	}

	/**
	 * Runs on the background executor. It finds the tagged shot by identity in the selected hole's
	 * active list and places a new shot between that shot and the next shot that is not removed,
	 * or the pin when there is none. It then gives the new shot a fractional ordering rank, saves
	 * it through a fresh database load, and posts marker selection to the UI thread.
	 */
	public static void addHoleShot(final RoundSessionManager roundSession, final View view, GolfShotMapController mapController, ClubUsageDataAndPerformance selectedClubUsage, GameActivity activity) {
		final LinkedList<UpdateShotSave> holeShots = roundSession.getActiveShots(roundSession.getSelectedHoleIndex());
		final ShotListMap shotListMap = roundSession.loadShotsFromDb(
				roundSession.getPlayGolfRoundId(), false, "addshot");
		UpdateShotSave holeShot = (UpdateShotSave) view
				.getTag(R.id.update_shot);
		double startLatitude = Double.parseDouble(holeShot.latitude);
		double startLongitude = Double.parseDouble(holeShot.longitude);
		LatLng startLatLng = new LatLng(startLatitude, startLongitude);
		LatLng newShotLocation = startLatLng;
		UpdateShotSave nextShot = null;
		// Only the iteration where the tagged shot is found does any work, and the break below
		// stops the loop after one insertion.
		for (int i = 0, size = holeShots.size(); i < size; i++) {
			if (holeShot == holeShots.get(i)) {
				LatLng endLatLng;
				if ((i + 1) != holeShots.size()) {
					int x = 0;
					// Steps forward past removed shots to the first live follower. If the loop
					// ends on a removed shot, all followers are removed and the pin becomes the
					// end point.
					do {
						x++;
						nextShot = holeShots.get(i + x);
						if (!nextShot.removed) {
							break;
						}
					} while (i + x + 1 < holeShots.size());

					if (nextShot.removed) {
						// all following shots are removed
						endLatLng = mapController.getPinLocation();
						nextShot = null;
					} else {
						final double endLatitude = Double
								.parseDouble(nextShot.latitude);
						final double endLongitude = Double
								.parseDouble(nextShot.longitude);
						endLatLng = new LatLng(endLatitude, endLongitude);
					}
				} else {
					endLatLng = mapController.getPinLocation();
				}
				LatLng midpointLatLng = startLatLng;
				final boolean putt = selectedClubUsage
						.getEquipment_subtype_id() == ClubSubType.PUTT
						.getId();
				try {

					// A putt after a putt, or a putt with no following shot after a putt, goes
					// halfway to the end point, and so does any non-putt. A putt after a non-putt
					// uses the green-edge placement instead.
					if (putt && ((nextShot != null && nextShot.isPutt() && holeShot.isPutt())
							|| (nextShot == null && holeShot.isPutt()))) {
						// current shot is putt and next shot is putt or there is none
						midpointLatLng = MapUtil.greatCircleMidpoint(midpointLatLng, endLatLng);
					} else if (!putt) {
						midpointLatLng = MapUtil.greatCircleMidpoint(midpointLatLng, endLatLng);
					} else {
						// putt after a non-putt: place it between the green edge and the pin
						final LatLng pinLatLng = mapController.getPinLocation();
						// A test point 50 metres beyond the pin, on the heading from the tagged
						// shot to the pin, forms a triangle with the shot and the pin. Its first
						// crossing with the green polygon is taken as the green edge, and the new
						// putt goes halfway from that edge to the pin.
						final double distance = 50;
						final double heading = SphericalUtil.computeHeading(
								holeShot.getLatLng(), pinLatLng);
						final LatLng endTestPoint = SphericalUtil.computeOffset(
								pinLatLng, distance, heading);
						final LatLng[] triangle = { holeShot.getLatLng(),
								pinLatLng, endTestPoint };

						final LatLng[] intersection2Points = MapUtil.findIntersection(
								triangle,
								mapController.getGreenPolygonPoints());
						final LatLng intersection2 = intersection2Points[0];

						midpointLatLng = MapUtil.greatCircleMidpoint(intersection2, pinLatLng);
					}
				} catch (NullPointerException e) {
					Logger4.error(TAG,"Handled - addShot:"+e,e);
				}
				newShotLocation = midpointLatLng;
				UserSession.selectedClubShotEdit.setCc(selectedClubUsage);
				final UpdateShotSave shot = roundSession.createNewShot(newShotLocation,
						putt,
						roundSession.getSelectedHoleIndex(),
						selectedClubUsage.tag_name, false, "",
						"", false, false, "", mapController);

				final double shotOrderingRank;
				final double shotRoundSequenceNumber;
				// Between two live shots, the rank and round sequence are the averages of the
				// neighbours. For example, ranks 3 and 4 give 3.5, and sequences 7 and 8 give 7.5.
				// At the end of the hole, the rank is the previous rank plus one and the sequence
				// comes from the session.
				if (nextShot != null && !nextShot.removed) {
					double previousShotOrderingRank = holeShot.shot_ordering_rank;
					double nextShotOrderingRank = nextShot.shot_ordering_rank;
					shotOrderingRank = (previousShotOrderingRank + nextShotOrderingRank)/2;
					shotRoundSequenceNumber = (holeShot.shot_round_sequence_number + nextShot.shot_round_sequence_number)/2.0;
				} else {
					double previousShotSequenceNumber = holeShot.shot_ordering_rank;
					shotOrderingRank = previousShotSequenceNumber+1;
					shotRoundSequenceNumber = roundSession.getShotRoundSequenceNumber(roundSession.getSelectedHoleIndex());
				}
				int shot_hole_sequence_number = holeShot.shot_hole_sequence_number;
				shot.shot_ordering_rank = shotOrderingRank;
				shot.shot_round_sequence_number = shotRoundSequenceNumber;
				Logger4.log(Log.INFO, TAG, "holeShot", holeShot);
				if (nextShot == null) {
					Logger4.info(TAG, "holeShot:null");
				} else {
					Logger4.log(Log.INFO, TAG, "holeShot", nextShot);
				}

				Logger4.log(Log.INFO, TAG, "NEW_EDITED_SHOT", shot);
				// This compares object references with ==, not equals(), against a fresh
				// getPinLocation() result.
				if (endLatLng == mapController.getPinLocation()) {
					shot.shot_need_update = false;
				}
				shot.isWaitingResponse = false;
				shot.editedWhileWaiting = false;
				shot.isEdit = true;
				shot.shot_utc_timestamp = "";
				// The new shot takes the tagged shot's hole sequence number and a local rank one
				// above it, matching its place right after that shot.
				shot.localOrderingRank = (holeShot.localOrderingRank+1);
				shot.localHoleIndex = roundSession.getSelectedHoleIndex();
				shot.shot_source_bit_value = Enums.SourceBitValue.EDIT_ADD.value;
				shot.uuid = UUID.randomUUID().toString();
				shot.shot_hole_sequence_number = shot_hole_sequence_number;

				shotListMap.addShot(shot);

				roundSession.saveShots(shotListMap, RoundSessionManager.ShotSaveType.ADDING_SHOT);
				if(activity.getShotListener()!=null)
					activity.getShotListener().onShotAdded(shot.hole_no, shot.shot_hole_sequence_number, shot);
				break;
			}
		}
		// Posted after the loop, so the UI refresh also runs when the tagged shot was not found
		// and nothing was added.
		activity.runOnUiThread(() -> ShotEditUtils.selectShotAfterEdit(view, mapController, roundSession));
	}

	/**
	 * Runs on the UI thread after a tee shot is saved. It redraws all shot markers, then opens the
	 * shot picker with the first argument 1 and the hole's current putt count.
	 */
	public static void onTeeShotAdded(GolfShotMapController mapController, GameActivity activity, RoundSessionManager roundSession) {
		Logger4.debug(TAG, "calling addEditShots:CODE_EDIT_TEE_SHOT");
		mapController.refreshShotMarkers();
		activity.openShotPicker(1, roundSession.getPuttShots(roundSession.getSelectedHoleIndex()).size(), false);
	}

	/**
	 * Runs on the background executor. It creates the tee shot at the given tee location, fills in
	 * its ranks and edit fields, saves it through a fresh database load, notifies the listener,
	 * and finally posts onTeeShotAdded to the UI thread.
	 */
	public static void addTeeShot(ClubUsageDataAndPerformance selectedClubUsage, RoundSessionManager roundSession, LatLng teeLocation, GameActivity activity, GolfShotMapController mapController) {
		final boolean putt = (selectedClubUsage
				.getEquipment_subtype_id() == ClubSubType.PUTT
				.getId());
		UserSession.selectedClubShotEdit.setCc(selectedClubUsage);
		// The presence of a shot listener alone decides the isEdit argument passed to
		// createNewShot.
		boolean isEdit = activity.getShotListener()!=null;
		final UpdateShotSave shot = roundSession.createNewShot(teeLocation, putt,
				roundSession.getSelectedHoleIndex(), selectedClubUsage.tag_name, false, "", "",false, isEdit, "", mapController);
		shot.isTeeShot = true;
		shot.isEdit = true;

		final double shotRoundSequenceNumber;
		shotRoundSequenceNumber = roundSession.getPreviousShotSequence();
		shot.shot_round_sequence_number = shotRoundSequenceNumber;
		final double shotOrderingRank;
		// A previous sequence of 1 or less (for example 1, since 1 - 1 = 0) takes the ordering
		// rank from the session. Anything higher reuses the sequence value as the rank, so 5 gives
		// rank 5.
		if (shotRoundSequenceNumber - 1 <= 0) {
			shotOrderingRank = roundSession.getShotOrderingRank();
		} else {
			shotOrderingRank = shotRoundSequenceNumber;
		}
		shot.shot_ordering_rank = shotOrderingRank;

		// The tee shot's local rank sits one above the hole's first ordering rank.
		shot.localOrderingRank = roundSession.getHoleFirstOrderingRank(roundSession.getSelectedHoleIndex()) + 1;
		Logger4.log(Log.INFO, TAG, "NEW_TEE_SHOT", shot);
		final ShotListMap shotListMap = roundSession.loadShotsFromDb(
				roundSession.getPlayGolfRoundId(), false, "addTeeShot");
		shot.localHoleIndex = roundSession.getSelectedHoleIndex();
		shot.shot_utc_timestamp = "";
		shot.shot_source_bit_value = Enums.SourceBitValue.EDIT_ADD.value;
		shot.uuid = UUID.randomUUID().toString();

		shotListMap.addShot(shot);

		roundSession.saveShots(shotListMap, RoundSessionManager.ShotSaveType.ADDING_SHOT);
		if(activity.getShotListener()!=null) {
			// Hole sequence 0 is reported for the tee shot, followed by a general change notice.
			activity.getShotListener().onShotAdded(shot.hole_no, 0, shot);
			activity.getShotListener().onShotsChanged();
		}
		activity.runOnUiThread(() -> onTeeShotAdded(mapController, activity, roundSession));
	}

	/**
	 * Maps raw NFC target names from mRawTargets to readable labels, and any name not listed is
	 * returned unchanged. It returns Object, so StringBuilder.append(Object) writes the string
	 * form.
	 */
	public static Object getTechDisplayName(String tech) {
        if ("iso14443_3a".equals(tech)) {
            return "ISO 14443-3A";
        } else if ("iso14443_3b".equals(tech)) {
            return "ISO 14443-3B";
        } else if ("iso14443_4".equals(tech)) {
            return "ISO 14443-4";
        } else if ("iso15693".equals(tech)) {
            return "ISO 15693 (RFID)";
        } else if ("jis_x_6319_4".equals(tech)) {
            return "JIS X-6319-4 (FeliCa)";
        } else if ("other".equals(tech)) {
            return "Unknown";
        }
        return tech;
    }

}

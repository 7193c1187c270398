/*
 * Lists the game-round files on a connected Bluetooth device, matches them to stored rounds, and
 * uploads and processes a file once its download finishes. A device-info response triggers a
 * client-mode command, and a successful mode change triggers a file-list command. createRoundList
 * turns the file list into DeviceRound entries in the shared rounds list, and loadRounds then runs
 * UnsignedRoundsTask, whose RoundLoadCallback fills the list view. A completed download starts
 * UploadTask for the matching list item, and successful uploads start ProcessRoundTask, which
 * updates file statuses, sends the AMT,FRM command for the processed file, drops it from rounds
 * and reloads. A broadcast receiver, registered only between onResume and onPause, reconnects or
 * clears the list when the device changes.
 */
package org.melriria.game.ui;

import unnamed.Logger4;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.UnsignedRoundsTask;
import org.melriria.game.data.model.DeviceRound;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.GameListItem;
import org.melriria.game.data.model.GameProcessingStatus;
import org.melriria.game.data.model.GameUpload;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.RoundMasterCollection;
import org.melriria.game.views.PinnedSectionListView;
import org.json.JSONObject;

import unnamed.BluetoothDeviceUtil;
import unnamed.DatabaseManager;
import unnamed.AsyncCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.MessageType;
import unnamed.GameUploadUtil;
import unnamed.JsonUtils;
import unnamed.ListScrollListener;
import unnamed.Logger;
import unnamed.CommandListener;
import unnamed.AppUtils;
import unnamed.RoundAdapter;
import unnamed.UserSession;

/**
 * Device replies arrive through onResponse; commands go out through sendCommand and reuse state
 * such as commandSent, clientHelper and currentFileName from BluetoothBaseActivity.
 */
public class UnsignedRoundList extends BluetoothBaseActivity implements CommandListener {
	public static final String TAG = AppUtils.getClassName(UnsignedRoundList.class);
	/**
	 * Holds DeviceRound entries; createRoundList appends to it, ProcessRoundTask removes from the
	 * same instance, DeviceChangeReceiver clears it, and UnsignedRoundsTask reads it.
	 */
	public final ArrayList rounds = new ArrayList();
	public PinnedSectionListView listView;
	/**
	 * limit starts at 20 in onCreate and grows by 20 on each load-more; offset is only ever set to
	 * 0.
	 */
	public int offset, limit;
	/**
	 * Each task reference is kept so a new task cancels the previous one and onDestroy can cancel
	 * whichever is still running.
	 */
	public UnsignedRoundsTask roundLoader;
	public UploadTask uploadTask;
	public ProcessRoundTask processTask;
	public final DeviceChangeReceiver deviceChangeReceiver = new DeviceChangeReceiver();
	public ProgressBar progressBar;
	/**
	 * Runs the delayed client-mode retries; onDestroy removes anything still queued.
	 */
	private final Handler retryHandler = new Handler();

	/**
	 * Sends the same client-mode command as handleDeviceInfo, and is used as the delayed retry
	 * after a failed mode change.
	 */
	private void activateClientMode() {
		sendCommand("AMT,BTCLIENT,1");
	}

	@Override
	public void onDeviceConnected(final BluetoothDevice device) {

	}

	@Override
	public void onTagReceived(final LinkedHashMap result, int messageIdentifier, final UUID serviceUuid) {

	}

	@Override
	public void onResponse(final HashMap result, final BluetoothDeviceUtil.CommandType commandType) {
		// Only these four command types are handled; any other type is ignored.
		switch (commandType) {
			case INFO:
				handleDeviceInfo(result);
				break;
			case FILE_LIST:
				handleFileList(result);
				break;
			case FILE_DOWNLOAD:
				handleFileDownload(result);
				break;
			case CLIENT_MODE_CHANGED:
				handleClientModeChanged(result);
				break;
		}
	}

	@Override
	public void onDownloadProgress(int progress) {

	}

	@Override
	public void onIntentReceived(final Intent intent) {
		// Only broadcasts that report a connection are acted on. The device and its isServer flag
		// are copied into this activity's own intent before connectDevice(false) runs.
		if (intent != null) {
			if (intent.getBooleanExtra("isConnected", false)) {
				bluetoothDevice = intent.getParcelableExtra("device");

				if (bluetoothDevice != null) {
					getIntent().putExtra("isServer", intent.getBooleanExtra("isServer", false));
					getIntent().putExtra("device", bluetoothDevice);
					hasDevice = true;
					connectDevice(false);
				}
			}
		}
	}

	@Override
	public String getScreenName() {
		return "reviewrounds";
	}

	public void startProcessTask(List uploadResult, String[] list, GameListItem listItem) {
		// Only one processing task runs at a time; the older one is cancelled first.
		if (processTask != null) {
			processTask.cancel(true);
		}
		processTask = new ProcessRoundTask(uploadResult, this, list, listItem, rounds);
		processTask.execute();
	}

	@Override
	public void setLoadingState(boolean show) {
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the model's file_size from the device's file-name entry for the file, which has the form
	 * "name&size". A size that will not parse is logged and leaves file_size unset.
	 */
	private static void readFileSize(DeviceRound model, String fileName) {
		// Every entry is checked, with no break, so the last entry whose name matches sets the
		// size. For example, "name&2048" gives a file_size of 2048.
		for (int i = 0, nFiles = unnamed.BluetoothDeviceUtil.getFileNames().size(); i < nFiles; i++) {
			String[] info = unnamed.BluetoothDeviceUtil.getFileNames().get(i).split("&");

			if (fileName.equals(info[0])) {
				try {
					model.file_size = Long.parseLong(info[1]);
				} catch (NumberFormatException e) {
					Logger4.error(TAG, "Handled - createRoundList:" + info[1] + ", e:" + e, e);
				}
			}
		}
	}

	/**
	 * Uses one of two branches, depending on whether the user has any stored rounds. Each kept
	 * device entry is cut at its first newline, and the first page is loaded at the end.
	 */
	public final void createRoundList(String[] list) {
		RoundMasterCollection roundMasterCollection = DatabaseManager.getInstance().getRoundMasterCollection(UserSession.getUserId());
		if (roundMasterCollection.getRoundMasterCollection() != null && roundMasterCollection.getRoundMasterCollection().size() > 0) {
			for (String s : list) {
				boolean entered = false;
				// Entries without "AMT_" skip the matching and go straight to the fallback below,
				// which keeps them only if a date-time can be derived.
				if (s.contains("AMT_")) {
					try {
						// If there is no newline, indexOf returns -1, substring throws, and the
						// entry is skipped.
						s = s.substring(0, s.indexOf("\n"));
					} catch (StringIndexOutOfBoundsException e) {
						Logger4.warn(TAG, "Handled - createRoundList:" + e, e);
						continue;
					}
					Iterator itr = roundMasterCollection.getRoundMasterCollection().keySet().iterator();
					while (itr.hasNext()) {
						Long key = (Long) itr.next();
						RoundMaster roundMaster = roundMasterCollection.getRoundMasterCollection().get(key);
						if (TextUtils.isEmpty(roundMaster.getFile_name()) || TextUtils.isEmpty(roundMaster.getDevice_identifier())) {
							continue;
						}

						// A stored round matches only when both its file name and its device
						// identifier equal this file and the current device's name; the first
						// match wins.
						if (roundMaster.getFile_name().equals(s) && roundMaster.getDevice_identifier().equals(unnamed.BluetoothDeviceUtil.getDeviceInfo().deviceName)) {
							entered = true;
							Logger4.debug(TAG, roundMaster.getFile_name());
							String roundDateTime = unnamed.BluetoothDeviceUtil.fileNameToDateTime(roundMaster.getFile_name());

							DeviceRound model = new DeviceRound();
							model.data_Stream_id = roundMaster.getData_stream_id();
							model.date_time = roundDateTime;
							model.device_identifier = roundMaster.getDevice_identifier();
							model.file_name = roundMaster.getFile_name();
							readFileSize(model, roundMaster.getFile_name());
							model.round_id = roundMaster.getRoundId();
							rounds.add(model);
							break;
						}
					}
				}
				// No stored round matched this file, so build one from the file name alone
				if (!entered) {
					String roundDateTime = unnamed.BluetoothDeviceUtil.fileNameToDateTime(s);
					try {
						if (TextUtils.isEmpty(roundDateTime)) {
							continue;
						}

						DeviceRound model = new DeviceRound();
						model.data_Stream_id = 0;
						model.date_time = roundDateTime;
						model.device_identifier = unnamed.BluetoothDeviceUtil.getDeviceInfo().deviceName;
						model.file_name = s;
						// The id is the negated digits of the time part. For example, a date_time
						// whose second space-separated part is 14:05:09 gives "140509" and a
						// round_id of -140509.
						model.round_id = -1 * Long.valueOf(roundDateTime.split(" ")[1].replace(":", ""));
						readFileSize(model, s);
						rounds.add(model);
					} catch (Exception e) {
						Logger4.debug(TAG, "String:" + s + ":RoundDateTime" + roundDateTime);
						Logger4.warn(TAG, "Handled - createRoundList:" + e, e);
						continue;
					}
				}

			}
		} else {
			// With no stored rounds, only entries containing "AMT_" are kept, and each is built
			// from the file name alone.
			for (String s : list) {
				if (s.contains("AMT_")) {
					try {
						s = s.substring(0, s.indexOf("\n"));
					} catch (StringIndexOutOfBoundsException e) {
						Logger4.warn(TAG, "Handled - createRoundList:" + e, e);
						continue;
					}
					String roundDateTime = unnamed.BluetoothDeviceUtil.fileNameToDateTime(s);

					DeviceRound model = new DeviceRound();
					model.data_Stream_id = 0;
					model.date_time = roundDateTime;
					model.device_identifier = unnamed.BluetoothDeviceUtil.getDeviceInfo().deviceName;
					model.file_name = s;
					// A null or space-less date_time or a non-numeric time skips the file, and a bad
					// size is only logged, as in the branch above.
					try {
						model.round_id = -1 * Long.valueOf(roundDateTime.split(" ")[1].replace(":", ""));
						readFileSize(model, s);
					} catch (Exception e) {
						Logger4.warn(TAG, "Handled - createRoundList:" + e, e);
						continue;
					}
					rounds.add(model);
				}
			}
		}
		// Starts again from the first page of 20 after every rebuild.
		loadRounds(20, 0);
	}

	/**
	 * Cancels any running loader and starts a new one over the rounds list.
	 */
	public void loadRounds(int lim, int off) {
		setLoadingState(true);
		if (roundLoader != null) {
			roundLoader.cancel(true);
		}
		roundLoader = new UnsignedRoundsTask(rounds, new RoundLoadCallback(), TAG);
		// The arguments are used whenever the limit field is non-zero, which holds after onCreate;
		// otherwise the field values are passed.
		if (limit != 0) {
			roundLoader.execute(lim, off);
		} else {
			roundLoader.execute(limit, offset);
		}
	}

	public void handleClientModeChanged(final HashMap<String, String[]> result) {
		if (result.containsKey("AMT,BTCLIENT") && result.get("AMT,BTCLIENT")[0].equals("success")) {
			// The assignment flips commandSent, and the file list is requested only when it flips
			// from false to true. One success sends the request, and the next success (true to
			// false) does not.
			if (commandSent = !commandSent) {
				sendCommand("AMT,FLLZ");
			}
		} else {
			showToast("Failed activating Client mode, trying again in 5 sec", MessageType.DEFAULT, false);
			final UnsignedRoundList activity = this;
			// A failed mode change is retried after 5000 ms through retryHandler, which onDestroy
			// clears.
			retryHandler.postDelayed(activity::activateClientMode, 5000);
		}
	}

	public void handleFileDownload(final HashMap<String, String[]> result) {
		// Only a "done" result counts. The download state is reset and the file is marked
		// NOT_AVAILABLE before the list item is searched.
		if (result.get("AMT,FLRCK")[0] != null && result.get("AMT,FLRCK")[0].equals("done")) {
			showToast("Success: Game Downloaded", MessageType.DEFAULT, false);
			Logger4.info(TAG, "FileCommand:" + clientHelper.getFileCommand());
			Logger4.info(TAG, "currentFile:" + currentFileName);
			MelriRiaApplication.getInstance().setFileStatus(currentFileName, Enums.FileStatus.NOT_AVAILABLE);
			clientHelper.setFileCommand("");
			receivedData = "";
			Logger4.info(TAG, "totalBytesReceived:" + totalBytesReceived);
			totalBytesReceived = 0;
			final String[] fileNames = new String[]{currentFileName};

			// The reset above still happens when there is no list or adapter; only the upload is
			// skipped.
			if (listView == null) {
				return;
			}
			Adapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int count = listAdapter.getCount();

			for (int i = 0; i < count; i++) {
				Object listItem = listAdapter.getItem(i);
				if (listItem == null) {
					continue;
				}

				// Adapter items are cast to GameListItem. Only the first item whose fileName
				// equals the downloaded file starts an upload.
				GameListItem listItem1 = (GameListItem) listItem;
				String fileName = listItem1.fileName;

				if (!TextUtils.isEmpty(fileName) && fileName.equals(fileNames[0])) {
					startUploadTask(fileNames, listItem1);
					break;
				}
			}
		}
	}

	public void handleFileList(final HashMap<String, String[]> result) {
		// The raw file-list reply is grouped by categorizeFiles before the rounds are built; the
		// spinner is hidden once the build has started its load.
		createRoundList(unnamed.BluetoothDeviceUtil.categorizeFiles(result.get("AMT,FLLZ")));

		setLoadingState(false);
	}

	public void handleDeviceInfo(final HashMap<String, String[]> result) {
		Logger4.debug("removingInfoCommandTimeoutHandler", getScreenName());
		// Cancels the pending info-command timeout, because the device has answered.
		handler.removeCallbacks(timeoutRunnable);
		showToast("Device Connected", MessageType.DEFAULT, true);

		wakeLockEnabled = true;
		totalBytesReceived = 0;
		clientHelper.setFileCommand("");
		// Resets the transfer counters and the file command, asks for client mode, and then stores
		// the device info built from the INFO reply.
		sendCommand("AMT,BTCLIENT,1");
		unnamed.BluetoothDeviceUtil.setDeviceInfo(new unnamed.BluetoothDeviceUtil.DeviceInfo(result.get("AMT,INFO,0")));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unsigned_round_list);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(findViewById(R.id.toolbar));
		setupToolbar();

		setToolbarTitleColor(toolbar);

		progressBar = findViewById(R.id.progress_spinner);
		progressBar.setVisibility(View.VISIBLE);
		setContainer(findViewById(R.id.rl_unsigned_round_list_root));
		// 20 is the page size used by load-more and by the reloads.
		offset = 0;
		limit = 20;
		setupToolbar();
		setupScrollListener();
		// Setting this makes the following onResume call loadRounds(20, 0); RoundLoadCallback also
		// reads it when deciding whether to store the round count.
		UserSession.roundsChanged = true;
	}

	public final void setupScrollListener() {
		listView = findViewById(R.id.unsignedRoundLL);
		listView.setOnScrollListener(new ListScrollListener() {
			@Override
			public void onLoadMore(int firstVisibleItem, int visibleItemCount) {
				// More rows are loaded only once the adapter holds at least 20 items. Each call
				// widens the window from offset 0, for example from a limit of 20 to 40.
				if (listView.getAdapter() != null && listView.getAdapter().getCount() > 19) {
					limit = limit + 20;
					loadRounds(limit, offset);
				}
			}
		});
		listView.setShadowVisible(true);
	}

	public void startUploadTask(String[] list, GameListItem listItem) {
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}
		// Passes the current device's name and firmware version to the upload.
		uploadTask = new UploadTask(list, unnamed.BluetoothDeviceUtil.getDeviceInfo().deviceName, unnamed.BluetoothDeviceUtil.getDeviceInfo().firmwareVersion, this, listItem);
		uploadTask.execute();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 12 reloads the current window of rounds.
		if (resultCode == 12) {
			loadRounds(limit, offset);
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set first. If the default back handling throws, the error is logged and the
		// activity finishes directly.
		setResult(RESULT_OK, null);
		try {
			super.onBackPressed();
		} catch (Exception e) {
			Logger4.error(TAG, "Handled - onBackPressed:" + e, e);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Leaves client mode while still connected, before the base class tears down. The running
		// tasks and any queued retry are dropped afterwards.
		if (clientHelper.isConnected()) {
			sendCommand("AMT,BTCLIENT,0");
		}
		super.onDestroy();

		if (roundLoader != null) {
			roundLoader.cancel(true);
		}
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}
		if (processTask != null) {
			processTask.cancel(true);
		}
		retryHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so device-change broadcasts are handled only
		// while the activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceChangeReceiver);
	}

	@Override
	public void onResume() {
		// Reloads the first page before super.onResume when the session marks the rounds as
		// changed.
		if (UserSession.roundsChanged) {
			loadRounds(20, 0);
		}
		super.onResume();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bluetooth_device_change");
		LocalBroadcastManager.getInstance(this).registerReceiver(deviceChangeReceiver, intentFilter);
	}

	/**
	 * Holds the activity only weakly, so a finished activity is not kept alive; the rounds list is
	 * the same instance the activity uses.
	 */
	public static class ProcessRoundTask extends GameUploadUtil.ProcessingStatusTask {
		public final WeakReference<UnsignedRoundList> activityRef;
		public final GameListItem listItem;
		public final ArrayList rounds;

		public ProcessRoundTask(List dataFiles, UnsignedRoundList activity, String[] fileNames, GameListItem listItem, ArrayList rounds) {
			super(dataFiles, activity, fileNames);
			activityRef = new WeakReference<>(activity);
			this.listItem = listItem;
			this.rounds = rounds;
		}

		@Override
		public void onPostExecute(final String[] list) {
			handleProcessResults(list);
		}

		public void handleProcessResults(String[] list) {
			UnsignedRoundList activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// i steps through fileNames in the same order as the results. A status id of 10 marks
			// the file as UPLOADED and then PROCESSED, and an empty result shows a failure toast.
			int i = 0;
			boolean processed = false;
			for (String processResult : list) {
				if (!TextUtils.isEmpty(processResult)) {
					try {
						GameProcessingStatus result = JsonUtils.fromJson(processResult, GameProcessingStatus.class);

						if (result != null && result.processing_status_id == 10) {
							MelriRiaApplication.getInstance().setFileStatus(fileNames[i], Enums.FileStatus.UPLOADED);
							MelriRiaApplication.getInstance().setFileStatus(fileNames[i], Enums.FileStatus.PROCESSED);
							processed = true;
						}

					} catch (Exception e) {
						Logger4.error(TAG, "Handled - onPostExecute:" + e, e);
					}
				} else {
					activity.showToast(activity.getString(R.string.failed_uploading_game), MessageType.DEFAULT, false);
				}
				i++;
			}

			GameUploadUtil.dismissDialog();
			// Runs only if at least one result was processed. It removes the first round named
			// like the list item, and the break stops the loop right after the removal, before the
			// iterator is used again.
			for (DeviceRound round : (ArrayList<DeviceRound>) rounds) {
				if (processed && round.file_name.equals(listItem.fileName)) {
					Logger4.debug(TAG, "DELETING PROCESSED FILE:" + listItem.fileName);
					activity.sendCommand("AMT,FRM," + listItem.fileName);

					rounds.remove(round);
					break;
				}
			}
			// Reloads the first page whether or not anything was processed.
			activity.loadRounds(20, 0);
			if (processed) {
				activity.showToast("Round Processed Successfully", MessageType.DEFAULT, false);
			}
		}

	}

	/**
	 * Holds the activity only weakly, and keeps the uploading message shown while the upload
	 * starts and runs.
	 */
	public static class UploadTask extends GameUploadUtil.UploadResponseTask {
		public final WeakReference<UnsignedRoundList> activityRef;

		public UploadTask(String[] fileNames, String identifier, String firmwareVersion, UnsignedRoundList activity, GameListItem listItem) {
			super(fileNames, identifier, firmwareVersion, activity, listItem);
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onProgressUpdate(final String[] values) {
			reportProgress(values);
		}

		@Override
		public void reportProgress(final String... values) {
			super.reportProgress(values);

			UnsignedRoundList activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.showMessage(activity.getString(R.string.uploading_game));
		}

		@Override
		public void onPreExecute() {
			UnsignedRoundList activity = activityRef.get();
			if (activity == null) {
				return;
			}

			try {
				activity.showMessage(activity.getString(R.string.uploading_game));
			} catch (Exception e) {
				Logger4.debug(TAG, e.toString());
			}
		}

		@Override
		public void onPostExecute(final JSONObject[] list) {
			handleUploadResults(list);
		}

		/**
		 * filesProcessed has one slot per file name. Only slots for successful uploads get a name;
		 * the others stay null, and successful results are collected in response.
		 */
		public void handleUploadResults(JSONObject[] list) {
			UnsignedRoundList activity = activityRef.get();
			if (activity == null) {
				return;
			}

			int i = 0;
			String[] filesProcessed = new String[fileNames.length];
			List response = new ArrayList();
			for (JSONObject object : list) {
				if (object != null) {
					activity.dismissDialog();
					try {
						String fileName = fileNames[i];
						GameUpload result = JsonUtils.fromJson(object.toString(), GameUpload.class);
						if (result != null && result.getSuccess()) {
							activity.showToast(activity.getString(R.string.gameUploaded), MessageType.DEFAULT, false);
							filesProcessed[i] = fileName;
							response.add(result);
						} else {
							activity.showToast(activity.getString(R.string.failed_uploading_game), MessageType.DEFAULT, false);
						}
					} catch (Exception e) {
						Logger4.error(TAG, "Handled - onPostExecute:" + e, e);
					}
					i++;
				} else {
					activity.dismissDialog();
					activity.showToast(activity.getString(R.string.failed_uploading_game), MessageType.DEFAULT, false);
				}
			}

			// Processing starts only when at least one upload succeeded.
			if (!response.isEmpty()) {
				activity.startProcessTask(response, filesProcessed, gameListItem);
			}


		}

	}

	/**
	 * Replaces the adapter on every load. A null result shows a single empty GameListItem instead
	 * of the rounds.
	 */
	public class RoundLoadCallback extends AsyncCallback {
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				ArrayList<GameListItem> lstData = (ArrayList<GameListItem>) result;
				RoundAdapter adapter = new RoundAdapter(UnsignedRoundList.this, lstData, getScreenName());
				listView.setAdapter(adapter);
				// When the first item has a non-zero userId and the rounds are not marked as
				// changed, the adapter's count is stored as the unsigned round count; otherwise
				// the first visible position is selected again.
				if (lstData.get(0).userId != 0 && !UserSession.roundsChanged && listView.getAdapter() != null) {
					{
						UserSession.unsignedRoundCount = adapter.getCount();
					}
				} else {
					int index = listView.getFirstVisiblePosition();
					listView.setSelection(index);
				}
				setLoadingState(false);
			} else {
				ArrayList<GameListItem> lstData = new ArrayList<>();
				GameListItem item = new GameListItem();
				lstData.add(item);
				RoundAdapter adapter = new RoundAdapter(UnsignedRoundList.this, lstData, getScreenName());
				listView.setAdapter(adapter);
				setLoadingState(false);
			}
		}
	}

	/**
	 * A connect broadcast calls connectDevice(true). A disconnect clears rounds and reloads the
	 * first page, which empties the list.
	 */
	public class DeviceChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if ("bluetooth_device_change".equals(intent.getAction())) {
				if (intent.getBooleanExtra("isConnected", false)) {
					connectDevice(true);
				} else {
					rounds.clear();
					loadRounds(20, 0);
				}
			}
		}
	}

}

/*
 * Singleton that keeps a Messenger link to BluetoothConnectionService while the app's connection
 * mode is connected, and fetches new firmware when the server reports a version different from the
 * device's. The constructor subscribes to ConnectionManager mode changes, and each change binds or
 * unbinds the service. The shared status reference holds the current ServiceBinding, or null when
 * unbound, and both synchronized bind and unbind methods check it first, so repeated calls do
 * nothing. registerCallbacks starts the update check: its success listener parses the JSON and
 * calls downloadFirmware, which opens DeviceFileList when the file is already stored and otherwise
 * starts a FirmwareDownloader. The class also holds the socket, a connected flag and one tagged
 * listener.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.model.Firmware_download;
import org.melriria.game.data.service.BluetoothConnectionService;
import org.melriria.game.ui.DeviceFileList;
import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothFirmwareManager {
	public static final String TAG = AppUtils.getClassName(BluetoothFirmwareManager.class);

	public BluetoothSocket socket;
	public boolean connected;

	public BluetoothListener mListener;
	public String mListenerTag = "";

	public String firmwareVersion = "";
	/**
	 * A non-null binding can still have a null messenger until onServiceConnected runs, so "bound"
	 * and "connected" are different states here.
	 */
	public final AtomicReference<ServiceBinding> status = new AtomicReference<>();

	public final Response.ErrorListener firmwareUpdateErrorListener = BluetoothFirmwareManager::logError;

	public static void logError(VolleyError error) {
		Logger2.warning(TAG, "error:" + error.toString());
	}

	public final Response.Listener firmwareUpdateSuccessListener = response -> handleUpdateSuccess((JSONObject) response);

	/**
	 * Without device info nothing is parsed, so no download starts unless the current version is
	 * known.
	 */
	private void handleUpdateSuccess(final JSONObject response) {
		Logger2.debug(TAG, "firmwareUpdateSuccessListener:" + response.toString());

		BluetoothDeviceUtil.DeviceInfo info = BluetoothDeviceUtil.getDeviceInfo();
		if (info != null) {
			parseUpdateResult(response, info.firmwareVersion);
		}
	}

	/**
	 * Runs for every emitted mode; repeated connected or disconnected modes are harmless because
	 * bind and unbind return early on a matching status.
	 */
	private void handleStatus(ConnectionManager.ConnectionMode mode) {
		if (ConnectionManager.isConnectedMode(mode)) {
			bindService();
		} else {
			unbindService();
		}
	}

	public final Messenger replyMessenger;

	public BluetoothFirmwareManager() {
		// Built once and sent as replyTo in both the register message (what 1) and the unregister
		// message (what 2), so the service can reply to IncomingHandler.
		replyMessenger = new Messenger(new IncomingHandler(BluetoothFirmwareManager.this));

		ConnectionManager.getInstance().getModeObservable().subscribe(this::handleStatus);
	}

	public final synchronized void bindService() {
		ServiceBinding binding = status.get();
		Logger2.debug(TAG, "bindService  status = " + binding);

		if (binding != null) {
			return;
		}

		Context ctx = MelriRiaApplication.getInstance();
		Intent intent = new Intent(ctx, BluetoothConnectionService.class);

		// Status is set before the system call, so a second bindService returns early even before
		// onServiceConnected arrives.
		binding = new ServiceBinding();
		status.set(binding);
		ctx.bindService(intent, binding, Context.BIND_AUTO_CREATE);
	}


	public void closeSocket() {
		if (socket != null) {
			try {
				Logger2.debug(TAG, "closingSocket");
				socket.close();
			} catch (IOException e) {
				Logger2.error(TAG, "Handled - closingSocket:" + e, e);

			} finally {
				// Cleared in finally, so the reference is dropped even when close throws.
				socket = null;
			}
		}
	}

	public final void downloadFirmware(String url) {
		// The file name is the last path segment, e.g. "host/fw/v2.bin" gives "v2.bin", stored in
		// the app's external files dir.
		String[] split = url.split("/");
		String filename = split[split.length - 1];
		File d = StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance());
		File fil = new File(d, filename);
		Context ctx = MelriRiaApplication.getInstance();

		if (fil.exists()) {
			Logger2.debug(TAG, "firmware already downloaded");

			// NEW_TASK is needed because the activity is started from the application context, not
			// from an activity.
			Intent intent = new Intent(ctx, DeviceFileList.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			ctx.startActivity(intent);


		} else {
			FirmwareDownloader downloader = new FirmwareDownloader(ctx);
			downloader.start(new String[]{url});
		}
	}

	public class ServiceBinding implements ServiceConnection {
		public Messenger messenger = null;

		@Override
		public void onServiceConnected(final ComponentName className, final IBinder service) {
			// This is called when the connection with the bleService has been
			// established, giving us the service object we can use to
			// interact with the bleService.
			messenger = new Messenger(service);
			try {
				// what 1 with replyTo registers this client with the service.
				Message msg = Message.obtain(null, 1);
				msg.replyTo = getReplyMessenger(BluetoothFirmwareManager.this);
				messenger.send(msg);

			} catch (RemoteException e) {
			}

			Logger2.debug(getTag(), "SAMPLEAPP:connected");
		}

		@Override
		public void onServiceDisconnected(final ComponentName className) {

			// This is called when the connection with the bleService has been
			// unexpectedly disconnected -- that is, its process crashed.
			messenger = null;
			Logger2.debug(getTag(), "SAMPLEAPP:Disconnected");
		}

		@Override
		public String toString() {
			return messenger == null ? "Not connected" : "Connected";
		}
	}

	public BluetoothSocket getSocket() {
		return socket;
	}

	/**
	 * Has a side effect: a missing messenger also clears the connected flag, so isConnected stays
	 * false until setConnected(true) is called again.
	 */
	public Messenger getMessenger() {
		ServiceBinding binding = status.get();
		Messenger messenger = binding != null ? binding.messenger : null;
		if (messenger == null) {
			connected = false;
		}
		return messenger;
	}

	public boolean isConnected() {
		if (getMessenger() == null) {
			connected = false;
		}
		return connected;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * Only the first array element is read, and any version that is not equal to currentVersion
	 * starts a download; a null version throws and, like any other parse error, is logged by the
	 * catch below.
	 */
	public final void parseUpdateResult(JSONObject response, String currentVersion) {
		try {
			JSONArray jsonArray = response.optJSONArray("firmware_download");
			if (null != jsonArray && jsonArray.length() > 0) {

				Firmware_download data = JsonUtils.fromJson(jsonArray.get(0).toString(), Firmware_download.class);

				if (null != data) {
					String version = data.version;

					if (!version.equals(currentVersion)) {
						downloadFirmware(data.location_url);


					}

				}
			}
		} catch (Exception ignored) {
			Logger2.error(TAG, "Handled - parseFirmWareUpdateResult:" + ignored, ignored);

		}
	}

	public static Messenger getReplyMessenger(BluetoothFirmwareManager manager) {
		return manager.replyMessenger;
	}

	public boolean matchesListenerTag(String tag) {
		return mListenerTag.equals(tag);
	}

	/**
	 * A non-null listener replaces both listener and tag; a null listener clears the current one
	 * only when the tag matches, so a stale caller cannot remove a newer listener.
	 */
	public void setListener(BluetoothListener listener, String listenerTag) {

		if (listener != null) {
			Logger2.debug(TAG, "SAMPLEAPP:settingmListener new:" + listenerTag);

			mListener = listener;
			mListenerTag = listenerTag;
		} else {
			if (listenerTag.equals(mListenerTag)) {
				Logger2.debug(TAG, "SAMPLEAPP:RemovingmListener:" + listenerTag);

				mListener = null;
			}
		}
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * The holder class initializes INSTANCE on first access, giving lazy, thread-safe construction
	 * through class loading.
	 */
	public abstract static class InstanceHolder {
		/**
		 * Built on first access to this holder, on the thread that first calls getInstance.
		 */
		public static final BluetoothFirmwareManager INSTANCE = createInstance();

		public static BluetoothFirmwareManager getInstance() {
			return INSTANCE;
		}

		public static BluetoothFirmwareManager createInstance() {
			return new BluetoothFirmwareManager();
		}
	}

	public static BluetoothFirmwareManager getInstance() {
		return InstanceHolder.getInstance();
	}


	public void setSocket(BluetoothSocket socket) {
		this.socket = socket;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void registerCallbacks() {
		BluetoothDeviceUtil.checkFirmwareUpdate(
			firmwareUpdateSuccessListener,
			firmwareUpdateErrorListener,
			TAG
		);
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public final synchronized void unbindService() {
		ServiceBinding binding = status.get();
		Logger2.debug(TAG, "unbindService  status = " + binding);

		// With no live messenger, the stored binding is unbound and cleared without messaging the service.
		if (binding == null || binding.messenger == null) {
			// Not connected
			if (binding != null) {
				MelriRiaApplication.getInstance().unbindService(binding);
			}
			// Status is cleared on every path, so the next bindService starts a fresh binding.
			status.set(null);
			return;
		}

		try {
			// what 2 with replyTo unregisters this client before the binding is released; if
			// sending fails, the error is logged and the unbind still happens.
			Message msg = Message.obtain(null, 2);
			msg.replyTo = replyMessenger;
			binding.messenger.send(msg);
		} catch (RemoteException e) {
			// There is nothing special we need to do if the bleService
			// has crashed.
			Logger2.error(TAG, "Handled - unbindService:" + e, e);
		}

		// Detach our existing connection.
		MelriRiaApplication.getInstance().unbindService(binding);

		status.set(null);
	}


	/** The command in flight, whose answer is being read (kept in firmwareVersion). */
	public String getFileCommand() {
		return firmwareVersion;
	}

	public void setFileCommand(String command) {
		setFirmwareVersion(command);
	}

	/**
	 * The flag set here can later be reset by getMessenger when no service link exists.
	 */
	public void setClientActive(boolean active) {
		setConnected(active);
	}
}

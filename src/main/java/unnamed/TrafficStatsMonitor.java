/*
 * Logs mobile data use between two points. startMonitoring stores a byte-count snapshot in the
 * preference store, and later calls compare the current counters against it. checkStatus reports
 * without ending the session. stopMonitoring removes the snapshot and sends an analytics event
 * when more than 20 MB moved in either direction. Exceptions on these paths are caught and logged.
 */
package unnamed;

import android.net.TrafficStats;

import java.util.Locale;

/**
 * Measures the mobile traffic between startMonitoring() and stopMonitoring() or checkStatus().
 * The start snapshot is kept in the preferences under "traffic_stats_" + tag.
 */
public abstract class TrafficStatsMonitor
{
	public static final String TAG = AppUtils.getClassName(TrafficStatsMonitor.class);

	public static class TrafficSnapshot extends JsonUtils
	{
		public final long rxBytes;
		public final long txBytes;
		public final long timestampMillis;

		public TrafficSnapshot(long rxBytes, long txBytes)
		{
			this.rxBytes = rxBytes;
			this.txBytes = txBytes;

			// retries until the clock gives a non-zero time
			long time;
			do
				time = System.currentTimeMillis();

			while (time == 0);
			this.timestampMillis = time;
		}

	}

	public static void checkStatus(String tag)
	{
		try
		{
			reportTraffic(tag, false);
		}
		catch (Exception e)
		{
			Logger4.error(TAG, "Handled - checkStatus:" + e);
		}
	}

	/**
	 * Returns null when the stored text cannot be parsed, and reportTraffic then stops after
	 * logging.
	 */
	public static TrafficSnapshot parseSnapshot(String prev)
	{
		try
		{
			return JsonUtils.fromJson(prev, TrafficSnapshot.class);
		}
		catch (Exception e)
		{
			Logger4.exception(TAG, "Handled - fromJson(" + prev + "):" + e, e);
		}
		return null;
	}

	public static String bucketLabel(float mbWrite)
	{
		// The cast binds to mbWrite before the division, so this is integer division: 137.0 gives
		// 137 / 50 = 2, a bucket of 100, and the label "(100,150)".
		final int bucket = ((int) mbWrite / 50) * 50;
		return String.format(Locale.US, "stopMonitoring low-high(%d,%d)", bucket, bucket + 50);
	}

	public static void reportTraffic(String tag, boolean delete)
	{
		final long rxBytes = TrafficStats.getMobileRxBytes();
		final long txBytes = TrafficStats.getMobileTxBytes();
		// UNSUPPORTED from either counter ends the report with a warning and leaves any stored
		// snapshot untouched.
		if (rxBytes == TrafficStats.UNSUPPORTED || txBytes == TrafficStats.UNSUPPORTED)
		{
			Logger4.warn(TAG, "Device does not support traffic stat monitoring.");
			return;
		}
		
		final PreferenceStore ps = PreferenceStore.getInstance();
		final String prefKey = "traffic_stats_" + tag;
		String prev = ps.getString(prefKey, null);
		if (prev == null)
		{
			Logger4.warn(TAG, "No traffic stat found for " + prefKey);
			return;
		}

		final String strUserId = "UserId(" + UserSession.getUserId() + "):";
		Logger4.info(TAG, strUserId + (delete ? "stopMonitoring " : "checkStatus ") + tag +
				" endRx(" + rxBytes/1048576L + "MB)" +
				", endTx(" + txBytes/1048576L + "MB)");

		// The snapshot is removed before it is parsed, so stopMonitoring clears it even when it
		// proves unreadable.
		if (delete)
		{
			BaseProperties.Editor editor = ps.edit();
			editor.remove(prefKey);
			editor.apply();
		}
		
		final TrafficSnapshot startSnapshot = parseSnapshot(prev);
		if (startSnapshot == null)
			return;

		// whole megabytes since the start snapshot
		final float mbRead  = (rxBytes - startSnapshot.rxBytes) / 1048576L;
		// A counter lower than its snapshot value gives a negative result, which never passes the
		// 20 MB check below.
		final float mbWrite = (txBytes - startSnapshot.txBytes) / 1048576L;
		final String message = "UserId(" + UserSession.getUserId() + "):" + (delete ? "stopMonitoring " : "checkStatus ") + tag + " transmitted" +
				" rx(" + mbRead + "MB)"+
				" tx(" + mbWrite + "MB) during: " + AppUtils.formatElapsedDays(startSnapshot.timestampMillis) +
				", total rx(" + rxBytes + ")" +
				" tx(" + txBytes + ")";
		Logger4.info(TAG, message);
		// Only stopMonitoring sends the event. For example, 25 MB read with 3 MB written triggers
		// it with bucket (0,50), because the label uses mbWrite alone.
		if (delete && (mbRead>20 || mbWrite>20))
			logEvent(bucketLabel(mbWrite), message);
	}

	public static void startMonitoring(String tag)
	{
		try
		{
			final long rxBytes = TrafficStats.getMobileRxBytes();
			final long txBytes = TrafficStats.getMobileTxBytes();
			if (rxBytes == TrafficStats.UNSUPPORTED || txBytes == TrafficStats.UNSUPPORTED)
			{
				Logger4.warn(TAG, "Device does not support traffic stat monitoring.");
			}
			else
			{
				final String prefKey = "traffic_stats_" + tag;
				TrafficSnapshot start = new TrafficSnapshot(rxBytes, txBytes);

				Logger4.info(TAG, "startMonitoring " + tag +
						" startRx(" + rxBytes/1048576L + "MB)" +
						", startTx(" + txBytes/1048576L + "MB)");

				// A new start for the same tag overwrites the earlier snapshot, so the next report
				// measures from this call.
				BaseProperties.Editor editor = PreferenceStore.getInstance().edit();
				editor.putString(prefKey, start.toString());
				editor.apply();
			}
		}
		catch (Exception e)
		{
			Logger4.exception(TAG, "Handled - startMonitoring:" + e, e);
		}
	}

	public static void stopMonitoring(String tag)
	{
		try
		{
			reportTraffic(tag, true);
		}
		catch (Exception e)
		{
			Logger4.error(TAG, "Handled - stopMonitoring:" + e);
		}
	}

	public static void logEvent(String event, String message)
	{
		Analytics.GLOBAL_TRACKER.trackEvent("NetworkStats", event, message);
	}

}

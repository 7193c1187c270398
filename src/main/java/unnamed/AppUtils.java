/*
 * Static helpers for an Android app: color blending, elapsed-time and number formatting, bitmap
 * cropping, HTTP image download and upload, screen-metric queries, gzip packing of strings,
 * main-thread dispatch, vibration, array and set conversions, and building class-name log tags.
 * The shared state is the main-thread Handler, the ISO date format, the log tag and the lazily
 * read detailed-log flag. sendImage uses downloadBitmap for remote sources, and runOnMainThread
 * delegates to postOnMainThread. Every log-tag and description helper goes through getClassName.
 * gzipString and gunzipString share one layout: a 4-byte header followed by gzip data.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.MultipartBody;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and serves as
 * a namespace.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class AppUtils {
    // Evaluates to "AppUtils", since this class has no enclosing class.
    public static final String logTag = getClassName(AppUtils.class);
    // Handler bound to the main looper; postOnMainThread queues work on it from other threads or
    // after a delay.
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Pattern without a zone suffix; Locale.US keeps digits and separators ASCII whatever the
    // device locale.
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    // -------- Constants -----------------------------------------------------------------------------------------------------------------------

    public abstract static class LogConfig {

        public static final boolean detailedLogs;

        static {
            // The flag is read from app resources when LogConfig is first touched, which is the
            // first isDetailedLogs call, not when AppUtils loads; the application instance must
            // already exist by then.
            detailedLogs = MelriRiaApplication.getInstance().getResources().getBoolean(R.bool.detailed_logs);
        }
    }

    // -------- Methods (public) ----------------------------------------------------------------------------------------------------------------

    public static boolean isDetailedLogs() {
        return LogConfig.detailedLogs;
    }

    // Linear interpolation: t=0 gives x, t=1 gives y, and t=0.25 between 10 and 20 gives 12.5. t
    // is not clamped here.
    public static float lerp(float x, float y, float t) {
        return (x + (y - x) * t);
    }

    // Blends in HSV space rather than RGB, interpolating hue, saturation and value one by one and
    // alpha separately, then rebuilds an ARGB int. Only t in [0, 1] is accepted. Example: opaque
    // red (hue 0) and opaque green (hue 120) at t=0.5 give hue 60, a full yellow, where averaging
    // RGB channels would give a dark olive.
    public static int blendColors(int color1, int color2, float t) {

        if (t > 1 || t < 0) {
            throw new IllegalArgumentException("proportion must be [0 - 1]");
        }

        final float[] from = new float[3],
                to = new float[3],
                result = new float[3];

        Color.colorToHSV(color1, from);
        Color.colorToHSV(color2, to);

        for (int i = 0; i < 3; i++) {
            result[i] = lerp(from[i], to[i], t);
        }

        // The blended alpha is truncated by the cast, so alphas 255 and 0 at t=0.5 give 127.
        return Color.HSVToColor((int) lerp(Color.alpha(color1), Color.alpha(color2), t), result);
    }

    // --------- Date / time / elapsed ----------------------------------------------------------------------------------------------------------

    public static String formatElapsedDays(long timestamp) {

        long elapsed = System.currentTimeMillis() - timestamp;

        long second = (elapsed / 1000) % 60;
        long minute = (elapsed / (1000 * 60)) % 60;
        long hour = (elapsed / (1000 * 60 * 60)) % 24;
        // Days are not wrapped, so they hold the whole-day count; each other unit is the remainder
        // within the next larger unit.
        long day = (elapsed / (1000 * 60 * 60 * 24));

        long millis = elapsed % 1000;
        // Example: an elapsed time of 90061001 ms prints "1 days 01:01:01.001"; the word days
        // stays plural for any count.
        return String.format(Locale.US, "%d days %02d:%02d:%02d.%03d", day, hour, minute, second, millis);
    }

    public static String formatElapsedClock(long timestamp) {

        long elapsed = System.currentTimeMillis() - timestamp;

        long second = (elapsed / 1000) % 60;
        long minute = (elapsed / (1000 * 60)) % 60;
        long hour = (elapsed / (1000 * 60 * 60)) % 24;
        // Whole days are dropped, so hours wrap at 24: an elapsed time of 25 hours prints
        // "01:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    public static String formatFloat(float value) {

        // True for whole numbers within long range, so 3.0f prints "3" while 2.5f falls through
        // and prints "2.5".
        if (value == (long) value) {
            return String.format(Locale.US, "%d", (long) value);
        }
        return String.format("%s", value);
    }

    public static Date parseUtcDate(String value) throws ParseException {

        // A fresh formatter is built on each call and pinned to UTC, so the parsed instant does
        // not depend on the device zone. Input must match the space-separated pattern, or
        // ParseException is thrown.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(value);
    }

    // -------- View helpers --------------------------------------------------------------------------------------------------------------------

    public static float roundFloatHalfUp(float value, int scale) {
        int mode = BigDecimal.ROUND_HALF_UP;
        return roundFloat(value, scale, mode);
    }

    public static float roundFloat(float value, int scale, int roundingMode) {
        // Going through Float.toString uses the shortest decimal that round-trips, not the float's
        // exact binary value. 2.675f is stored as 2.67499995..., so new BigDecimal(float) would
        // round to 2.67 at scale 2, while this path gives 2.68 with half-up.
        final BigDecimal bd = new BigDecimal(Float.toString(value));
        return bd.setScale(scale, roundingMode).floatValue();
    }

    public static void dismissDialog(Dialog dialog) {
        // Only a dialog that is showing gets dismissed; any exception from dismiss is swallowed,
        // so the caller gets no signal of it.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static void dismissDialogInterface(DialogInterface dialog) {
        // There is no isShowing check, since DialogInterface does not declare one; exceptions are
        // ignored as in dismissDialog.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    // -------- Image transformations -----------------------------------------------------------------------------------------------------------

    public static Bitmap cropToSquare(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Both sides become the shorter edge, and the offset is half the excess on the longer
        // axis, which centers the square. Example: 400x300 gives newWidth and newHeight 300, cropW
        // (400-300)/2 = 50, and cropH -50 clamped to 0.
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width) ? height - (height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0) ? 0 : cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0) ? 0 : cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }

    // -------- App level stuff -----------------------------------------------------------------------------------------------------------------

    public static String sendImage(String... args) {

        //args[0] - url
        //args[1] - file path or url
        //args[2] - "1" - avatar, anything else - home picture

        String responeString = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap;
        ByteArrayOutputStream stream = null;

        try {

            options.inSampleSize = 1;

            // Any source not containing "http" is treated as a local file path. If the file can't
            // be decoded, bitmap is null and compress throws; the catch below logs it and the
            // method returns null.
            if (!args[1].contains("http")) {
                bitmap = BitmapFactory.decodeFile(args[1]);
                stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            } else {

                // Remote images go through downloadBitmap, which yields null on a non-200
                // response. That case and a failed compress both return null before any upload.
                bitmap = downloadBitmap(args[1]);

                if (bitmap != null) {
                    stream = new ByteArrayOutputStream();
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream)) {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            // The form field name and the uploaded file name both follow args[2]: "1" gives
            // avatar.png, anything else gives home_image.png.
            String fileName = "home_image";
            if (args[2].equals("1")) {
                fileName = "avatar";
            }

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(fileName, fileName + ".png", new UploadRequest.ByteBody(stream.toByteArray(), UploadRequest.ContentType.IMAGE))
                    .build();

            UploadRequest request = new UploadRequest(requestBody, args[0]);
            // Returns the response body text. Any failure along the way, including a null body, is
            // logged by the catch and leaves the result null.
            responeString = request.execute().body().string();

        } catch (Exception e) {
            Logger4.logException(logTag, "Handled - sendImage:" + e, e);

        } finally {
            // Runs on every path, including the early returns above.
            StreamUtils.closeOutputStream(stream);
        }

        return responeString;
    }

    public static Bitmap downloadBitmap(String url) throws IOException {

        Bitmap bitmap = null;
        HttpURLConnection con = null;
        InputStream is = null;

        // URL parsing and openConnection sit outside the try, so a malformed URL or an I/O error
        // there reaches the caller as the declared IOException. Failures after that point are
        // logged and give null.
        URL link = new URL(url);
        URLConnection connection = link.openConnection();

        try {
            // A non-HTTP URL fails this cast; the ClassCastException is caught below and the
            // result is null.
            con = (HttpURLConnection) connection;
            con.setRequestMethod("GET");
            con.connect();

            // Any status other than 200 leaves bitmap null without reading the body.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();
                // decodeStream itself returns null for data it can't decode.
                bitmap = BitmapFactory.decodeStream(is);
            }

        } catch (Exception e) {
            Logger4.logException(logTag, "Handled - getHttpConnection:" + e, e);
        } finally {
            StreamUtils.closeInputStream(is);
        }

        return bitmap;

    }

    public static int getActionBarHeight(Context context) {

        // Resolves the theme's actionBarSize attribute. The TypedArray must be recycled after use,
        // hence the finally.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        float maxY = 0;

        try {
            // Defaults to 0 when the theme does not define the attribute; the cast below truncates
            // the fractional pixel size.
            maxY = styledAttributes.getDimension(0, 0);
        } finally {
            styledAttributes.recycle();
        }

        return (int) maxY;
    }

    public static int getNavigationBarHeight(Context context, int orientation) {

        Resources resources = context.getResources();
        // Looks up the platform's own dimension by name at runtime; any orientation other than
        // portrait, including undefined, uses the landscape name. getIdentifier returns 0 when the
        // name is missing, and the method then returns 0.
        int id = resources.getIdentifier(
                orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    public static boolean hasNavigationBar(WindowManager windowManager) {

        // Check for software navigation bar - first find both RAW and USABLE dimensions.
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels,
                realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels,
                displayWidth = displayMetrics.widthPixels;

        // getRealMetrics reports the full display and getMetrics the area left for apps after
        // system decorations; a shortfall on either axis counts as a navigation bar. Example: real
        // 1080x2340 against usable 1080x2214 gives true.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public static byte[] gzipString(String str) throws IOException {

        byte[] size = null;
        byte[] compressed = null;
        // The 4-byte little-endian header holds str.length(), the count of UTF-16 chars rather
        // than bytes: "abc" gives 03 00 00 00.
        size = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(str.length()).array();
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // getBytes uses the platform default charset, and gunzipString decodes with the same
        // default.
        gzip.write(str.getBytes());
        // Closing the gzip stream finishes the deflater and writes the gzip trailer; reading out
        // before this would give incomplete data.
        gzip.close();
        out.close();
        compressed = new byte[out.toByteArray().length + 4];
        System.arraycopy(size, 0, compressed, 0, 4);
        // Resulting layout: the header in bytes 0 to 3, then the gzip stream from byte 4 on.
        System.arraycopy(out.toByteArray(), 0, compressed, 4, out.toByteArray().length);
        return compressed;
    }

    public static String gunzipString(byte[] compressed) throws IOException {

        final int BUFFER_SIZE = 32;
        // The 4-byte header is skipped without being read or checked; the length stored there
        // plays no part in decoding.
        ByteArrayInputStream in = new ByteArrayInputStream(compressed, 4, compressed.length - 4);
        GZIPInputStream gis = new GZIPInputStream(in, BUFFER_SIZE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int bytesRead;
        // Reads to end of stream in 32-byte chunks and collects the raw bytes.
        while ((bytesRead = gis.read(data)) != -1) {
            bytes.write(data, 0, bytesRead);
        }
        gis.close();
        in.close();

        // Decode once so multi-byte characters split across reads stay intact
        return new String(bytes.toByteArray());
    }

    public static void trackScreen(Context context, String screenName) {

        Analytics.GLOBAL_TRACKER.sendScreenView(screenName, true);

    }

    public static int checkPlayServices(final Activity activity, final int requestCode) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // The raw availability code is returned to the caller; it equals ConnectionResult.SUCCESS
        // when Play services are usable.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {
            // A dialog appears only when the user can resolve the problem and the caller passed a
            // request code other than -1; passing -1 makes this a silent check.
            if (requestCode != -1 && googleApiAvailability.isUserResolvableError(resultCode)) {
                Dialog dialog = googleApiAvailability.getErrorDialog(activity, resultCode, requestCode);
                dialog.show();
            }
        }

        return resultCode;
    }

    // -------- Data transformations ------------------------------------------------------------------------------------------------------------

    public static String getBatteryTemperature() {

        Context context = MelriRiaApplication.getInstance();
        // Registering a null receiver for the sticky battery broadcast returns the last such
        // Intent without registering anything. Null means none is available, which gives "-".
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            String temperatureString;
            // The extra is in tenths of a degree Celsius and defaults to 0 when absent.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            // Example: 305 becomes 30.5, which "#.##" formats as "30.5", returned as "30.5C". 300
            // gives "30C", since the pattern drops trailing zeros.
            float temperatureFloat = ((float) temperature / 10f);
            NumberFormat formatter = new DecimalFormat("#.##");
            temperatureString = formatter.format(temperatureFloat);

            temperatureString = String.format(Locale.US, "%sC", temperatureString);

            return temperatureString;
        } else {
            return "-";
        }
    }

    public static String joinStrings(Set<String> strings, String delimiter) {

        // A null set yields null and an empty set yields "". A single element is returned as is,
        // even when that element is null.
        if (strings == null) {
            return null;
        }

        Iterator<String> iterator = strings.iterator();
        if (!iterator.hasNext()) {
            return "";
        }

        String first = iterator.next();
        if (!iterator.hasNext()) {
            return first;
        }

        StringBuilder builder = new StringBuilder(256); // Start with decent size
        if (first != null) {
            builder.append(first);
        }

        // Null elements add nothing but still get their delimiter, so "a", null, "b" with ","
        // gives "a,,b". A null delimiter joins without separators. Order follows the set's
        // iteration order.
        while (iterator.hasNext()) {
            if (delimiter != null) {
                builder.append(delimiter);
            }
            String element = iterator.next();
            if (element != null) {
                builder.append(element);
            }
        }

        return builder.toString();
    }

    public static Object[] concatArrays(Object[] a1, Object[] a2, Class type) {
        // The result's runtime component type is type, so type must be a reference type for the
        // cast to work. Copying an element that is not assignable to it throws
        // ArrayStoreException.
        Object[] result = (Object[]) Array.newInstance(type, a1.length + a2.length);
        System.arraycopy(a1, 0, result, 0, a1.length);
        System.arraycopy(a2, 0, result, a1.length, a2.length);
        return result;
    }

    public static int compareIntegers(final Integer int1, final Integer int2) {
        // Unboxes both arguments, so a null throws NullPointerException.
        return Integer.compare(int1, int2);
    }

    public static Integer[] sortIntegers(Integer[] data) {

        // Sorts the caller's array in place in ascending order and returns that same array; a null
        // element makes the comparator throw.
        Arrays.sort(data, (final Integer lhs, final Integer rhs) -> {
            return compareIntegers(lhs, rhs);
        });

        return data;
    }

    public static void runOnMainThread(Runnable r) {
        // With no delay, r runs synchronously when the caller is already on the main thread,
        // before this call returns.
        postOnMainThread(r, 0);
    }

    public static void postOnMainThread(Runnable r, long delayMillis) {
        // Only a positive delay goes through postDelayed. Zero or a negative delay runs at once on
        // the main thread, or is queued with post from any other thread.
        if (delayMillis > 0) {
            mainHandler.postDelayed(r, delayMillis);
        } else {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                r.run();
            } else {
                mainHandler.post(r);
            }
        }
    }

    /**
     * Vibrate with pattern. Compatible with older android versions that do not support
     * explicit VibrationEffect objects.
     *
     * @param pattern A time duration pattern for the vibration.
     */
    public static void vibrate(long[] pattern) {
        // The vibrator comes from the application instance, so no Activity context is needed.
        final Vibrator vibrator = (Vibrator) MelriRiaApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrateWithPattern(vibrator, pattern);
    }

    /**
     * Vibrate with pattern. Compatible with older android versions that do not support
     * explicit VibrationEffect objects.
     *
     * @param vibrator The vibrator service from which the vibration shall be issued.
     * @param pattern  A time duration pattern for the vibration.
     */
    public static void vibrateWithPattern(Vibrator vibrator, long[] pattern) {

        // API 26 and later take a VibrationEffect. In both branches repeat -1 plays the pattern
        // once; the pattern alternates off and on durations in milliseconds, starting with an off
        // delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, /* repeat */ -1));
        } else {
            vibrator.vibrate(pattern, /* repeat */ -1);
        }
    }

    // Window type used for overlays on the running API level
    public static int getApiVersionCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return 2038;
        }
        return 2010;
    }

    public static Long[] boxLongs(long[] longs) {
        // Null stays null and an empty array yields a fresh empty array; each element is
        // autoboxed.
        if (longs == null) {
            return null;
        }
        if (longs.length == 0) {
            return new Long[0];
        }
        Long[] out = new Long[longs.length];
        for (int i = 0; i < longs.length; i++) {
            out[i] = longs[i];
        }
        return out;
    }

    public static long[] unboxLongs(Long[] longs, long defaultValue) {
        if (longs == null) {
            return null;
        }
        if (longs.length == 0) {
            return new long[0];
        }
        long[] out = new long[longs.length];
        for (int i = 0; i < longs.length; i++) {
            // Null elements take defaultValue: 1, null, 3 with a default of 0 gives 1, 0, 3.
            out[i] = (longs[i] == null) ? defaultValue : longs[i];
        }
        return out;
    }

    // -------- Utils ---------------------------------------------------------------------------------------------------------------------------

    public static String getClassName(Class clazz) {

        if (clazz == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }

        StringBuilder nameBuilder = new StringBuilder();
        // Walks outward through the enclosing classes, inserting each simple name, plus a "$" when
        // a name is already built, in front. Example: AppUtils.LogConfig first gives "LogConfig",
        // then "AppUtils$" goes in front for "AppUtils$LogConfig". A top-level class gives just
        // its simple name, and an anonymous class adds an empty name.
        while (clazz != null) {
            nameBuilder.insert(0, new StringBuilder()
                    .append(clazz.getSimpleName())
                    .append(nameBuilder.length() == 0 ? "" : "$")
                    .toString());
            clazz = clazz.getEnclosingClass();
        }

        return nameBuilder.toString();
    }

    /** The log tag of a class: its name as getClassName gives it. */
    public static String makeLogTag(Class clazz) {
        return getClassName(clazz);
    }

    public static String makeLogTag(kotlin.reflect.KClass<?> clazz) {
        // Converts the Kotlin class reference to its Java Class first, so both overloads give the
        // same tag for the same class.
        return getClassName(kotlin.jvm.JvmClassMappingKt.getJavaClass(clazz));
    }

    public static String getObjectDescription(Object object) {
        // Example: an IntegerValue whose hash code is 42 gives "IntegerValue[42]"; a null object
        // throws.
        return getClassName(object.getClass()) + "[" + object.hashCode() + "]";
    }

    public static String getObjectClassName(Object object) {
        return getClassName(object.getClass());
    }

}

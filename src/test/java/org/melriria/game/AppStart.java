package org.melriria.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): boots the app under Robolectric from its manifest as a device would
 * (the Application class, then the launcher activity), runs the steps given in -Dsteps, writes a PNG of
 * the screen to target/screen.png and prints the screen's texts. Not a test: surefire runs it only when
 * named with -Dtest=AppStart.
 * Steps, separated by ';': click:TEXT_OR_ID (in a showing dialog first), type:ID=TEXT (a search field submits it),
 * back, wait:MILLIS. A screen that finishes hands its result back to the one it was opened from.
 */
public class AppStart {
    static final String APP = "org.melriria.game.MelriRiaApplication";
    static final String LAUNCHER = "org.melriria.game.ui.LoginActivity";

    @Test
    public void start() throws Exception {
        for (String name : new String[]{APP, LAUNCHER}) {
            try {
                Class.forName(name, false, AppStart.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("START STOPPED: " + name + " is not in the build yet (build/left-out.txt).");
                return;
            }
        }
        // The app's server is the backend stand-in (stubs/backend), which the setting melriria.server names.
        backend.BackendServer server = backend.BackendServer.start(0);
        System.setProperty("melriria.server", server.url());
        Result result = JUnitCore.runClasses(Boot.class);
        server.stop();
        result.getFailures().forEach(f -> {
            System.out.println("START STOPPED: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        });
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Boot {
        @Test
        public void boot() throws Exception {
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            devices.DeviceStandIns.installDefaults(); // the medallions, club tags and GPS device are in reach, as on a phone
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity top = open(launch);
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("step: " + step);
                top = run(top, step);
            }
            shot(top, new File(System.getProperty("shot", "target/screen.png")));
        }

        static Activity open(Intent intent) throws Exception {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
            idle();
            return follow(a);
        }

        /** The activities under the top one, which come back when it finishes. */
        static final java.util.Deque<Activity> below = new java.util.ArrayDeque<>();

        /** Opens the activities that the current one started, as the system would; a finished one hands its result back to the one below. */
        static Activity follow(Activity a) throws Exception {
            while (a.isFinishing() && !below.isEmpty() && shadowOf(a.getApplication()).peekNextStartedActivity() == null && shadowOf(a).peekNextStartedActivity() == null) {
                Activity under = below.pop();
                try {
                    shadowOf(under).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
                idle();
                System.out.println("back to " + under.getLocalClassName());
                a = under;
            }
            Application app = a.getApplication();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null || (next = shadowOf(a).getNextStartedActivity()) != null) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    // The user allows what the screen asks for.
                    org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                    idle();
                    System.out.println("(allowed: " + String.join(", ", asked.requestedPermissions) + ")");
                    continue;
                }
                if (next.getComponent() == null) {
                    System.out.println("(started outside the app: " + next + ")");
                    continue;
                }
                System.out.println("opens " + next.getComponent().getShortClassName());
                Activity b = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                idle();
                below.push(a);
                a = b;
            }
            return a;
        }

        static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        static Activity run(Activity a, String step) throws Exception {
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            View root = a.getWindow().getDecorView();
            switch (verb) {
                case "click": {
                    View v = find(a, root, arg);
                    if (v == null) throw new IllegalStateException("nothing to click: " + arg);
                    while (!v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton) && v.getParent() instanceof View) v = (View) v.getParent();
                    v.performClick();
                    break;
                }
                case "type": {
                    String id = arg.substring(0, arg.indexOf('='));
                    View v = find(a, root, id);
                    if (v instanceof android.widget.SearchView) {
                        ((android.widget.SearchView) v).setQuery(arg.substring(arg.indexOf('=') + 1), true);
                        break;
                    }
                    if (!(v instanceof TextView)) throw new IllegalStateException("no field: " + id);
                    ((TextView) v).setText(arg.substring(arg.indexOf('=') + 1));
                    break;
                }
                case "back":
                    a.onBackPressed();
                    break;
                case "wait":
                    // The main looper runs what background work hands back meanwhile; then the app's clock catches up.
                    for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; Thread.sleep(20)) idle();
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(arg)));
                    break;
                case "qr": {
                    // The open scanner's camera reads the text (its decoder hands it to the scanner's view); "qr:" alone leaves the scanner.
                    if (arg.isEmpty()) { a.onBackPressed(); break; }
                    org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(sound -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo()); // its beep plays
                    com.journeyapps.barcodescanner.BarcodeView scanner = ((com.journeyapps.barcodescanner.DecoratedBarcodeView) a.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner)).getBarcodeView();
                    java.lang.reflect.Field decoded = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("resultHandler");
                    decoded.setAccessible(true);
                    ((android.os.Handler) decoded.get(scanner)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, new com.journeyapps.barcodescanner.BarcodeResult(
                            new com.google.zxing.Result(arg, arg.getBytes(), null, com.google.zxing.BarcodeFormat.QR_CODE), null)).sendToTarget();
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            idle();
            return follow(a);
        }

        static View find(Activity a, View root, String key) {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.getWindow().getDecorView() != root) {
                View v = find(a, d.getWindow().getDecorView(), key);
                if (v != null) return v;
            }
            int id = a.getResources().getIdentifier(key, "id", a.getPackageName());
            if (id != 0) {
                View v = root.findViewById(id);
                if (v != null) return v;
            }
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all)
                if (v.isShown() && v instanceof TextView && !(v instanceof EditText)
                        && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
            return null;
        }

        static void collect(View v, List<View> out) {
            out.add(v);
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }

        static void shot(Activity a, File file) throws Exception {
            View root = a.getWindow().getDecorView();
            int w = 1080, h = 1920;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + a.getClass().getName() + " -> " + file.getPath());
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all)
                if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)
                    System.out.println("  text: " + ((TextView) v).getText());
        }
    }
}

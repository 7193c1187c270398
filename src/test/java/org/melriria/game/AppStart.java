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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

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
 * Steps, separated by ';': click:TEXT_OR_ID (in a showing dialog first; a finger's tap), type:ID_OR_HINT=TEXT (a search
 * field submits it), menu:ID_OR_TITLE (an options-menu item), at:LAT,LNG (the phone moves there), back, qr:TEXT (the scanner reads it),
 * tag:N (club tag N tapped twice), swing:N (a shot with tag N's club, sent by the medallion in use), wait:MILLIS (the clock runs:
 * background work, started services and the scheduled jobs that fall due). A screen that finishes hands its result
 * back to the one it was opened from, which is resumed; a service that the app starts runs, as on a phone.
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
    @Config(shadows = AppStart.Boot.BackKey.class, qualifiers = "w360dp-h640dp-xxhdpi")
    public static class Boot {
        /**
         * The back key that no screen takes for itself finishes the screen through its own finish(), as Android's does
         * (Robolectric's Activity.onBackPressed marks it finished without calling finish(), so what a screen does on leaving
         * would be skipped).
         */
        @Implements(Activity.class)
        public static class BackKey extends ShadowActivity {
            @Implementation
            @Override
            protected void onBackPressed() {
                realActivity.finish();
            }
        }

        @Test
        public void boot() throws Exception {
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            StandInKeyStore.install(); // the phone's keystore, which keeps the key of the stored password
            devices.DeviceStandIns.installDefaults(); // the medallions, club tags and GPS device are in reach, as on a phone
            // the app's bound Bluetooth service answers its binding, as Android's would, and is the one that a start of it reaches
            running.put(org.melriria.game.data.service.BluetoothConnectionService.class.getName(), devices.DeviceStandIns.serveClassicLink());
            System.setProperty("robolectric.createActivityContexts", "true"); // each screen is its own context with its display, as on a phone (the putts dialog asks for it)
            // The phone's location is on, near the seed's courses (Cedar Hollow's first tee), and it allows drawing over apps.
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            fix();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity top = open(launch);
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("step: " + step);
                try {
                    top = run(top, step);
                } catch (RuntimeException stopped) {
                    // The screen as it stands is still shown, so the step can be put right.
                    System.out.println("START STOPPED: " + stopped.getMessage());
                    if (!(stopped instanceof IllegalStateException || stopped instanceof IllegalArgumentException)) stopped.printStackTrace(System.out);
                    break;
                }
            }
            shot(top, new File(System.getProperty("shot", "target/screen.png")));
        }

        static Activity open(Intent intent) throws Exception {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Activity a = build(cls.asSubclass(Activity.class), intent);
            idle();
            return follow(a);
        }

        /** Each screen's controller, by its activity, until the screen is gone. */
        static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> screens = new java.util.HashMap<>();

        static Activity build(Class<? extends Activity> cls, Intent intent) {
            org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            screens.put(c.get(), c);
            return c.get();
        }

        /** The screens that a new one covers: paused, until they come back to the front. */
        static final java.util.Set<Activity> paused = new java.util.HashSet<>();

        static void pause(Activity a) {
            if (screens.containsKey(a) && paused.add(a)) screens.get(a).pause();
        }

        /** A screen that comes back to the front gets the result of the one that covered it, and is resumed. */
        static void resume(Activity a, Runnable result) {
            result.run();
            if (paused.remove(a)) screens.get(a).resume();
        }

        /** A screen that is gone is paused, stopped and destroyed, as Android ends it: what it registered goes with it. */
        static void end(Activity a) {
            pause(a);
            paused.remove(a);
            org.robolectric.android.controller.ActivityController<? extends Activity> c = screens.remove(a);
            if (c != null) c.stop().destroy();
        }

        /** The activities under the top one, which come back when it finishes. */
        static final java.util.Deque<Activity> below = new java.util.ArrayDeque<>();

        /** Opens the activities that the current one started, as the system would; a finished one hands its result back to the one below. */
        static Activity follow(Activity a) throws Exception {
            services();
            while (a.isFinishing() && !below.isEmpty() && shadowOf(a.getApplication()).peekNextStartedActivity() == null && shadowOf(a).peekNextStartedActivity() == null) {
                Activity under = below.pop();
                if (under.isFinishing()) { end(under); continue; } // finished meanwhile: gone, as on a phone
                pause(a); // the finished screen leaves the front, the one under it comes back
                Activity done = a;
                resume(under, () -> {
                    try {
                        shadowOf(under).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                });
                idle();
                System.out.println("back to " + under.getLocalClassName());
                end(a);
                a = under;
            }
            if (a.isFinishing() && below.isEmpty() && shadowOf(a.getApplication()).peekNextStartedActivity() == null && shadowOf(a).peekNextStartedActivity() == null && closed != a)
                System.out.println("(no screen of the app is left: it is closed)");
            if (a.isFinishing() && below.isEmpty()) closed = a;
            Application app = a.getApplication();
            Intent next;
            List<Intent> started = new ArrayList<>();
            while ((next = nextStarted(started)) != null) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    // The user allows what the screen asks for.
                    org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
                    if (asked == null) continue;
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    // The answer comes back as the system's does, which ends the request (the activity takes one at a time).
                    shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.requestedPermissions.length]));
                    idle();
                    System.out.println("(allowed: " + String.join(", ", asked.requestedPermissions) + ")");
                    continue;
                }
                if (next.getComponent() == null) {
                    System.out.println("(started outside the app: " + next + ")");
                    continue;
                }
                System.out.println("opens " + next.getComponent().getShortClassName());
                boolean newTask = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
                List<Activity> gone = new ArrayList<>();
                if (newTask) {
                    // A new task: the screens under it go, as does the one that opened it.
                    gone.addAll(below);
                    below.clear();
                    a.finish();
                }
                pause(a);
                Activity b = build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                idle();
                if (a.isFinishing()) gone.add(a);
                else below.push(a);
                gone.forEach(Boot::end); // once the new screen is up, as Android ends them
                idle();
                a = b;
            }
            shown = a;
            return a;
        }

        /** The last screen of the app, once it has finished (the app is closed). */
        static Activity closed;

        /** The next screen that the app started, in the order that it started them (Robolectric hands back the newest first). */
        static Intent nextStarted(List<Intent> started) {
            int at = started.size();
            for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(at, i);
            return started.isEmpty() ? null : started.remove(0);
        }

        static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        static Activity run(Activity a, String step) throws Exception {
            shown = a;
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            View root = a.getWindow().getDecorView();
            switch (verb) {
                case "click": {
                    View v = find(a, root, arg);
                    if (v == null) throw new IllegalStateException("nothing to click: " + arg);
                    tap(v);
                    break;
                }
                case "hold": {
                    // A finger held on the view: the first view at or above it that takes a long press has it.
                    View v = find(a, root, arg);
                    while (v != null && !v.isLongClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
                    if (v == null) throw new IllegalStateException("nothing to hold: " + arg);
                    v.performLongClick();
                    break;
                }
                case "drag": {
                    // A finger pressed on the map at one place, moved to the other and lifted there (LAT,LNG>LAT,LNG).
                    List<View> all = new ArrayList<>();
                    collect(root, all);
                    com.google.android.gms.maps.MapView view = (com.google.android.gms.maps.MapView) all.stream()
                            .filter(v -> v instanceof com.google.android.gms.maps.MapView && v.isShown()).findFirst().orElseThrow(() -> new IllegalStateException("no map"));
                    com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
                    view.getMapAsync(m -> map[0] = m);
                    idle();
                    int[] origin = new int[2];
                    view.getLocationInWindow(origin);
                    // Both places are found on the map as it shows them when the finger comes down.
                    android.graphics.Point[] at = new android.graphics.Point[2];
                    for (int i = 0; i < 2; i++) {
                        String[] ll = arg.split(">")[i].split(",");
                        at[i] = map[0].getProjection().toScreenLocation(new com.google.android.gms.maps.model.LatLng(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())));
                        if (at[i].x < 0 || at[i].y < 0 || at[i].x >= view.getWidth() || at[i].y >= view.getHeight()) throw new IllegalStateException("not on the map: " + arg.split(">")[i]);
                    }
                    long time = android.os.SystemClock.uptimeMillis();
                    int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
                    for (int i = 0; i < 3; i++) {
                        root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 250, actions[i], origin[0] + at[i == 0 ? 0 : 1].x, origin[1] + at[i == 0 ? 0 : 1].y, 0));
                        idle();
                    }
                    break;
                }
                case "menu": {
                    // An item of the options menu, as the action bar shows it (its own view, if it has one, takes the tap); an item without an id name by its title.
                    int id = a.getResources().getIdentifier(arg, "id", a.getPackageName());
                    android.view.Menu menu = null;
                    android.view.MenuItem item = null;
                    List<View> all = new ArrayList<>();
                    collect(root, all);
                    for (View v : all) {
                        android.view.Menu m = v instanceof androidx.appcompat.widget.Toolbar ? ((androidx.appcompat.widget.Toolbar) v).getMenu()
                                : v instanceof android.widget.Toolbar ? ((android.widget.Toolbar) v).getMenu() : null;
                        android.view.MenuItem found = m == null || id == 0 ? null : m.findItem(id);
                        for (int i = 0; m != null && id == 0 && i < m.size(); i++)
                            if (arg.contentEquals(m.getItem(i).getTitle())) found = m.getItem(i);
                        if (found != null) { menu = m; item = found; }
                    }
                    if (item == null || !item.isVisible() || !item.isEnabled()) throw new IllegalStateException("no menu item: " + arg);
                    if (item.getActionView() != null) tap(item.getActionView());
                    else menu.performIdentifierAction(item.getItemId(), 0);
                    break;
                }
                case "at": {
                    String[] ll = arg.split(",");
                    here = new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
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
                case "back": {
                    // A showing dialog takes the back key first.
                    android.app.Dialog d = showingDialog();
                    if (d != null) d.onBackPressed();
                    else a.onBackPressed();
                    break;
                }
                case "wait":
                    // The main looper runs what background work hands back meanwhile; then the app's clock catches up.
                    // The clock runs with the real time: the phone's location is fixed each second and the medallions that the app
                    // holds no connection to advertise (a scan started meanwhile hears them), services run, due jobs start.
                    for (long end = System.currentTimeMillis() + Long.parseLong(arg), last = System.currentTimeMillis(), now; (now = System.currentTimeMillis()) < end; last = now) {
                        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
                        frame(a);
                        if (android.os.SystemClock.elapsedRealtime() - fixed >= 1000) {
                            fix();
                            devices.DeviceStandIns.medallions().stream().filter(m -> !devices.DeviceStandIns.connected(m)).forEach(devices.DeviceStandIns::advertise);
                        }
                        jobs();
                        a = follow(a); // the services run, and a screen that finishes or opens meanwhile is followed
                        Thread.sleep(20);
                    }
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
                case "tag": {
                    // The golfer taps club tag N twice: it advertises the double tap.
                    devices.StandInTag tag = devices.DeviceStandIns.tags().stream().filter(t -> t.tagId == Long.parseLong(arg)).findFirst()
                            .orElseThrow(() -> new IllegalStateException("no club tag " + arg));
                    devices.DeviceStandIns.advertise(tag, tag.doubleTap());
                    break;
                }
                case "swing": {
                    // A shot with the club of tag N: the medallion in use (the app's link is on it) records it here and now, numbered after its last shot, and sends it.
                    unnamed.MedallionConnectionKeeper.ConnectionRequest link = unnamed.MedallionConnectionKeeper.getInstance().preferredConnection;
                    devices.StandInMedallion medallion = devices.DeviceStandIns.medallions().stream().filter(m -> link != null && link.device != null && m.address.equals(link.device.getAddress()))
                            .findFirst().orElseThrow(() -> new IllegalStateException("no medallion in use"));
                    medallion.addShot(Long.parseLong(arg), swings.merge(medallion, 1L, Long::sum), System.currentTimeMillis() / 1000, here[0], here[1]);
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            idle();
            fix();
            return follow(a);
        }

        /** Taps v as a finger does: the touch (down and up) goes to the first view at or above it that takes it; a list's row goes to the list's item click. */
        static void tap(View v) {
            float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
            for (View t = v; ; ) {
                long time = android.os.SystemClock.uptimeMillis();
                if (t.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0))) {
                    t.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
                if (t.getParent() instanceof android.widget.AbsListView) {
                    android.widget.AbsListView list = (android.widget.AbsListView) t.getParent();
                    int position = list.getPositionForView(t);
                    if (list.getAdapter().isEnabled(position)) list.performItemClick(t, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (!(t.getParent() instanceof View)) throw new IllegalStateException("nothing takes the tap: " + v);
                x += t.getLeft() - ((View) t.getParent()).getScrollX();
                y += t.getTop() - ((View) t.getParent()).getScrollY();
                t = (View) t.getParent();
            }
        }

        /** The dialog showing over the screen, null when none is. */
        static android.app.Dialog showingDialog() {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        }

        /** What the display draws on (its picture is not kept). */
        static Canvas display;

        /** The display draws a frame of the screen in front and of a showing dialog, as a phone's does: a view's scroll (a pager's page turn) moves on as it is drawn. */
        static void frame(Activity a) {
            if (display == null) display = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
            a.getWindow().getDecorView().draw(display);
            android.app.Dialog d = showingDialog();
            if (d != null) d.getWindow().getDecorView().draw(display);
        }

        /** Where the phone is (moved by the at step), and the clock's time of its last fix. */
        static double[] here = {42.1001, -86.4801};
        /** The shots each medallion recorded (the swing step). */
        static final java.util.Map<devices.StandInMedallion, Long> swings = new java.util.HashMap<>();
        /** The screen the user has in front of him. */
        static Activity shown;
        static long fixed;

        /** The phone's GPS reports where it is. */
        static void fix() {
            android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            l.setLatitude(here[0]);
            l.setLongitude(here[1]);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
            // A screen is its own context with its own location service, which hears the fix too.
            if (shown != null) shadowOf((android.location.LocationManager) shown.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
            fixed = android.os.SystemClock.elapsedRealtime();
            idle();
        }

        /** The services the app started, by class, and the intents each IntentService has yet to finish. */
        static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> running = new java.util.HashMap<>();
        static final java.util.Map<String, java.util.concurrent.atomic.AtomicInteger> queued = new java.util.HashMap<>();
        static final java.util.Map<String, java.util.concurrent.ExecutorService> workers = new java.util.HashMap<>();

        /**
         * Runs the services that the app started, as Android does: an IntentService works through its intents one by one
         * on its own thread and ends when none is left; another service takes each start on the main thread and ends when
         * it stops itself.
         */
        static void services() throws Exception {
            List<String> done = new ArrayList<>();
            for (java.util.Map.Entry<String, java.util.concurrent.atomic.AtomicInteger> e : queued.entrySet()) if (e.getValue().get() == 0) done.add(e.getKey());
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent() == null) {
                    System.out.println("(service outside the app: " + intent + ")");
                    continue;
                }
                String name = intent.getComponent().getClassName();
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = running.get(name);
                if (service == null) {
                    System.out.println("(service runs: " + intent.getComponent().getShortClassName() + ")");
                    running.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create());
                }
                if (service.get() instanceof android.app.IntentService) {
                    android.app.Service s = service.get();
                    Intent work = intent;
                    java.util.concurrent.atomic.AtomicInteger left = queued.computeIfAbsent(name, k -> new java.util.concurrent.atomic.AtomicInteger());
                    left.incrementAndGet();
                    workers.computeIfAbsent(name, k -> java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                        Thread t = new Thread(r, "IntentService[" + k + "]");
                        t.setDaemon(true);
                        return t;
                    })).submit(() -> {
                        try {
                            java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                            handle.setAccessible(true);
                            handle.invoke(s, work);
                        } catch (Throwable t) {
                            System.out.println("(service failed: " + t + ")");
                        } finally {
                            left.decrementAndGet();
                        }
                    });
                } else {
                    service.withIntent(intent).startCommand(0, 1);
                }
                idle();
            }
            for (String name : done)
                if (queued.get(name).get() == 0) {
                    queued.remove(name);
                    workers.remove(name).shutdown();
                    running.remove(name).destroy();
                    idle();
                }
            for (String name : new ArrayList<>(running.keySet()))
                if (!queued.containsKey(name) && shadowOf(running.get(name).get()).isStoppedBySelf()) running.remove(name).destroy();
            // The GPS device, on and bonded, connects to the app's classic link whenever the app has bound it and listens.
            android.bluetooth.BluetoothServerSocket listening = devices.DeviceStandIns.classicServerSocket();
            if (listening != null && listening != gpsServed && shadowOf(app).getBoundServiceConnections().stream().anyMatch(c -> c instanceof unnamed.BluetoothFirmwareManager.ServiceBinding)) {
                gpsServed = listening;
                devices.DeviceStandIns.connectGps(devices.DeviceStandIns.gpsDevices().get(0), listening);
                System.out.println("(the GPS device connects)");
                idle();
            }
        }

        /** The app's listening socket that the GPS device last connected to. */
        static android.bluetooth.BluetoothServerSocket gpsServed;

        /** The jobs the app scheduled, by the clock's time each was first seen. */
        static final java.util.Map<android.app.job.JobInfo, Long> scheduled = new java.util.IdentityHashMap<>();

        /** Starts the scheduled jobs whose time has come, as Android's job scheduler does (the network is there). */
        static void jobs() {
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
            long now = android.os.SystemClock.uptimeMillis();
            for (android.app.job.JobInfo job : scheduler.getAllPendingJobs()) {
                long since = scheduled.computeIfAbsent(job, j -> now);
                if (now - since < (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis())) continue;
                System.out.println("(job runs: " + job.getService().getShortClassName() + ")");
                try {
                    android.app.job.JobService service = Robolectric.setupService(Class.forName(job.getService().getClassName()).asSubclass(android.app.job.JobService.class));
                    service.onStartJob(new android.app.job.JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
                } catch (Throwable t) {
                    System.out.println("(job failed: " + t + ")");
                }
                if (job.isPeriodic()) scheduled.put(job, now);
                else if (scheduler.getPendingJob(job.getId()) == job) scheduler.cancel(job.getId());
                idle();
            }
        }

        static View find(Activity a, View root, String key) {
            android.app.Dialog d = showingDialog();
            if (d != null && d.getWindow().getDecorView() != root) {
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
            View first = null;
            for (View v : all)
                if (v.isShown() && shows(v, key)) {
                    // Of two views with the text, the one a finger can tap (a title and a tab may say the same).
                    for (View t = v; t instanceof View; t = t.getParent() instanceof View ? (View) t.getParent() : null)
                        if (t.isClickable() || t.getParent() instanceof android.widget.AbsListView) return v;
                    if (first == null) first = v;
                }
            if (first != null) return first;
            // A list's row below its visible part is scrolled into view.
            for (View v : all) {
                if (!v.isShown()) continue;
                if (v instanceof android.widget.AbsListView) {
                    android.widget.AbsListView list = (android.widget.AbsListView) v;
                    for (int i = 0; i < list.getCount(); i++) {
                        List<View> row = new ArrayList<>();
                        collect(list.getAdapter().getView(i, null, list), row);
                        if (row.stream().anyMatch(r -> shows(r, key))) {
                            list.setSelection(i);
                            return relaidOut(a, root, key);
                        }
                    }
                }
                if (v instanceof androidx.recyclerview.widget.RecyclerView) {
                    androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
                    @SuppressWarnings("unchecked")
                    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter = list.getAdapter();
                    for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                        adapter.bindViewHolder(holder, i);
                        List<View> row = new ArrayList<>();
                        collect(holder.itemView, row);
                        if (row.stream().anyMatch(r -> shows(r, key))) {
                            list.scrollToPosition(i);
                            return relaidOut(a, root, key);
                        }
                    }
                }
            }
            return null;
        }

        /** A text that the view shows: its own, or a field's hint (a field is found by what it asks for). */
        static boolean shows(View v, String key) {
            return v instanceof TextView && key.equalsIgnoreCase(String.valueOf(v instanceof EditText ? ((EditText) v).getHint() : ((TextView) v).getText()).trim());
        }

        /** Lays the screen out again after a list scrolled, and finds the text among what it shows now. */
        static View relaidOut(Activity a, View root, String key) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
            idle();
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) if (v.isShown() && shows(v, key)) return v;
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
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            // A showing dialog is drawn over the screen, in its middle.
            android.app.Dialog d = showingDialog();
            View dialog = d != null ? d.getWindow().getDecorView() : null;
            if (dialog != null) {
                dialog.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
                canvas.drawColor(0x80000000);
                canvas.translate((w - dialog.getWidth()) / 2f, (h - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
            }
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
            List<View> shown = new ArrayList<>();
            if (dialog != null) collect(dialog, shown);
            for (View v : shown)
                if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)
                    System.out.println("  dialog: " + ((TextView) v).getText());
            if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null)
                System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }
}

/*
 * Drives the app under Robolectric as a scripted user. It first restores the data and
 * external-storage folders from the state folder and turns System.exit into a thrown ProcessExit.
 * It then wires a local internet and the bindable services, opens the launcher activity, and runs
 * each script line from host.from onward through step. After each step, settle advances the main
 * looper, serves downloads and follows activity starts, finishes and results on its own stack of
 * controllers. Then report prints toasts, printer bytes and the shown texts. When the run ends,
 * the folders are saved back and the index of the next line to run is written to next-step.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

/**
 * The app's host on this machine: Robolectric starts the Application from the manifest, then the
 * launcher activity, and runs a script of a person's steps against the screen in front. Each run
 * of this class is one life of the app's process; {@link HostMain} starts the next life when the
 * app ends its process, with the app's files and preferences kept in the state folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@org.robolectric.annotation.Config(shadows = {printer.PrinterSocketRecorder.class, PlayServices.Availability.class, PlayServices.FusedProvider.class})
public class AppHost {
    /** Thrown instead of ending the JVM when the app ends its own process. */
    static final class ProcessExit extends Error {
        ProcessExit() {
            super("process exit");
        }
    }

    // The activities as a back stack with the front at the head; open pushes, follow pops and
    // drops finished ones, and top() reads the head, so callers check isEmpty first, as settle and
    // report do.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    // Output folder from the host.out property, run-output by default; screenshots, printer.bin,
    // downloads without a destination, next-step and the saved state all go under it.
    private final Path out = Paths.get(System.getProperty("host.out", "run-output"));
    private final Path state = out.resolve("state");
    private Application app;
    // Number of toasts already reported, so report prints a toast only when the count has grown.
    private int toasts;
    // Number of printer bytes already reported; report prints only what arrived since.
    private int printedSeen;
    // Each for-result start's intent mapped to the activity that asked; keyed by identity, so only
    // the very Intent object drained from the for-result list matches the one later taken as
    // started.
    private final java.util.Map<Intent, Activity> askers = new java.util.IdentityHashMap<>();
    // For an in-app activity opened for a result: its asker and request intent, so follow can hand
    // back its result when it finishes.
    private final java.util.Map<Activity, Object[]> requests = new java.util.IdentityHashMap<>();
    // The activity waiting on an outside app and the intent it sent; answer delivers the result
    // and clears the asker.
    private Activity resultAsker;
    private Intent resultRequest;

    // Runs one life of the app's process; any exception other than ProcessExit leaves the method,
    // but the finally block still saves the state.
    @Test
    public void run() throws Exception {
        // host.from picks the first line index to run, 0 by default; an earlier life's next-step
        // value fits here because skipped lines still count.
        List<String> steps = Files.readAllLines(Paths.get(System.getProperty("host.script")));
        int from = Integer.getInteger("host.from", 0);
        // The state is copied in before getApplication, so with lazy application loading the
        // restored files are in place when the app first starts, and the data-dir check below
        // makes sure the app uses this folder.
        Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("ptc.sfa.enterprise-dataDir");
        Path external = Environment.getExternalStorageDirectory().toPath();
        restore(state.resolve("data"), dataDir);
        restore(state.resolve("external"), external);
        // From here a System.exit in the app throws ProcessExit instead of ending the JVM; the
        // empty checkPermission lets every other operation through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessExit();
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        // The script's length means nothing is left to run; it changes only when a step ends the
        // process.
        int next = steps.size();
        try {
            app = RuntimeEnvironment.getApplication();
            if (!new File(app.getApplicationInfo().dataDir).toPath().equals(dataDir)) {
                throw new IllegalStateException("data dir is " + app.getApplicationInfo().dataDir);
            }
            System.setProperty("printer.out", out.resolve("printer.bin").toString());
            internet();
            bindableServices();
            // The launcher intent comes from the manifest's MAIN/LAUNCHER activity; the following
            // settle gives startup two seconds of looper time.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            say("start " + launch.getComponent().getClassName());
            open(launch);
            settle(2000);
            // Blank lines and # comments are skipped but keep their index, so next-step indices
            // match the script file's lines.
            for (int i = from; i < steps.size(); i++) {
                String line = steps.get(i).trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                say("> " + line);
                try {
                    step(line);
                    settle(1000);
                } catch (ProcessExit e) {
                    say("the app ended its process; it is started again");
                    next = i + 1;
                    break;
                }
                report();
            }
        } catch (ProcessExit e) {
            say("the app ended its process while starting");
        } finally {
            System.setSecurityManager(null);
            save(dataDir, state.resolve("data"));
            save(external, state.resolve("external"));
            Files.write(out.resolve("next-step"), String.valueOf(next).getBytes());
        }
    }

    // Splits a line into at most three parts: the verb, one argument and the rest with its spaces
    // kept, e.g. "type name John Smith" gives arg "name" and rest "John Smith".
    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String arg = w.length > 1 ? w[1] : "";
        String rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "type": {
                // A "-" means the root window, which is a showing dialog's when there is one.
                View f = arg.equals("-") ? root() : nth(arg);
                EditText e = f instanceof EditText ? (EditText) f : firstEdit(f); // a container: its first field
                // Focus comes first, so focus listeners run and the done step's getCurrentFocus
                // finds this field.
                e.requestFocus();
                e.setText(rest);
                break;
            }
            case "click":
                click(arg);
                break;
            case "clicktext":
                // a view without an id, found by the text it shows: clicktext TEXT
                if (!withText(root(), (arg + " " + rest).trim()).performClick()) {
                    say("(the view has no click listener)");
                }
                break;
            case "key": {
                // a hardware key on the screen in front: key MENU | BACK | ... (KeyEvent.KEYCODE_ name)
                int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
                // A full key press is a down then an up event, both sent to the front activity
                // rather than to a dialog.
                top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
                top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
                break;
            }
            case "query": {
                // an outside app (the companion app) asks the app's content provider: query content://AUTHORITY/PATH/
                try (android.database.Cursor c = app.getContentResolver().query(android.net.Uri.parse(arg), null, null, null, null)) {
                    // Try-with-resources skips close for a null cursor, and break leaves the
                    // switch.
                    if (c == null) {
                        say("provider answered nothing (null)");
                        break;
                    }
                    say("provider answered " + c.getCount() + " rows; columns " + Arrays.toString(c.getColumnNames()));
                    // Only the last row is printed, with each column read as a string.
                    if (c.moveToLast()) {
                        StringBuilder row = new StringBuilder();
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            row.append(i == 0 ? "" : ", ").append(c.getColumnName(i)).append('=').append(c.getString(i));
                        }
                        say("last row: " + row);
                    }
                }
                break;
            }
            case "navbutton": {
                // the toolbar's navigation button (the drawer's three lines, or the up arrow)
                java.lang.reflect.Field f = androidx.appcompat.widget.Toolbar.class.getDeclaredField("mNavButtonView");
                f.setAccessible(true);
                View nb = (View) f.get(toolbarOf(top().getWindow().getDecorView()));
                if (nb == null || !nb.performClick()) {
                    say("(the toolbar has no navigation button)");
                }
                break;
            }
            case "longclick":
                // With a number and a list view, the number is an adapter position; getChildAt
                // wants the index among visible rows, so position 5 with first visible 2 picks
                // child 3.
                if (!rest.isEmpty() && find(arg) instanceof android.widget.AbsListView) {
                    // a long press on item N of a list: its context menu (pick its entries with pickitem)
                    android.widget.AbsListView lv = (android.widget.AbsListView) find(arg);
                    lv.showContextMenuForChild(lv.getChildAt(Integer.parseInt(rest.trim()) - lv.getFirstVisiblePosition()));
                } else {
                    // longclick ID [N]: the (N-th shown) view; as a finger would, the nearest one up the tree that takes a long press
                    List<View> all = new ArrayList<>();
                    withId(root(), idOf(arg), all);
                    // In this form N counts shown views with the id from 0, unlike the list form's
                    // adapter position.
                    View lp = rest.isEmpty() ? find(arg) : all.get(Integer.parseInt(rest.trim()));
                    // If no ancestor takes a long press, the walk stops at the top of the tree and
                    // that view gets it.
                    while (!lp.isLongClickable() && lp.getParent() instanceof View) {
                        lp = (View) lp.getParent();
                    }
                    lp.performLongClick();
                }
                break;
            case "menu":
                menu(arg);
                break;
            case "pattern": {
                // draws through the dots (row * 3 + column) of a lock pattern view: pattern ID 0,1,2,5,8
                View pv = find(arg);
                String[] cells = rest.trim().split(",");
                long t = android.os.SystemClock.uptimeMillis();
                // Each cell is a third of the shorter side, and a dot sits at (column + 0.5, row +
                // 0.5) cells from the padding, e.g. dot 5 with h = 100 is x = pad + 250, y = pad +
                // 150.
                float h = Math.min(pv.getWidth(), pv.getHeight()) / 3f;
                for (int i = 0; i < cells.length; i++) {
                    int c = Integer.parseInt(cells[i].trim());
                    float x = pv.getPaddingLeft() + h * (c % 3 + 0.5f);
                    float y = pv.getPaddingTop() + h * (c / 3 + 0.5f);
                    // All events share the down time t and are 10 ms apart: DOWN on the first dot,
                    // MOVE through the rest, and UP 5 ms after the last at the same point.
                    pv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10,
                            i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
                    if (i == cells.length - 1) {
                        pv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10 + 5,
                                android.view.MotionEvent.ACTION_UP, x, y, 0));
                    }
                }
                break;
            }
            case "back":
                // The activity only marks itself finishing here; the following settle and follow
                // pop it and resume the one below.
                top().onBackPressed();
                break;
            case "dialog":
                dialogButton(arg);
                break;
            case "pick": {
                // pick ID POS: a spinner's selection is set without animation; any other adapter
                // view first runs pending main-looper work so its rows exist, then gets an item
                // click on that row.
                View v = find(arg);
                int pos = Integer.parseInt(rest.trim());
                AdapterView<?> av = (AdapterView<?>) v;
                if (av instanceof android.widget.AbsSpinner) {
                    ((android.widget.AbsSpinner) av).setSelection(pos, false);
                } else {
                    shadowOf(Looper.getMainLooper()).idle();
                    av.performItemClick(av.getChildAt(pos - av.getFirstVisiblePosition()), pos, av.getItemIdAtPosition(pos));
                }
                break;
            }
            case "pickitem": {
                // Row POS of the latest dialog's list: its android.R.id.list view, or else the
                // list that the dialog's own getListView returns, found by reflection; the row
                // view is built anew from the adapter.
                Dialog d = ShadowDialog.getLatestDialog();
                android.widget.ListView lv = (android.widget.ListView) d.findViewById(android.R.id.list) != null
                        ? (android.widget.ListView) d.findViewById(android.R.id.list)
                        : (android.widget.ListView) d.getClass().getMethod("getListView").invoke(d);
                int pos = Integer.parseInt(arg);
                lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
                break;
            }
            case "idle":
                // An empty argument means three seconds.
                settle(arg.isEmpty() ? 3000 : Integer.parseInt(arg));
                break;
            case "shot":
                shot(arg.isEmpty() ? "screen" : arg);
                break;
            // No action; like every step it is followed by settle and report, which print the
            // screen's texts.
            case "texts":
                break;
            case "answer":
                answer(Integer.parseInt(arg), rest);
                break;
            case "allow":
            case "deny": {
                // Uses the front activity's last permission request; allow grants all its
                // permissions and passes zeros, which is PERMISSION_GRANTED for each, while deny
                // fills the results with PERMISSION_DENIED.
                ShadowActivity.PermissionsRequest r = shadowOf(top()).getLastRequestedPermission();
                if (r == null) {
                    throw new IllegalStateException("no permission was asked for");
                }
                int[] results = new int[r.requestedPermissions.length];
                if (w[0].equals("allow")) {
                    shadowOf(app).grantPermissions(r.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                top().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
                break;
            }
            case "app": {
                // an outside app installed on the device, with a launcher screen
                ComponentName cn = new ComponentName(arg, arg + ".Main");
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
                android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_MAIN);
                f.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
                for (String action : rest.trim().isEmpty() ? new String[0] : rest.trim().split("\\s+")) {
                    // app PACKAGE ACTION...: the intent actions the app answers (e.g. a map app's request)
                    android.content.IntentFilter af = new android.content.IntentFilter(action);
                    af.addCategory(Intent.CATEGORY_DEFAULT);
                    shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, af);
                }
                break;
            }
            case "printer": {
                // Bluetooth on, with one paired device: the printer
                android.bluetooth.BluetoothAdapter bt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
                // printer ADDRESS [NAME]: the address must be a Bluetooth MAC string, the name
                // defaults to Printer, and this device becomes the only bonded one.
                android.bluetooth.BluetoothDevice d = bt.getRemoteDevice(arg);
                shadowOf(d).setName(rest.isEmpty() ? "Printer" : rest);
                shadowOf(d).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
                shadowOf(bt).setEnabled(true);
                shadowOf(bt).setBondedDevices(java.util.Collections.singleton(d));
                say("paired printer " + arg + "; the bytes it receives go to " + out.resolve("printer.bin"));
                break;
            }
            case "printeranswer": {
                // the paired printer sends bytes back to the app (hex, e.g. a card read's frame): printeranswer 02 45 31 ...
                String hex = (arg + rest).replaceAll("\\s", "");
                byte[] b = new byte[hex.length() / 2];
                for (int i = 0; i < b.length; i++) {
                    b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                printer.PrinterSocketRecorder.answer(b);
                say("the printer sent " + b.length + " bytes");
                break;
            }
            case "network": {
                // the device's connection: network wifi | mobile | none
                for (android.content.Context ctx : new android.content.Context[] {app, top(), top().getBaseContext()}) {
                android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                        ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                android.net.NetworkInfo active = null;
                List<android.net.NetworkInfo> infos = new ArrayList<>();
                for (int type : new int[] {android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_MOBILE}) {
                    // wifi turns on Wi-Fi only, none turns both off, and any other word turns on
                    // mobile only.
                    boolean on = (type == android.net.ConnectivityManager.TYPE_WIFI) == arg.equals("wifi") && !arg.equals("none");
                    android.net.NetworkInfo ni = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                            on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                            type, 0, true, on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
                    // named as Android names them (getTypeName), which the app writes into its records
                    org.robolectric.util.ReflectionHelpers.setField(ni, "mTypeName",
                            type == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
                    infos.add(ni);
                    if (on) {
                        active = ni;
                    }
                }
                // no active network clears every network in Robolectric: set it first, then each type
                // (a phone with both off still has its Wi-Fi and mobile networks, disconnected)
                shadowOf(cm).setActiveNetworkInfo(active);
                for (android.net.NetworkInfo ni : infos) {
                    shadowOf(cm).setNetworkInfo(ni.getType(), ni);
                }
                }
                // the system tells of the change: CONNECTIVITY_ACTION with the network's info
                android.net.ConnectivityManager acm = (android.net.ConnectivityManager)
                        app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                // The broadcast carries the active network, or the disconnected Wi-Fi one when
                // none is active; EXTRA_NO_CONNECTIVITY is true only when nothing is active.
                android.net.NetworkInfo changed = acm.getActiveNetworkInfo() != null ? acm.getActiveNetworkInfo()
                        : acm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
                app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, changed)
                        .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, acm.getActiveNetworkInfo() == null));
                break;
            }
            case "clickat": {
                // the N-th shown view (from 0) with id ID, e.g. a button on the third card of a grid: clickat ID N
                // (a label without a click listener: its nearest row or card that has one)
                List<View> all = new ArrayList<>();
                withId(root(), idOf(arg), all);
                // N counts shown views with the id from 0 in layout order.
                View v = all.get(Integer.parseInt(rest.trim()));
                // (a view that toggles itself, such as a check box, takes the tap alone)
                while (v != null && !v.performClick() && !(v instanceof android.widget.Checkable)) {
                    if (v.getParent() instanceof AdapterView) {
                        // a row of a list without its own listener: the list's item click, as a tap gives
                        AdapterView<?> av = (AdapterView<?>) v.getParent();
                        int pos = av.getPositionForView(v);
                        av.performItemClick(v, pos, av.getItemIdAtPosition(pos));
                        break;
                    }
                    v = v.getParent() instanceof View ? (View) v.getParent() : null;
                }
                if (v == null) {
                    say("(the view has no click listener)");
                }
                break;
            }
            case "done": {
                // the keyboard's Done key on field ID (-: the focused field), as after typing a value
                View f = arg.equals("-") || arg.isEmpty() ? top().getCurrentFocus() : nth(arg);
                ((TextView) f).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                break;
            }
            case "search": {
                // the search field (SearchView) of toolbar item ITEM: opened, the text typed and submitted: search ITEM TEXT
                MenuItem mi = toolbarOf(top().getWindow().getDecorView()).getMenu().findItem(idOf(arg));
                androidx.appcompat.widget.SearchView sv = (androidx.appcompat.widget.SearchView) mi.getActionView();
                sv.setIconified(false);
                sv.setQuery(rest, true);
                break;
            }
            case "popup": {
                // the item ID (a name or a number) of the popup menu in front (e.g. an order row's long-press menu)
                android.widget.PopupMenu pm = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
                MenuItem mi = pm == null ? null : pm.getMenu().findItem(idOf(arg));
                if (mi == null) {
                    throw new IllegalStateException("no popup menu with item " + arg);
                }
                // The menu is closed before its listener is called directly, as a tap on an item
                // closes it.
                pm.dismiss();
                shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(mi);
                break;
            }
            case "location":
                // location LAT LON, both as decimal degrees.
                location(Double.parseDouble(arg), Double.parseDouble(rest.trim()));
                break;
            case "home":
            case "resume": {
                // the Home key (the screen in front is stopped) and back to the app (it starts again);
                // then the notifications the app shows
                if (w[0].equals("home")) {
                    // home pauses and stops only the front controller and unbinds every bound
                    // service; resume restarts and resumes it and rebinds them.
                    stack.peek().pause().stop();
                    boundServices.forEach(sc -> sc.unbind()); // the last client left: onUnbind
                } else {
                    stack.peek().restart().resume();
                    boundServices.forEach(sc -> sc.rebind());
                }
                // Half a second of looper time lets the app post notifications; every notification
                // present is printed, not only new ones.
                settle(500);
                for (android.app.Notification n : shadowOf((android.app.NotificationManager)
                        app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    say("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                            + " | " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
                }
                break;
            }
            default:
                // An unknown verb throws out of run: the state is still saved, but next-step keeps
                // the script length.
                throw new IllegalArgumentException("unknown step: " + w[0]);
        }
    }

    /**
     * The device's internet: this machine has none, so every outside address that the app's plain
     * URL connections ask for (its reachability probe) is answered by the host; addresses on this
     * machine (the stand-in server) are reached directly.
     */
    private static void internet() throws IOException {
        // a plain socket answers every request: an address without a path ("http://www.google.com",
        // the app's probe) reaches a proxy with an empty path, which the JDK's HttpServer refuses (404)
        final java.net.ServerSocket web = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Thread answering = new Thread(() -> {
            // Serves one connection at a time, endlessly: reads header lines up to the blank line,
            // sends the same 200 page with Content-Length and Connection: close, and the socket
            // closes when the try ends.
            while (true) {
                try (java.net.Socket c = web.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream()));
                    for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
                        // the request's head; its body, if any, is not needed
                    }
                    byte[] body = "<html><body>online</body></html>".getBytes();
                    c.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes());
                    c.getOutputStream().write(body);
                } catch (IOException e) {
                    // that client went away
                }
            }
        }, "internet");
        // A daemon thread, so this endless loop does not keep the JVM running after the test.
        answering.setDaemon(true);
        answering.start();
        final java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, web.getLocalSocketAddress());
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                // localhost, 127.* and [::1] go direct; every other host, and a URI without a host
                // (taken as ""), goes through the local proxy.
                String h = uri.getHost() == null ? "" : uri.getHost();
                boolean here = h.equals("localhost") || h.startsWith("127.") || h.equals("[::1]");
                return java.util.Collections.singletonList(here ? java.net.Proxy.NO_PROXY : proxy);
            }

            // A failed proxy connection is ignored; there is no other proxy to try.
            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, IOException ioe) {
            }
        });
    }

    // ---- screens ----

    /** bindService to one of the app's own services hands back that service's binder, as Android does. */
    /** The app's services that its screens bind to (told when the last client leaves and comes back). */
    private final List<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> boundServices = new ArrayList<>();

    // For each service in the manifest, builds and creates it under Robolectric and calls onBind
    // once; a non-null binder is registered so the app's bindService to that component gets it,
    // and the service is kept for the home and resume steps. A class that can't be loaded, or that
    // throws, is reported and skipped.
    private void bindableServices() throws PackageManager.NameNotFoundException {
        android.content.pm.ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        // A package without services gives a null array, treated as empty.
        for (android.content.pm.ServiceInfo si : services == null ? new android.content.pm.ServiceInfo[0] : services) {
            try {
                Class<? extends android.app.Service> cls = Class.forName(si.name).asSubclass(android.app.Service.class);
                ComponentName cn = new ComponentName(app, cls);
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> sc = Robolectric.buildService(cls).create();
                android.os.IBinder binder = sc.get().onBind(new Intent().setComponent(cn));
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindService(cn, binder);
                    boundServices.add(sc);
                }
            } catch (ClassNotFoundException | RuntimeException e) {
                say("service " + si.name + " can't be bound: " + e);
            }
        }
    }

    // Mirrors a forward start: the activity below is paused, the new one is pushed and taken
    // through setup (create through resume and visible), then the one below is stopped; a
    // finishing activity below is left alone. The class is loaded by name, so the component must
    // be an Activity on this classpath.
    private void open(Intent intent) {
        ComponentName cn = intent.getComponent();
        try {
            Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null && !below.get().isFinishing()) {
                below.pause();
            }
            stack.push(c);
            c.setup();
            if (below != null && !below.get().isFinishing()) {
                below.stop();
            }
            say("screen: " + cls.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Follows started activities, finished activities and their results until nothing changes. */
    private void follow() {
        // Each pass records who asked for each for-result start and takes one started intent,
        // opening it if it resolves into this app and reporting it otherwise. It then pops a
        // finishing front activity with its result and drops finishing ones below. Passes repeat
        // while something changed, and stop once the stack is empty.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                ShadowActivity.IntentForResult fr;
                // Drains every stacked activity's for-result list; a negative request code is a
                // plain start with no asker.
                while ((fr = shadowOf(c.get()).getNextStartedActivityForResult()) != null) {
                    if (fr.requestCode >= 0) {
                        askers.put(fr.intent, c.get());
                    }
                }
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                changed = true;
                // The asker is removed whatever the target, so one request is matched only once.
                Activity asker = askers.remove(started);
                ComponentName cn = resolve(started);
                // An implicit intent that resolves nowhere gives null and is reported as an
                // outside app.
                if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
                    open(new Intent(started).setComponent(cn));
                    if (asker != null) {
                        // Keyed by the activity open just pushed, so its result reaches the asker
                        // when it finishes.
                        requests.put(stack.peek().get(), new Object[] {asker, started});
                    }
                } else {
                    say("outside app asked: " + started + (asker != null ? " (waits for a result; step: answer)" : ""));
                    if (started.getExtras() != null && !started.getExtras().keySet().isEmpty()) {
                        say("  its extras: " + started.getExtras()); // e.g. the text a QR app is to show
                    }
                    if (asker != null) {
                        // Only the latest outside request waits; a newer one replaces it before
                        // answer runs.
                        resultAsker = asker;
                        resultRequest = started;
                    }
                }
            }
            ActivityController<? extends Activity> front = stack.peek();
            // Only the front is closed here: its result code and data go to the asker through
            // receiveResult, then the activity below is restarted and resumed.
            if (front != null && front.get().isFinishing()) {
                changed = true;
                stack.pop();
                Activity done = front.get();
                front.pause().stop().destroy();
                say("closed: " + done.getClass().getName());
                Object[] request = requests.remove(done);
                if (request != null) {
                    ShadowActivity sd = shadowOf(done);
                    shadowOf((Activity) request[0]).receiveResult((Intent) request[1], sd.getResultCode(), sd.getResultIntent());
                }
                ActivityController<? extends Activity> below = stack.peek();
                if (below != null) {
                    below.restart().resume();
                }
            }
            // finished activities below the top are dropped as Android would
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c != stack.peek() && c.get().isFinishing()) {
                    stack.remove(c);
                    c.destroy();
                }
            }
            // With no screen left the loop ends even if changed is set; settle stops waiting too.
            if (stack.isEmpty()) {
                say("no screen left");
                return;
            }
        }
    }

    // Explicit intents keep their component; implicit ones go through the package manager, which
    // also knows activities added by the app step, and null means no match.
    private ComponentName resolve(Intent i) {
        if (i.getComponent() != null) {
            return i.getComponent();
        }
        android.content.pm.ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
        if (ri == null || ri.activityInfo == null) {
            return null;
        }
        ActivityInfo ai = ri.activityInfo;
        return new ComponentName(ai.packageName, ai.name);
    }

    // answer CODE key=value...: file=PATH copies that file to the request's
    // MediaStore.EXTRA_OUTPUT target and sets the data URI to the source file, and other pairs
    // become string extras; the result goes to the waiting activity, which then stops waiting.
    private void answer(int resultCode, String extras) throws IOException {
        if (resultAsker == null) {
            throw new IllegalStateException("no outside app waits for an answer");
        }
        Intent data = new Intent();
        for (String kv : extras.isEmpty() ? new String[0] : extras.split("\\s+")) {
            String[] p = kv.split("=", 2);
            if (p[0].equals("file")) {
                android.net.Uri target = resultRequest.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                Path src = Paths.get(p[1]);
                // A content URI is written through the content resolver; a file URI is copied over
                // its path; with no target only the data URI is set.
                if (target != null && "content".equals(target.getScheme())) {
                    // a FileProvider address: written through the app's provider, as the camera app would
                    try (java.io.OutputStream os = app.getContentResolver().openOutputStream(target)) {
                        Files.copy(src, os);
                    }
                } else if (target != null && target.getPath() != null) {
                    Files.copy(src, Paths.get(target.getPath()), StandardCopyOption.REPLACE_EXISTING);
                }
                data.setData(android.net.Uri.fromFile(src.toFile()));
            } else {
                data.putExtra(p[0], p[1]);
            }
        }
        shadowOf(resultAsker).receiveResult(resultRequest, resultCode, data);
        resultAsker = null;
    }

    // Turns on both the GPS and network providers and sends each a fix at these coordinates, 5 m
    // accurate and stamped with the wall and elapsed clocks, so listeners on either provider
    // receive it.
    private void location(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String p : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    // ---- views ----

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            return d.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** The view ID, or with ID#N the N-th shown view (from 0) with that id (e.g. a field on the second card). */
    private View nth(String arg) {
        if (!arg.contains("#")) {
            return find(arg);
        }
        List<View> all = new ArrayList<>();
        // e.g. amount#1 is the second shown view with id amount; an index past the views found
        // throws IndexOutOfBoundsException.
        withId(root(), idOf(arg.substring(0, arg.indexOf('#'))), all);
        return all.get(Integer.parseInt(arg.substring(arg.indexOf('#') + 1)));
    }

    /** The shown views with the id, in layout order. */
    private static void withId(View v, int id, List<View> found) {
        // Hidden views are skipped but still walked; their children are not shown either, because
        // isShown checks every ancestor.
        if (v.getId() == id && v.isShown()) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                withId(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** The first shown view whose text is text (a button or label without an id). */
    private static View withText(View v, String text) {
        View found = findText(v, text);
        if (found == null) {
            throw new IllegalArgumentException("no view shows \"" + text + "\"");
        }
        return found;
    }

    // Depth-first with each parent before its children; the shown text is trimmed, so " OK "
    // matches OK.
    private static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View e = findText(((ViewGroup) v).getChildAt(i), text);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    // Depth-first search for the first shown EditText; null when there is none.
    private static EditText firstEdit(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    // An id name is looked up in the app's package, then in android's; the view is searched in
    // root() and then in the front activity, so an activity view is still found while a dialog
    // shows. An undefined name and a view not on screen both throw IllegalArgumentException.
    private View find(String idName) {
        if (idName.startsWith("edit:") || idName.startsWith("text:")) {
            // a view without an id: the N-th shown field (from 1), or the shown view with that text or hint
            View v = byContent(root(), idName, new int[] {0});
            if (v == null) {
                throw new IllegalArgumentException("no view " + idName + " on the screen in front");
            }
            return v;
        }
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null && id != 0) {
            v = top().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on the screen in front");
        }
        return v;
    }

    // First shown AppCompat Toolbar in depth-first order, or null.
    private static androidx.appcompat.widget.Toolbar toolbarOf(View v) {
        if (v instanceof androidx.appcompat.widget.Toolbar && v.isShown()) {
            return (androidx.appcompat.widget.Toolbar) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            androidx.appcompat.widget.Toolbar t = toolbarOf(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    // All digits is a raw id; otherwise the name is resolved in the app's package, giving 0 when
    // undefined.
    private int idOf(String idName) {
        if (idName.matches("\\d+")) {
            return Integer.parseInt(idName);
        }
        return app.getResources().getIdentifier(idName, "id", app.getPackageName());
    }

    /** An item of a NavigationView (a drawer) on the screen in front, chosen as a tap would. */
    private boolean drawerItem(View v, int id) {
        // On the first NavigationView holding the id, performIdentifierAction runs the item as a
        // tap would, and the item counts as found whatever that returns.
        if (v instanceof com.google.android.material.navigation.NavigationView) {
            android.view.Menu m = ((com.google.android.material.navigation.NavigationView) v).getMenu();
            if (m.findItem(id) != null) {
                return m.performIdentifierAction(id, 0) || true;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (drawerItem(((ViewGroup) v).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view that "edit:N" or "text:LABEL[#N]" (a "_" for each space) names, in drawing order. */
    private static View byContent(View v, String name, int[] fields) {
        // A hidden view ends the search of its whole subtree.
        if (!v.isShown()) {
            return null;
        }
        // edit:N counts shown EditTexts from 1 in drawing order, e.g. edit:2 is the second; the
        // count in fields[0] carries across branches.
        if (name.startsWith("edit:") && v instanceof EditText && ++fields[0] == Integer.parseInt(name.substring(5))) {
            return v;
        }
        if (name.startsWith("text:") && v instanceof TextView) {
            // "text:LABEL#N": the N-th such view
            String label = name.substring(5).replaceAll("#\\d+$", "").replace('_', ' ');
            int n = name.matches(".*#\\d+$") ? Integer.parseInt(name.replaceAll(".*#", "")) : 1;
            if ((label.contentEquals(((TextView) v).getText()) || label.equals(String.valueOf(((TextView) v).getHint())))
                    && ++fields[0] == n) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byContent(((ViewGroup) v).getChildAt(i), name, fields);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // A name with a colon goes through find; otherwise the id is searched in root() and then in
    // the front activity. When no view matches, the name is treated as a menu item, so click also
    // reaches drawer and toolbar items.
    private void click(String idName) {
        int id = idOf(idName);
        View v = idName.contains(":") ? find(idName) : id == 0 ? null : root().findViewById(id);
        if (v == null && id != 0) {
            v = top().findViewById(id);
        }
        if (v != null) {
            if (!v.performClick()) {
                say("(the view has no click listener)");
            }
            return;
        }
        menu(idName);
    }

    // Drawer items come first. Otherwise the options menu's real item is used when it holds the
    // id, or a bare RoboMenuItem when it doesn't, and it is passed to onMenuItemSelected; "home"
    // with no app id becomes android.R.id.home, the up button.
    private void menu(String idName) {
        int id = idOf(idName);
        if (id != 0 && drawerItem(top().getWindow().getDecorView(), id)) {
            return;
        }
        if (id == 0 && idName.equals("home")) {
            id = android.R.id.home;
        }
        MenuItem item = new RoboMenuItem(id);
        android.view.Menu menu = shadowOf(top()).getOptionsMenu();
        if (menu != null && menu.findItem(id) != null) {
            item = menu.findItem(id);
        }
        // as Android does: the activity first, then its fragments (e.g. a list page's filter item)
        if (!top().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item)) {
            say("(the menu item did nothing)");
        }
    }

    // A word starting with pos picks the positive button, one starting with neg the negative, and
    // any other word the neutral; getButton is found by reflection, so any dialog class with
    // getButton(int) works.
    private void dialogButton(String which) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new IllegalStateException("no dialog is showing");
        }
        int b = which.startsWith("pos") ? DialogInterface.BUTTON_POSITIVE
                : which.startsWith("neg") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        View button = (View) d.getClass().getMethod("getButton", int.class).invoke(d, b);
        button.performClick();
    }

    // ---- output ----

    private void settle(long ms) throws InterruptedException {
        // Each round advances the main looper's clock by 50 ms, serves downloads and follows
        // activities, then sleeps 50 ms of wall time, until ms has passed or no screen is left;
        // settle(1000) makes at most about 20 rounds. The final idle and follow catch work posted
        // in the last round.
        long end = System.currentTimeMillis() + ms;
        do {
            // the device's clock goes on while the host waits, so delayed work (postDelayed) comes due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            downloads();
            follow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private int downloadsSeen;

    /** The device's download service: each request the app enqueues is fetched to its destination file. */
    private void downloads() {
        // downloadsSeen counts the requests already handled, so each is fetched once.
        android.app.DownloadManager dm = (android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Each pass fetches one request by its URL, through the local proxy for outside hosts,
        // into its destination or download-ID under the output folder, and marks it successful or
        // failed. Either way ACTION_DOWNLOAD_COMPLETE is broadcast with the id; a missing request
        // is skipped without a broadcast.
        while (dm != null && downloadsSeen < shadowOf(dm).getRequestCount()) {
            long id = downloadsSeen++; // Robolectric numbers the requests from 0
            android.app.DownloadManager.Request rq = shadowOf(dm).getRequest(id);
            if (rq == null) {
                continue;
            }
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest sr = shadowOf(rq);
            try (java.io.InputStream in = new java.net.URL(sr.getUri().toString()).openStream()) {
                byte[] body = in.readAllBytes();
                Path dest = sr.getDestination() != null ? Paths.get(sr.getDestination().getPath())
                        : out.resolve("download-" + id);
                Files.createDirectories(dest.getParent());
                Files.write(dest, body);
                sr.setTotalSize(body.length);
                sr.setBytesSoFar(body.length);
                sr.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
                say("downloaded " + sr.getUri() + " (" + body.length + " bytes) to " + dest);
            } catch (IOException | RuntimeException e) {
                sr.setStatus(android.app.DownloadManager.STATUS_FAILED);
                say("download of " + sr.getUri() + " failed: " + e);
            }
            app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    // Prints the latest toast if the count rose (one text even if several were shown) and the
    // printer bytes received since last time. If a screen is left, it also prints the front
    // activity, every shown text and the ids and titles of a showing popup menu.
    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        byte[] printed = printer.PrinterSocketRecorder.received();
        if (printed.length > printedSeen) {
            say("printer received " + (printed.length - printedSeen) + " bytes (" + out.resolve("printer.bin") + ")");
            printedSeen = printed.length;
        }
        if (stack.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        collect(root(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        say("front: " + (d != null && d.isShowing() ? "dialog over " : "") + top().getClass().getName());
        say("texts:" + sb);
        android.widget.PopupMenu pm = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        if (pm != null && shadowOf(pm).isShowing()) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < pm.getMenu().size(); i++) {
                items.append("\n  [").append(pm.getMenu().getItem(i).getItemId()).append("] ").append(pm.getMenu().getItem(i).getTitle());
            }
            say("popup menu (step: popup ID):" + items);
        }
    }

    // Depth-first over shown views: each non-empty TextView prints as "[id] text", with (checked)
    // for a checked compound button, and an empty EditText with an id prints its hint instead.
    private void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // getId() > 0 leaves out NO_ID, which is -1.
            String name = v.getId() > 0 ? entryName(v.getId()) : null;
            if (t != null && t.length() > 0) {
                sb.append("\n  ").append(name != null ? "[" + name + "] " : "").append(t);
                if (v instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) v).isChecked()) {
                    sb.append(" (checked)");
                }
            } else if (v instanceof EditText && name != null) {
                sb.append("\n  [").append(name).append("] (empty; hint: ").append(((EditText) v).getHint()).append(')');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    // An id without a resource entry makes the lookup throw, and null leaves that text without a
    // label.
    private String entryName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // A root not yet laid out (width 0) gives no file. With a dialog showing, the activity's
    // window is drawn first, behind the dialog and cut to the dialog window's size, and the PNG
    // goes under the output folder.
    private void shot(String name) throws IOException {
        View v = root();
        if (v.getWidth() == 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            top().getWindow().getDecorView().draw(new Canvas(bmp));
        }
        v.draw(new Canvas(bmp));
        Files.createDirectories(out);
        File f = out.resolve(name + ".png").toFile();
        try (FileOutputStream fo = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        say("screenshot: " + f);
    }

    // Each host line starts with [host] on stdout, setting it apart from the app's own output.
    private static void say(String s) {
        System.out.println("[host] " + s);
    }

    // ---- the process's files ----

    private static void restore(Path from, Path to) throws IOException {
        if (Files.isDirectory(from)) {
            copyTree(from, to);
        }
    }

    // The saved copy is emptied first so files the app deleted do not come back; sorting paths in
    // reverse puts each child before its parent, so every directory is empty when it is deleted.
    private static void save(Path from, Path to) throws IOException {
        if (Files.isDirectory(to)) {
            try (Stream<Path> s = Files.walk(to)) {
                s.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
        if (Files.isDirectory(from)) {
            copyTree(from, to);
        }
    }

    // The walk yields parents before children, so each directory exists before its files are
    // copied; resolving the relative path's string form works even when the two paths come from
    // different file systems.
    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}

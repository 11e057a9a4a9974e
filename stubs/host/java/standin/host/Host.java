// Stand-in for the phone and for the Dart side: the host that runs the app under Robolectric and
// does what Flutter's Dart code and a person at the phone would. It starts MainActivity as the
// launcher does (Robolectric has made DongwuApplication), reads typed commands and prints what
// follows each: Dart replies, toasts, screens opened and finished, the system's pending requests.
// Android's part it plays: an activity started by the app is built and shown on top, a finished
// one is taken away and its result goes to its starter; intents for screens outside the app
// (Bluetooth enable, permissions) wait for `allow` or `deny`. Time runs only in `wait` and briefly
// after each command: the main looper's clock follows the real one, so timers fire and work posted
// by the app's threads is handled. Tests drive the same code through exec().
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dortenex.ontico.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /** A typed command: rest is the line after the command's name. */
    public interface Command {
        void run(String rest) throws Exception;
    }

    /** A screen on the stack: an app activity, or a system screen waiting for allow/deny. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent intent;
        int requestCode;
        Screen starter;
        boolean resumed;
        boolean stopped;
    }

    public static final int STEP_MS = 10;

    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final List<Runnable> steps = new ArrayList<>();
    private final List<Screen> stack = new ArrayList<>();
    private final PrintStream echo;
    private StringBuilder out = new StringBuilder();
    private int toastsSeen;
    private boolean quit;

    /** echo: where printed lines also go as they come (the start's stdout), or null. */
    public Host(PrintStream echo) {
        this.echo = echo;
        command("dart", this::dart);
        command("screen", rest -> screen());
        command("tap", rest -> tap(rest.trim()));
        command("pull", rest -> pull(rest.trim()));
        command("type", this::type);
        command("back", rest -> back());
        command("bluetooth", rest -> bluetooth(rest.trim()));
        command("file", this::file);
        command("allow", rest -> answer(true));
        command("deny", rest -> answer(false));
        command("wait", rest -> pass((long) (Double.parseDouble(rest.trim()) * 1000)));
        command("quit", rest -> quit = true);
        command("launch", rest -> launch(rest.trim()));
        command("device", rest -> print(standin.device.Devices.command(rest)));
        command("push", rest -> print(standin.device.KeyV1.command(rest)));
        onStep(standin.device.Devices::tick);
        // Stand-ins that join the host (devices, cloud) add their commands and steps here.
    }

    // ---- API for the start, the tests and other stand-ins ----

    /** Adds a command (or replaces one) under name. */
    public void command(String name, Command c) {
        commands.put(name, c);
    }

    /** Adds work run on the main thread at each step of time, before the main looper runs. */
    public void onStep(Runnable r) {
        steps.add(r);
    }

    public void print(String line) {
        synchronized (this) {
            out.append(line).append('\n');
        }
        if (echo != null) {
            echo.println(line);
            echo.flush();
        }
    }

    public boolean quitting() {
        return quit;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity on top, or null. */
    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity != null) {
                return stack.get(i).activity;
            }
        }
        return null;
    }

    /**
     * Starts MainActivity as the launcher does. The phone has an ANDROID_ID (a random 64-bit hex
     * number, as Android gives each app) and its Bluetooth adapter is on, as on most phones.
     */
    public String start() {
        return run(() -> {
            if (Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
                Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID,
                        String.format("%016x", new java.security.SecureRandom().nextLong()));
            }
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
            toastsSeen = shadowOf(app()).getShownToasts().size();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app(), MainActivity.class.getName());
            open(launch, -1, null);
            print("channels: " + String.join(" ", channels()));
        });
    }

    /** Ends the app's screens, top first, as the phone does when the app's task is removed. */
    public void stop() {
        while (!stack.isEmpty()) {
            Screen s = stack.remove(stack.size() - 1);
            if (s.activity != null) {
                if (s.resumed) s.controller.pause();
                if (!s.stopped) s.controller.stop();
                s.controller.destroy();
            }
        }
    }

    /** Runs one command line; returns what it printed. */
    public String exec(String line) {
        return run(() -> {
            String s = line.trim();
            if (s.isEmpty() || s.startsWith("#")) {
                return;
            }
            int sp = s.indexOf(' ');
            String name = sp < 0 ? s : s.substring(0, sp);
            Command c = commands.get(name);
            if (c == null) {
                print("unknown command: " + name + " (" + String.join(", ", commands.keySet()) + ")");
            } else {
                c.run(sp < 0 ? "" : s.substring(sp + 1));
            }
        });
    }

    private interface Body {
        void run() throws Exception;
    }

    private String run(Body body) {
        synchronized (this) {
            out = new StringBuilder();
        }
        try {
            body.run();
        } catch (Throwable t) {
            crash(t);
        }
        pass(100);
        synchronized (this) {
            return out.toString();
        }
    }

    private void crash(Throwable t) {
        print("error: " + t);
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().startsWith("com.")) {
                print("  at " + e);
                break;
            }
        }
    }

    // ---- time ----

    /** Lets ms of real time pass in small steps, the main looper's clock with it. */
    public void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            long step = Math.min(STEP_MS, Math.max(0, end - System.currentTimeMillis()));
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            try {
                for (Runnable r : steps) {
                    r.run();
                }
                shadowOf(Looper.getMainLooper()).idleFor(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (Throwable t) {
                crash(t);
            }
            settle();
        } while (System.currentTimeMillis() < end && !quit);
    }

    /** Handles what the app did: screens started and finished, toasts. */
    private void settle() {
        for (boolean changed = true; changed; ) {
            changed = false;
            try {
                shadowOf(Looper.getMainLooper()).idle();
                ShadowActivity.IntentForResult started = shadowOf(app()).getNextStartedActivityForResult();
                if (started != null) {
                    shadowOf(app()).getNextStartedActivity();
                    open(started.intent, started.requestCode, topScreen());
                    changed = true;
                }
                Intent service = shadowOf(app()).getNextStartedService();
                if (service != null) {
                    startService(service);
                    changed = true;
                }
                for (int i = stack.size() - 1; i >= 0; i--) {
                    Screen s = stack.get(i);
                    if (s.activity != null && s.activity.isFinishing()) {
                        ShadowActivity sa = shadowOf(s.activity);
                        print("finished " + s.activity.getClass().getSimpleName() + ": result "
                                + sa.getResultCode() + extras(sa.getResultIntent()));
                        close(s, sa.getResultCode(), sa.getResultIntent());
                        changed = true;
                        break;
                    }
                }
            } catch (Throwable t) {
                crash(t);
            }
            List<Toast> toasts = shadowOf(app()).getShownToasts();
            for (; toastsSeen < toasts.size(); toastsSeen++) {
                print("toast: " + toastText(toasts.get(toastsSeen)));
            }
        }
    }

    // ---- the activity stack ----

    private Screen topScreen() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity != null) {
                return stack.get(i);
            }
        }
        return null;
    }

    /** Shows what intent starts: an app activity on top, else a system screen or a line. */
    private void open(Intent intent, int requestCode, Screen starter) throws Exception {
        ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
        Screen s = new Screen();
        s.intent = intent;
        s.requestCode = requestCode;
        s.starter = starter;
        if (ri == null || !ri.activityInfo.packageName.equals(app().getPackageName())) {
            if (requestCode < 0) {
                print("started outside the app: " + intent);
                return;
            }
            if (starter != null) {
                pause(starter);
            }
            stack.add(s);
            print("request " + request(intent) + ": allow or deny");
            return;
        }
        Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        if (starter != null) {
            pause(starter);
        }
        stack.add(s);
        s.controller = Robolectric.buildActivity(c, intent);
        s.activity = s.controller.get();
        print("opened " + c.getSimpleName() + extras(intent));
        s.controller.setup();
        s.resumed = true;
        if (starter != null && !starter.stopped) {
            starter.controller.stop();
            starter.stopped = true;
        }
    }

    /** launch ACTIVITY: a launcher entry of the app, started as the phone's launcher does. */
    private void launch(String name) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        for (ResolveInfo ri : app().getPackageManager().queryIntentActivities(main, 0)) {
            if (ri.activityInfo.name.endsWith("." + name)) {
                Screen below = topScreen();
                if (below != null) {
                    pause(below);
                    below.controller.stop();
                    below.stopped = true;
                }
                open(new Intent(main).setClassName(app(), ri.activityInfo.name), -1, null);
                return;
            }
        }
        print("no launcher entry " + name);
    }

    private void pause(Screen s) {
        if (s.resumed) {
            s.controller.pause();
            s.resumed = false;
        }
    }

    /** Takes s away; its result goes to its starter, which comes back if it is now on top. */
    private void close(Screen s, int resultCode, Intent data) {
        if (s.activity != null && s.resumed) {
            s.controller.pause();
        }
        stack.remove(s);
        Screen back = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean resume = back != null && back.activity != null && !back.resumed;
        if (resume && back.stopped) {
            back.controller.restart();
            back.stopped = false;
        }
        if (s.requestCode >= 0 && s.starter != null && stack.contains(s.starter)) {
            print("result to " + s.starter.activity.getClass().getSimpleName() + " (request "
                    + s.requestCode + ")");
            shadowOf(s.starter.activity).receiveResult(s.intent, resultCode, data);
        }
        if (resume) {
            back.controller.resume();
            back.resumed = true;
        }
        if (s.activity != null) {
            s.controller.stop().destroy();
        }
        if (topScreen() == null) {
            print("no screen left");
        }
    }

    /** Runs a service of the app that was started, as Android does: created, then its command. */
    private void startService(Intent intent) throws Exception {
        ResolveInfo ri = app().getPackageManager().resolveService(intent, 0);
        if (ri == null) {
            print("started outside the app: " + intent);
            return;
        }
        Class<? extends Service> c = Class.forName(ri.serviceInfo.name).asSubclass(Service.class);
        print("started service " + c.getSimpleName());
        Robolectric.buildService(c, intent).create().startCommand(0, 1);
    }

    private static String request(Intent intent) {
        String[] perms = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        return perms != null ? "permission " + String.join(" ", perms) : intent.getAction();
    }

    /** The system's answer to the topmost pending request. */
    private void answer(boolean allow) {
        Screen s = null;
        for (int i = stack.size() - 1; i >= 0 && s == null; i--) {
            if (stack.get(i).activity == null) {
                s = stack.get(i);
            }
        }
        if (s == null) {
            print("no request is pending");
            return;
        }
        Intent data = null;
        String[] perms = s.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (perms != null) {
            int[] results = new int[perms.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                shadowOf(app()).grantPermissions(perms);
            } else {
                shadowOf(app()).denyPermissions(perms);
            }
            data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        } else if (allow && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(s.intent.getAction())) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        }
        print((allow ? "allowed " : "denied ") + request(s.intent));
        close(s, allow || perms != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    // ---- the Dart side ----

    /** dart CHANNEL METHOD [NAME=VALUE ...]: a method call as the Dart side makes it. */
    private void dart(String rest) {
        String[] w = rest.trim().split("\\s+");
        if (w.length < 2) {
            print("usage: dart CHANNEL METHOD [NAME=VALUE ...]");
            return;
        }
        Map<String, Object> args = null;
        for (int i = 2; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            if (args == null) {
                args = new LinkedHashMap<>();
            }
            args.put(eq < 0 ? w[i] : w[i].substring(0, eq), eq < 0 ? "" : w[i].substring(eq + 1));
        }
        String call = w[0] + " " + w[1];
        boolean[] replied = {false};
        MainActivity main = mainActivity();
        if (main == null) {
            print("MainActivity is not running");
            return;
        }
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().invoke(w[0], new MethodCall(w[1], args),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        replied[0] = true;
                        print("reply " + call + " = " + (result instanceof String ? "\"" + result + "\"" : result));
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        replied[0] = true;
                        print("reply " + call + " = error " + code + " " + message + " " + details);
                    }

                    @Override
                    public void notImplemented() {
                        replied[0] = true;
                        print("reply " + call + " = notImplemented");
                    }
                });
        settle();
        if (!replied[0]) {
            print("(no reply yet)");
        }
    }

    private MainActivity mainActivity() {
        for (Screen s : stack) {
            if (s.activity instanceof MainActivity) {
                return (MainActivity) s.activity;
            }
        }
        return null;
    }

    /** The channels MainActivity registered (read from the Flutter stand-in's messenger). */
    private List<String> channels() {
        try {
            Object messenger = mainActivity().getFlutterEngine().getDartExecutor().getBinaryMessenger();
            Field f = messenger.getClass().getDeclaredField("handlers");
            f.setAccessible(true);
            return new ArrayList<>(new TreeSet<>(((Map<String, ?>) f.get(messenger)).keySet()));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    // ---- the person at the phone ----

    private void bluetooth(String state) {
        boolean on = state.equals("on");
        if (!on && !state.equals("off")) {
            print("usage: bluetooth on|off");
            return;
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        print("bluetooth " + state);
    }

    /** file NAME SIZE: a file of SIZE random bytes (in a DFU package for NAME.zip) in the app's external files folder (where the picker looks). */
    private void file(String rest) throws Exception {
        String[] w = rest.trim().split("\\s+");
        byte[] b = new byte[Integer.parseInt(w[1])];
        new java.security.SecureRandom().nextBytes(b);
        java.io.File f = new java.io.File(app().getExternalFilesDir(null), w[0]);
        java.nio.file.Files.write(f.toPath(), b);
        if (w[0].endsWith(".zip")) {                 // a DFU package: the bytes as application.bin, and its init packet
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(f))) {
                z.putNextEntry(new java.util.zip.ZipEntry("application.dat"));
                z.write(java.util.Arrays.copyOf(b, Math.min(32, b.length)));
                z.putNextEntry(new java.util.zip.ZipEntry("application.bin"));
                z.write(b);
            }
        }
        print("file " + f + " (" + b.length + " bytes)");
    }

    /** The top dialog of the top activity if one shows, else null. */
    private Dialog topDialog() {
        Activity top = top();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && activityOf(d.getContext()) == top) {
                return d;
            }
        }
        return null;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The top window's views that show, in order, with the row of a list each lies in. */
    private List<View> shown() {
        Dialog d = topDialog();
        List<View> views = new ArrayList<>();
        if (d != null) {
            collect(d.getWindow().getDecorView(), views);
        } else if (top() != null) {
            collect(top().getWindow().getDecorView(), views);
        }
        return views;
    }

    private static void collect(View v, List<View> views) {
        if (!v.isShown()) {
            return;
        }
        views.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), views);
            }
        }
    }

    private String idName(View v) {
        return idName(v.getId());
    }

    private String idName(int id) {
        try {
            return id == View.NO_ID ? "-" : app().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "-";
        }
    }

    /** Whether v's id is one of the app's own (not the framework's or a library's window ids). */
    private boolean ownId(View v) {
        try {
            return app().getPackageName().equals(app().getResources().getResourcePackageName(v.getId()));
        } catch (Exception e) {
            return false;
        }
    }

    private static String text(View v) {
        CharSequence t = null;
        if (v instanceof TextView) {
            t = ((TextView) v).getText();
            if ((t == null || t.length() == 0) && ((TextView) v).getHint() != null) {
                return "hint \"" + ((TextView) v).getHint() + "\"";
            }
        }
        if ((t == null || t.length() == 0)) {
            t = v.getContentDescription();
        }
        String s = t == null || t.length() == 0 ? "" : "\"" + t + "\"";
        if (v instanceof CompoundButton) {
            s = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + s;
        }
        return s;
    }

    /** The row (1-based) of the list that v lies in, or 0. */
    private static int row(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            ViewParent p = c.getParent();
            if (p instanceof RecyclerView) {
                return ((RecyclerView) p).getChildAdapterPosition(c) + 1;
            }
            if (p instanceof AdapterView) {
                return ((AdapterView<?>) p).getPositionForView(c) + 1;
            }
        }
        return 0;
    }

    private void screen() {
        if (!stack.isEmpty() && stack.get(stack.size() - 1).activity == null) {
            print("request " + request(stack.get(stack.size() - 1).intent) + ": allow or deny");
        }
        Activity top = top();
        if (top == null) {
            print("no screen");
            return;
        }
        Dialog d = topDialog();
        print(top.getClass().getSimpleName() + (d == null ? "" : " / " + d.getClass().getSimpleName())
                + " \"" + top.getTitle() + "\"");
        int lastRow = 0;
        for (View v : shown()) {
            String id = idName(v);
            String t = text(v);
            if (t.isEmpty() && (id.equals("-") || !ownId(v))) {
                continue;
            }
            int row = row(v);
            if (row != lastRow && row > 0) {
                print("  row " + row + ":");
            }
            lastRow = row;
            print((row > 0 ? "    " : "  ") + id + " " + v.getClass().getSimpleName() + (t.isEmpty() ? "" : " " + t)
                    + (v.isEnabled() ? "" : " (disabled)"));
        }
        if (d == null) {
            for (MenuItem item : menu(top)) {
                print("  menu " + idName(item.getItemId()) + " \"" + item.getTitle() + "\"");
            }
        }
        String toast = shadowOf(app()).getShownToasts().isEmpty() ? null
                : toastText(shadowOf(app()).getShownToasts().get(shadowOf(app()).getShownToasts().size() - 1));
        if (toast != null) {
            print("  last toast: " + toast);
        }
    }

    private static String toastText(Toast toast) {
        try {
            Object shadow = Shadow.extract(toast);
            Field f = shadow.getClass().getDeclaredField("text");
            f.setAccessible(true);
            return String.valueOf(f.get(shadow));
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    /** The activity's options menu, as onCreateOptionsMenu fills it. */
    private static List<MenuItem> menu(Activity a) {
        List<MenuItem> items = new ArrayList<>();
        Menu menu = new RoboMenu(a);
        if (a.onCreateOptionsMenu(menu)) {
            a.onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i));
                }
            }
        }
        return items;
    }

    /** The n-th (1-based) shown view with that id name, or null. */
    private View byId(String name, int n) {
        for (View v : shown()) {
            if (idName(v).equals(name) && --n == 0) {
                return v;
            }
        }
        return null;
    }

    /**
     * The view with that id name in row n of the list that holds it, the row first brought into view
     * as a finger scrolls the list; the n-th shown one if no list holds it.
     */
    private View byRow(String name, int n) {
        for (View v : shown()) {
            if (!idName(v).equals(name) || row(v) == 0) {
                continue;
            }
            ViewParent p = v.getParent();
            while (!(p instanceof RecyclerView) && !(p instanceof AdapterView)) {
                p = p.getParent();
            }
            if (p instanceof RecyclerView) {
                ((RecyclerView) p).scrollToPosition(n - 1);
            } else {
                ((AdapterView<?>) p).setSelection(n - 1);
            }
            pass(STEP_MS);
            for (View w : shown()) {
                if (idName(w).equals(name) && row(w) == n) {
                    return w;
                }
            }
            return null;
        }
        return byId(name, n);
    }

    private void tap(String what) {
        if (top() == null || (!stack.isEmpty() && stack.get(stack.size() - 1).activity == null)) {
            print(top() == null ? "no screen" : "a request is pending: allow or deny");
            return;
        }
        String[] idn = what.split("#", 2);
        View v = idn.length == 2 && idn[1].matches("\\d+") ? byRow(idn[0], Integer.parseInt(idn[1])) : byId(what, 1);
        if (v == null) {
            for (View s : shown()) {
                if (text(s).endsWith("\"" + what + "\"")) {
                    v = s;
                    break;
                }
            }
        }
        if (v != null) {
            click(v);
            return;
        }
        for (View s : shown()) {                // an item of a list further down: scrolled to, then tapped
            AdapterView<?> list = s instanceof AdapterView ? (AdapterView<?>) s : null;
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
                if (what.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    if (list instanceof Spinner) {      // picked from its drop-down
                        list.setSelection(i);
                    } else {
                        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                    }
                    return;
                }
            }
        }
        if (topDialog() == null) {
            for (MenuItem item : menu(top())) {
                if (what.contentEquals(item.getTitle())) {
                    top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    return;
                }
            }
        }
        print("nothing to tap: " + what);
    }

    /** A touch on v: it goes to v or the first ancestor that takes clicks, or to a list's item. */
    private void click(View v) {
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            if (t.getParent() instanceof AdapterView && !t.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) t.getParent();
                int pos = list.getPositionForView(t);
                list.performItemClick(t, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (t.isClickable()) {
                if (t.isEnabled()) {
                    t.performClick();
                } else {
                    print("not enabled: " + idName(t));
                }
                return;
            }
        }
        print("does not take taps: " + idName(v));
    }

    /** pull ID: a finger drags the view down from its top by 150 dp and lets go (pull to refresh). */
    private void pull(String name) {
        View v = byId(name, 1);
        if (v == null) {
            print("nothing to pull: " + name);
            return;
        }
        float x = v.getWidth() / 2f, d = v.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {1, 1 + 20 * d, 1 + 150 * d, 1 + 150 * d};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, actions[i], x, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private void type(String rest) {
        String[] w = rest.trim().split("\\s+", 2);
        String[] idn = w[0].split("#", 2);
        View v = byId(idn[0], idn.length == 2 ? Integer.parseInt(idn[1]) : 1);
        if (!(v instanceof TextView)) {
            print("no text field: " + w[0]);
            return;
        }
        v.requestFocus();
        ((TextView) v).setText(w.length > 1 ? w[1] : "");
    }

    /** The back key, to the top dialog or else the top activity. */
    private void back() {
        Dialog d = topDialog();
        Activity a = top();
        if (a == null) {
            print("no screen");
            return;
        }
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0);
            if (d != null) {
                d.dispatchKeyEvent(e);
            } else {
                a.dispatchKeyEvent(e);
            }
        }
    }

    private static String extras(Intent intent) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null || b.isEmpty()) {
            return "";
        }
        Map<String, Object> m = new TreeMap<>();
        for (String k : b.keySet()) {
            Object o = b.get(k);
            m.put(k, o instanceof Object[] ? Arrays.toString((Object[]) o) : o);
        }
        return " " + m;
    }
}

package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.PartnerApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The page player: plays the game's H5 page (served by the game's server, which can't run here) and the parts of
 * Android a user touches, inside Robolectric. It starts the manifest's launcher activity and every activity the app
 * starts (as Android would, finishing them when they finish), calls the page's JS interface
 * (androidMicroClient.invoke) as the page calls it, and prints every call the app makes into the page, each toast,
 * dialog, permission request and activity started. Input lines:
 * <pre>
 *   &lt;handler&gt; &lt;json&gt;   the page calls androidMicroClient.invoke(handler, json)
 *   press &lt;button&gt;     presses the button of that text in the dialog shown (or the screen); allow/deny answer a
 *                       permission request
 *   back                presses Back
 *   net off | net on    switches the network
 *   wait &lt;ms&gt;           lets time run
 * </pre>
 * The page's calls come on the main thread; time runs as on a device (the main looper's clock follows the wall
 * clock) while the player waits for input.
 */
public class Page {
    static Page current;
    private static final long SLICE = 50;

    /** every line the player printed */
    public final List<String> lines = new ArrayList<>();
    private final boolean echo;
    /** a finished activity is destroyed, as Android does (MainActivity's onDestroy then ends the process) */
    private final boolean destroyFinished;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private int toasts = shadowOf(app).getShownToasts().size();
    private int dialogs = ShadowDialog.getShownDialogs().size();
    private final Map<Object, Boolean> permissionRequests = new IdentityHashMap<>();
    private Activity permissionActivity;
    private ShadowActivity.PermissionsRequest permissionRequest;
    /** the partner messaging app, installed, its user signed in */
    private final PartnerApp partner = new PartnerApp("com.elretor.android.imoim", "alice").install(true);

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
        Intent intent;
    }

    public Page(boolean echo, boolean destroyFinished) {
        this.echo = echo;
        this.destroyFinished = destroyFinished;
        current = this;
    }

    void print(String line) {
        lines.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    /** the app's call into the page (WebView.loadUrl) */
    void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            print("page <- " + url.substring("javascript:".length()));
        } else {
            print("page load " + url);
        }
    }

    void reload() {
        print("page reload");
    }

    /** the home screen starts the manifest's launcher activity */
    public void launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        check();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void start(Intent intent, Activity caller, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent,
                intent.getComponent() != null ? 0 : PackageManager.MATCH_DEFAULT_ONLY);
        print("activity " + (info == null ? intent.toUri(0) : info.activityInfo.name)
                + (requestCode >= 0 ? " for result " + requestCode : ""));
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (Exception e) {
            return; // nothing here handles it: printed only
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.caller = caller;
        entry.requestCode = requestCode;
        stack.add(entry);
        entry.controller = Robolectric.buildActivity(cls, intent).setup();
        if (below != null) {
            below.controller.stop();
        }
    }

    private void finish(Entry entry) {
        boolean wasTop = stack.get(stack.size() - 1) == entry;
        stack.remove(entry);
        Activity activity = entry.controller.get();
        print("activity finished " + activity.getClass().getName());
        System.out.flush();
        entry.controller.pause().stop().destroy();
        if (entry.requestCode >= 0 && entry.caller != null) {
            ShadowActivity result = shadowOf(activity);
            shadowOf(entry.caller).receiveResult(entry.intent, result.getResultCode(), result.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    /** prints and plays what the app did since the last look: activities, toasts, dialogs, permission requests */
    public void check() {
        shadowOf(Looper.getMainLooper()).idle();
        // the activities the app started, each started here as the system would; the partner app answers its own
        // requests (the lists are stacks: the last started comes first)
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).peekNextStartedActivityForResult()) != null) {
            String target = next.intent.getComponent() == null ? "" : next.intent.getComponent().getClassName();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                shadowOf(app).getNextStartedActivityForResult(); // the system's permission dialog: see below
            } else if (target.equals(PartnerApp.SSO_ACTIVITY) || target.equals(PartnerApp.SHARE_ACTIVITY)) {
                print("activity " + target + " (partner app: answered)");
                try {
                    if (target.equals(PartnerApp.SSO_ACTIVITY)) {
                        partner.answerLogin(top(), 0);
                    } else {
                        partner.answerShare(top(), 0);
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                shadowOf(app).getNextStartedActivityForResult();
                start(next.intent, top(), next.requestCode);
            }
            shadowOf(app).getNextStartedActivity();
        }
        for (Entry entry : new ArrayList<>(stack)) {
            if (destroyFinished && entry.controller.get().isFinishing()) {
                finish(entry);
            }
        }
        List<Toast> shownToasts = shadowOf(app).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            print("toast \"" + ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text") + "\"");
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            print("dialog " + describe(shown.get(dialogs).getWindow().getDecorView()));
        }
        Activity top = top();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request != null && permissionRequests.put(request, true) == null) {
            permissionActivity = top;
            permissionRequest = request;
            print("permission request " + Arrays.toString(request.requestedPermissions) + " buttons [allow, deny]");
        }
    }

    private static String describe(View root) {
        List<String> texts = new ArrayList<>();
        List<String> buttons = new ArrayList<>();
        collect(root, texts, buttons);
        return String.join(" ", texts) + " buttons " + buttons;
    }

    private static void collect(View view, List<String> texts, List<String> buttons) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            if (view instanceof Button || view.isClickable()) {
                buttons.add(text);
            } else {
                texts.add("\"" + text + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (view instanceof Button || view.isClickable())
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Dialog dialogShown() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** the page calls androidMicroClient.invoke(handler, json) */
    public void call(String handler, String json) throws Exception {
        WebView webView = null;
        for (int i = stack.size() - 1; i >= 0 && webView == null; i--) {
            webView = findWebView(stack.get(i).controller.get().getWindow().getDecorView());
        }
        Object js = webView == null ? null : shadowOf(webView).getJavascriptInterface("androidMicroClient");
        if (js == null) {
            print("no page");
            return;
        }
        js.getClass().getMethod("invoke", String.class, String.class).invoke(js, handler, json);
        check();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** presses the button of that text: the permission request's allow/deny, a dialog shown, else the screen */
    public void press(String text) {
        if (permissionRequest != null && (text.equals("allow") || text.equals("deny"))) {
            String[] permissions = permissionRequest.requestedPermissions;
            int[] results = new int[permissions.length];
            if (text.equals("allow")) {
                shadowOf(app).grantPermissions(permissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            Activity activity = permissionActivity;
            int code = permissionRequest.requestCode;
            permissionRequest = null;
            activity.onRequestPermissionsResult(code, permissions, results);
            check();
            return;
        }
        View button = null;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && button == null; i--) {
            if (shown.get(i).isShowing()) {
                button = find(shown.get(i).getWindow().getDecorView(), text);
            }
        }
        if (button == null && top() != null) {
            button = find(top().getWindow().getDecorView(), text);
        }
        if (button == null) {
            print("no button " + text);
            return;
        }
        button.performClick();
        check();
    }

    public void back() {
        Dialog dialog = dialogShown();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        check();
    }

    public void net(boolean on) {
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        check();
    }

    /** lets ms of the device's time run; with wall, as fast as the wall clock (the app's requests take real time) */
    public void run(long ms, boolean wall) throws InterruptedException {
        for (long t = 0; t < ms; t += SLICE) {
            if (wall) {
                Thread.sleep(SLICE);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SLICE));
            check();
        }
    }

    /** lets time run until a line containing text is printed (after the first `from` lines); false after timeoutMs */
    public boolean await(String text, int from, long timeoutMs) throws InterruptedException {
        for (long t = 0; t <= timeoutMs; t += SLICE) {
            for (int i = from; i < lines.size(); i++) {
                if (lines.get(i).contains(text)) {
                    return true;
                }
            }
            run(SLICE, true);
        }
        return false;
    }

    /** plays one input line */
    public void line(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "":
                break;
            case "press":
                press(arg);
                break;
            case "back":
                back();
                break;
            case "net":
                net(arg.equals("on"));
                break;
            case "wait":
                run(Long.parseLong(arg), true);
                break;
            default:
                call(parts[0], arg.isEmpty() ? "{}" : arg);
        }
    }

    /** reads input lines until its end, time running while it waits */
    public void play(InputStream in) throws Exception {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        queue.put(line);
                    }
                } catch (IOException | InterruptedException e) {
                    // input ends
                }
                queue.add("\u0004");
            }
        }, "page-input");
        thread.setDaemon(true);
        thread.start();
        while (true) {
            String line = queue.poll(SLICE, TimeUnit.MILLISECONDS);
            if (line == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SLICE));
                check();
            } else if (line.equals("\u0004")) {
                return;
            } else {
                print("> " + line);
                line(line);
            }
        }
    }
}

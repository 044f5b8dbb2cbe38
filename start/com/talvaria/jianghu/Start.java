// The example start: it does the host's part and no more. MainActivity is launched in Robolectric
// through its real lifecycle, storage is granted as a user accepting the request would, the launch
// image's time passes, then each line of the calls file (-Dcalls) is played and its result printed.
package com.talvaria.jianghu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.u8.sdk.InitResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8User;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs as one Robolectric test so the program has Android's shadows. The screen is the same
 * 360x800 dp one the letterbox test uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class Start {
    private MainActivity activity;
    private EgretNativeAndroid runtime;
    /**
     * These count the runtime messages and U8 calls already printed, so each report prints only
     * new ones.
     */
    private int jsSeen;
    private int sdkSeen;
    /**
     * Content-frame children at the last report, used to print which views were added or removed
     * since.
     */
    private List<View> views = new ArrayList<>();
    /**
     * The last toast and dialog printed, compared by identity to spot a new one.
     */
    private Toast toast;
    private AlertDialog dialog;

    @Test
    public void run() throws Exception {
        // setupActivity drives the whole lifecycle from create to resume.
        activity = Robolectric.setupActivity(MainActivity.class);
        report("launch");
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Robolectric doesn't answer a permission request itself, so storage is granted and then
        // the result is delivered by hand.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(111, new String[] {storage}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        report("storage granted, 3 s later");
        // Each line is a word plus an optional argument after the first space. Channel words are
        // played on the U8 classes, back becomes a key press, and any other word is called as the
        // JS interface of that name. For example, "callNativeGetChannel" calls that interface with
        // an empty argument.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Blank lines are skipped. isBlank needs Java 11 or later.
            if (line.isBlank()) continue;
            String[] words = line.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "init": U8SDK.getInstance().onInitResult(new InitResult(arg)); break;
                case "login": U8SDK.getInstance().onLoginResult(arg); break;
                case "logout": U8SDK.getInstance().onLogout(); break;
                case "switch":
                    // switch with no argument uses the form without login info.
                    if (arg.isEmpty()) U8SDK.getInstance().onSwitchAccount(); else U8SDK.getInstance().onSwitchAccount(arg);
                    break;
                // support marks a channel feature, such as logout or exit, as supported on U8User.
                case "support": U8User.getInstance().supported.add(arg); break;
                case "back":
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                // runtime is the one found at the last report, so after a re-init the following
                // calls reach the new runtime.
                default: runtime.callFromJs(words[0], arg);
            }
            // Idles first, so posted work has run before its results are printed.
            shadowOf(Looper.getMainLooper()).idle();
            report(line);
        }
    }

    private void report(String line) {
        System.out.println("> " + line);
        // Read again each time because a re-init swaps the runtime. The new one's messages are
        // counted from zero, and its interfaces are printed once.
        EgretNativeAndroid now = ReflectionHelpers.getField(activity, "nativeAndroid");
        if (now != runtime) {
            if (runtime != null) System.out.println("  runtime replaced; interfaces on the new one: " + now.interfaces.keySet());
            runtime = now;
            jsSeen = 0;
        }
        for (; jsSeen < runtime.sentToJs.size(); jsSeen++) System.out.println("  to JS: " + runtime.sentToJs.get(jsSeen));
        List<String> sdkCalls = U8SDK.getInstance().calls;
        // sdkSeen is never reset, since U8SDK's list runs across the whole program.
        for (; sdkSeen < sdkCalls.size(); sdkSeen++) System.out.println("  to U8 SDK: " + sdkCalls.get(sdkSeen));
        // ShadowToast keeps only the latest toast, so a different object means a new one was
        // shown.
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("  dialog: " + shadowOf(dialog).getTitle());
        }
        // Drains the started-activity queue so each intent prints once.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) System.out.println("  started: " + intent);
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) shown.add(content.getChildAt(i));
        for (View view : views) if (!shown.contains(view)) System.out.println("  view removed: " + describe(view));
        for (View view : shown) if (!views.contains(view)) System.out.println("  view added: " + describe(view));
        views = shown;
        // Both flags stay true once set, so they print again on every later report.
        if (runtime.exited) System.out.println("  runtime exited");
        if (activity.isFinishing()) System.out.println("  activity finishing");
    }

    private String describe(View view) {
        // Views other than ImageViews are named by class. An ImageView shows its drawable's
        // resource name and its layout width and height as set, which may be the negative
        // MATCH_PARENT or WRAP_CONTENT values.
        if (!(view instanceof ImageView)) return view.getClass().getSimpleName();
        int art = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        return "ImageView " + activity.getResources().getResourceEntryName(art) + " " + view.getLayoutParams().width + "x" + view.getLayoutParams().height;
    }
}

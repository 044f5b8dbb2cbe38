/*
 * Each test builds MainActivity through its real lifecycle, drives it through the runtime's JS
 * interfaces, key events and main-looper time, then reads what the runtime sent to JS, what the U8
 * classes recorded and which views are on screen. U8SDK, U8User and U8Pay are single instances
 * that outlive a test, so their records are emptied before each one. The runtime and the channel
 * bridge are private fields of the activity, read by reflection. Renaming nativeAndroid or gameSdk
 * in MainActivity therefore breaks every helper that uses them.
 */
package com.talvaria.jianghu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvaria.jianghu.sdk.BaseSDK;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Launches MainActivity as Android starts it, with the stand-ins doing the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * These are the JS interface names MainActivity must register, in registration order. Tests
     * compare them as lists with the runtime's registered names, so the order counts as well as
     * the set.
     */
    static final String[] BRIDGE = {"callNativeOpenBrowser", "callNativeAppRestart", "callNativeWebInitComplete",
            "callReInitNativeAndroid", "callNativeDeviceInfoData", "callNativeSdkPay", "callNativeSdkRoleInfo",
            "callNativeSdkLoginout", "callNativeSdkLogin", "callNativeSdkSwitchLogin", "callNativeHtmlSize",
            "callNativeGetChannel"};

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Runs before every test. Without it, calls, supported features, submitted roles and payments
     * from earlier tests would still be in the shared lists.
     */
    @Before
    public void clearChannel() {
        U8SDK.getInstance().calls.clear();
        U8User.getInstance().supported.clear();
        U8User.getInstance().submitted.clear();
        U8Pay.getInstance().paid.clear();
    }

    MainActivity launch() {
        // setup runs create, start, postCreate and resume, as Android does on launch. The
        // controller is kept so tests can drive pause, stop, restart and destroy later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    /** Launched, storage granted, and the launch image's time passed. */
    MainActivity launched() {
        launch();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Three seconds of main-looper time lets the launch image's delayed work run.
        // MainActivityTest shows the image stays until storage is granted, so the grant comes
        // first.
        idleFor(3);
        return activity;
    }

    void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    EgretNativeAndroid runtime() {
        // Read fresh on every call, because a re-init puts a new runtime object in this field.
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    BaseSDK sdk() {
        return ReflectionHelpers.getField(activity, "gameSdk");
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void js(String name, String message) {
        // The idle afterwards runs anything the handler posted to the main looper, such as work
        // queued through U8SDK.runOnMainThread, before the test checks results.
        runtime().callFromJs(name, message);
        idle();
    }

    List<String> channelCalls() {
        return U8SDK.getInstance().calls;
    }

    void back() {
        // Sends both halves of a key press, as hardware does, then idles so any posted reaction
        // has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The art that each ImageView on screen shows, by resource name. */
    List<String> art() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<String> names = new ArrayList<>();
        // Only direct children of the content frame are checked, so an ImageView nested inside the
        // runtime's layout is not listed. Each name is the resource the drawable was created from.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                int id = shadowOf(((ImageView) content.getChildAt(i)).getDrawable()).getCreatedFromResId();
                names.add(activity.getResources().getResourceEntryName(id));
            }
        }
        return names;
    }
}

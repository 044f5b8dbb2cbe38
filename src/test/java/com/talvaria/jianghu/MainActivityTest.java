/*
 * Tests MainActivity's host side end to end. The launch is covered first: cache clean-up, the
 * runtime's URL and config, full screen, bridge registration, channel lifecycle calls, the launch
 * image and the storage request. Then come each JS bridge call, the device id fallbacks, the
 * letterbox bars, lifecycle forwarding, step reports and the inside-test build. Each test starts
 * from launch() or launched() and calls interfaces through js(). It then checks what the runtime
 * sent to JS, what the U8 classes recorded, and the activity's views, started intents and window.
 */
package com.talvaria.jianghu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talvaria.jianghu.sdk.Sdk_Test;
import com.talvaria.jianghu.updatePackage.CyUpdatePackage;
import com.talvaria.jianghu.util.CyGameUtil;
import com.u8.sdk.InitResult;
import com.u8.sdk.U8SDK;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The launch and the host's jobs, through MainActivity as Android starts it. */
public class MainActivityTest extends AppTestBase {
    // Launch
    @Test
    public void launchSetsUpRuntimeBridgeCacheSdkAndLaunchImage() {
        // This is the folder getFileDirByUrl gives for the game URL asserted below. Launch must
        // remove it from the old cache root but leave it under the preload root.
        String dir = "https/res-game.example/t1/android/game/";
        File oldCache = new File("/sdcard/.cy_jhqmgc/" + dir + "main.js");
        File preload = new File("/sdcard/.rxqyz_a/" + dir);
        try {
            // The non-short-circuit | always runs both mkdirs and isDirectory, so the check holds
            // whether the folder was made now or already existed.
            assertTrue(oldCache.getParentFile().mkdirs() | oldCache.getParentFile().isDirectory());
            assertTrue(preload.mkdirs() | preload.isDirectory());
            launch();
            assertFalse(oldCache.getParentFile().exists());
            assertTrue(preload.isDirectory());
        } finally {
            // Both trees are removed whatever the asserts did, using the app's own recursive
            // delete, so nothing carries into later tests.
            new CyUpdatePackage().nativeClearPreloadFolder("/sdcard/.cy_jhqmgc");
            new CyUpdatePackage().nativeClearPreloadFolder("/sdcard/.rxqyz_a");
        }
        // Full screen is checked on both the window flags and the decor view's system UI flags, so
        // both settings must stay.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        EgretNativeAndroid runtime = runtime();
        assertEquals("https://res-game.example/t1/android/game/index.html", runtime.url);
        assertEquals("/sdcard/.rxqyz_a/", runtime.config.preloadPath);
        assertTrue(runtime.config.disableNativeRender);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The runtime's root layout must be the content frame's first child. Views added later,
        // such as the launch image and bars, are drawn above it.
        assertSame(runtime.getRootFrameLayout(), content.getChildAt(0));
        assertEquals(Arrays.asList(BRIDGE), new ArrayList<>(runtime.interfaces.keySet()));
        // This is the exact order of U8 calls on launch. There is no login, because the channel
        // has not yet reported its init result.
        assertEquals(Arrays.asList("init", "onCreate", "setActivityCallback", "onStart", "onResume"), channelCalls());
        assertEquals(Arrays.asList("background"), art());
        // The storage permission is requested during launch itself, before any grant.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    // Launch image: it waits for storage; launch done and web init, in either order, complete the launch.
    @Test
    public void launchImageWaitsForStorageThenCompletesLaunch() {
        launch();
        // Both launch-complete signals, a successful init and web init, arrive first. Even so, the
        // image stays and no login opens while storage is missing. Once storage is granted and
        // four seconds pass, the image is removed and the login opens.
        U8SDK.getInstance().onInitResult(new InitResult("{\"initCode\":1}"));
        js("callNativeWebInitComplete", "");
        idleFor(3);
        assertEquals(Arrays.asList("background"), art());
        assertFalse(channelCalls().contains("login"));
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        idleFor(4);
        assertTrue(art().isEmpty());
        assertTrue(channelCalls().contains("login"));
    }

    // Open browser
    @Test
    public void openBrowserStartsViewIntent() {
        launched();
        js("callNativeOpenBrowser", "http://example.org/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.org/news"), started.getData());
        shadowOf(activity).clearNextStartedActivities();
        // A market: link must start no activity.
        js("callNativeOpenBrowser", "market://details?id=x");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device without a browser. The activity must come through that without finishing.
        shadowOf(activity.getApplication()).checkActivities(true);
        js("callNativeOpenBrowser", "http://example.org/news");
        assertFalse(activity.isFinishing());
    }

    // Restart
    @Test
    public void appRestartDestroysSdkFinishesRelaunchesAndKills() {
        launched();
        js("callNativeAppRestart", "");
        // A restart destroys the channel, finishes the activity, starts MainActivity again and
        // kills the process.
        assertTrue(channelCalls().contains("onDestroy"));
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // Re-init
    @Test
    public void reInitReplacesRuntimeAndRegistersEveryInterfaceAgain() {
        launched();
        EgretNativeAndroid old = runtime();
        js("callReInitNativeAndroid", "");
        // The old runtime must be exited and replaced, and the new one must have every interface
        // again. The reply to the channel query then has to reach only the new runtime.
        assertTrue(old.exited);
        assertNotSame(old, runtime());
        assertEquals(Arrays.asList(BRIDGE), new ArrayList<>(runtime().interfaces.keySet()));
        js("callNativeGetChannel", "");
        assertEquals(1, runtime().sentToJs.size());
        assertTrue(old.sentToJs.isEmpty());
    }

    // Device info, and the imei's fallbacks: phone, else wifi MAC, else android_id
    @Test
    public void deviceInfoSendsModelBrandAndPhoneImei() {
        launched();
        grant(Manifest.permission.READ_PHONE_STATE);
        // The phone IMEI is used only with READ_PHONE_STATE, granted just above.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("861234567890123");
        js("callNativeDeviceInfoData", "");
        // The message is the callback name, a space, then a JSON object with model, brand and imei
        // in that order. The whole string is compared.
        assertEquals("nativeDeviceInfoData {\"model\":\"" + android.os.Build.MODEL + "\",\"brand\":\""
                + android.os.Build.BRAND + "\",\"imei\":\"861234567890123\"}", runtime().sentToJs.get(0));
    }

    @Test
    public void imeiFallsBackToWifiMacThenAndroidId() {
        launched();
        // No phone permission is granted here, so the lookup falls to the wifi MAC. Emptying the
        // MAC then makes it fall to android_id.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2c3d4");
        assertEquals("0a:1b:2c:3d:4e:5f", activity.getIMEI(activity));
        shadowOf(wifi).setMacAddress("");
        assertEquals("a1b2c3d4", activity.getIMEI(activity));
    }

    @Test
    public void preloadFolderNameKeepsPortAsHash0A() {
        // The port's colon becomes #0A. This is also the folder of the URL the inside-test build
        // loads.
        assertEquals("http/test-game.example#0A8000/android/game/",
                CyGameUtil.getFileDirByUrl("http://test-game.example:8000/android/game/index.html"));
    }

    // Html size: bars where the letterbox is over 20 px; a missing x or y changes nothing
    @Test
    @Config(qualifiers = "w360dp-h800dp-mdpi")
    public void htmlSizeDrawsTopAndBottomBarsOnTallScreen() {
        launched();
        // Without y, no bars are drawn.
        js("callNativeHtmlSize", "{\"x\":640}");
        assertTrue(art().isEmpty());
        // A 640x1136 page on the 360x800 px screen is 1136*360/640 = 639 px tall. That leaves 161
        // px, so each bar is 80 px and the bottom one starts at 800-80 = 720.
        js("callNativeHtmlSize", "{\"x\":640,\"y\":1136}");
        assertEquals(Arrays.asList("bg_topbg", "bg_bottombg"), art());
        ViewGroup content = activity.findViewById(android.R.id.content);
        View bottom = content.getChildAt(content.getChildCount() - 1);
        assertEquals(80, bottom.getLayoutParams().height);
        assertEquals(720f, bottom.getY(), 0f);
    }

    @Test
    public void htmlSizeOnScreenWithoutLetterboxDrawsNothing() {
        launched();
        // On Robolectric's default 320x470 dp screen, the page scaled to 320 px wide is 568 px
        // tall. That is more than the screen, so there is no top or bottom gap to fill.
        js("callNativeHtmlSize", "{\"x\":640,\"y\":1136}");
        assertTrue(art().isEmpty());
    }

    // Lifecycle
    @Test
    public void lifecycleReachesChannelAndRuntime() {
        launched();
        controller.pause();
        assertTrue(runtime().paused);
        controller.resume();
        assertFalse(runtime().paused);
        // Stopping calls clear on updatePackage, so its preloadFolder reads null after stop.
        Object updatePackage = ReflectionHelpers.getField(activity, "updatePackage");
        assertNotNull(ReflectionHelpers.getField(updatePackage, "preloadFolder"));
        controller.pause().stop();
        assertNull(ReflectionHelpers.getField(updatePackage, "preloadFolder"));
        // Every remaining lifecycle path is driven once so that each forwarding call shows in the
        // channel's record.
        controller.restart().resume().newIntent(new Intent());
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(111, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();
        assertTrue(channelCalls().containsAll(Arrays.asList("onRestart", "onPause", "onStop", "onNewIntent",
                "onActivityResult", "onRequestPermissionResult", "onDestroy")));
    }

    // Step report
    @Test
    public void reportStepReachesJs() {
        launched();
        // A step report goes from the channel bridge straight to JS under nativeReportStepInfo,
        // with its JSON passed through unchanged.
        sdk().callInterfaceReportStep("{\"step\":3}");
        assertEquals("nativeReportStepInfo {\"step\":3}", runtime().sentToJs.get(0));
    }

    // Sdk_Test: the app's inside-test build
    @Test
    public void insideTestUsesSdkTestWhichLeavesExitToGameAndOpensNoLogin() {
        // The activity is built but not yet created, so isInsideTest is set before the launch code
        // reads it to choose the SDK and URL.
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        ReflectionHelpers.setField(activity, "isInsideTest", true);
        controller.setup();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        idleFor(3);
        assertTrue(sdk() instanceof Sdk_Test);
        assertEquals("http://test-game.example:8000/android/game/index.html", runtime().url);
        assertEquals(Arrays.asList(BRIDGE), new ArrayList<>(runtime().interfaces.keySet()));
        js("callNativeWebInitComplete", "");
        js("callNativeGetChannel", "");
        // Sdk_Test answers the channel query with an empty value and makes no U8 call at all, not
        // even init.
        assertEquals(Arrays.asList("nativeGetChannel "), runtime().sentToJs);
        assertTrue(channelCalls().isEmpty());
        // Back exits the runtime and finishes the activity directly, with no channel exit and no
        // dialog.
        back();
        assertTrue(runtime().exited);
        assertTrue(activity.isFinishing());
    }
}

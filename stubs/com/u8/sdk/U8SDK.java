// Stand-in for the U8 channel SDK (a sign-in and billing service that no registry serves). It keeps
// the app's listener, lets the channel's side deliver its results to it, and keeps what the app asks
// of it, lifecycle calls included, in calls.
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class U8SDK {
    private static final U8SDK instance = new U8SDK();
    /** What the app asked of the SDK and its plugins, in order. */
    public final List<String> calls = new ArrayList<>();
    private DefaultU8SDKListener listener;

    public static U8SDK getInstance() {
        return instance;
    }

    public void setSDKListener(DefaultU8SDKListener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        // Only records the call in this stub, unlike the U8 SDK, whose init sets up the channel.
        // Init results arrive only when a caller runs onInitResult.
        calls.add("init");
    }

    public void setActivityCallback(IActivityCallback callback) {
        // Ignores the callback in this stub, unlike the U8 SDK, which keeps it and passes the
        // activity's events on to it.
        calls.add("setActivityCallback");
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // The channel's side: results delivered to the app's listener.
    public void onInitResult(InitResult result) {
        listener.onInitResult(result);
    }

    public void onLoginResult(String loginInfo) {
        listener.onLoginResult(loginInfo);
    }

    public void onPayResult(PayResult result) {
        listener.onPayResult(result);
    }

    public void onLogout() {
        listener.onLogout();
    }

    public void onSwitchAccount() {
        listener.onSwitchAccount();
    }

    public void onSwitchAccount(String loginInfo) {
        listener.onSwitchAccount(loginInfo);
    }

    // The activity's lifecycle, as the app hands it on.
    public void onCreate() {
        calls.add("onCreate");
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onRestart() {
        calls.add("onRestart");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void onStop() {
        calls.add("onStop");
    }

    public void onDestroy() {
        calls.add("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionResult");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }
}

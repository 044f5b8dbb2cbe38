/*
 * Runs the game without a channel SDK. It copies the login gate of Sdk_JHYX, but nothing here ever
 * sets isSdkInitComplete or isSdkLoginComplete, so login's guarded body never runs and
 * checkLoginSuccess never sends. Exit is left to the caller, and every other hook and lifecycle
 * callback does nothing.
 */
package com.talvaria.jianghu.sdk;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.talvaria.jianghu.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public class Sdk_Test extends BaseSDK {
    protected SDKActivityBack activityBack;
    private String loginJsonParam = "";
    private boolean isLoginBackExit = false;
    private boolean isSdkLoginComplete = false;
    private boolean isShowSdkLoginPanel = false;
    private boolean isSdkInitComplete = false;
    private boolean isLaunchInitComplete = false;

    //初始化SDK
    public void initSDK(MainActivity activity, EgretNativeAndroid nativeAndroid) {
        super.initSDK(activity, nativeAndroid);
        // No SDK listener or init here. activityBack is created but not passed anywhere in this
        // class.
        this.isHandleExit = false;
        this.activityBack = new SDKActivityBack();
    }

    /**
     * Same two-flag gate as Sdk_JHYX. It sends nothing here, because the login flag stays false.
     */
    public void checkLoginSuccess() {
        if (this.isSdkLoginComplete && this.isLaunchInitComplete) {
            this.isSdkLoginComplete = false;
            this.callInterfaceLoginSuccess(this.loginJsonParam);
        }

    }

    public void updateHtmlSize(String jsonInfo) {
        try {
            JSONObject json = new JSONObject(jsonInfo);
            this.mainContext.checkCreatBlackBg2(json.getInt("x"), json.getInt("y"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the launch flag, then calls login because no panel flag is set. login returns without
     * effect, since isSdkInitComplete stays false.
     */
    public void launchComplete(@NonNull String initJsonStr) {
        this.isLaunchInitComplete = true;
        if (this.isSdkLoginComplete) {
            this.checkLoginSuccess();
        } else if (!this.isShowSdkLoginPanel) {
            this.login("");
        }

    }

    //登陆
    public void login(@NonNull String loginInfo) {
        if (this.isLaunchInitComplete && this.isSdkInitComplete) {
            this.isLoginBackExit = false;
            this.isShowSdkLoginPanel = true;
        }

    }

    public void switchLogin() {
    }

    //注销
    public void loginOut() {
    }

    /**
     * Only logs. No SDK exit call is made.
     */
    public void exitSdk() {
        Log.i("--EXIT ", "U8User.getInstance().exit()");
    }

    /**
     * Returns true with no dialog, matching isHandleExit being false.
     */
    public boolean exitGame(Boolean forceExit) {
        return true;
    }

    /**
     * An empty channel string is what JS receives through the nativeGetChannel reply.
     */
    public String getChannelInfo() {
        return "";
    }

    public void sendRoleInfo(String json) {
    }

    public void pay(String json) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }
}

/*
 * Connects the Egret JS game to a channel SDK. initSDK or setNativeAndroid stores the Egret bridge
 * and registers seven JS-callable interface names, and each one forwards its message to an
 * overridable hook such as pay, login or sendRoleInfo. The hooks and the activity lifecycle
 * methods are empty defaults that subclasses fill in. The protected callInterface helpers send
 * results back to JS, and they do nothing while no bridge is set.
 */
package com.talvaria.jianghu.sdk;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.talvaria.jianghu.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public abstract class BaseSDK {

    /**
     * Set only by initSDK. setNativeAndroid leaves it unchanged.
     */
    protected MainActivity mainContext;

    /**
     * Used both to register JS interfaces and to call back into JS. It stays null until initSDK or
     * setNativeAndroid runs.
     */
    protected EgretNativeAndroid nativeAndroid;

    //是否由SDK处理退出游戏（SDK不处理时为 false）
    public boolean isHandleExit = false;

    //初始化SDK
    public void initSDK(MainActivity activity, EgretNativeAndroid nativeAndroid ) {
        this.mainContext = activity;
        this.nativeAndroid = nativeAndroid;
        // Registration uses nativeAndroid, so the bridge must be assigned before this call.
        setExternalInterfaces();
    }

    /**
     * Each call binds a JS name to a callback that passes the JS message string unchanged to a
     * hook. The Loginout and SwitchLogin callbacks ignore the message. Running this again, as
     * setNativeAndroid does, registers everything on whichever bridge is current.
     */
    protected void setExternalInterfaces(){
        // 支付请求传给SDK
        nativeAndroid.setExternalInterface("callNativeSdkPay", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                pay(message);
            }
        });
        // 发送角色信息
        nativeAndroid.setExternalInterface("callNativeSdkRoleInfo", new INativePlayer.INativeInterface() {
            public void callback(String message) {
               sendRoleInfo(message);
            }
        });
        nativeAndroid.setExternalInterface("callNativeSdkLoginout", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                loginOut();
            }
        });
        nativeAndroid.setExternalInterface("callNativeSdkLogin", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                login(message);
            }
        });
        nativeAndroid.setExternalInterface("callNativeSdkSwitchLogin", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                switchLogin();
            }
        });
        nativeAndroid.setExternalInterface("callNativeHtmlSize", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                updateHtmlSize(s);
            }
        });
        nativeAndroid.setExternalInterface("callNativeGetChannel", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Request and reply: the answer goes back through the separate name
                // nativeGetChannel, carrying whatever getChannelInfo returns.
                nativeAndroid.callExternalInterface("nativeGetChannel", getChannelInfo());
            }
        });
    }
    //回调
    protected void callInterfaceLoginSuccess(String loginJsonStr){
        // Without a bridge the login result is dropped silently rather than throwing. The other
        // helpers below follow the same pattern.
        if(nativeAndroid != null )
            nativeAndroid.callExternalInterface("nativeSdkLoginSuccess", loginJsonStr);
    }
    protected void callInterfacePayComplete(String json){
        if(nativeAndroid != null )
            nativeAndroid.callExternalInterface("nativeSdkPayComplete",json);
    }
    protected void callInterfaceSdkLoginOut(String json){
        if(nativeAndroid != null )
            nativeAndroid.callExternalInterface("nativeSdkLoginOut",json);
    }
    //上报登陆情况给JS层
    public void callInterfaceReportStep(String json){
        if(nativeAndroid != null )
            nativeAndroid.callExternalInterface("nativeReportStepInfo",json);
    }
    //退出SDK操作界面
    public void exitSdk(){
    }

    /**
     * Swaps in a new bridge and registers every interface again, because the registrations are
     * held by the bridge object.
     */
    public void setNativeAndroid(EgretNativeAndroid egretAndroid) {
        this.nativeAndroid = egretAndroid;
        setExternalInterfaces();
    }


    ////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// SDK 接口开始 ////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    public void launchComplete(@NonNull String initJsonStr){
    }

    /**
     * Reached from JS through callNativeSdkLogin. The default does nothing.
     */
    public void login(@NonNull String loginInfo){
    }

    public void updateHtmlSize(String jsonInfo){
    }

    public void switchLogin() {
    }

    public void loginOut(){
    }

    /**
     * The default empty string is what callNativeGetChannel sends back to JS.
     */
    public String getChannelInfo(){
        return "";
    }

    public void sendRoleInfo(String roleInfo){
    }

    public void pay(String payInfo) {
    }

    /**
     * Default returns true without any prompt. Sdk_JHYX returns false when it shows its own
     * confirm dialog instead.
     */
    public boolean exitGame(Boolean forceExit){
        return true;
    }

    //---------------------------------SDKActivity回调---------------------------------

    public void onStart(){

    }

    /**
     * Lifecycle hooks are empty here. Sdk_JHYX forwards each of them to U8SDK.
     */
    public void onRestart(){
    }

    public void onPause(){
    }

    public void onResume(){
    }

    public void onStop(){
    }

    public void onDestroy(){
    }

    /**
     * Receive a new intent.
     */
    public void onNewIntent(Intent intent){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults){
    }
}

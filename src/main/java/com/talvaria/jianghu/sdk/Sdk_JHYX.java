/*
 * Connects the game to the U8 SDK. Delivering a login to JS is gated on two events that can arrive
 * in either order: onLoginResult stores the uid and key JSON and sets isSdkLoginComplete, and JS's
 * launchComplete sets isLaunchInitComplete. checkLoginSuccess sends the login only when both flags
 * hold, then clears the login flag. login() opens the SDK panel only after both SDK init and
 * launch are done. Logout and account switch reset these flags and notify JS. Pay, role info and
 * exit requests are translated from JS JSON into SDK calls, and activity lifecycle events are
 * passed straight on.
 */
package com.talvaria.jianghu.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.talvaria.jianghu.MainActivity;
import com.u8.sdk.DefaultU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Sdk_JHYX extends BaseSDK {

    /**
     * Created in initSDK and handed to U8SDK as its activity callback.
     */
    protected SDKActivityBack activityBack;
    /**
     * Built by onLoginResult and sent to JS only by checkLoginSuccess.
     */
    private  String loginJsonParam = "";
    //取消退出时是否重新登录
    boolean isLoginBackExit = false;
    /**
     * Set by a parsed login result. Cleared once the result is delivered, and on logout or account
     * switch.
     */
    private boolean isSdkLoginComplete = false;
    /**
     * True while the SDK login panel is expected to be open. launchComplete does not call login
     * while it is set, so the panel is not opened twice.
     */
    private boolean isShowSdkLoginPanel = false;
    /**
     * Becomes true only when the init result reports initCode 1.
     */
    private boolean isSdkInitComplete = false;
    /**
     * Set by launchComplete from JS. Logout and switch clear it, so a later login waits for JS to
     * report launch again.
     */
    private boolean isLaunchInitComplete = false;
    //初始化SDK
    public void initSDK(MainActivity activity, EgretNativeAndroid nativeAndroid) {
        super.initSDK(activity,nativeAndroid);
        // True because this class shows its own exit handling in exitGame.
        isHandleExit = true;
        // The listener is registered before init, so it is in place for any result init reports.
        U8SDK.getInstance().setSDKListener( listener );
        U8SDK.getInstance().init(activity);
        U8SDK.getInstance().onCreate();
        activityBack = new SDKActivityBack();
        U8SDK.getInstance().setActivityCallback(activityBack);
    }

    //检查登陆是否成功
    public void checkLoginSuccess(){
        // Example: the SDK login arrives before launch, so the result is stored and nothing is
        // sent. launchComplete later sets the launch flag, sees the login flag and sends it.
        // Clearing the flag here keeps a repeated call from sending the same login twice.
        if(isSdkLoginComplete && isLaunchInitComplete){
            isSdkLoginComplete = false;
            callInterfaceLoginSuccess(loginJsonParam);
        }
    }

    DefaultU8SDKListener  listener = new DefaultU8SDKListener() {

        @Override
        public void onInitResult(InitResult initResult) {
            // Starts empty, so a parse failure leaves length 0 and the init result is ignored
            // without a toast or login.
            JSONObject json = new JSONObject();
            try {
                json = (JSONObject) new JSONTokener( initResult.getExtension() ).nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if ( json.length() > 0 ) {
                // optInt yields 0 when initCode is absent, so a missing code is treated as failure
                // and only a toast is shown.
                if(json.optInt("initCode") != 1){
                    String error = json.optString("errorMessage");
                    Toast.makeText(mainContext, error, Toast.LENGTH_SHORT).show();
                } else {
                    isSdkInitComplete = true;
                    // Has no effect unless launchComplete already ran. Otherwise launchComplete
                    // calls login itself once it arrives.
                    login("");
                }
            }
        }

        @Override
        public void onLoginResult(String loginInfo) {
            isShowSdkLoginPanel = false;
            try{
                JSONObject json  = new JSONObject(loginInfo);
                // Only uid and key are kept. getString throws if either is missing, which lands in
                // the catch with the login flag false.
                String loginJson = "{\"uid\": \"" + json.getString("uid") + "\",\"key\": \"" + json.getString("key") + "\"";
                loginJson += "}";
                // 登录成功回调到JS中
                isSdkLoginComplete = true;
                loginJsonParam = loginJson;
                checkLoginSuccess();
            } catch (JSONException e) {
                e.printStackTrace();
                // The panel flag was already cleared above, so a later launchComplete can open
                // login again.
                isSdkLoginComplete = false;
            }
        }

        @Override
        public void onPayResult(PayResult payResult) {
            String payResultStr = payResult.getRetCode();
            // Only the exact success code is forwarded to JS, with an empty payload. Failure,
            // cancel and any other code send nothing.
            switch (payResultStr) {
                case "sucess": // 支付成功
                    callInterfacePayComplete("");
                    break;
                case "fail": // 支付失败
                    break;
                case "quit": // 支付取消
                    break;
                default: // 其他结果
                    break;
            }
        }

        @Override
        public void onSwitchAccount() {
            // Both overloads do the same reset. The launch gate is closed again, the panel flag
            // keeps launchComplete from calling login, and JS is told "switch".
            isLaunchInitComplete = false;
            isSdkLoginComplete = false;
            isShowSdkLoginPanel = true;
            callInterfaceSdkLoginOut("switch");
        }

        @Override
        public void onSwitchAccount(String s) {
            isLaunchInitComplete = false;
            isSdkLoginComplete = false;
            isShowSdkLoginPanel = true;
            callInterfaceSdkLoginOut("switch");
        }

        @Override
        public void onLogout() {
            // Resets the gate and panel flag as a switch does. JS is told first. Then the SDK
            // login reopens directly, without the checks in login().
            isLaunchInitComplete = false;
            isSdkLoginComplete = false;
            isShowSdkLoginPanel = true;
            callInterfaceSdkLoginOut("loginout");
            U8User.getInstance().login();
        }
    };

    //SDK 方法调用
    @Override
    public void updateHtmlSize(String jsonInfo){
        try {
            JSONObject json  = new JSONObject(jsonInfo);
            // Needs integer x and y. A missing or non-integer value throws, and the error is only
            // logged.
            mainContext.checkCreatBlackBg2(json.getInt("x"),json.getInt("y"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchComplete(@NonNull String initJsonStr){
        // Set first so that both checkLoginSuccess and login see launch as done.
        isLaunchInitComplete = true;
        // If the SDK login finished earlier, the stored result is delivered now. Otherwise login
        // is tried unless a panel is already showing, and login still returns early if SDK init
        // has not finished.
        if(isSdkLoginComplete){
            Log.i("--launchComplete ", "isSdkLoginComplete");
            checkLoginSuccess();
        } else if(!isShowSdkLoginPanel){
            Log.i("--launchComplete ", "login");
            login("");
        }
    }

    //登陆
    public void login(@NonNull String loginInfo) {
        // Returns early with no flag changes until both gates are set. onInitResult and
        // launchComplete each call login, so whichever of them comes last opens the panel.
        if(!isLaunchInitComplete  || !isSdkInitComplete) return;
        isLoginBackExit = false;
        isShowSdkLoginPanel = true;
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i("--login ", "U8User.getInstance().login()");
                U8User.getInstance().login();
            }
        });
    }
    //注销
    public void loginOut() {
        // Logs out only when the channel reports logout support. Otherwise nothing happens and JS
        // gets no reply.
        if(U8User.getInstance().isSupport("logout")){
            U8User.getInstance().logout();
        }
    }
    //切换账号
    public void switchLogin() {
        U8User.getInstance().switchLogin();
    }

    public void exitSdk(){
        Log.i("--EXIT ", "U8User.getInstance().exit()");
        U8User.getInstance().exit();
    }

    public boolean exitGame(Boolean forceExit){
        // The forced path applies only when the SDK supports exit. It posts ExitRunnable to the
        // main thread and returns true.
        if(forceExit && U8User.getInstance().isSupport("exit")) {
            U8SDK.getInstance().runOnMainThread(new ExitRunnable(this));
            return true;
        }

        U8User.getInstance().isSupport("exit");
        // Otherwise a non-cancelable dialog is shown and false is returned at once, because the
        // user's choice arrives later through the buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
        builder.setTitle("是否退出");
        builder.setCancelable(false);
        // The positive button carries the cancel label. It closes the dialog and reopens login
        // only when isLoginBackExit is set.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isLoginBackExit){
                    login("");
                }
            }
        });
        // Confirm runs on the main thread: it exits the SDK UI, finishes the activity, then ends
        // the process with System.exit(0).
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                U8SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mainContext.exitSdk();
                        mainContext.finish();
                        System.exit(0);
                    }
                });
            }
        });
        builder.show();
        return false;
    }

    public String getChannelInfo(){
        // This channel string reaches JS through the callNativeGetChannel reply.
        return U8Pay.getInstance().getChannelInfo();
    }

    public void sendRoleInfo(String roleInfo){
        UserExtraData extraData = new UserExtraData();

        //接入渠道商需要的游戏数据
        JSONObject json = new JSONObject();
        try {
            JSONObject config  = new JSONObject(roleInfo);
            // Maps type 1 to 4 onto enterServer, createRole, levelUp and exitServer. Any other
            // value leaves "type" unset.
            int flag = config.getInt("type");
            if(flag == 1){
                json.put("type","enterServer");
            }else if(flag == 2 ){
                json.put("type","createRole");
            }else if(flag == 3){
                json.put("type","levelUp");
            }else if(flag == 4){
                json.put("type","exitServer");
            }
            // Each getter throws on a missing or mistyped field. The catch only logs, so fields
            // put before the failure stay in json and that partial object is still submitted.
            json.put("zoneid",config.getInt("serverId"));
            json.put("zonename",config.getString("serverName"));
            json.put("roleid",config.getLong("userId"));
            json.put("rolename",config.getString("userName"));
            json.put("professionid",config.getString("careerId"));
            json.put("profession",config.getString("careerName"));
            json.put("gender",config.getString("userSex"));
            json.put("rolelevel",config.getInt("userLv"));
            json.put("power",config.getInt("power"));
            json.put("vip",config.getInt("vipLv"));
            json.put("balanceid",config.getInt("moneyId"));
            json.put("balancename",config.getString("moneyName"));
            json.put("balancenum",config.getInt("moneyNum"));
            json.put("partyid",config.getInt("partyId"));
            json.put("partyname",config.getString("partyName"));
            json.put("partyroleid",config.getInt("partyRoleId"));
            json.put("partyrolename",config.getString("partyRoleName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole role JSON travels in the server-name field of UserExtraData. No other field is
        // set here.
        extraData.setServerName(json.toString());
        U8User.getInstance().submitExtraData(extraData);

    }

    public void pay(String payInfo) {
        try{
            JSONObject json  = new JSONObject(payInfo);
            PayParams params = new PayParams();
            // The SDK product id is the same constant for every purchase. The JS productId is
            // carried in the extension instead.
            params.setProductId("P001262");
            params.setOrderID(json.getString("orderId"));
            params.setPrice(json.getInt("money"));
            params.setProductName(json.getString("productName"));
            // Example: orderId "A1", productId "7", pfId "3" and accountId "9" give
            // "orderId=A1#itemId=7#pf_id=3#account_id=9".
            String extension = "orderId=" + json.getString("orderId") + "#";
            extension += "itemId=" + json.getString("productId") + "#";
            extension += "pf_id=" + json.getString("pfId") + "#";
            extension += "account_id=" + json.getString("accountId");
            params.setExtension(extension);
            // A missing or mistyped field throws before this line, so no payment starts and the
            // error is only logged.
            U8Pay.getInstance().pay(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //---------------------------------SDKActivity回调---------------------------------

    public void onStart(){
        // Each lifecycle method below forwards one-to-one to the matching U8SDK call.
        U8SDK.getInstance().onStart();
    }

    public void onRestart(){
        U8SDK.getInstance().onRestart();
    }

    public void onPause(){
        U8SDK.getInstance().onPause();
    }

    public void onResume(){
        U8SDK.getInstance().onResume();
    }

    public void onStop(){
        U8SDK.getInstance().onStop();
    }

    public void onDestroy(){
        U8SDK.getInstance().onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // The SDK method name is the singular onRequestPermissionResult.
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        U8SDK.getInstance().onActivityResult(requestCode,resultCode, data);
    }

    /**
     * Receive a new intent.
     */
    public void onNewIntent(Intent intent){
        U8SDK.getInstance().onNewIntent(intent);
    }
}

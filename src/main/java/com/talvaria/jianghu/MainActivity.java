/*
 * Hosts an Egret native runtime that loads a remote HTML5 game in a full-screen activity, and
 * forwards every lifecycle callback to a game SDK object. onCreate first picks the test or release
 * URL, preload folder and SDK class. It then builds the runtime and lays a splash image over it,
 * which stays until the storage permission is granted. Two flags must both be true before the SDK
 * is told launch has finished: one is set when the splash is removed, the other when the game page
 * calls back through a registered interface. The page can also call in to open a browser, restart
 * the process, rebuild the runtime or ask for device data, which goes back to it as a JSON string
 * through another runtime call.
 */
package com.talvaria.jianghu;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvaria.jianghu.sdk.BaseSDK;
import com.talvaria.jianghu.sdk.Sdk_JHYX;
import com.talvaria.jianghu.sdk.Sdk_Test;
import com.talvaria.jianghu.updatePackage.CyUpdatePackage;
import com.talvaria.jianghu.util.CyGameUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Only the first entry is ever checked. The same array is passed to requestPermissions with
     * request code 111, and the result of that request is only forwarded to the SDK.
     */
    private static String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private EgretNativeAndroid nativeAndroid;
    private final Handler launchHandler = new Handler();
    private ImageView launchImage;

    private CyUpdatePackage updatePackage;
    private ImageView blackImageTop;
    private ImageView blackImageBottom;
    private BaseSDK gameSdk;
    /**
     * Delay in milliseconds before the first permission check. Later checks retry every
     * launchImageShowTime + 1000, which is 4000 ms.
     */
    private Integer launchImageShowTime = 3000;
    /**
     * webComplete is set by webInitComplete and launchComplete by showLaunchComplete, and
     * initComplete needs both. Only webComplete is reset when the runtime is rebuilt.
     */
    private Boolean webComplete = false;
    private Boolean launchComplete = false;
    /**
     * Besides the resource choice, this flag selects the SDK class in onCreate; when false, both
     * path fields below are replaced with release values.
     */
    private Boolean isInsideTest = false;           //是否是内部测试服资源，false为正式服
    private String gameUrl = "http://test-game.example:8000/android/game/index.html";
    private String egretPreloadPath = "/sdcard/devstudio_qmgc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!isInsideTest){
            gameUrl = "https://res-game.example/t1/android/game/index.html";
            egretPreloadPath = "/sdcard/.rxqyz_a";
        }
        // The slash is appended once, before initNativeAndroid copies the path into the runtime
        // config and initUpdatePackage joins it with the game folder name.
        egretPreloadPath = egretPreloadPath + "/";

        //                最先占位
        setStickFullScreen(getWindow().getDecorView());
        hideBottomUIMenu();
        // The runtime must exist before the SDK is built so initSDK receives the live instance. It
        // also calls setContentView, so the splash added next by addContentView sits on top of the
        // game view.
        initNativeAndroid();
        if (isInsideTest){
            gameSdk = new Sdk_Test();
        }else{
            gameSdk = new Sdk_JHYX();
        }
        gameSdk.initSDK(this,nativeAndroid);
        showLaunchImage();

        // Splash dismissal depends on this same permission, so while it is not granted the splash
        // stays up and keeps polling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //如果手机系统大于6.0则检查权限
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                this.requestPermissions(permissions,111);
            }
        }
    }

    private void initComplete(){
        // Either event may arrive first; whichever flag is set second triggers the SDK call. After
        // a runtime rebuild launchComplete is still true, so the new page's web callback alone
        // calls launchComplete("") again.
        if (webComplete && launchComplete){
            gameSdk.launchComplete("");
        }
    }

    //关闭进入游戏界面
    private void showLaunchComplete(){
        // The splash is removed from whatever parent addContentView gave it. The field keeps the
        // view, so a later showLaunchImage would reuse it.
        if (launchImage != null){
            ViewGroup parent = (ViewGroup)launchImage.getParent();
            parent.removeView(launchImage);
        }
        launchComplete = true;
        initComplete();
    }

    private void showLaunchImage(){
        if(launchImage == null){
            launchImage = new ImageView(this);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.background);
        launchImage.setImageDrawable(drawable);
        launchImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(launchImage, mParams);

        // The runnable re-posts itself, so a single chain of checks runs until the permission is
        // granted; onDestroy cancels it. For example, if permission is granted at 5 s, the check
        // at 3 s fails and the check at 7 s removes the splash.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //如果手机系统大于6.0则检查权限
                    if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        showLaunchComplete();
                    }else{
                        launchHandler.postDelayed(this,launchImageShowTime + 1000);
                    }
                }else{
                    showLaunchComplete();
                }
            }
        };
        launchHandler.postDelayed(runnable,launchImageShowTime);
    }

    /**
     * Any existing instance is paused and exited first, so only one runtime is live. If the GL ES
     * check or initialize fails, a Toast is shown and the method returns with nativeAndroid set
     * but the content view not replaced.
     */
    protected void initNativeAndroid() {
        if (nativeAndroid != null) {
            nativeAndroid.pause();
            nativeAndroid.exitGame();
            nativeAndroid = null;
        }
        nativeAndroid = new EgretNativeAndroid(this);

        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;   //true,false
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.preloadPath = egretPreloadPath;
        // The interfaces and the update package are attached before initialize loads gameUrl.
        this.setExternalInterfaces();
        this.initUpdatePackage();

        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(nativeAndroid.getRootFrameLayout());
    }
    /**
     * Reached from the game page through callReInitNativeAndroid. Clearing webComplete means the
     * new page must report again. The new instance is handed to the SDK, which would otherwise
     * keep the old one.
     */
    public void reInitNativeAndroid(){
        if (nativeAndroid != null) {
            nativeAndroid.pause();
            nativeAndroid.exitGame();
            nativeAndroid = null;
        }
        webComplete = false;
        initNativeAndroid();
        if (gameSdk != null){
            gameSdk.setNativeAndroid(nativeAndroid);
        }
    }

    protected void initUpdatePackage() {
        if (updatePackage == null) {
            updatePackage = new CyUpdatePackage();
        }
        if (nativeAndroid != null){
            // nativeAndroid is always non-null here when called from initNativeAndroid. The update
            // package works in the preload path joined with the folder name CyGameUtil derives
            // from gameUrl.
            updatePackage.init(this,nativeAndroid,nativeAndroid.config.preloadPath + CyGameUtil.getFileDirByUrl(gameUrl));
            // A separate fixed folder under /sdcard, with the same derived game folder name, is
            // passed to nativeClearPreloadFolder.
            updatePackage.nativeClearPreloadFolder("/sdcard/.cy_jhqmgc/"+ CyGameUtil.getFileDirByUrl(gameUrl));
        }
    }

    private void setExternalInterfaces() {
        if (nativeAndroid != null){
            // Each string is the name the game script calls. The message argument is used only by
            // callNativeOpenBrowser, which treats it as a URL.
            nativeAndroid.setExternalInterface("callNativeOpenBrowser", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    nativeOpenBrowser(message);
                }
            });
            nativeAndroid.setExternalInterface("callNativeAppRestart", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    nativeAppRestart();
                }
            });
            nativeAndroid.setExternalInterface("callNativeWebInitComplete", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    webInitComplete();
                }
            });
            nativeAndroid.setExternalInterface("callReInitNativeAndroid", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    reInitNativeAndroid();
                }
            });

            nativeAndroid.setExternalInterface("callNativeDeviceInfoData", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    String model = android.os.Build.MODEL;
                    String brand = android.os.Build.BRAND;
                    // The reply goes out through nativeDeviceInfoData as a JSON object built by
                    // string concatenation, holding model, brand and the identifier from getIMEI.
                    nativeAndroid.callExternalInterface("nativeDeviceInfoData","{\"model\":\""+model+"\",\"brand\":\""+brand+"\",\"imei\":\""+getIMEI(MainActivity.this)+"\"}");
                }
            });

        }
    }

    //计算 顶部底部 槽口，并且用与 RXQYY分辨率一样的比例 黑边
    public void checkCreatBlackBg(){
        //隐藏底部menu
        setStickFullScreen(getWindow().getDecorView());

        // dm is filled with real metrics only on API 17+. Otherwise its sizes stay zero and the
        // check below falls back to the app-area metrics in dm2.
        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics dm2 = new DisplayMetrics();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        int wdp = dm2.widthPixels;
        int hdp = dm2.heightPixels;

        if (dm.widthPixels != 0 && dm.heightPixels != 0){
            wdp = dm.widthPixels;
            hdp = dm.heightPixels;
        }

        // Fits a 1136-wide design to the screen width, with design height at least 640, and keeps
        // the leftover screen height as vhh. Example: a 1080x2340 screen gives
        // vh=1136*1080/2340=524, which is raised to 640, so vhh=2340-1080*1136/640=2340-1917=423.
        // A 1200x1920 screen gives vh=710 and vhh=0.
        int vw = 1136;
        int vh = 1136 * wdp / hdp;
        if (vh < 640){vh = 640;}

        int vhh = (hdp-wdp * vw / vh);
        creatBlackBg(wdp,hdp,vhh);
    }

    //上下显示图片
    public void creatBlackBg(int dw,int dh,int hh){
        // Bars are added only when the leftover exceeds 20 px and they don't exist yet, so repeat
        // calls never stack them. Each bar is hh/2 tall; the top bar stays at y=0 and the bottom
        // one sits at dh-hh/2. In the 423 example that is 211 px each, with the bottom bar at
        // y=2129.
        if (hh > 20 && blackImageTop == null){
            if(blackImageTop == null){
                blackImageTop = new ImageView(this);
            }
            Drawable drawable = getResources().getDrawable(R.drawable.bg_topbg);
            blackImageTop.setImageDrawable(drawable);
            blackImageTop.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(dw, hh / 2);
            addContentView(blackImageTop, mParams);

            if (blackImageBottom == null){
                blackImageBottom = new ImageView(this);
            }
            drawable = getResources().getDrawable(R.drawable.bg_bottombg);
            blackImageBottom.setImageDrawable(drawable);
            blackImageBottom.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams mParams2 = new ViewGroup.LayoutParams(dw, hh / 2);
            blackImageBottom.setX(0);
            blackImageBottom.setY(dh-hh/2);
            addContentView(blackImageBottom, mParams2);
        }
    }

    /**
     * Delegates to checkCreatBlackBg, which measures the screen itself.
     */
    public void checkCreatBlackBg2(int dw,int dh){
        checkCreatBlackBg();
    }

    /**
     * The SDK is exited before the runtime.
     */
    public void exitSdk() {
        gameSdk.exitSdk();
        if(nativeAndroid!=null){
            nativeAndroid.exitGame();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fade animation applied each time the activity starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        gameSdk.onStart();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        gameSdk.onRestart();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The runtime is paused before the SDK.
        if(nativeAndroid!=null){
            nativeAndroid.pause();
        }
        gameSdk.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(nativeAndroid!=null){
            nativeAndroid.resume();
        }
        // Fullscreen flags are re-applied on every resume, after the runtime and SDK have resumed.
        gameSdk.onResume();
        //隐藏底部menu
        setStickFullScreen(getWindow().getDecorView());
    }
    //切换到后台的时候
    @Override
    protected void onStop() {
        super.onStop();
        gameSdk.onStop();
        // The update package is cleared whenever the activity stops, not only on destroy.
        if (updatePackage != null){
            updatePackage.clear();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gameSdk.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gameSdk.onNewIntent(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the SDK sets isHandleExit, it runs its exit flow and the key is consumed. Otherwise
        // the runtime game is exited and the default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(gameSdk.isHandleExit){
                gameSdk.exitGame(true);
                return true;
            }else{//否则尝试通过runtime来接收退出监听
                if(nativeAndroid!=null){
                    nativeAndroid.exitGame();
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    // Android 6.0 以上的权限适配简单示例
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        gameSdk.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending splash check so it cannot run after the activity is destroyed.
        launchHandler.removeCallbacksAndMessages(null);
        gameSdk.onDestroy();
    }

    /**
     * Ends the SDK and finishes this activity, then starts the app's launch intent with CLEAR_TOP.
     * Finally it kills its own process, so the new start comes up in a fresh process.
     */
    public void nativeAppRestart(){
        gameSdk.onDestroy();
        finish();
        PackageManager packageManager = getBaseContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getBaseContext().getPackageName());
        int pcid = android.os.Process.myPid();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        //杀死当前现有的该项目程序
        android.os.Process.killProcess(pcid);
    }
    public void webInitComplete(){
        webComplete = true;
        initComplete();
    }
    public void nativeOpenBrowser(String url){
        Uri uri = Uri.parse(url);
        // Only http and https URLs are opened. Any other scheme, or no scheme (getScheme returns
        // null, which neither compare matches), is ignored silently.
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            return;
        }
        try {
            // A missing browser only logs the exception.
            startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    //适用可api<20以下的,可隐藏 home,等各种menu按钮
    protected void setStickFullScreen(View decorView) {
        // API 12–18 hides the navigation and status bars. API 19+ adds sticky immersive mode, so
        // the bars slide back out of view after a swipe.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    //适用可api<20以下的
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            // On API 19+ the flags are set through the window attributes, with plain IMMERSIVE
            // rather than sticky.
            winParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(winParams);
        }
    }
    /**
     * Returns the first non-empty value from three sources: the telephony device id, then the
     * Wi‑Fi MAC address, then Settings.Secure.ANDROID_ID.
     */
    protected String getIMEI(Context context) {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On 6.0+ the telephony id is read only if READ_PHONE_STATE is already granted; this
            // activity requests only the storage permission.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = tm.getImei();
                } else {
                    imei = tm.getDeviceId();
                }
            }
        } else {
            imei = tm.getDeviceId();
        }
        // An empty or null id falls back first to the Wi‑Fi MAC and then to ANDROID_ID.
        if (TextUtils.isEmpty(imei)) {
            // wifi mac
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            imei = wm.getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return imei;
    }

}

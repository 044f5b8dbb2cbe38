/*
 * Posted by Sdk_JHYX.exitGame on forced exit: clears isLoginBackExit, then calls the activity's
 * exitSdk.
 */
package com.talvaria.jianghu.sdk;

// 重置登录返回标记并退出SDK界面
class ExitRunnable implements Runnable {
    final Sdk_JHYX sdk;

    ExitRunnable(Sdk_JHYX sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.isLoginBackExit = false;
        sdk.mainContext.exitSdk();
    }
}

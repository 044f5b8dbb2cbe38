package com.talvaria.jianghu.sdk;

// 重置登录返回标记并退出SDK界面
class ExitRunnable implements Runnable {
    final Sdk_JHYX outer;

    ExitRunnable(Sdk_JHYX sdk) {
        this.outer = sdk;
    }

    @Override
    public void run() {
        // Cleared first so a later cancel does not reopen login.
        outer.isLoginBackExit = false;
        outer.mainContext.exitSdk();
    }
}

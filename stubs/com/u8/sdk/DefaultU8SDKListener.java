// Stand-in for the U8 channel SDK's listener (not served by any registry): the results that the
// channel delivers, each ignored unless the app overrides it.
package com.u8.sdk;

public class DefaultU8SDKListener {
    public void onInitResult(InitResult result) {
    }

    public void onLoginResult(String loginInfo) {
    }

    public void onPayResult(PayResult result) {
    }

    public void onSwitchAccount() {
    }

    public void onSwitchAccount(String loginInfo) {
    }

    public void onLogout() {
    }
}

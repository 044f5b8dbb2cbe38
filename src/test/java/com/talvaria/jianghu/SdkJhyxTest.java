/*
 * Tests the channel bridge that MainActivity joins to the U8 SDK. The channel's results are played
 * through U8SDK's on-methods and the game's calls through js(). The checks cover the U8 calls
 * recorded, U8User's submitted roles, U8Pay's payments and the messages sent to JS. Central is the
 * login gate: the login opens only once the channel's init has succeeded and the game has reported
 * web init complete. A login result that arrives before web init is held and sent once when it
 * completes.
 */
package com.talvaria.jianghu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The channel's jobs, through Sdk_JHYX as MainActivity joins it to the U8 SDK. */
public class SdkJhyxTest extends AppTestBase {
    static final String LOGIN = "{\"uid\":\"42\",\"key\":\"abc\"}";
    /**
     * The sent text has a space after each colon, unlike LOGIN. The app rebuilds the JSON from uid
     * and key rather than passing the channel's string through.
     */
    static final String LOGIN_SENT = "nativeSdkLoginSuccess {\"uid\": \"42\",\"key\": \"abc\"}";

    void initResult(String extension) {
        U8SDK.getInstance().onInitResult(new InitResult(extension));
        // Idles so anything the listener posted to the main looper has run before the checks.
        idle();
    }

    int logins() {
        // Counts login requests, so a test can see a second panel and not just whether one opened.
        return Collections.frequency(channelCalls(), "login");
    }

    // Login: init and launch complete open the login; callNativeSdkLogin takes the same gate
    @Test
    public void loginOpensAfterInitAndLaunchAndReachesJs() {
        launched();
        js("callNativeWebInitComplete", "");
        // Asking for login before the channel's init result opens nothing.
        js("callNativeSdkLogin", "");
        assertEquals(0, logins());
        initResult("{\"initCode\":1}");
        assertEquals(1, logins());
        // Once both gates are open, the game's own login call opens another panel.
        js("callNativeSdkLogin", "");
        assertEquals(2, logins());
        U8SDK.getInstance().onLoginResult(LOGIN);
        assertEquals(Collections.singletonList(LOGIN_SENT), runtime().sentToJs);
    }

    @Test
    public void loginBeforeLaunchCompleteIsSentOnceWhenLaunchCompletes() {
        launched();
        initResult("{\"initCode\":1}");
        // The login arrives before web init is complete, so nothing is sent. The two web init
        // calls then send it exactly once, which means the held login is used up on sending.
        U8SDK.getInstance().onLoginResult(LOGIN);
        assertTrue(runtime().sentToJs.isEmpty());
        js("callNativeWebInitComplete", "");
        js("callNativeWebInitComplete", "");
        assertEquals(1, Collections.frequency(runtime().sentToJs, LOGIN_SENT));
    }

    @Test
    public void initFailureShowsErrorAndOpensNoLogin() {
        launched();
        js("callNativeWebInitComplete", "");
        // With initCode 0, errorMessage is shown as a toast and the login stays closed even though
        // web init completed.
        initResult("{\"initCode\":0,\"errorMessage\":\"渠道初始化失败\"}");
        assertEquals("渠道初始化失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, logins());
    }

    @Test
    public void loginResultWithoutUidSendsNothing() {
        launched();
        initResult("{\"initCode\":1}");
        // A login result without a uid sends nothing, even once launch completes.
        U8SDK.getInstance().onLoginResult("{\"key\":\"abc\"}");
        js("callNativeWebInitComplete", "");
        assertTrue(runtime().sentToJs.isEmpty());
    }

    // Pay: unpaid by default; a "sucess" result alone tells JS
    @Test
    public void payGivesU8PayTheBuiltParams() {
        launched();
        js("callNativeSdkPay", "{\"orderId\":\"A1\",\"money\":6,\"productName\":\"元宝\",\"productId\":\"7\",\"pfId\":\"2\",\"accountId\":\"9\"}");
        PayParams paid = U8Pay.getInstance().paid.get(0);
        // The product id sent is always P001262. The game's productId moves into the extension as
        // itemId, with the fields joined as key=value separated by '#'.
        assertEquals("P001262", paid.getProductId());
        assertEquals("A1", paid.getOrderID());
        assertEquals(6, paid.getPrice());
        assertEquals("元宝", paid.getProductName());
        assertEquals("orderId=A1#itemId=7#pf_id=2#account_id=9", paid.getExtension());
        assertTrue(runtime().sentToJs.isEmpty());
        // Only this retCode, spelled exactly "sucess", tells JS. The message has nothing after its
        // space.
        U8SDK.getInstance().onPayResult(new PayResult("sucess"));
        assertEquals(Collections.singletonList("nativeSdkPayComplete "), runtime().sentToJs);
    }

    @Test
    public void payWithMissingFieldPaysNothing() {
        launched();
        // Without accountId, U8Pay is never called.
        js("callNativeSdkPay", "{\"orderId\":\"A1\",\"money\":6,\"productName\":\"元宝\",\"productId\":\"7\",\"pfId\":\"2\"}");
        assertTrue(U8Pay.getInstance().paid.isEmpty());
    }

    // Role info, and the role type's mapping
    @Test
    public void roleInfoSubmitsMappedJsonAsServerName() throws Exception {
        launched();
        js("callNativeSdkRoleInfo", "{\"type\":2,\"serverId\":3,\"serverName\":\"S3\",\"userId\":10001,\"userName\":\"Li\","
                + "\"careerId\":\"1\",\"careerName\":\"剑客\",\"userSex\":\"1\",\"userLv\":10,\"power\":500,\"vipLv\":1,"
                + "\"moneyId\":1,\"moneyName\":\"元宝\",\"moneyNum\":100,\"partyId\":5,\"partyName\":\"P\","
                + "\"partyRoleId\":1,\"partyRoleName\":\"R\"}");
        // The role data reaches U8User as JSON text in the submitted object's serverName. Type 2
        // becomes createRole, serverId becomes zoneid, userId becomes roleid and careerName
        // becomes profession: 18 keys in all.
        JSONObject submitted = new JSONObject(U8User.getInstance().submitted.get(0).getServerName());
        assertEquals("createRole", submitted.getString("type"));
        assertEquals(3, submitted.getInt("zoneid"));
        assertEquals(10001L, submitted.getLong("roleid"));
        assertEquals("剑客", submitted.getString("profession"));
        assertEquals("R", submitted.getString("partyrolename"));
        assertEquals(18, submitted.length());
    }

    @Test
    public void roleTypeMapsOneToFourAndLeavesOthersOut() {
        launched();
        String[] expected = {"{}", "{\"type\":\"enterServer\"}", "{\"type\":\"createRole\"}",
                "{\"type\":\"levelUp\"}", "{\"type\":\"exitServer\"}", "{}"};
        // Types 1 to 4 map to enterServer, createRole, levelUp and exitServer. Types 0 and 5 leave
        // type out, giving {}, but are still submitted, so each index lines up with its type.
        for (int type = 0; type <= 5; type++) {
            js("callNativeSdkRoleInfo", "{\"type\":" + type + "}");
            assertEquals(expected[type], U8User.getInstance().submitted.get(type).getServerName());
        }
    }

    // Logout
    @Test
    public void logoutOnlyWhereSupportedAndChannelLogoutReopensLogin() {
        launched();
        initResult("{\"initCode\":1}");
        js("callNativeWebInitComplete", "");
        U8SDK.getInstance().onLoginResult(LOGIN);
        // When the channel doesn't list logout as supported, a logout request makes no logout
        // call.
        js("callNativeSdkLoginout", "");
        assertFalse(channelCalls().contains("logout"));
        U8User.getInstance().supported.add("logout");
        js("callNativeSdkLoginout", "");
        assertTrue(channelCalls().contains("logout"));
        // A logout from the channel sends "loginout" to JS and reopens the login panel, bringing
        // the count to two.
        U8SDK.getInstance().onLogout();
        List<String> loggedOut = Arrays.asList(LOGIN_SENT, "nativeSdkLoginOut loginout");
        assertEquals(loggedOut, runtime().sentToJs);
        assertEquals(2, logins());
        // The next login waits for the restarted game's launch, which opens no second panel.
        U8SDK.getInstance().onLoginResult(LOGIN);
        assertEquals(loggedOut, runtime().sentToJs);
        // After a re-init and the new runtime's web init, the held login goes to the new runtime
        // alone.
        js("callReInitNativeAndroid", "");
        js("callNativeWebInitComplete", "");
        assertEquals(Collections.singletonList(LOGIN_SENT), runtime().sentToJs);
        assertEquals(2, logins());
    }

    // Switch account, both forms
    @Test
    public void switchAccountTellsJs() {
        launched();
        js("callNativeSdkSwitchLogin", "");
        assertTrue(channelCalls().contains("switchLogin"));
        U8SDK.getInstance().onSwitchAccount();
        // Both switch forms send the same "switch" message. The login info in the second does not
        // appear in what JS receives.
        U8SDK.getInstance().onSwitchAccount("{\"uid\":\"43\"}");
        assertEquals(2, Collections.frequency(runtime().sentToJs, "nativeSdkLoginOut switch"));
    }

    // Channel info
    @Test
    public void channelInfoComesFromU8Pay() {
        launched();
        js("callNativeGetChannel", "");
        // The channel info is whatever U8Pay.getChannelInfo returns, placed after the space.
        assertEquals("nativeGetChannel " + U8Pay.getInstance().getChannelInfo(), runtime().sentToJs.get(0));
    }

    // Back key: the channel's exit where supported, else the confirm dialog
    @Test
    public void backWithChannelExitRunsExitRunnable() {
        launched();
        // When exit is supported, back calls the channel's exit, which ends with the runtime
        // exited but the activity not finishing.
        U8User.getInstance().supported.add("exit");
        back();
        assertTrue(channelCalls().contains("exit"));
        assertTrue(runtime().exited);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithoutChannelExitAsksAndCancelCloses() {
        launched();
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出", shadowOf(dialog).getTitle().toString());
        // The confirm button sits in the neutral slot, so the positive button is the cancel side.
        // Clicking it closes the dialog without any exit.
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(channelCalls().contains("exit"));
        assertFalse(runtime().exited);
    }
}

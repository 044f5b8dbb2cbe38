// Stand-in for the U8 channel SDK's user plugin (not served by any registry). It supports the
// features named in supported, none at first, and keeps what the app asks of it.
package com.u8.sdk.plugin;

import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class U8User {
    private static final U8User instance = new U8User();
    /** The features that the stand-in channel supports, e.g. "logout" and "exit". */
    public final Set<String> supported = new HashSet<>();
    public final List<UserExtraData> submitted = new ArrayList<>();

    public static U8User getInstance() {
        return instance;
    }

    public boolean isSupport(String method) {
        return supported.contains(method);
    }

    public void login() {
        U8SDK.getInstance().calls.add("login");
    }

    public void logout() {
        U8SDK.getInstance().calls.add("logout");
    }

    public void switchLogin() {
        U8SDK.getInstance().calls.add("switchLogin");
    }

    public void exit() {
        U8SDK.getInstance().calls.add("exit");
    }

    public void submitExtraData(UserExtraData extraData) {
        submitted.add(extraData);
        U8SDK.getInstance().calls.add("submitExtraData " + extraData.getServerName());
    }
}

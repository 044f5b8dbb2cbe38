// Stand-in for the U8 channel SDK (not served by any registry): the role data that the app submits.
package com.u8.sdk;

public class UserExtraData {
    private String serverName;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}

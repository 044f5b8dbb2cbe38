// Stand-in for the U8 channel SDK (not served by any registry): a pay result and its code.
package com.u8.sdk;

public class PayResult {
    private final String retCode;

    public PayResult(String retCode) {
        this.retCode = retCode;
    }

    public String getRetCode() {
        return retCode;
    }
}

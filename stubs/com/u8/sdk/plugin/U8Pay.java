// Stand-in for the U8 channel SDK's billing plugin (not served by any registry). It keeps what the
// app pays and answers unpaid: the listener gets a "fail" result.
package com.u8.sdk.plugin;

import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;

import java.util.ArrayList;
import java.util.List;

public class U8Pay {
    private static final U8Pay instance = new U8Pay();
    public final List<PayParams> paid = new ArrayList<>();

    public static U8Pay getInstance() {
        return instance;
    }

    public String getChannelInfo() {
        return "{\"channel\":\"u8-stand-in\"}";
    }

    public void pay(PayParams params) {
        paid.add(params);
        U8SDK.getInstance().calls.add("pay " + params.getOrderID());
        U8SDK.getInstance().onPayResult(new PayResult("fail"));
    }
}

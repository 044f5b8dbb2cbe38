package com.talvaria.jianghu.sdk;

import com.u8.sdk.IActivityCallback;

// U8SDK 的 Activity 回调
public class SDKActivityBack implements IActivityCallback {
}

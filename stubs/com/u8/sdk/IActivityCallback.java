// Stand-in for the U8 channel SDK (not served by any registry): the type of the activity callback
// that U8SDK.setActivityCallback takes.
package com.u8.sdk;

/**
 * Declares no methods in this stub, unlike the U8 SDK's interface, which has the activity's
 * lifecycle callbacks.
 */
public interface IActivityCallback {
}

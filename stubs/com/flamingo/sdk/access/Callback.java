/* Stand-in for the game platform SDK (sign-in and billing), which no registry here serves: only what MainActivity uses. */
package com.flamingo.sdk.access;

public interface Callback {
    void onCallBack(IGPApi api);
}

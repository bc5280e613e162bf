/* Stand-in for the game platform SDK (sign-in and billing), which no registry here serves: only what MainActivity uses. */
package com.flamingo.sdk.access;

public class GPSDKInitResult {
    /** 0 success, 1 network error, 2 configuration error, 3 the game needs an update. */
    public int mInitErrCode;
}

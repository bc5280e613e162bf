/* Stand-in for the game platform SDK (sign-in and billing), which no registry here serves: only what MainActivity uses. */
package com.flamingo.sdk.access;

public class GPUserResult {
    /** 0 when the player is signed in. */
    public int mErrCode;
}

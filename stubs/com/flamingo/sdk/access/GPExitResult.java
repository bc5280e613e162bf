/* Stand-in for the game platform SDK (sign-in and billing), which no registry here serves: only what MainActivity uses. */
package com.flamingo.sdk.access;

public class GPExitResult {
    /** 1 when the player leaves the game. */
    public int mResultCode;
}

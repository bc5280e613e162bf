/* Stand-in for the game platform SDK (sign-in and billing), which no registry here serves: only what MainActivity uses. */
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;

    @Override
    public String toString() {
        return "GPPayResult{mErrCode=" + mErrCode + "}";
    }
}

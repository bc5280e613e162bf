/* Stand-in for the game platform SDK (sign-in and billing), which no registry here serves: only what MainActivity uses. */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPApiFactory {
    /** The SDK that the factory hands on; a test may put a fresh one here before the activity starts. */
    public static StandInGPApi sApi = new StandInGPApi();

    public static void getGPApiForMarshmellow(Activity activity, Callback callback) {
        callback.onCallBack(sApi);
    }
}

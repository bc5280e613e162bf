/*
 * Boots MainActivity under Robolectric with whatever SDK GPApiFactory.sApi holds, then advances
 * the main looper 2.5 seconds of virtual time so delayed startup work runs. It then prints whether
 * the splash is still visible and which URL the web view last loaded, and asserts nothing.
 */
package com.zalnetor.guopan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its host would, on Robolectric: `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        boolean splash = activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE;
        WebView webView = activity.findViewById(R.id.root_web_view);
        System.out.println("splash visible: " + splash);
        // Prints null when the web view has loaded nothing.
        System.out.println("game page: " + shadowOf(webView).getLastLoadedUrl());
    }
}

package com.zalnetor.guopan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.StandInGPApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Its public fields set the SDK's answers and record what MainActivity sent it, in lastPayment
     * and lastPlayerInfo.
     */
    private StandInGPApi api;
    private MainActivity activity;

    @Before
    public void freshSdk() {
        api = new StandInGPApi();
        // The factory hands sApi to whoever asks, so this must be set before setupActivity builds
        // the activity. failedLoginKeepsSplashAndEmptyUinLoadsNothing calls this again to reset
        // the codes between its two starts.
        GPApiFactory.sApi = api;
    }

    private void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Before this idle, startsWithSplashThenLoadsGameForSignedInPlayer sees the splash and no
        // URL. After 2500 ms of virtual time, the splash is gone and the page is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    private View splash() {
        return activity.findViewById(R.id.splash);
    }

    private String loadedUrl() {
        // Null while the web view has loaded nothing.
        return shadowOf((WebView) activity.findViewById(R.id.root_web_view)).getLastLoadedUrl();
    }

    /** Calls the page's side of the bridge that MainActivity registers as "android". */
    private void callPage(String method, Object... args) throws Exception {
        WebView webView = activity.findViewById(R.id.root_web_view);
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        // Takes the first declared method with that name and does not check parameter types. An
        // exception thrown inside it comes back wrapped in InvocationTargetException, which
        // payFromPageReachesSdkAndShowsResult relies on.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        fail("no " + method + " on the bridge");
    }

    /**
     * As a SecurityException thrown from checkExit, it makes System.exit refuse to halt, and it
     * carries the requested status out to exitStatus.
     */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /** Runs the action with System.exit trapped; answers the status it was called with, or null. */
    private static Integer exitStatus(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission check passes, including the one
            // setSecurityManager(null) makes in finally while this manager is installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit calls checkExit before halting, so throwing here unwinds the action
                // up to the catch below. Anything the app did before calling exit has already
                // happened.
                throw new ExitCalled(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            // Runs on every path, so a failing action cannot leave exit trapped for later tests.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void startsWithSplashThenLoadsGameForSignedInPlayer() {
        // Calls setupActivity directly rather than start(), so the state before the looper idles
        // can be checked.
        activity = Robolectric.setupActivity(MainActivity.class);
        ImageView splash = (ImageView) splash();
        // With zy_app_orientation "0", the splash must come from v_bg; with any other value, it
        // comes from h_bg.
        int expected = "0".equals(activity.getString(R.string.zy_app_orientation)) ? R.mipmap.v_bg : R.mipmap.h_bg;
        assertEquals(expected, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNull(loadedUrl());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(activity.getString(R.string.zy_app_url) + "?user_id=10001", loadedUrl());
    }

    @Test
    public void failedLoginKeepsSplashAndEmptyUinLoadsNothing() {
        // A nonzero login code: the splash stays visible and no URL is loaded.
        api.loginErrCode = 1;
        start();
        assertEquals(View.VISIBLE, splash().getVisibility());
        assertNull(loadedUrl());

        freshSdk();
        // A successful login with an empty uin hides the splash but loads nothing. start()
        // replaces activity, so these checks read the second activity.
        api.playerUin = "";
        start();
        assertEquals(View.GONE, splash().getVisibility());
        assertNull(loadedUrl());
    }

    @Test
    public void sdkLogoutSignsInAgainAndReloadsWithNewId() {
        start();
        api.playerUin = "20002";
        api.logout();
        assertEquals(activity.getString(R.string.zy_app_url) + "?user_id=20002", loadedUrl());
    }

    @Test
    public void payFromPageReachesSdkAndShowsResult() throws Exception {
        start();
        try {
            // Arguments in the bridge's order: item name, price, serial, item id, player id,
            // nickname, server id.
            callPage("pay", "Gold", "six", "S1", "item1", "p1", "Nick", "srv1");
            fail("a price that is not a number must throw");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
        // Reflection wraps the parse error. lastPayment is still null, which shows the price is
        // parsed before buy is called.
        assertNull(api.lastPayment);

        callPage("pay", "Gold", "6.5", "S1", "item1", "p1", "Nick", "srv1");
        GPSDKGamePayment p = api.lastPayment;
        // Besides the seven arguments, the payment reuses the name as its description, the serial
        // as reserved and the server id as server name, with count 1, rate 10 and the activity
        // itself.
        assertEquals("Gold", p.mItemName);
        assertEquals("Gold", p.mPaymentDes);
        assertEquals(6.5f, p.mItemPrice, 0f);
        assertEquals(1, p.mItemCount);
        assertSame(activity, p.mCurrentActivity);
        assertEquals("S1", p.mSerialNumber);
        assertEquals("S1", p.mReserved);
        assertEquals("item1", p.mItemId);
        assertEquals("p1", p.mPlayerId);
        assertEquals("Nick", p.mPlayerNickName);
        assertEquals("srv1", p.mServerId);
        assertEquals("srv1", p.mServerName);
        assertEquals(10f, p.mRate, 0f);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());

        api.payErrCode = 0;
        callPage("pay", "Gold", "6.5", "S2", "item1", "p1", "Nick", "srv1");
        assertEquals("succ", ShadowToast.getTextOfLatestToast());

        api.payErrCode = 42;
        callPage("pay", "Gold", "6.5", "S3", "item1", "p1", "Nick", "srv1");
        assertTrue(ShadowToast.getTextOfLatestToast().matches("fail .*42.*"));
    }

    @Test
    public void uploadFromPageMapsEventTypes() throws Exception {
        start();
        // The four names and the numbers 100 to 103 map to a type; anything else, such as "dance"
        // or "104", falls back to 100.
        String[][] cases = {{"enter", "100"}, {"create", "102"}, {"levelup", "101"}, {"exit", "103"},
                {"100", "100"}, {"101", "101"}, {"102", "102"}, {"103", "103"}, {"dance", "100"}, {"104", "100"}};
        for (String[] c : cases) {
            callPage("upload", c[0], "7", "p1", "Nick", "srv1");
            assertEquals(c[0], Integer.parseInt(c[1]), api.lastPlayerInfo.mType);
        }
        // Only the last case's fields are checked here, since the other arguments are the same in
        // every case.
        assertEquals("7", api.lastPlayerInfo.mGameLevel);
        assertEquals("p1", api.lastPlayerInfo.mPlayerId);
        assertEquals("Nick", api.lastPlayerInfo.mPlayerNickName);
        assertEquals("srv1", api.lastPlayerInfo.mServerId);
        assertEquals("srv1", api.lastPlayerInfo.mServerName);
    }

    @Test
    public void backKeyGoesThroughSdkExitFlow() {
        activity = Robolectric.setupActivity(MainActivity.class);
        KeyEvent backDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertNull(exitStatus(() -> activity.dispatchKeyEvent(backDown)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        // After the idle, a back key-up and a non-back key-down both lead to no exit.
        assertNull(exitStatus(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))));
        assertNull(exitStatus(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))));

        api.exitResultCode = 0;
        // Exit result code 0: the press is consumed, but nothing is started and the activity does
        // not finish.
        assertNull(exitStatus(() -> assertTrue(activity.dispatchKeyEvent(backDown))));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        api.exitResultCode = 1;
        // Exit result code 1 ends in System.exit(0). The toast and the home intent are checked
        // afterwards because they were produced before the exit call stopped the action.
        assertEquals(Integer.valueOf(0), exitStatus(() -> activity.dispatchKeyEvent(backDown)));
        assertEquals("GPSDKExitResultCodeExitGame", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Comparing getFlags with assertEquals means NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void exitConfirmationCancelsOrExits() {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Called directly, onKeyDown answers false and shows the confirmation dialog.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The button's click is delivered through the main looper, so idle() must run inside the
        // trapped action for any exit to be caught.
        assertNull(exitStatus(() -> {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Each press builds a new dialog, so the latest one is fetched again before clicking its
        // positive button.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(Integer.valueOf(0), exitStatus(() -> {
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
    }
}

/* Stand-in for the game platform SDK (sign-in and billing), which no registry here serves: only what MainActivity uses. */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Answers at once, with no screens: login signs in {@link #playerUin}, buy answers unpaid (4, the
 * user cancelled) and exit answers 1 (leave the game), unless a test's own call sets another code.
 */
public class StandInGPApi implements IGPApi {
    private static final String TAG = "GPSDK";

    public String playerUin = "10001";
    public int loginErrCode = 0;
    public int payErrCode = 4;
    public int exitResultCode = 1;
    public GPSDKGamePayment lastPayment;
    public GPSDKPlayerInfo lastPlayerInfo;

    private String mLoginUin;
    private String mLoginToken;
    private IGPSDKInnerEventObserver mInnerEventObserver;

    @Override
    public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv) {
        GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 2 : 0;
        obsv.onInitFinish(result);
    }

    @Override
    public void setLogOpen(boolean open) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        mInnerEventObserver = observer;
    }

    @Override
    public void login(Context context, IGPUserObsv obsv) {
        GPUserResult result = new GPUserResult();
        result.mErrCode = loginErrCode;
        if (loginErrCode == 0) {
            mLoginUin = playerUin;
            mLoginToken = UUID.randomUUID().toString();
        }
        obsv.onFinish(result);
    }

    /** Signs the player out, as the SDK's own account screen would, and tells the game. */
    public void logout() {
        mLoginUin = null;
        mLoginToken = null;
        if (mInnerEventObserver != null) {
            mInnerEventObserver.onSdkLogout();
        }
    }

    @Override
    public String getLoginUin() {
        return mLoginUin;
    }

    @Override
    public String getLoginToken() {
        return mLoginToken;
    }

    @Override
    public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
        lastPayment = payment;
        Log.i(TAG, "buy: item " + payment.mItemId + " (" + payment.mItemName + ") x" + payment.mItemCount
                + " at " + payment.mItemPrice + ", serial " + payment.mSerialNumber + ", player "
                + payment.mPlayerId + " on server " + payment.mServerId);
        GPPayResult result = new GPPayResult();
        result.mErrCode = payErrCode;
        obsv.onPayFinish(result);
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
        lastPlayerInfo = info;
        Log.i(TAG, "uploadPlayerInfo: type " + info.mType + ", level " + info.mGameLevel + ", player "
                + info.mPlayerId + " (" + info.mPlayerNickName + ") on server " + info.mServerId);
        obsv.onUploadFinish(new GPUploadPlayerInfoResult());
    }

    @Override
    public void exit(IGPExitObsv obsv) {
        GPExitResult result = new GPExitResult();
        result.mResultCode = exitResultCode;
        obsv.onExitFinish(result);
    }
}

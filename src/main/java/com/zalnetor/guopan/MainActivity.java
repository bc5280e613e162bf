/*
 * Hosts a web game in a full-screen WebView and connects it to the IGPApi SDK for login, payment,
 * player-info reporting and exit. onCreate builds the views, reads the app id, key and game URL
 * from string resources, and after a 2.5 s delay obtains the SDK. The SDK's init callback starts
 * login, and a successful login hides the splash and loads the game URL with the user id. The page
 * calls pay and upload through the JavaScript object named "android"; these turn their arguments
 * into SDK requests, and the results come back through the observer fields. Back key-down goes to
 * the SDK exit flow once the SDK is set, and to a confirm dialog before that.
 */
package com.zalnetor.guopan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;

public class MainActivity extends Activity {

    /**
     * Cap used by writeLog; once more than this many messages have been written, each further
     * write drops the oldest line.
     */
    private static final int MAX_LOG_COUNT = 30;
    String TAG = MainActivity.class.getSimpleName();
    View mGoToLogin;
    TextView mTvLog;
    /**
     * Kept as an Activity reference so the delayed Runnable can pass the activity to the SDK
     * factory.
     */
    private Activity mainActivity = this;
    /**
     * Stays null until the factory callback in onCreate runs, about 2.5 s after creation; pay,
     * upload and loadGame dereference it without a check.
     */
    private IGPApi mIGPApi;
    /**
     * Filled from string resources in onCreate before the SDK is initialised with them.
     */
    private String APP_ID = "";
    private String APP_KEY = "";

    /**
     * Base game address from resources; loadGame appends the user id as a query parameter.
     */
    private String gameURL = "" ;
    
    private WebView root_web_view ;
    private ImageView splash;

    /**
     * 是否初始化成功
     **/
    private boolean mIsInitSuc = false;
    /**
     * Login result observer, used both for the first login after init and for re-login after an
     * SDK logout. Only error code 0 leads to loadGame; any other code leaves the splash showing.
     */
    private IGPUserObsv mUserObsv = new IGPUserObsv() {
        @Override
        public void onFinish(GPUserResult gPUserResult) {
            if (gPUserResult.mErrCode == 0) {
                loadGame();
            }

        }
    };
    private int mLogCount = 0;
    private String mLogStr = "";
    /**
     * Init result observer. Only code 0 marks init as done and starts login; codes 1 to 3 are
     * logged without retrying, and other codes are ignored.
     */
    private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult result) {
            Log.i(TAG,"GPSDKInitResult mInitErrCode: " + result.mInitErrCode);
            // Logs the login token before the result code is checked, so it is logged even when
            // init failed.
            Log.i(TAG,"loginToken"+mIGPApi.getLoginToken());
            switch (result.mInitErrCode) {
                case 0:
                    writeLog("初始化回调:初始化成功");
                    mIsInitSuc = true;
                    mIGPApi.login(MainActivity.this.getApplication(), mUserObsv);
                    break;
                case 1:
                    writeLog("初始化回调:初始化网络错误");
                    break;
                case 2:
                    writeLog("初始化回调:初始化配置错误");
                    break;
                case 3:
                    writeLog("初始化回调:游戏需要更新");
                    break;
                default:
                    break;
            }
        }
    };
    

    private IGPUploadPlayerInfoObsv mGPUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv() {

        @Override
        public void onUploadFinish(GPUploadPlayerInfoResult pGPUploadPlayerInfoResult) {

        }
    };


    /**
     * Exit observer for the SDK exit flow started by the back key. Only result code 1 acts: it
     * shows a toast, brings the home screen forward, then ends the process; other codes leave the
     * game running.
     */
    private IGPExitObsv mExitObsv = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult result) {
            if (result.mResultCode == 1) {
                Toast.makeText(MainActivity.this, "GPSDKExitResultCodeExitGame", Toast
                        .LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                System.exit(0);
            }
        }
    };
    /**
     * Payment observer; a null result is dropped, anything else is turned into a log line and a
     * toast by showPayResult.
     */
    private IGPPayObsv mPayObsv = new IGPPayObsv() {
        @Override
        public void onPayFinish(GPPayResult payResult) {
            if (payResult == null) {
                return;
            }
            
            showPayResult(payResult);
        }
    };
    /**
     * mLogCount 是防止log信息过多时内存吃紧
     *
     * @param msg
     */
    private synchronized void writeLog(String msg) {
        // New messages are prepended, so the newest is first and each message ends in a newline.
        // Example: after 30 writes the string is "m30\n...m1\n". The 31st write cuts at the last
        // newline, which is the trailing one, so only that newline goes and 31 messages remain.
        // The 32nd write then cuts before "m1" and drops it, so from then on 31 messages are kept.
        mLogStr = msg + "\n" + mLogStr;
        // The counter never goes down, so every write after the 30th trims once.
        mLogCount++;
        if (mLogCount > MAX_LOG_COUNT) {
            int i = mLogStr.lastIndexOf("\n");
            mLogStr = mLogStr.substring(0, i);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before the resources are read and before the SDK exists, so the splash and the JS
        // bridge are ready before any SDK callback can fire.
        initView();


        APP_ID = getString(R.string.APP_ID);
        APP_KEY = getString(R.string.APP_KEY);
        gameURL = getString(R.string.zy_app_url);

        // The SDK is obtained only after a 2.5 s delay on the main thread. During that time
        // mIGPApi is null, and a back key-down reaches onKeyDown instead of the SDK exit flow.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GPApiFactory.getGPApiForMarshmellow(mainActivity, new
                        Callback() {
                            @Override
                            public void onCallBack(IGPApi api) {
                                mIGPApi = api;
                                // initSdk is given mInitObsv, which starts login on success. The
                                // log switch, onCreate and the inner event observer are set up
                                // right after it.
                                mIGPApi.initSdk(MainActivity.this, APP_ID, APP_KEY,
                                        mInitObsv);
                                mIGPApi.setLogOpen(false);
                                mIGPApi.onCreate(MainActivity.this);
                                mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver()
                                {
                                    @Override
                                    public void onSdkLogout()
                                    {
                                    	// After an SDK logout, login is started again with the
                                    	// same observer, so a successful re-login reloads the game
                                    	// through loadGame with the new user id.
                                    	mIGPApi.login(MainActivity.this.getApplication(), mUserObsv);
                                    }

                                    @Override
                                    public void onSdkSwitchAccount()
                                    {

                                    }
                                });
                            }
                        });

            }
        }, 2500);
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void initView(){
        root_web_view= findViewById(R.id.root_web_view);
        splash= findViewById(R.id.splash);
        
        // The resource must parse as an integer or parseInt throws during onCreate. A value of 0
        // picks the v_bg splash image; any other value picks h_bg.
        int zy_app_orientation = Integer.parseInt(getString(R.string.zy_app_orientation));
        if(0==zy_app_orientation){
        	splash.setImageResource(R.mipmap.v_bg);
        }else{
        	splash.setImageResource(R.mipmap.h_bg);
        }

        WebSettings webSettings = root_web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setDomStorageEnabled(true);//启用或禁用DOM缓存
        webSettings.setDisplayZoomControls(true);//显示或隐藏缩放控件
        webSettings.setDefaultTextEncodingName("UTF-8");//设置默认的文本编码名称以使用WebView的解码HTML页面时。
        webSettings.setEnableSmoothTransition(true);//启用或禁用智能滚动，页面改变使用WebView的WebSettings.LayoutAlgorithm.SINGLE_COLUMN效果更好
        webSettings.setGeolocationEnabled(true);//是否可访问的地理位置API
        webSettings.setLoadsImagesAutomatically(true);//加载图片
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setNeedInitialFocus(true);//网页加载时是否获取焦点
        webSettings.setSupportMultipleWindows(true);//支持多窗口
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setUseWideViewPort(true);//网页宽度自适应屏幕大小
        webSettings.setBuiltInZoomControls(true);//是否支持显示缩放按钮

        //JS方法
        root_web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void pay(String mItemName, String mItemPrice,String mSerialNumber,String mItemId, String mPlayerId,
                            String mPlayerNickName, String mServerId){
                
                GPSDKGamePayment pGPSDKGamePayment = new GPSDKGamePayment();
                pGPSDKGamePayment.mItemName = mItemName;
                pGPSDKGamePayment.mPaymentDes = mItemName;
                // The price arrives as a string, so a non-numeric value throws
                // NumberFormatException here and buy is never called.
                pGPSDKGamePayment.mItemPrice =  Float.valueOf(mItemPrice);
                // Each purchase is for one item at a fixed rate of 10. The serial number is also
                // sent as the reserved field, and the server id is reused as the server name.
                pGPSDKGamePayment.mItemCount = 1;
                pGPSDKGamePayment.mCurrentActivity = MainActivity.this;
                pGPSDKGamePayment.mSerialNumber = mSerialNumber;
                pGPSDKGamePayment.mItemId = mItemId;
                pGPSDKGamePayment.mReserved = pGPSDKGamePayment.mSerialNumber;
                pGPSDKGamePayment.mPlayerId = mPlayerId;
                pGPSDKGamePayment.mPlayerNickName = mPlayerNickName;
                pGPSDKGamePayment.mServerId = mServerId;
                pGPSDKGamePayment.mServerName = pGPSDKGamePayment.mServerId;
                pGPSDKGamePayment.mRate = 10;

                Log.e(TAG,pGPSDKGamePayment.mReserved);
                // The outcome arrives in mPayObsv, which passes non-null results to showPayResult.
                mIGPApi.buy(pGPSDKGamePayment, mPayObsv);
            }
            @JavascriptInterface
            public void upload(String type,String mGameLevel, String mPlayerId,
                               String mPlayerNickName, String mServerId){
                GPSDKPlayerInfo mGPSDKPlayerInfo = new GPSDKPlayerInfo();

                // 把 JS 传入的事件名映射为上报类型
                switch (type){
                    case "enter":
                        type = "100";
                        break;
                    case "create":
                        type = "102";
                        break;
                    case "levelup":
                        type = "101";
                        break;
                    case "exit":
                        type = "103";
                        break;
                }

                switch (type){
                    case "100":
                        mGPSDKPlayerInfo.mType = 100;
                        break;
                    case "101":
                        mGPSDKPlayerInfo.mType = 101;
                        break;
                    case "102":
                        mGPSDKPlayerInfo.mType = 102;
                        break;
                    case "103":
                        mGPSDKPlayerInfo.mType = 103;
                        break;
                    default:
                        mGPSDKPlayerInfo.mType = 100;
                        break;
                }

                mGPSDKPlayerInfo.mGameLevel = mGameLevel;
                mGPSDKPlayerInfo.mPlayerId = mPlayerId;
                mGPSDKPlayerInfo.mPlayerNickName = mPlayerNickName;
                mGPSDKPlayerInfo.mServerId = mServerId;
                mGPSDKPlayerInfo.mServerName = mGPSDKPlayerInfo.mServerId;
                // Balance, VIP level and party name are not supplied by the page, so fixed
                // defaults are sent.
                mGPSDKPlayerInfo.mBalance = 0;
                mGPSDKPlayerInfo.mGameVipLevel = "0";
                mGPSDKPlayerInfo.mPartyName = "";
                writeLog("上报的信息为:" + mGPSDKPlayerInfo.mGameLevel + ";"
                        + mGPSDKPlayerInfo.mPlayerId + ";"
                        + mGPSDKPlayerInfo.mPlayerNickName + ";"
                        + mGPSDKPlayerInfo.mServerId + ";"
                        + mGPSDKPlayerInfo.mServerName);
                // The upload result goes to mGPUploadPlayerInfoObsv, whose callback does nothing.
                mIGPApi.uploadPlayerInfo(mGPSDKPlayerInfo, mGPUploadPlayerInfoObsv);
            }
        },"android");
    }

    private void loadGame(){
    	// The splash is hidden before the user id is checked, so an empty uin leaves an empty
    	// WebView showing rather than the splash.
    	splash.setVisibility(View.GONE);
        if(TextUtils.isEmpty(mIGPApi.getLoginUin())){
        	return ;
        }
        // Example: with uin 12345 the page loaded is gameURL + "?user_id=12345". The id is
        // appended as is, so gameURL must not already contain a query string.
        root_web_view.loadUrl(gameURL+"?user_id="+mIGPApi.getLoginUin());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Once the SDK is set, back key-down is consumed and handed to the SDK exit flow. Back
        // key-up, a back key-down before that and all other keys go through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // mIGPApi is set only in the delayed SDK callback.
            if (event.getAction() == KeyEvent.ACTION_DOWN && mIGPApi != null) {
                mIGPApi.exit(mExitObsv);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    void showPayResult(GPPayResult pGPPayResult) {
        String result = "";
        // Every case logs a Chinese message and shows a toast. Only code 0 shows the short word
        // "succ"; unknown codes show "fail" followed by the result's toString.
        switch (pGPPayResult.mErrCode) {
            case 0:
                writeLog("支付回调:购买成功");
                result += "succ";

                show(this, result);
                break;
            case 8:
                writeLog("支付回调:后台购买超时");
                result += "后台购买超时";

                show(this, result);
                break;
            case 6:
                writeLog("支付回调:后台正在轮循购买");
                result += "后台正在轮循购买";

                show(this, result);
                break;
            case 5:
                writeLog("支付回调:服务器错误");
                result += "服务器错误";

                show(this, result);
                break;
            case 4:
                writeLog("支付回调:用户取消");
                result += "用户取消";

                show(this, result);
                break;
            case -2:
                writeLog("支付回调:参数错误");
                result += "参数错误";

                show(this, result);
                break;
            case -1:
                writeLog("支付回调:无登陆");
                result += "无登陆";

                show(this, result);
                break;
            case 1:
                writeLog("支付回调:用户被限制");
                result += "用户被限制";

                show(this, result);
                break;
            case 3:
                writeLog("支付回调:该订单已经完成");
                result += "该订单已经完成";

                show(this, result);
                break;
            case 7:
                writeLog("支付回调:后台购买成功");
                result += "后台购买成功";

                show(this, result);
                break;
            case 2:
                writeLog("支付回调:余额不足");
                result += "余额不足";

                show(this, result);
                break;
            case 9:
                writeLog("支付回调:登录态失效");
                result += "登录态失效";

                show(this, result);
                break;

            case 1000:
                writeLog("支付回调:其他错误");
                result += "其他错误";

                show(this, result);
                break;
            default:
                writeLog("支付回调:未知错误 " + pGPPayResult.toString());
                result += "fail " + pGPPayResult.toString();

                show(this, result);
                break;
        }
    }
    /**
     * Toast 消息
     *
     * @param context
     * @param infoStr
     */
    public static void show(Context context, CharSequence infoStr) {
        Toast.makeText(context, infoStr, Toast.LENGTH_SHORT).show();
    }

    
    

    /**
     * Reached for the back key only while mIGPApi is still null, because once it is set
     * dispatchKeyEvent consumes back key-down first.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK ) {  
            Log.w(TAG, "---->点击返回箭头");  
            showExitDialog();
            // Returns false after showing the dialog and does not call super for the back key, so
            // the default back handling is not run from here.
            return false;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
    
    /**
     * Confirm dialog shown by onKeyDown. The positive button ends the process directly, and the
     * negative button has no listener, so it only dismisses the dialog.
     */
    private void showExitDialog() {
    	new AlertDialog.Builder(this)
        .setTitle("退出")
        .setMessage("是否退出游戏?")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	System.exit(0);
            }

        })
        .setNegativeButton("取消", null)
        .show();
    }
}

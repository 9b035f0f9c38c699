/*
 * Runs the Unity player inside an Android activity and connects it to the SsjjFNSDK (init, login,
 * update, exit, share and event logs), a speech recognizer, the ChatKit chat and social features,
 * and the device's camera, gallery, clipboard and vibrator. Unity calls the public methods. Most
 * of them move to the UI thread with runOnUiThread and answer later through AndroidCallbackUnity
 * or UnitySendMessage, with fields joined by the 0x01 Separator. SDK init reports FnSdkInitOK only
 * once two things are true: the SDK has succeeded and Unity has called initFNSDK. Login passes
 * through the SDK user listener and then an HTTP check in verifyLogin0, which sends LoginComplete
 * or LoginError. The login flags, userInfo, the temporary photo file and the audio ring buffer are
 * all fields of this one activity, shared by these paths.
 */
package com.velrizo.tankbattle.m4399;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.fnsdk.unity.AndroidCallbackUnity;
import com.google.gson.Gson;
import com.dalratec.utils.JsonParser;
import com.dalratec.utils.PcmEncoder;
import com.dalratec.utils.RingBuffer;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.loopj.android.http.HttpGet;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatKit;
import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.core.share.FNShare;
import com.lanvelor.fnsdk.core.share.FNShareDialogListener;
import com.lanvelor.fnsdk.core.share.FNShareFactory;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.platform.FNConfig;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity holds the UnityPlayer, every SDK listener and all shared state. Its lifecycle
 * callbacks pass each event on to both the UnityPlayer and the SsjjFNSDK.
 */
public class UnityPlayerActivity extends Activity{
    /**
     * 4399SDK版
     */
    public static final int SdkFn = 1;
    /** SDK类型，号码从上到下  */
    public static int _curSdk = SdkFn;
    /**
     *  Log 日志用 tag
     */
    public static final String TAG = "MainActivity";

    protected UnityPlayer mUnityPlayer = null;
    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * Set once onCreate has run its setup. A second onCreate on the same instance logs and returns
     * before doing any work.
     */
    private boolean _created = false;

    //语音
    // 语音听写对象
    private SpeechRecognizer mIat;

    /**
     * One Toast is reused, and showTip only swaps its text. Rapid speech tips therefore replace
     * each other on screen rather than queue up.
     */
    private Toast mToast;
    /**
     * Recognizer settings that setParam reads: language, start and end silence timeouts, and
     * punctuation. setParam supplies a default for each missing key.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * 发送消息广播的Intent的ACTION
     */
    private final String ACTION_NAME = "send";
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Gates toast(). Debug toasts appear only after Unity calls setDebug with "true".
     */
    private Boolean mIsDebug = false;
    public UnityPlayerActivity() {
    }

    /**
     * onResume creates and acquires a new wake lock each time it runs. onPause releases whichever
     * lock was made most recently.
     */
    private PowerManager pManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * When true, several bridge methods log their entry, so the order of Unity calls can be traced
     * in the log.
     */
    private boolean logMeth = true;
    /**
     * Holds device, channel and account data. initChannelInfo fills the device and channel fields,
     * the login callbacks fill uid, uName and ext, and toString serializes the whole object to
     * JSON for Unity.
     */
    private SdkUserInfo userInfo = new SdkUserInfo();
    /**
     * Event-log snapshot that inittbEventLogInfo builds from userInfo plus device queries. Its
     * JSON is the first half of the FnSdkInitOK payload.
     */
    private tbEventLogInfo tbInfo = new tbEventLogInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(_created){
            log("has created!");
            return;
        }

        // Sets up the speech utility first and then creates the recognizer that starRecord uses.
        // mInitListener shows a tip only when init returns a code other than success.
        SpeechUtility.createUtility(UnityPlayerActivity.this, "appid=YOUR_IFLYTEK_APPID");
        mIat = SpeechRecognizer.createRecognizer(UnityPlayerActivity.this, mInitListener);
        mToast = Toast.makeText(UnityPlayerActivity.this,"",Toast.LENGTH_SHORT);
        mSharedPreferences = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);


        mActivity = this;
        _created = true;
        log("dataDir:"+ Environment.getDataDirectory()+
                "\ndownCacheDir:"+Environment.getDownloadCacheDirectory()+
                "\nextenal:"+Environment.getExternalStorageState()+
                "\nexternalDir:"+Environment.getExternalStorageDirectory()+
                "\n");
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        pkName = mContext.getPackageName();
        //unity gameobject: 对象路径,这里是相对于scene的
        setAndroidCallbackUnityObjectName("GameController/mobile");

        // Builds the player only once per instance. The graphics mode passed to init comes from
        // the player's "gles_mode" setting and is 1 when that setting is absent.
        if (mUnityPlayer == null) {
            mUnityPlayer = new UnityPlayer(this);
            int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
            // Replaces the field-initialized SdkUserInfo with a new one, so every field starts
            // again at its default ("0" or empty).
            userInfo = new SdkUserInfo();
            try {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, // 防止休眠
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                log(e.getMessage());
            }
            // The player is initialized before it becomes the content view and takes focus. That
            // order lets key and focus events reach it.
            mUnityPlayer.init(glesMode, false);

            setContentView(mUnityPlayer);
            mUnityPlayer.requestFocus();
            log("unity player created");
        }

        // Starts SDK init with unitycall false. The SDK initializes now, but FnSdkInitOK waits
        // until Unity calls initFNSDK and so marks itself ready.
        initFNSDK2(false);
    }

    /**
     * Shows text through the shared mToast. Used by the speech listeners to report recognizer
     * state.
     */
    private void showTip(String tip){
        mToast.setText(tip);
        mToast.show();
    }

    /**
     * 4399分配的渠道 （非4399）
     */
    public int getMyChannel() {
        // Parses the SDK pid string as an int, and both branches return that int: pid "1" gives 1
        // and pid "27" gives 27. A pid that is not a number throws NumberFormatException to the
        // caller, which includes initChannelInfo.
        int result = 0;
        if(_curSdk == SdkFn){
            String pid = FNInfo.getFNPid();
            int t = Integer.parseInt(pid);
            if(t == 1){
                result = 1;
            }
            else
            {
                result = t;
            }

        }

        log("mychannel:"+result);
        return result;
    }
    /** 游戏用户信息 */
    public class SdkUserInfo{
        /**
         * 用户ID
         */
        public String uid = "0";

        public String uName = ""; // 昵称

        public String ext = "";// 额外属性

        /**
         * Decimal text of getMyChannel(), written by initChannelInfo after the SDK fields.
         */
        public String myChannel = "0";// 渠道

        /**
         * 游戏状态
         */
        public String state = "0";
        /**
         * 保留参数
         */
        public String deviceId = "0";
        public String deviceName = "0";
        public String deviceType = "0";
        public String fnChannel = "0";
        public String fnGid = "0";
        public String fnPid = "0";
        public String fnPTag = "0";
        public String networkName = "";
        public String rawFnPid = "0";
        public String rawFnTag = "0";
        public String syChannel = "0";

        /**
         * Raw body of the login check response. verifyLogin0 stores it whether or not the check
         * succeeded, and an empty string when the request failed.
         */
        public String oauthData = "";
        /**
         * Package name, versionName and versionCode from getAppInfo, separated by spaces.
         */
        public String appInfo = "";

        /**
         * Gson writes every public field as JSON. This string is the payload Unity receives in
         * LoginComplete and sdkLoginOK, and the second half of FnSdkInitOK.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            String mes = gson.toJson(this);
            return mes;
        }

    }
    /**
     * Shared Gson used for tbInfo, userInfo and the string values inside ChatParamToJson.
     */
    private Gson _gson = new Gson();
    /**
     * 初始化渠道信息
     */
    private void initChannelInfo(){
        // Copies the device and channel fields from FNInfo. Both callers are in initFNSDK2, and
        // each runs it only after the SDK has reported a successful init.
        if(_curSdk == SdkFn){
            userInfo.deviceId = FNInfo.getDeviceId(mContext);
            userInfo.deviceName = FNInfo.getDeviceName();
            userInfo.deviceType = FNInfo.getDeviceType();
            userInfo.fnChannel = FNInfo.getFNChannel();
            userInfo.fnGid = FNInfo.getFNGid();
            userInfo.fnPid = FNInfo.getFNPid();
            userInfo.fnPTag = FNInfo.getFNPTag();
            userInfo.networkName = FNInfo.getNetworkName(mContext);
            userInfo.rawFnPid = FNInfo.getRawFNPid();
            userInfo.rawFnTag = FNInfo.getRawFNPTag();
            userInfo.syChannel = FNInfo.getSYChannel();
            userInfo.appInfo = getAppInfo();
        }
        // Set outside the SDK check, so myChannel is always refreshed, "0" when no SDK branch
        // applies.
        userInfo.myChannel = "" + getMyChannel();

        log("userInfo "+userInfo.toString());


    }

    /**
     * The field names are the JSON keys Unity receives. role_id, event_id and happend_time are
     * never set by inittbEventLogInfo and stay at their defaults.
     */
    private class tbEventLogInfo{
        public String platform = "";
        public String device = "";
        public String role_id = "";
        public String account_name = "";
        public int event_id = 0;
        public String user_ip = "";
        public String did = "";
        public String game_version = "";
        public String os = "";
        public String os_version = "";
        public String device_name = "";
        public String screen = "";
        public String mno = "";
        public String nm = "";
        public int happend_time = 0;
        public String appInfo = "";

    }
    /**
     * 初始化统计信息
     */
    private void inittbEventLogInfo(){
        // A failing device query is logged, and every field set before the failure keeps its new
        // value.
        try
        {
            // platform takes the raw pid. device and os both take the device type.
            tbInfo.platform = userInfo.rawFnPid;
            tbInfo.device = userInfo.deviceType;
            // Takes whatever uid userInfo holds at this moment, which is "0" when no login has
            // happened yet.
            tbInfo.account_name = userInfo.uid;
            tbInfo.did = userInfo.deviceId;
            tbInfo.game_version = getVersionName();
            tbInfo.os = userInfo.deviceType;
            tbInfo.device_name = userInfo.deviceName;
            tbInfo.nm = userInfo.networkName;
            tbInfo.screen = getScreenPix();
            tbInfo.mno = getOperatorName();
            tbInfo.user_ip = getLocalIpAddress();

            tbInfo.os_version = android.os.Build.VERSION.RELEASE;
            tbInfo.appInfo = getAppInfo();

            log("tbInfo:"+_gson.toJson(tbInfo));
        }
        catch(Exception e)
        {
            log(e);
        }

    }

    /**
     * 	 * 获取当前手机的IP * @return
     */
    public String getLocalIpAddress() {
        String ipaddress  = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // Building the result and returning it stops both loops at the first usable
                    // address, so on a device with several interfaces the enumeration order
                    // decides which one is returned.
                    if (!inetAddress.isLoopbackAddress()&& InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        ipaddress +=inetAddress.getHostAddress();
                        return ipaddress;

                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "获取本地ip地址失败");
            log(ex);
        }
        return ipaddress;
    }

    /**
     *获取屏幕分辨率
     */
    private String getScreenPix()
    {
        // Width and height of the default display in pixels, joined by "*", for example
        // "1080*1920". Returns an empty string if the query throws.
        String s = "";
        try
        {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            s = widthPixels + "*"+ heightPixels;
        }
        catch(Exception e)
        {
            log(e);
        }
        return s;
    }

    /**
     *获取设备运营商名称
     *@return
     */
    private String getOperatorName()
    {
        // Maps the SIM operator code to a name for four fixed codes, two of which share one name.
        // Any other code, a null operator or an exception gives an empty string.
        String result = "";
        try
        {
            TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

            String operator = telManager.getSimOperator();

            // The else-if chain belongs to the inner if, so it is only reached when the operator
            // is not null.
            if (operator != null)
            if ((operator.equals("46000")) || (operator.equals("46002")))
                result = "中国移动";
            else if (operator.equals("46001"))
                result = "中国联通";
            else if (operator.equals("46003"))
                result = "中国电信";
        }
        catch(Exception e)
        {
            log(e);
        }
        return result;
    }

    /**
     * 震动
     *
     * @param second 毫秒
     */
    private Vibrator mVibrator;
    /**
     * Vibrates for the given number of milliseconds, or 500 when the string is null or empty. A
     * value that is not a number, or a missing vibrator service, is caught and only logged.
     */
    public void mobileShake(final String second) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                long bTime = 500;
                try {
                    if (second != null && !second.isEmpty()) {
                        bTime = Long.parseLong(second);
                    }
                    mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator.vibrate(bTime);
                } catch (Exception e) {
                    Log.w(TAG, "mobile shake error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Compares without regard to case: "TRUE" or "True" turns debug toasts on, and any other
     * string turns them off. A null argument throws.
     */
    public void setDebug(String isDebug) {
        if (isDebug.equalsIgnoreCase("true")) {
            mIsDebug = true;
        } else {
            mIsDebug = false;
        }
    }

    /**
     * First tries any app that handles ACTION_VIEW for the URL. If starting it throws, it retries
     * with an explicit browser component, and if that also throws it only logs.
     */
    public void openWeb(final String urlStr) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                    startActivity(intent);
                } catch (Exception ep) {
                    log(ep.getMessage());
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(urlStr);
                        intent.setData(content_url);
                        intent.setClassName("com.android.browser",
                                "com.android.browser.BrowserActivity");

                        startActivity(intent);
                    } catch (Exception ep2) {
                        log(ep2.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 设置接收回调对象名称
     *
     * @param gameObjectName
     */
    public void setAndroidCallbackUnityObjectName(String gameObjectName) {
        // Sets the Unity object name that AndroidCallbackUnity uses. onCreate calls this with the
        // mobile object under GameController before any callback can be sent.
        AndroidCallbackUnity.getInstance().Init(gameObjectName);
    }

    /**
     * Unity's entry point for init. Passing true marks Unity as ready, so FnSdkInitOK is sent
     * either right away, if the SDK is already up, or from onSucceed.
     */
    public void initFNSDK() {
        initFNSDK2(true);
    }
    /**
     * _fnInited becomes true once SDK init succeeds and is never cleared. It selects the fast path
     * in initFNSDK2 that reports success without calling init again.
     */
    private boolean _fnInited = false;
    /**
     * True while an init pass is running. Further calls to initFNSDK2 return at once instead of
     * queuing.
     */
    private boolean _isFnIniting = false;
    /**
     * Set only by a call from Unity and never cleared. It decides whether init results are sent to
     * Unity.
     */
    private boolean _isUnityReady = false;
    /** 游戏与手机交互公共字符 */
    private class GameToMobileInfo {
        public int uid = 0;
        public int level = 0;
        public String uName = "";
        public String svrID = "";
        public String svrName = "";
    }
    /**
     * Replaced as a whole by setGameInfo each time Unity sends game data.
     */
    private GameToMobileInfo gInfo = new GameToMobileInfo();

    /**
     * android fn sdk, init
     */
    public void initFNSDK2(final boolean unitycall) {
        // unitycall has one effect: it sets _isUnityReady. That flag is set even when the init
        // pass itself is then skipped as already running.
        if (unitycall)
            _isUnityReady = true;

        // A call made while a pass is running is dropped. For example, Unity calling initFNSDK
        // during the pass started by onCreate only sets _isUnityReady, and the later onSucceed
        // sees the flag and sends FnSdkInitOK.
        if (_isFnIniting) {
            log("is initing!");
            return;
        }
        _isFnIniting = true;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(logMeth)
                    log("initsdk "+unitycall+" inited:" + _fnInited);

                if (_curSdk == SdkFn) {
                    // The SDK is already up and Unity is ready: rebuild both info objects and
                    // report success without calling the SDK init again.
                    if (_fnInited && _isUnityReady) {
                        initChannelInfo();
                        inittbEventLogInfo();
                        // //初始化给予FNSDK初始化成功
                        String tbStr = _gson.toJson(tbInfo);
                        String userStr = _gson.toJson(userInfo);
                        // Payload format: tbInfo JSON, one 0x01 character, then userInfo JSON.
                        // Unity splits on that character to get the two objects.
                        String infoString = tbStr+Separator+userStr;

                        UnityPlayerActivity.this.toast("初始化成功");
                        // The same result goes to the default callback object and, by name, to
                        // UIGenObj.
                        AndroidCallbackUnity.getInstance().Callback(
                                "FnSdkInitOK", infoString);
                        AndroidCallbackUnity.getInstance()
                                .CallbackByObjName("UIGenObj", "FnSdkInitOK", infoString);

                        _isFnIniting = false;
                        return;
                    }
                    // Runs when the SDK is not yet inited or Unity is not yet ready. The listener
                    // below finishes the pass and clears _isFnIniting whether init succeeds or
                    // fails.
                    SsjjFNSDK.getInstance().init(UnityPlayerActivity.this,
                            new SsjjFNInitListener() {
                                @Override
                                public void onSucceed() {
                                    // Both flags are updated first, so an initFNSDK call that
                                    // arrives while the rest of this callback runs takes the fast
                                    // path instead of being dropped.
                                    _fnInited = true;
                                    _isFnIniting = false;

                                    // The account listener is installed only after init succeeds.
                                    // Login results reach this activity only through that
                                    // listener.
                                    setUserListener();

                                    initChannelInfo();
                                    inittbEventLogInfo();

                                    // Tells Unity which optional SDK features exist, so it can
                                    // hide features the SDK does not offer.
                                    initSupportFuncCallBackUnity();

                                    log("fnConfig platform:"+FNConfig.fn_platformId+" gameid:"+
                                            FNConfig.fn_gameId+" gameTag:"+FNConfig.fn_platformTag);

                                    // // 初始化给予FNSDK初始化成功
                                    UnityPlayerActivity.this.toast("初始化成功");

                                    // The share module is set up here, after init.
                                    // reqShareImgCreate, loadShareConfig, shareTo and
                                    // showShareList all call into FNShare or the SDK after this
                                    // point.
                                    FNShare.getInstance().init(UnityPlayerActivity.this.mActivity);
                                    // 向U3D反馈消息
                                    if (_isUnityReady) {
                                        // This block runs only when Unity had already called
                                        // initFNSDK. Otherwise Unity's later call takes the fast
                                        // path above and sends the same payload then.
                                        String tbStr = _gson.toJson(tbInfo);
                                        String userStr = _gson.toJson(userInfo);
                                        String infoString = tbStr+Separator+userStr;
                                        AndroidCallbackUnity.getInstance().Callback("FnSdkInitOK",
                                                infoString);
                                        AndroidCallbackUnity.getInstance().CallbackByObjName(
                                                "UIGenObj", "FnSdkInitOK", infoString);

                                    }

                                }

                                // Only the default object receives FnSdkInitFailed, and only when
                                // Unity is ready.
                                @Override
                                public void onFailed(String msg) {
                                    // ///向U3D反馈错误
                                    if (_isUnityReady)
                                        AndroidCallbackUnity.getInstance().Callback(
                                                "FnSdkInitFailed", msg);
                                    UnityPlayerActivity.this.toast("初始化失败 ");
                                    log("fninit fail "+msg);
                                    // Clearing the flag lets a later initFNSDK call start a fresh
                                    // init attempt.
                                    _isFnIniting = false;
                                }
                            });
                }
            }
        });

    }

    /**
     * 设置游戏信息
     */
    public  void setGameInfo(String msg){
        // Replaces gInfo with Gson's parse of the JSON, matching keys to field names:
        // {"uid":7,"level":3} gives uid 7 and level 3. Malformed JSON throws to the caller.
        log("setGameInfo "+msg);
        Gson gson = new Gson();
        gInfo = gson.fromJson(msg, GameToMobileInfo.class);
    }

    /**
     * FNSDK, set userlistener
     */
    public void setUserListener() {
        // One listener handles all account events. Login and switch success store the user and
        // start the server check with backType 1 or 2. Failure, cancel and logout clear all three
        // login flags.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().setUserListener(new SsjjFNUserListener() {

                        @Override
                        public void onSwitchUser(SsjjFNUser user) {
                            // // 切换账号成功
                            log("onSwitchUser");
                            // The SDK's uid, name and ext are provisional. A successful server
                            // check overwrites uid and name with the server's values.
                            userInfo.uid = user.uid;
                            userInfo.uName = user.name;
                            userInfo.ext = user.ext;
                            // backType 2 makes verifyLogin0 send returnLogin before sdkLoginOK, so
                            // Unity goes back to its login screen before logging in as the new
                            // user.
                            _userLogined = true;
                            _fnVerifyLoginBackType = 2; // 切换登录
                            fnVerifyLogin();
                        }

                        @Override
                        public void onLogoutException(String msg) {
                            // /注销异常
                            log("onLogoutException" + msg);
                            // Clearing all three flags means the next login() opens the SDK login
                            // screen instead of re-checking a stored user.
                            _isCallingLogin = false;
                            _userLogined = false;
                            _userLoginVerifyed = false;

                            log("注销异常");
                            setMsgText("注销异常," + msg);
                        }

                        @Override
                        public void onLogout() {
                            // //注销成功
                            log("onLogout");
                            _isCallingLogin = false;
                            _userLogined = false;
                            _userLoginVerifyed = false;
                            // After reporting LoginOutSuccess, this sends returnLogin and calls
                            // login() again, so every logout leads straight to a new login prompt.
                            AndroidCallbackUnity.getInstance().Callback("LoginOutSuccess", "注销成功");
                            setMsgText("注销成功");
                            //通知unity 游戏切换登录页面
                            sendUnity2("returnLogin","");
                            //注销后自动再走登录
                            login();
                        }

                        @Override
                        public void onLoginSucceed(SsjjFNUser user) {
                            // // 登录成功
                            log("onLoginSucceed");
                            // Same storage as a switch, but backType 1 sends only LoginComplete
                            // and sdkLoginOK after the check.
                            userInfo.uid = user.uid;
                            userInfo.uName = user.name;
                            userInfo.ext = user.ext;
                            // // 调用验证登录接口
                            _userLogined = true;
                            _fnVerifyLoginBackType = 1; // 验证登录
                            fnVerifyLogin();
                        }

                        @Override
                        public void onLoginFailed(String msg) {
                            // // 登录失败
                            log("onLoginFailed" + msg);
                            // Login failure sends LoginError straight to the default object. The
                            // status text appears only as a debug toast.
                            _isCallingLogin = false;
                            _userLogined = false;
                            _userLoginVerifyed = false;

                            // ///向U3D反馈错误
                            AndroidCallbackUnity.getInstance().Callback("LoginError", msg);
                            setMsgText("登录失败," + msg);

                        }

                        @Override
                        public void onLoginCancel() {
                            // // 登录取消
                            log("onLoginCancel");
                            _isCallingLogin = false;
                            _userLogined = false;
                            _userLoginVerifyed = false;

                            setMsgText("登录取消");
                        }

                    });
                }
            }
        });

    }

    /**
     * _isCallingLogin marks a login request in progress. _userLogined means the SDK reported a
     * user, and _userLoginVerifyed means the server check passed for that user.
     */
    private boolean _isCallingLogin = false;
    private boolean _userLogined = false;
    private boolean _userLoginVerifyed = false;
    private long _lastCallLoginTime = 0;

    /**
     * FNSDK , call login
     */
    public void login() {
        // Sets _isCallingLogin whatever its previous value, so a second call while one is in
        // progress is not blocked.
        log("isCallinglogin "+_isCallingLogin);
        _isCallingLogin = true;
        _lastCallLoginTime = new Date().getTime();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(logMeth)
                    log("login");

                if (_curSdk == SdkFn) {
                    // A user the SDK already reported is only re-checked with backType 1 and the
                    // SDK login screen is not shown. This is also the path after a failed server
                    // check, since that failure leaves _userLogined true.
                    if (_userLogined) {

                        _fnVerifyLoginBackType = 1; // 验证登录
                        fnVerifyLogin();

                    } else {
                        SsjjFNSDK.getInstance().login(UnityPlayerActivity.this);
                    }
                }
            }
        });

    }

    /**
     * FNSDK, show user center
     */
    public void showUserCenter() {
        // Opens the SDK user center on the UI thread. The SDK handles the screen and reports
        // nothing back through this activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().showUserCenter(UnityPlayerActivity.this);
                }
            }
        });

    }

    /**
     * FNSDK, show bbs
     */
    public void showBBS() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().showBBS(UnityPlayerActivity.this);
                }
            }
        });

    }

    /**
     * FNSDK, show game center
     */
    public void showGameCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().showGameCenter(UnityPlayerActivity.this);

                }
            }
        });
    }

    /**
     * FNSDK, showFloatBar
     */
    public void showFloatBar() {
        // Shows the SDK floating bar. hideFloatBar undoes it, and both run on the UI thread
        // because the bar is a view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("showFloatBar");
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().showFloatBar(UnityPlayerActivity.this);
                }

            }
        });
    }

    /**
     * FNSDK, hideFloatBar
     */
    public void hideFloatBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (_curSdk == SdkFn) {
                    log("hideFloatBar");
                    SsjjFNSDK.getInstance().hideFloatBar(UnityPlayerActivity.this);
                }
            }
        });

    }

    /**
     * FNSDK, open account set
     */
    public void openAccountSet() {
        // Calls the special function only when isSurportSpFunc reports it, and that check shows a
        // debug toast when it does not. The callback treats code 5 as the phone-binding result and
        // logs it; any other code is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    final String fname = "4399SenselessAccountSetFunc";
                    boolean surport = isSurportSpFunc(fname);
                    if(surport){
                        SsjjFNSpecial.getInstance()
                                .invoke(UnityPlayerActivity.this, fname, null, new SsjjFNListener() {
                                    @Override
                                    public void onCallback(int code, String msg, SsjjFNParams data) {
                                        if (code == 5) {
                                            String phoneNumber = "code:" + code + " msg:" + msg
                                                    + " data:" + data;
                                            log("帐号成功绑定手机： " + phoneNumber);
                                        }
                                    }
                                });
                    }

                }catch (Exception e){
                    log(e);
                }

            }
        });
    }
    /**
     * General form of openAccountSet for any special function name, with no params and no result
     * listener.
     */
    public void invokeSpecialFunc(final String fName){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    boolean surport = isSurportSpFunc(fName);
                    if(surport){
                        SsjjFNSpecial.getInstance()
                                .invoke(UnityPlayerActivity.this, fName, null, null);
                    }

                }catch (Exception e){
                    log(e);
                }
            }
        });
    }

    /**
     * FNSDK, logout
     */
    public void logout() {
        // The outcome arrives in the listener's onLogout or onLogoutException. onLogout then
        // resets the flags, sends returnLogin and starts login() again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(logMeth)
                    log("logout");

                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().logout(UnityPlayerActivity.this);
                }
            }
        });

    }

    /**
     * 切换用户
     */
    public void switchUser(){
        // Switch user goes through the SDK listener's onSwitchUser, which checks the new user with
        // backType 2.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (logMeth)
                    Log.w(TAG, "switchUser");

                if (_curSdk == SdkFn) {
                    // isSurportFunc also logs and shows a debug toast when the function is
                    // missing, before the logout fallback runs.
                    boolean isSupportSwitchUser = isSurportFunc(SsjjFNTag.FUNC_switchUser);
                    if (isSupportSwitchUser){
                        SsjjFNSDK.getInstance().switchUser(UnityPlayerActivity.this);
                    }else{
                        //注销，unity自动退回到登录界面，注销回调再走登录
                        SsjjFNSDK.getInstance().logout(UnityPlayerActivity.this);
                    }

                }

            }
        });
    }
    
    /**
     * Always throws a checked Exception carrying the given text.
     */
    public void throwGame(String mes) throws Exception{
        throw new Exception(mes);
    }

    /**
     * 释放SDK资源并退出
     */
    public void releaseSDKAndExitApp() {
        // Share resources are released first; an error there is only logged. The activity finishes
        // and the process is killed only inside the SDK's onCompleted.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                log("release and exit");
                // //调用FNSDK 释放资源接口

                if (_curSdk == SdkFn) {
                    try{
                        FNShare.getInstance().release(UnityPlayerActivity.this.mActivity);
                    }catch (Exception e){
                        log(e);
                    }
                    // The SDK exit call is reached even if the share release threw, because that
                    // error is caught just above.
                    SsjjFNSDK.getInstance().exit(new SsjjFNExitListener() {
                        @Override
                        public void onCompleted() {
                            log("SDK释放完资源，游戏可以退出");

                            finish();
                            // sdk release complete, can exit
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });

                }
            }
        });

    }

    private boolean _isShowingExit = false;

    /**
     * 截获手机返回确认窗需要调用 FNSDK showExit
     */
    public void showExitDialog() {
        // Uses the SDK's own exit dialog when the SDK offers one, and the local AlertDialog
        // otherwise. Both clear _isShowingExit on either choice, and choosing exit leads to
        // releaseSDKAndExitApp.
        _isShowingExit = true;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (_curSdk == SdkFn) {
                    boolean surport = isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog);
                    if (surport) {
                        SsjjFNSDK.getInstance().showPlatformExitDialog(
                                new SsjjFNExitDialogListener() {
                                    @Override
                                    public void onExit() { // 退出
                                        releaseSDKAndExitApp();
                                        _isShowingExit = false;
                                    }

                                    @Override
                                    public void onCancel() { // 取消，返回游戏
                                        _isShowingExit = false;
                                    }
                                });
                    } else { // 使用手游默认的退出确定
                        showNormalExitDialog();
                    }
                }

            }
        });
    }

    /**
     * 手游默认退出
     */
    private void showNormalExitDialog() {
        // Builds an AlertDialog, so it must run on the UI thread. Its one caller is inside
        // showExitDialog's runOnUiThread block.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定退出吗？");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                _isShowingExit = false;
                releaseSDKAndExitApp();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                _isShowingExit = false;
            }
        });
        builder.show();
    }

    // 检查版本更新
    public void checkUpdate() {
        // The outcome arrives in mSsjjFNUpdateListener, which turns each case into an
        // sdkUpdateCallBack message for Unity.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (logMeth)
                    Log.w(TAG, "checkupdate");

                if(_curSdk == SdkFn){
                    SsjjFNSDK.getInstance().checkAndUpdateVersion(
                            UnityPlayerActivity.this, mSsjjFNUpdateListener);
                }
            }
        });

    }

    /**
     * Each callback sends GameController's sdkUpdateCallBack a "code,text" string: 1 no new
     * version, 2 no SD card, 3 forced update cancelled, 4 normal update cancelled, 5 version check
     * failed, 6 forced update loading, 7 normal update loading, 8 network error, 9 update
     * exception. Unity reads the number before the comma.
     */
    private SsjjFNUpdateListener mSsjjFNUpdateListener = new SsjjFNUpdateListener() {
        @Override
        public void onNotSDCard() {


            String msg = "未发现SD卡";
            // The text after the comma is shown by Unity. Every failure case tells the player to
            // press back to exit.
            sendUnity2("sdkUpdateCallBack","2,没有检查到SD卡，按返回键退出");

            log(msg);
            toast(msg);

        }

        @Override
        public void onNotNewVersion() {

            String msg = "未发现新版本";
            // Code 1 is the only result that lets the game continue without an update step.
            sendUnity2("sdkUpdateCallBack","1,ok");

            log(msg);
            toast(msg);


        }

        @Override
        public void onNormalUpdateLoading() {

            String msg = "普通更新加载中...";
            sendUnity2("sdkUpdateCallBack","7,一般更新中");

            log(msg);
            toast(msg);


        }

        @Override
        public void onNetWorkError() {

            String msg = "检查更新网络错误";
            sendUnity2("sdkUpdateCallBack","8,网络异常，按返回键退出");

            log(msg);
            toast(msg);


        }

        @Override
        public void onForceUpdateLoading() {

            String msg = "强制更新加载中...";
            sendUnity2("sdkUpdateCallBack","6,强制更新中");
            log(msg);
            toast(msg);



        }

        @Override
        public void onException(String exception) {

            String msg = "更新异常";
            sendUnity2("sdkUpdateCallBack","9,更新异常，按返回键退出");
            log(msg);
            toast(msg);


        }

        @Override
        public void onCheckVersionFailure() {

            String msg = "检测版本失败";
            sendUnity2("sdkUpdateCallBack","5,检测版本失败，按返回键退出");


            log(msg);
            toast(msg);

        }

        @Override
        public void onCancelNormalUpdate() {

            String msg = "用户取消普通更新";
            sendUnity2("sdkUpdateCallBack","4,取消一般更新，按返回键退出");

            log(msg);
            toast(msg);


        }

        @Override
        public void onCancelForceUpdate() {

            String msg = "用户取消强制更新";
            sendUnity2("sdkUpdateCallBack","3,取消强制更新，按返回键退出");

            // Cancelling a forced update exits the app. Unity gets the message first, then the SDK
            // release and process kill begin; the log and debug toast after it may never appear.
            releaseSDKAndExitApp();

            log(msg);
            toast(msg);


        }

    };

    /**
     *
     * 检查功能是否支持
     * @return  是否支持
     */
    public boolean isSurportFunc(String funcName) {
        // Side effect: an unsupported function is logged and shown in a debug toast. Callers use
        // the boolean to choose a fallback.
        boolean surportFunc = false;
        if (_curSdk == SdkFn) {
            surportFunc = SsjjFNSDK.getInstance().isSurportFunc(funcName);
            if (!surportFunc) {
                log("sdk not surport fun :" + funcName);
                toast("不支持此功能");
            }
        }
        return surportFunc;
    }

    /**
     *
     * 检查功能是否支持
     * @return  是否支持
     */
    public boolean isSurportSpFunc(String funcName) {
        // Same as isSurportFunc but for the special API, which is checked through SsjjFNSpecial
        // rather than SsjjFNSDK.
        boolean surportApi = false;
        if (_curSdk == SdkFn) {
            surportApi = SsjjFNSpecial.getInstance().isSurportApi(funcName);
            if (!surportApi) {
                log("sdk not surport special fun :" + funcName);
                toast("不支持此功能");
            }
        }
        return surportApi;
    }

    /**
     * initSupportFuncCallBackUnity
     */
    public void initSupportFuncCallBackUnity() {
        log("initSupportFuncCallBackUnity");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_curSdk == SdkFn) {
                    // The eight function tags whose support is reported to Unity, in this order.
                    String[] funcs = new String[] {
                            SsjjFNTag.FUNC_hideFloatBar, SsjjFNTag.FUNC_logout,
                            SsjjFNTag.FUNC_showBBS, SsjjFNTag.FUNC_showFloatBar,
                            SsjjFNTag.FUNC_showGameCenter,SsjjFNTag.FUNC_showPlatformExitDialog,
                            SsjjFNTag.FUNC_showUserCenter,SsjjFNTag.FUNC_switchUser
                    };

                    String msg = "";
                    // Each pair except the last gets a trailing separator, and the last is added
                    // after the loop without one. Two functions a and b, for example, give a,
                    // 0x01, true, 0x01, b, 0x01, false.
                    for(int i=0;i<funcs.length-1;i++){
                        boolean result = SsjjFNSDK.getInstance().isSurportFunc(funcs[i]);
                        if(result){
                            msg += funcs[i] + Separator +"true"+Separator;
                        }else{
                            msg += funcs[i] + Separator +"false"+Separator;
                        }
                    }
                    boolean result = SsjjFNSDK.getInstance().isSurportFunc(funcs[funcs.length-1]);
                    if(result){
                        msg += funcs[funcs.length-1] + Separator +"true";
                    }else{
                        msg += funcs[funcs.length-1] + Separator +"false";
                    }

                    AndroidCallbackUnity.getInstance()
                            .Callback("FnSdkInitSupprotFunction", msg);
                    log(msg);

                }
            }

        });
    }

    /**
     * The 0x01 character that splits fields in every multi-field string sent to Unity. Field
     * values must not contain it, or Unity will split them in the wrong places.
     */
    private static final String Separator = Character.toString((char)0x01);
    /**
     * Everything is logged at warning level under TAG, so debug output appears even with lower
     * levels filtered out.
     */
    private void log(String msg){
        Log.w(TAG, msg);
    }
    private void log(Throwable info){
        log(Log.getStackTraceString(info));
    }
    private String joinSep(String ... args){
        return strJoin(args, Separator);
    }

    /**
     * Posts to the UI thread and shows nothing unless mIsDebug is set, so every toast() message is
     * debug-only.
     */
    private void toast(final String msg) {
        runOnUiThread(new Thread() {

            @Override
            public void run() {
                // mIsDebug is read when the runnable runs, not when toast() is called.
                if (mIsDebug) {
                    Toast.makeText(UnityPlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
                    log("toast " + msg);
                }

            }
        });

    }

    /**
     * Goes through toast(), so these status texts also appear only in debug mode.
     */
    private void setMsgText(final String msg) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                toast(msg);
            }
        });

    }

    /**
     * Returns an empty prefix for the verification status texts.
     */
    private String getCurMsg() {
        return "";
    }

    /**
     * Checks the current userInfo using the backType the caller stored just before. Every caller
     * sets _fnVerifyLoginBackType first, because it is read here.
     */
    public void fnVerifyLogin() {
        testVerifyLogin(userInfo,_fnVerifyLoginBackType);
    }
    /** 验证返回类型 1.是登录，2 是切换用户*/
    private int _fnVerifyLoginBackType = 1;

    /**
     * Moves to the UI thread so the AsyncTask is created and started there. Its onPostExecute then
     * also runs on the UI thread, where it changes the login flags.
     */
    private void testVerifyLogin(final SdkUserInfo user, final int backType) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                verifyLogin0(user, backType);
            }
        });
    }

    private void verifyLogin0(final SdkUserInfo user, final int backType) {
        // The HTTP request runs in doInBackground. All parsing and state changes happen in
        // onPostExecute.
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                log("verifyLogin0 onPreExecute");
            }

            @SuppressWarnings("deprecation")
            @Override
            protected String doInBackground(String... params) {
                // The login check URL can be replaced through the fnsdk.loginUrl system property;
                // otherwise the built-in default is used.
                String url = System.getProperty("fnsdk.loginUrl", "https://fnsdk.4399sy.com/sdk/api/login.php");
                url += "?";
                // Each value is URL-encoded with the platform's default charset, so a name "a b"
                // is sent as "a+b".
                url += "name=" + URLEncoder.encode(user.uName);
                url += "&uid=" + URLEncoder.encode(user.uid);
                url += "&ext=" + URLEncoder.encode(user.ext);
                // Only the length of ext is logged, not its content.
                log("ext length = " + (user.ext == null ? 0 : user.ext.length()));
                log("verifyLogin0 name=" + user.uName + " uid=" + user.uid);
                String ret = "";
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse httpResponse = httpclient.execute(httpGet);
                    // Only a 200 response body is kept. Any other status, or an exception, returns
                    // an empty string, which onPostExecute treats as a failed check.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        ret = EntityUtils.toString(httpResponse.getEntity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The connection manager is shut down in every case, so each check builds a
                    // new client.
                    httpclient.getConnectionManager().shutdown();
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                log("verifyLogin0 result:" + result);
                boolean isLoginOk = false;
                String msg = "";

                // Overwritten on every result, even an empty one, so oauthData always reflects the
                // latest check.
                userInfo.oauthData = result;

                // Success needs a JSON body with code 1 and a content value that parses as JSON
                // holding uid and name. Any other code gives "code = N" plus the msg field as the
                // message. A parse error leaves isLoginOk false with an empty message.
                if (result != null && result.trim().length() > 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // On success the server's uid and name replace the values the SDK
                        // supplied.
                        if (code == 1) {
                            JSONObject content = new JSONObject(json.getString("content"));
                            String uid = content.getString("uid");
                            String name = content.getString("name");

                            msg = "\nname = " + name;
                            msg += "\nuid = " + uid;

                            userInfo.uid = uid;
                            userInfo.uName = name;
                            isLoginOk = true;
                        } else {
                            // The message carries the server's code and msg. The failure branch
                            // below sends it to Unity as the LoginError payload.
                            msg = "code = " + code + "\n" + json.getString("msg");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String text;
                // Only a successful check sets _userLoginVerifyed. Both branches clear
                // _isCallingLogin.
                if (isLoginOk) {
                    _userLoginVerifyed = true;
                    text = getCurMsg() + "\n\n登录验证成功！\n" + msg;

                    // backType 1 is a normal login: LoginComplete goes to the default object and
                    // sdkLoginOK to GameController, both carrying the userInfo JSON.
                    if (backType == 1) {

                        _isCallingLogin = false;

                        String msg2 = userInfo + "";
                        setMsgText("登录成功");

                        AndroidCallbackUnity.getInstance()
                                .Callback("LoginComplete", msg2);
                        log("userInfo:" + userInfo + "");
                        sendUnity2("sdkLoginOK", msg2);

                    } else { // 切换帐号
                        // backType 2 is an account switch: it sends LoginComplete, then
                        // returnLogin, then sdkLoginOK, so Unity resets to its login screen before
                        // entering as the new user.
                        _isCallingLogin = false;
                        log("切换账号成功");
                        String msg2 = userInfo + "";
                        AndroidCallbackUnity.getInstance()
                                .Callback("LoginComplete", msg2);
                        setMsgText("切换账号成功");
                        log(msg2);
                        //通知unity 游戏切换登录页面
                        sendUnity2("returnLogin","");

                        //让游戏登录
                        sendUnity2("sdkLoginOK", msg2);
                    }

                } else {
                    // _userLogined stays true on failure, so the next login() re-checks the stored
                    // user instead of opening the SDK login screen.
                    _isCallingLogin = false;
                    text = getCurMsg() + "\n\n登录验证失败！\n" + msg;

                    AndroidCallbackUnity.getInstance().Callback("LoginError", msg);
                    setMsgText("登录失败," + msg);

                }
                // Sent after the branch's own text, so in debug mode two toasts follow each
                // result.
                setMsgText(text);

                log(msg);

            }

        }.execute();
    }


    /**
     * 获取分享的地址
     */
    private void reqShareImgCreate(final String uid,final String roleid,final String rolename,final String rolelevel,final String serverid,
                                   final String serverName,final String callbackInfo,final String callbackFun){
        // Asks the SDK for a share link and QR image. The reply goes to the mobile object's method
        // named callbackFun, carrying callbackInfo so Unity can match it to its request.
        log("reqShareImgCreate "+ uid +" "+ roleid+ " "+rolename+" "+rolelevel+" "+serverid+" "+serverName+" "+callbackInfo+" "+callbackFun);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    SsjjFNParams params = new SsjjFNParams();
                    params.add("uid",uid);
                    params.add("roleId",roleid);
                    params.add("roleName", rolename);
                    params.add("roleLevel",rolelevel);
                    params.add("serverId",serverid);
                    params.add("serverName",serverName);
                    params.add("callbackInfo",callbackInfo);
                    SsjjFNSDK.getInstance()
                            .invoke(UnityPlayerActivity.this, "getShareUrl", params, new SsjjFNListener() {
                                @Override
                                public void onCallback(int code, String msg, SsjjFNParams data) {
                                    // Success fields, 0x01-separated: "1", callbackInfo, url,
                                    // fullurl, iconurl, title, desc, QR width, QR height, then the
                                    // base64 QR data itself.
                                    if (code == 0){
                                        String url = data.get("url");
                                        String qrdata = data.get("qrdata");
                                        String fullurl = data.get("fullurl");
                                        String iconurl = data.get("iconurl");
                                        String title = data.get("title");
                                        String desc = data.get("desc");
                                        // The QR image is decoded only to measure its width and
                                        // height.
                                        Bitmap bitmap = base64ToBitmap(qrdata);

                                        String[] mesArr = {"1", callbackInfo,url,fullurl,iconurl, title,desc, ""+bitmap.getWidth(),""+bitmap.getHeight(),qrdata};
                                        String mesStr = strJoin(mesArr,Separator);
                                        log("reqShareImgCreate ok " + code + " " + msg + " "
                                                + data+" "+ mesStr);
                                        sendUnity3(callbackFun,mesStr);
                                    } else{
                                        log("reqShareImgCreate fail " + code + " " + msg + " "
                                                + data);
                                        // Failure fields, 0x01-separated: "0", callbackInfo, the
                                        // SDK code and its message.
                                        String[] mesArr = {"0", callbackInfo,""+code,msg};
                                        String mesStr =strJoin(mesArr,Separator);
                                        sendUnity3(callbackFun,mesStr);
                                    }
                                }
                            });
                }catch (Exception e){
                    log(e);
                }

            }
        });

    }

    /**
     * Loads the share channel config. On success it replies "1", callbackInfo and the supported
     * channel names joined by commas; an empty callbackFun suppresses the reply.
     */
    private void loadShareConfig(final String uid,final String roleid,final String rolename,final String rolelevel,final String serverid,
                                 final String serverName,final String callbackInfo,final String callbackFun){
        log("loadShareConfig "+ uid +" "+ roleid+ " "+rolename+" "+rolelevel+" "+serverid+" "+serverName+" "+callbackInfo+" "+callbackFun);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    SsjjFNParams params = new SsjjFNParams();
                    params.add("uid",uid);
                    params.add("roleId",roleid);
                    params.add("roleName", rolename);
                    params.add("roleLevel",rolelevel);
                    params.add("serverId",serverid);
                    params.add("serverName",serverName);
                    SsjjFNSDK.getInstance()
                            .invoke(UnityPlayerActivity.this.mActivity, "loadShareConfig", params, new SsjjFNListener() {
                                @Override
                                public void onCallback(int code, String msg, SsjjFNParams data) {
                                    if (code == 0){
                                        // The supported list is read from FNShare after the config
                                        // has loaded, so it reflects what the SDK just returned.
                                        List<String> surportList = FNShare.getInstance().getSurportList();
                                        String[] mesArr = {"1", callbackInfo,strJoin(surportList, ",")};
                                        String mesStr = strJoin(mesArr,Separator);
                                        log("loadShareConfig ok " + code + " " + msg + " "
                                                + data+" "+ mesStr);
                                        // The reply is skipped only when callbackFun is empty. A
                                        // null callbackFun would throw here, inside the callback.
                                        if(!callbackFun.isEmpty()){
                                            sendUnity3(callbackFun,mesStr);
                                        }

                                    } else{
                                        log("loadShareConfig fail " + code + " " + msg + " "
                                                + data);
                                        String[] mesArr = {"0", callbackInfo,""+code,msg};
                                        String mesStr =strJoin(mesArr,Separator);

                                        if(!callbackFun.isEmpty()){
                                            sendUnity3(callbackFun,mesStr);
                                        }

                                    }
                                }
                            });
                }catch (Exception e){
                    log(e);
                }

            }
        });

    }

    private void shareTo(final String title,final String desc, final String link, final String thumbPath,
                         final String uid, final String roleid, final String rolename, final String rolelevel,
                         final String serverid,final String shareScene,final String action,final String shareName){
        // Shares a link to one named channel. shareListener reports the result with toasts and a
        // log line.
        log("shareTo " + strJoin(new  String[]{title,desc,link,thumbPath,uid,roleid,rolename,rolelevel,serverid,shareScene,action,shareName}, ","));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The SDK factory builds the link item, and the role and server fields are
                    // then copied onto it.
                    FNShareItem item = FNShareFactory.createLink(title,desc, link, thumbPath);
                    item.uid = uid;
                    item.roleId = roleid;
                    item.roleName = rolename;
                    item.serverId = serverid;
                    item.shareScene = shareScene;
                    item.action = action;
                    //调FNSDK的分享接口
                    FNShare.getInstance().share(UnityPlayerActivity.this.mActivity,
                            shareName,item,shareListener);
                }catch (Exception e){
                    log(e);
                }

            }
        });
    }

    /**
     * 分享列表
     */
    private void showShareList(final String title,final String desc, final String link, final String thumbPath,
                               final String uid, final String roleid, final String rolename, final String rolelevel,
                               final String serverid,final String shareScene,final String action){
        // Shows the SDK's picker with every supported channel. shareDialogListener logs picker
        // events and shareListener reports the share itself.
        log("showShareList " + strJoin(new  String[]{title,desc,link,thumbPath,uid,roleid,rolename,rolelevel,serverid,shareScene,action}, ","));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    FNShareItem item = FNShareFactory.createLink(title,desc, link, thumbPath);
                    item.uid = uid;
                    item.roleId = roleid;
                    item.roleName = rolename;
                    item.serverId = serverid;
                    item.shareScene = shareScene;
                    item.action = action;
                    // Uses the list loaded by loadShareConfig, so showing the picker before that
                    // config loads may offer no channels.
                    List<String> shareToList = FNShare.getInstance().getSurportList();
                    log("surportList:" + strJoin(shareToList,","));
                    FNShare.getInstance().share(UnityPlayerActivity.this.mActivity, shareToList, item, shareDialogListener, shareListener);
                }catch (Exception e){
                    log(e);
                }

            }
        });
    }

    /**
     * Supported share channels joined by commas, for example "a,b".
     */
    private String getShareSurportList(){
        List<String> surportList = FNShare.getInstance().getSurportList();
        return strJoin(surportList, ",");
    }

    /**
     * Shows toasts directly with Toast.makeText, so share results appear even when debug toasts
     * are off.
     */
    private FNShareListener shareListener = new FNShareListener() {
        @Override
        public void onSucceed(FNShareItem fnSr) {
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
            String shareTo = fnSr.shareTo;
            log("shareTo onSucceed " + shareTo);
        }

        @Override
        public void onFail(FNShareItem fnSr, String errMsg) {
            Toast.makeText(mActivity, "分享失败 " + errMsg, Toast.LENGTH_SHORT).show();

            String shareTo = fnSr.shareTo;
            log("shareTo onFail " + shareTo);
        }

        @Override
        public void onCancel(FNShareItem fnSr) {
            Toast.makeText(mActivity, "分享取消", Toast.LENGTH_SHORT).show();

            String shareTo = fnSr.shareTo;
            log("shareTo onCancel " + shareTo);
        }
    };
    /**
     * Logs each picker event. Only a failure to show the picker is toasted.
     */
    private FNShareDialogListener shareDialogListener = new FNShareDialogListener(){
        @Override
        public void onClickShareTo(String s, FNShareItem shareItem) {
            log("onClickShareTo "+s+" "+shareItem);
        }

        @Override
        public void onCancel(FNShareItem shareItem) {
            log("onCancel " + " " + shareItem);
        }

        @Override
        public void onShowSucc(FNShareItem shareItem) {
            log("onShowSucc " + " " + shareItem);
        }

        @Override
        public void onShowFail(FNShareItem shareItem, String s) {
            log("onShowFail " + s+" "+shareItem);
            Toast.makeText(mActivity, "分享失败 " + s, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 粘贴板设置
     * @param content  内容
     */
    public void copyClipbord(final String content){
        // Copies the trimmed text using ClipboardManager's text-only setText. Errors, including a
        // null content, are only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    log("copyClipbord " + content);//获取剪贴板管理器：
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(content.trim());
                }catch (Exception e){
                    log(e);
                }

            }
        });
    }

    /**
     * 保存图片到本地
     * @param dataStr base64 数据
     */
    private void saveImgToCamera(final String dataStr){
        // Decodes the base64 image and saves it under a timestamp name. Any failure, including a
        // write error thrown by saveImageToGallery, skips the success toast and is only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Invalid base64 throws here. Bytes that are not an image give null, and
                    // compress in saveImageToGallery then fails.
                    Bitmap bm = base64ToBitmap(dataStr);

                    saveImageToGallery(mActivity, bm, null);
                    Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    log(e);
                }
            }
        });

    }

    /**
     * Saves a bitmap as a JPEG at quality 100 under "TankWar" in external storage, adds it to the
     * system gallery and asks the media scanner to index it. With no name given, the file is
     * called "IMG_" plus the current time in milliseconds plus ".jpg". A write error is thrown,
     * so the caller tells no success.
     */
    public static File saveImageToGallery(
            Context context, Bitmap bmp,String fileNameP) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(),"TankWar");
        if (!appDir.exists()) {
            // mkdir creates only the last folder level, and its result is not checked. If the
            // folder cannot be made, the write below fails with FileNotFoundException.
            appDir.mkdir();
        }
        String fileName = fileNameP;
        if(fileNameP == null || fileNameP.isEmpty()){
            fileName = "IMG_" + System.currentTimeMillis()+".jpg";
        }
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            Log.w(TAG, "save img "+file.getAbsolutePath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // 其次把文件插入到系统图库
        try {
            // A failure to add the image to the gallery is only printed. The file stays on disk
            // and the scan broadcast still goes out.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,getUrlFromFile(context, file)));

        return file.getAbsoluteFile();
    }

    /**
     * 从相机或相册中获取图片
     */
    private int photoSize = 250;
    /**
     * Camera output file. It is set only when external storage is mounted and is deleted after the
     * crop result arrives.
     */
    private File tempFile = null;
    /**
     * Sent back to Unity in getCameraPhotoOnBack so it can match the photo to its request.
     */
    private String _getCameraPhotoMsg = "";
    /**
     * from "2" opens the camera and any other value opens the gallery picker. photoSizeStr sets
     * the square crop size, so "200" crops to 200x200. The image comes back through
     * onActivityResult, then crop, then the crop result.
     */
    public void getCameraPhoto(final String msg,final String from,final String photoSizeStr){
        _getCameraPhotoMsg = msg;
        runOnUiThread(new Runnable() {
            public void run() {
                try{
                    log("getCameraPhoto "+msg+" "+from+" "+photoSizeStr);
                    // Parsed before the source is chosen, so a size that is not a number aborts
                    // the whole request with only a log line.
                    photoSize = Integer.parseInt(photoSizeStr);

                    // "2" is compared with equals, so values like " 2" open the gallery instead.
                    if(from.equals("2")) {
                        // 从相机获取
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (hasSdcard()) {
                            // The camera writes its full-size photo into this file because the
                            // camera result itself carries no image.
                            tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);

                            Uri uri = getUrlFromFile(mContext,tempFile);

                            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                        }
                        // The intent is started even without storage, but then the camera branch
                        // in onActivityResult has no tempFile to read.
                        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);


                    }else{
                        // 从相册获取
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");// 相片类型
                        // Picking goes through ACTION_PICK filtered to image types, and the chosen
                        // URI arrives in the result's data.
                        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

                    }

                }catch(Exception ep){
                    log(ep);

                }
            }
        });

    }

    /**
     * From API 23 it returns a content URI from FileProvider with a fixed authority, which must
     * match a provider the app declares. Below that it returns a file URI. Errors are logged and
     * give null.
     */
    private static Uri getUrlFromFile(Context context,File f) {
        Uri uri = null;
        try {
            // Newer Android versions reject file URIs shared with other apps, which is why the
            // camera and cropper get content URIs from API 23 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23 及以上使用 FileProvider
                uri = FileProvider.getUriForFile(context, "com.qzlm.gamename.m4399.provider", f);
            } else {
                uri= Uri.fromFile(f);
            }
        }catch(Exception ep){
            Log.w(TAG, ep);
        }
        return uri;
    }



    /**
     * The three request codes tell camera, gallery and crop results apart in onActivityResult.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int PHOTO_REQUEST_CAREMA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Starts the image crop action with a 1:1 aspect ratio and a photoSize output. Read permission
     * is granted so the cropper can open a content URI.
     */
    private void crop(Uri uri){
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪输出大小
        intent.putExtra("outputX", photoSize);
        intent.putExtra("outputY", photoSize);
        log("cropsize "+intent.getIntExtra("outputX", 0)+","+intent.getIntExtra("outputY", 0));
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        // Asks for the cropped bitmap in the "data" extra, which onActivityResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
	    // True only when external storage is mounted and writable.
	    return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 拼接字符串
     * @param strAry
     * @return
     */
    public static String strJoin(String[] strAry,String join){
        // Places the separator between items only: {"a","b","c"} with "," gives "a,b,c". An empty
        // array gives "", and a null item appends "null".
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<strAry.length;i++) {
            if (i == strAry.length - 1) {
                sb.append(strAry[i]);
            } else {
                sb.append(strAry[i]).append(join);
            }
        }
        return new String(sb);
    }
    /**
     * 拼接字符串
     * @param strAry
     * @return
     */
    public static String strJoin(List<String> strAry,String join){
        // Same rules as the array version: ["a","b"] with "," gives "a,b", and an empty list gives
        // "".
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<strAry.size();i++) {
            if (i == strAry.size() - 1) {
                sb.append(strAry.get(i));
            } else {
                sb.append(strAry.get(i)).append(join);
            }
        }
        return new String(sb);
    }

    /**
     * Base64.DEFAULT accepts line breaks in the input. Invalid base64 throws
     * IllegalArgumentException, and bytes that are not an image give null.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Returns null for null bytes. opts is optional and is passed to the decoder only when given.
     */
    public static Bitmap getPicFromBytes(byte[] bytes,
                                         BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }

    /**
     * Reads to end of stream in 1024-byte chunks, then closes both streams and returns all the
     * bytes.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * 获取VersionName
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = super.getPackageManager();
        // Returns the text "null" when the package lookup fails.
        String version = "null";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(super.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 包名、版本名、版本号
     */
    private String getAppInfo(){
        // Package name, versionName and versionCode separated by spaces, for example "com.x 1.2
        // 12". Any exception gives an empty string.
        String s = "";
        try{
            String pkName = getPackageName();
            String versionName = this.
                    getPackageManager().
                    getPackageInfo(pkName, 0).versionName;
            int versionCode = this.getPackageManager().
                    getPackageInfo(pkName, 0).versionCode;
            s = pkName+" "+versionName+" " + versionCode;
        }catch (Exception e){

        }

        return s;
    }

    private int getCurSdk() {
        return  _curSdk;
    }

    /**
     * Returns a fixed version string for the SDK selector and "0" for any other selector.
     */
    private String getSDKVersion() {
        if (_curSdk == SdkFn) {
            SsjjFNSDK.getInstance();
            return "2.5.8";
        }

        return "0";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        log("onnewIntent()");
        super.onNewIntent(intent);
        // New intents go to the SDK, which may need them for its own login or payment screens.
        if(UnityPlayerActivity.SdkFn == _curSdk)
        SsjjFNSDK.getInstance().onNewIntent(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the SDK first. Gallery and camera results then lead to crop, and
        // the crop result is sent to Unity. super runs last, even after an exception, because the
        // outer catch only logs.
        log("onActivityResult() "+requestCode+" "+resultCode);

        try{
            if (_curSdk == SdkFn)
            {
                SsjjFNSDK.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            //相机返回时 data 里没有数据，所以先拍照保存到指定文件，再从文件中读出来
            if(requestCode == PHOTO_REQUEST_GALLERY || requestCode ==PHOTO_REQUEST_CAREMA) {
                // The URI is null unless a branch below finds an image.
                Uri uri = null;
                // Gallery: the picked URI comes from data and is absent when the user cancels.
                if(requestCode == PHOTO_REQUEST_GALLERY) {
                    if (data != null) {
                        uri = data.getData();
                        log("photo uri "+ uri);
                    }
                }else if(requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK){
                    // Camera: the URI is rebuilt from tempFile, and only when the result is
                    // RESULT_OK.
                    uri = getUrlFromFile(mContext,tempFile);
                }
                if(uri!=null) {
                    String uriPath = uri.getPath();
                    log("photo uri path " + uriPath);
                    // The chosen image is cropped before anything reaches Unity; PHOTO_REQUEST_CUT
                    // carries the flow on.
                    crop(uri);
                }else {
                    log("getphoto uri is null");
                }
            }else if(requestCode == PHOTO_REQUEST_CUT){
                // A cancelled crop gives null data, and nothing is sent to Unity.
                if (data != null) {
                    try {
                        // 拿到剪切数据
                        Bitmap myBitmap=data.getParcelableExtra("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        myBitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
                        //获取到这个图片的原始大小，并根据大小申请空间
                        byte[] gmDatas = baos.toByteArray();

                        byte[] cpDatas = gmDatas;

                        log("data len "+cpDatas.length+" "+gmDatas.length);
                        String bmStr = Base64.encodeToString(cpDatas, Base64.DEFAULT);
                        // Fields, 0x01-separated: width, height, an empty field, the caller's
                        // message, then the JPEG in base64.
                        AndroidCallbackUnity.getInstance().Callback("getCameraPhotoOnBack", strJoin(new String[]{myBitmap.getWidth()+"", myBitmap.getHeight()+"", "", _getCameraPhotoMsg,bmStr},Separator));
                    } catch (Exception e) {
                        log(e);
                    }
                }

                // The temporary camera photo is deleted after every crop result, whether or not
                // the crop succeeded.
                try{
                    if(tempFile!=null){
                        tempFile.delete();
                        tempFile=null;
                    }
                }catch(Exception e){
                    log(e);
                }
            }


        }catch(Exception ep){
            log(ep);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        log("onStart()");
        super.onStart();
        // Each lifecycle call goes to the SDK after super, matching the order of the other
        // lifecycle overrides.
        if(UnityPlayerActivity.SdkFn == _curSdk)
        SsjjFNSDK.getInstance().onStart();

    }

    @Override
    protected void onResume() {
        log("onResume()");
        super.onResume();
        if(UnityPlayerActivity.SdkFn == _curSdk)
        SsjjFNSDK.getInstance().onResume();

        // Unity gets OnMobileFocus "true" before the player resumes.
        if (mUnityPlayer != null) {
            // 应用回到焦点
            UnityPlayerActivity.this.sendUnity2("OnMobileFocus", "true");
            mUnityPlayer.resume();
        }

        // 保持屏幕常亮
        try {
            // A new wake lock is made on every resume, and onPause releases the latest. Each
            // resume and pause pair therefore acquires and releases once.
            pManager = ((PowerManager) this
                    .getSystemService(Context.POWER_SERVICE));
            // The lock tag is TAG's text. ON_AFTER_RELEASE keeps the screen on briefly after
            // release.
            mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "MainActivity");
            mWakeLock.acquire();
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        log("onStop()");
        super.onStop();
        if(UnityPlayerActivity.SdkFn == _curSdk)
        SsjjFNSDK.getInstance().onStop();

    }

    @Override
    protected void onRestart() {
        log("onRestart()");
        super.onRestart();
        if(UnityPlayerActivity.SdkFn == _curSdk)
        SsjjFNSDK.getInstance().onRestart();

    }

    @Override
    protected void onPause() {
        log("onPause()");
        super.onPause();

        // 通知SDK暂停
        if(UnityPlayerActivity.SdkFn == _curSdk)
        SsjjFNSDK.getInstance().onPause();

        // //应用失去焦点，告诉unity
        if (mUnityPlayer != null){
            // Unity gets OnMobileFocus "false" before the player pauses, so the game can react
            // while it still runs.
            UnityPlayerActivity.this.sendUnity2("OnMobileFocus", "false");
            mUnityPlayer.pause();
        }
        // 关闭wakelock
        try {
            // The lock from the last onResume is released. Errors, such as releasing a lock that
            // is no longer held, are only logged.
            if (mWakeLock != null)
                mWakeLock.release();
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        log("game activity, onDestroy()");
        super.onDestroy();

        // The player quits after super.onDestroy and before the SDK's own onDestroy.
        if (mUnityPlayer != null){
            mUnityPlayer.quit();
        }


        if(UnityPlayerActivity.SdkFn == _curSdk)
        SsjjFNSDK.getInstance().onDestroy();


    }

    @Override
    public void finish() {
        log("finish()");
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged()"+ newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // Forces landscape after any configuration change the activity receives.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(mUnityPlayer !=null)
        {
            // Focus changes are passed to the player, which uses them to pause or resume its own
            // audio and input.
            mUnityPlayer.windowFocusChanged(hasFocus);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to Unity when the player exists. With no player they are reported as not
        // handled.
        return mUnityPlayer != null ? mUnityPlayer.onKeyDown(keyCode, event) : false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer != null ? mUnityPlayer.onKeyUp(keyCode, event) : false;
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed");
        super.onBackPressed();
    }

    /**
     * Event-log calls: each moves to the UI thread and passes its arguments unchanged to the
     * matching SDK log method.
     */
    public void logLoginFinish(final String uid) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                log("logLoginFinish");
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().logLoginFinish(uid);
                }
            }
        });
    }

    private String _tmpSID;

    /**
     * Stores the server id in _tmpSID before forwarding the selection to the SDK.
     */
    public void logSelectServer(final String roleLevel, final String userName, final String serverId) {
        _tmpSID = serverId;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                log("logSelectServer " + roleLevel + " " + userName + " "
                        + serverId);
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().logSelectServer(roleLevel, userName, serverId);
                }

            }
        });
    }

    /**
     * Reports role creation to the SDK with role and server identifiers.
     */
    public void logCreateRole(final String roleId, final String roleName, final String serverId, final String serverName) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                log("logCreateRole ");
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().logCreateRole(roleId, roleName, serverId, serverName);
                }
            }
        });
    }

    /**
     * Reports entry into the game with role, level and server.
     */
    public void logEnterGame(final String roleId, final String roleName, final String roleLevel,
                             final String serverId, final String serverName) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                log("logEnterGame ");
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
                }
            }
        });
    }

    /**
     * Reports a role level change for a server.
     */
    public void logRoleLevel(final String roleLevel, final String serverId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (_curSdk == SdkFn) {
                    SsjjFNSDK.getInstance().logRoleLevel(roleLevel, serverId);
                }
            }
        });
    }

    /**
     * Broadcasts the text in the "notifyinfo" extra under a custom action, for a receiver of that
     * action.
     */
    public void setNotifiInfo(final String info) {
        Intent intent = new Intent();
        intent.putExtra("notifyinfo", info);
        intent.setAction("com.ltsj.sy4399.messageservice");
        sendBroadcast(intent);

    }

    public void logUnityMes(String mes) {
        // Sends to the logMes method on the mobile object.
        UnityPlayer.UnitySendMessage("GameController/mobile", "logMes", mes);
    }

    /**
     * Sends to a method on the GameController root object. sendUnity3 sends to its mobile child
     * instead.
     */
    public void sendUnity2(String method, String str) {
        UnityPlayer.UnitySendMessage("GameController", method, str);
    }

    /**
     * Sends to a method on the mobile object under GameController, where the share and photo
     * replies go.
     */
    public void sendUnity3(String method, String str) {
        UnityPlayer.UnitySendMessage("GameController/mobile", method, str);
    }

    /**
     * Sends to any named object, for calls the fixed paths do not cover.
     */
    public void sendUnity(String objectName, String method, String str) {
        UnityPlayer.UnitySendMessage(objectName, method, str);
    }

    /**
     * 调用U3D主界面的录音函数。
     *
     * @param state
     * @param mes
     */
    public void callUnityRecord(String state, String mes) {
        // recordResult fields: caller id, state and message, 0x01-separated. The state-"4" message
        // built in onResult adds its own fields, giving six in all: caller, "4", recognition id,
        // "1", text and audio.
        UnityPlayer.UnitySendMessage("GameController/mobile", "recordResult", _recordCallerID + Separator + state
                + Separator + mes);
    }

    /**
     * 显示长时间的提示
     *
     * @param mes
     */
    public void showToats(String mes) {
        // Long toast on the application context. It is not gated by mIsDebug, unlike toast().
        Toast.makeText(UnityPlayerActivity.this.getApplicationContext(), mes,
                Toast.LENGTH_LONG).show();
    }

    // 注册广播接收
    public void registerBoradcastReceiver() {
        // IntentFilter就是自定义过滤器对象
        IntentFilter myIntentFilter = new IntentFilter();
        // Listens for broadcasts whose action is "send".
        myIntentFilter.addAction(ACTION_NAME);
        // registerReceiver实现了动态广播的注册功能
        this.registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    /**
     * Set by each starRecord call and sent as the first field of every recordResult message.
     */
    private String _recordCallerID = "";

    /**
     * Applies setParam before each session, then starts listening. Only on success is the ring
     * buffer cleared, so it holds just this session's audio. A failure shows the error code as a
     * tip.
     */
    public void starRecord(String callerID, String tk, String para) {
        _recordCallerID = callerID;
        setParam();
        ret = mIat.startListening(mRecognizerListener);
        // ret keeps the last start code; the tip shows it when the start fails.
        if (ret != ErrorCode.SUCCESS) {
            showTip("听写失败,错误码：" + ret);
        } else {
            rb.clear();
        }
    }
    int ret = 0;
    /**
     * Created with 524288 as its size. onVolumeChanged fills it, and onResult encodes its
     * contents.
     */
    RingBuffer rb = new RingBuffer(524288);

    /**
     * Sent as the first field inside the state-"4" payload; it is not changed from "0" here.
     */
    private String _recognitionID = "0";

    /**
     * 语音识别播放
     *
     * @param recognition "1" 时即使音量为0也继续处理
     * @param volum 音量比例
     */
    private void playSelfRecord(final String recognition, final int rID, final String fName, final String volum, String tk) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // volum is the player's volume, 0 to 1, as setVolume takes it. A value that
                    // is not a number throws and is only logged.
                    float vt = Float.parseFloat(volum);

                    //不识别且音量为0时不播放
                    if (!recognition.equals("1") && vt <= 0)
                        return;

                    // One player is reused: a new one the first time, otherwise reset to the idle
                    // state so a new source can be set.
                    if (_selfPlayMedia == null)
                        _selfPlayMedia = new MediaPlayer();
                    else
                        _selfPlayMedia.reset();

                    // Stops a player that is still playing and replaces it with a new one.
                    if (_selfPlayMedia.isPlaying()) {
                        _selfPlayMedia.stop();
                        _selfPlayMedia.release();
                        _selfPlayMedia.reset();
                        _selfPlayMedia = new MediaPlayer();
                    }

                    File file = new File(fName);
                    if (file.exists()) {
                        // Loading and playback happen only when the volume is above 0. With
                        // recognition "1" and volume 0 the method continues past the early return
                        // but plays nothing.
                        if (vt > 0) {
                            _selfPlayMedia.setDataSource(fName);// 播放指定音频
                            _selfPlayMedia.setVolume(vt, vt);
                            _selfPlayMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            _selfPlayMedia.prepare();// 缓冲
                            _selfPlayMedia.setVolume(vt, vt);
                            _selfPlayMedia
                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            // Releases the player when playback finishes and
                                            // clears the field, so the next call builds a new one.
                                            _selfPlayMedia.release();
                                            _selfPlayMedia = null;
                                        }
                                    });
                            _selfPlayMedia.start();// 开始播放
                            _selfPlayMedia.setVolume(vt, vt);
                        }

                        if (recognition.equals("1")) {
                        }
                    } else
                        log("can not find record file path:" + fName);

                } catch (Exception e) {
                    Log.e(TAG, "播放失败 " + e.getMessage());
                }
            }
        });
    }

    private MediaPlayer _selfPlayMedia = null;
    private ProgressDialog progressDialog;

    /**
     * Creates at most one non-cancelable dialog. A second call while one exists does nothing.
     */
    private void showProgressDialog() {
        if(progressDialog == null){
            progressDialog = ProgressDialog.show(this, null, "请稍候...");
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Dismisses the dialog and clears the field, so a later showProgressDialog can create a new
     * one.
     */
    private void closeProgerssDialog(){
        try{
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch(Exception ep){
            ep.printStackTrace();
        }
    }

    /**
     * ChatParam 转为 json 字符串
     */
    public String ChatParamToJson(ChatParam data) {
        // Builds JSON by hand: string entries from map() first, then entries from mapObj(), with
        // nested ChatParams, lists, String arrays and int arrays written recursively or as arrays.
        // A null ChatParam gives the text null. For example, map {a:"x"} and mapObj {n:[1,2]} give
        // {"a":"x", "n":[ then a newline, 1,2, a newline, ]}.
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(1024);
        sb.append("{");
        Set<Map.Entry<String, String>> set = data.map().entrySet();
        int vIdx = 0;
        if (set != null) {
            for (Map.Entry<String, String> entry : set) {
                // A comma goes before every entry after the first, so no trailing comma is
                // written.
                if (vIdx > 0) {
                    sb.append(", ");
                }
                sb.append("\"" + entry.getKey() + "\":" + _gson.toJson(entry.getValue()));
                vIdx++;
            }
        }
        vIdx = 0;
        Set<Map.Entry<String, Object>> set2 = data.mapObj().entrySet();
        // The separator between the two maps is added only when both have entries.
        if (set.size() > 0 && data.mapObj().size() > 0) {
            sb.append(", ");
        }
        if (set2 != null) {
            for (Map.Entry<String, Object> entry : set2) {
                if (vIdx > 0) {
                    sb.append(", ");
                }
                Object vObject = entry.getValue();
                sb.append("\"" + entry.getKey() + "\":");
                // Strings pass through Gson so quotes and control characters are escaped. Nested
                // ChatParams recurse, and other list items use toString.
                if (vObject instanceof String) {
                    sb.append("" + _gson.toJson(vObject));
                } else if (vObject instanceof ChatParam) {
                    sb.append(ChatParamToJson((ChatParam) vObject));
                } else if (vObject instanceof List) {
                    List<?> tList = (List<?>) vObject;
                    sb.append("[\n");
                    int subIdx = 0;
                    for (Object listObject : tList) {
                        if (subIdx > 0) {
                            sb.append(",");
                        }
                        if (listObject == null) {
                            sb.append("null");
                        } else if (listObject instanceof String) {
                            sb.append("" + _gson.toJson(listObject));
                        } else if (listObject instanceof ChatParam) {
                            sb.append(ChatParamToJson((ChatParam) listObject));
                        } else {
                            sb.append(listObject.toString());
                        }
                        subIdx++;
                    }
                    sb.append("\n]");
                } else if (vObject instanceof String[]) {
                    // Null items in a String array are written as null; the others are quoted by
                    // Gson.
                    String[] tList = (String[]) vObject;
                    sb.append("[\n");
                    int subIdx = 0;
                    for (String listObject : tList) {
                        if (subIdx > 0) {
                            sb.append(",");
                        }
                        if (listObject == null) {
                            sb.append("null");
                        } else {
                            sb.append("" + _gson.toJson(listObject));
                        }
                        subIdx++;
                    }
                    sb.append("\n]");
                } else if (vObject instanceof int[]) {
                    int[] tList = (int[]) vObject;
                    sb.append("[\n");
                    int subIdx = 0;
                    for (int listObject : tList) {
                        if (subIdx > 0) {
                            sb.append(",");
                        }
                        sb.append("" + listObject);
                        subIdx++;
                    }
                    sb.append("\n]");
                }
                vIdx++;
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 初始化参数
     */
    public void setParam() {

        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // The app id is set again after the parameter reset above clears all parameters.
        mIat.setParameter("appid", "YOUR_IFLYTEK_APPID");
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // A language preference of "en_us" selects English with no accent. Any other value selects
        // Chinese with that value as the accent, "mandarin" by default.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
            mIat.setParameter(SpeechConstant.ACCENT, null);
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));

        // 设置音频格式
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT,"pcm");
        //设置音频保存的采样率
        mIat.setParameter(SpeechConstant.SAMPLE_RATE,"8000");
        // 设置音频保存路径
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }

    /**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // Only a code other than success is shown to the user; success is just logged.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        // Keyed by each result's sn in arrival order, so partial results join in the order they
        // came. It is cleared when each new speech begins.
        private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

        @Override
        public void onBeginOfSpeech() {
            mIatResults.clear();
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showTip("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
        }
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // The text is parsed from each partial result, and the sn is read again from the same
            // JSON to key it.
            String text = JsonParser.parseIatResult(results.getResultString());
            String sn = null;
            // 读取json结果中的sn字段
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIatResults.put(sn, text);
            // Only the last result triggers the Unity message, so every partial text is joined
            // first.
            if (isLast) {
                try {
                    // The results come after the end of speech; with the last one, the whole
                    // buffered recording is turned into AMR as base64. The Unity message is
                    // state "4" followed by the recognition id, "1", the joined text and the audio,
                    // all separated by 0x01.
                    String data = PcmEncoder.pcm2AmrBase64(rb);
                    StringBuffer resultBuffer = new StringBuffer();
                    for (String key : mIatResults.keySet()) {
                        resultBuffer.append(mIatResults.get(key));
                    }
                    callUnityRecord("4", _recognitionID + Separator + "1" + Separator + resultBuffer.toString() + Separator + data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            showTip("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
            // Raw audio from each volume callback is collected in the ring buffer, which is what
            // onResult encodes and sends to Unity with the last result.
            rb.put(data);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private String pkName = "";

    /**
     * Chat and social bridge. The listeners, observers and location provider are set only after
     * fnchat_init's SDK call returns code 0. Each method moves to the UI thread and reports to
     * Unity as code, msg and the ChatParam JSON, 0x01-separated.
     */
    public class FNChat {
        /**
         * Every event with data goes to Unity as mChatUIListenerOnBack first. press_back and
         * click_back_to_game then hide the chat UI with its cache kept; the other actions only
         * read values locally.
         */
        ChatBack mChatUIListener = new ChatBack() {
            @Override
            public void onBack(int code, String msg, ChatParam data) {
                log("mChatUIListener.onBack "+code+" "+msg+" "+ChatParamToJson(data));
                String action;
                String uuid;
                // Null data returns after the log line, so Unity receives nothing for that event.
                if(data==null)
                    return;

                AndroidCallbackUnity.getInstance().Callback("mChatUIListenerOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                // The action is read as text, so a missing action becomes "null" and matches no
                // branch.
                action = data.get("action") + "";
                if (action.equalsIgnoreCase("press_back")) {
                    //按返回键了，退出聊天界面
                    hideChatUI("true");
                } else if (action.equalsIgnoreCase("click_back_to_game")) {
                    //返回到游戏，让聊天界面hide
                    hideChatUI("true");
                } else if (action.equalsIgnoreCase("click_add_friend")) {
                    //添加好友
                } else if (action.equalsIgnoreCase("click_user_head_in_chat_list")) {
                    //聊天列表点击头像
                    ChatParam obj = (ChatParam) data.getObj("user");
                } else if (action.equalsIgnoreCase("click_user_head_in_user_info")) {
                    //用户个人信息页点击头像
                    ChatParam obj = (ChatParam) data.getObj("user");
                } else if (action.equalsIgnoreCase("click_user_head_in_group_info")) {
                    //群信息页点击头像
                    ChatParam obj = (ChatParam) data.getObj("user");
                } else if (action.equalsIgnoreCase("record_voice_start")) {
                    //录制语音开始
                } else if (action.equalsIgnoreCase("record_voice_end")) {
                    //录制语音结束
                } else if (action.equalsIgnoreCase("play_voice_start")) {
                    //播放语音开始
                } else if (action.equalsIgnoreCase("play_voice_end")) {
                    //播放语音结束
                } else if (action.equalsIgnoreCase("click_msg_clickable")) {
                    //点击可点击消息
                    uuid = data.get("uuid");
                    String msgid = data.get("msgid");
                    String idx = data.get("idx");
                    String ext = data.get("ext");
                }
            }
        };
        //社交界面回调
        public ChatBack mSocialUIListener = new ChatBack() {

            @Override
            public void onBack(int code, String msg, ChatParam data) {
                log("mSocialUIListener.onBack "+code+" "+msg+" "+data);
                String action;

                String uuid;
                // Null data ends the callback before Unity is told. Otherwise
                // mSocialUIListenerOnBack carries the whole event, and the branches below only
                // read values.
                if(data==null)
                    return;

                AndroidCallbackUnity.getInstance().Callback("mSocialUIListenerOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                action = data.get("action")+"";
                // Follow and user-head actions are matched by prefix, the rest by exact text with
                // case ignored.
                if(action.startsWith("social_click_follow")){
                    ChatParam user = (ChatParam) data.getObj("user");
                    if(user!=null){
                        uuid = user.get("uuid");
                    }
                }
                if(action.startsWith("social_click_user_head")){
                    ChatParam user = (ChatParam) data.getObj("user");
                    if(user!=null){
                        uuid = user.get("uuid");
                    }
                }
                if(action.equalsIgnoreCase("social_click_chat_to")){
                    ChatParam user = (ChatParam) data.getObj("user");
                    if(user!=null){
                        uuid = user.get("uuid");
                        String name = user.get("nick");
                    }
                }
                if(action.equalsIgnoreCase("social_find_friend_page_click_share_to")){
                    ChatParam obj = (ChatParam) data.getObj("user");
                }
                if(action.equalsIgnoreCase("social_update_user_avatar")){
                    ChatParam user = (ChatParam) data.getObj("user");
                    if(user!=null){
                        uuid = user.get("uuid");
                        String avatarUrl = user.get("avatar");
                    }
                }
                if(action.equalsIgnoreCase("social_update_user_nick")){
                    ChatParam user = (ChatParam) data.getObj("user");
                    if(user!=null){
                        uuid = user.get("uuid");
                        String nickName = user.get("nick");
                    }
                }
                if(action.equalsIgnoreCase("record_voice_start")){
                    //录制语音开始
                }
                else if(action.equalsIgnoreCase("record_voice_end")){
                    //录制语音结束
                }
                else if(action.equalsIgnoreCase("play_voice_start")){
                    //播放语音开始
                }
                else if(action.equalsIgnoreCase("play_voice_end")){
                    //播放语音结束
                }

                if(action.equalsIgnoreCase("social_find_friend_page_click_share_to")){
                }
            }
        };

        //提供聊天室坐标数据的回调
        ChatBack provider = new ChatBack() {
            // Answers three query kinds by calling the setter passed in data with code 1 and the
            // fixed values set here. Any other action gets no answer.
            @Override
            public void onBack(int code, String msg, ChatParam data) {
                //获取调用Provider类型
                String action = data.get("action");
                //获取经纬度
                if("locationSetter".equalsIgnoreCase(action)){
                    // Each query carries its own setter under a key equal to the action name.
                    ChatBack setter = (ChatBack)data.getObj("locationSetter");
                    ChatParam val = new ChatParam();
                    val.put("latitude", "30.000000");//纬度
                    val.put("longitude", "120.000000");//经度
                    setter.onBack(1, "succ", val);
                }
                //获取经纬度和地点名称
                else if("addrSetter".equalsIgnoreCase(action)){
                    ChatBack setter = (ChatBack)data.getObj("addrSetter");
                    ChatParam val = new ChatParam();
                    val.put("latitude", "30.000000");//纬度
                    val.put("longitude", "120.000000");//经度
                    val.put("address", "长地址");//长地址
                    val.put("name", "地点名称");//短地址
                    setter.onBack(1, "succ", val);
                }
                //获取经纬度,分段地址
                else if("addrSplitSetter".equalsIgnoreCase(action)){
                    ChatBack setter = (ChatBack)data.getObj("addrSplitSetter");
                    ChatParam val = new ChatParam();
                    val.put("latitude", "30.000000");//纬度
                    val.put("longitude", "120.000000");//经度
                    val.put("nation", "");//国家
                    val.put("province", "");//省
                    val.put("city", "");//市
                    val.put("district", "");//区
                    val.put("town", "");//镇
                    val.put("village", "");//村
                    val.put("street", "");//街道
                    val.put("streetNo", "");//街道号
                    setter.onBack(1, "succ", val);
                }
            }
        };

        /**
         * 初始化聊天，成功后设置各个监听
         */
        public void fnchat_init(){
            // Chat init goes through the SDK's invoke. Only code 0 installs the listeners and
            // observers and sends fnchat_initOK; any other code is only logged.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("fnchat_init");

                    SsjjFNParams params = new SsjjFNParams();
                    SsjjFNSDK.getInstance()
                            .invoke(UnityPlayerActivity.this, "fnchat_init", params, new SsjjFNListener() {
                                @Override
                                public void onCallback(int code, String msg, SsjjFNParams data) {
                                    log("fnchat_init.onBack "+code+" "+msg+" "+data);

                                    // The six setup calls follow one fixed order. UI listeners
                                    // come first, then the three observers, then the location
                                    // provider.
                                    if(code == 0) {
                                        setUIListener();
                                        setSocialUIListener();
                                        observeLoginChange();
                                        observeConnStatus();
                                        observeMsgChange();
                                        setProvider();

                                        AndroidCallbackUnity.getInstance().Callback("fnchat_initOK", "");
                                    }
                                }
                            });

                }
            });


        }
        //观察用户的登录状态
        public void observeLoginChange(){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ChatParam param = new ChatParam();
                    // The status branches are empty. Unity gets the whole callback as
                    // observeLoginChangeOnBack and reads the status itself.
                    ChatKit.invoke("observeLoginChange", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            String status;
                            log("observeLoginChange.onBack "+code+" "+msg+" "+ChatParamToJson(data));
                            status = data.get("status") + "";
                            // Statuses are compared with case ignored. An unknown status just
                            // falls through to the Unity callback.
                            if ("succ".equalsIgnoreCase(status)) {
                                //游戏已经登录

                            } else if ("fail".equalsIgnoreCase(status)) {
                                //登录失败

                            } else if ("break".equalsIgnoreCase(status)) {
                                //登录已经被打断
                            } else if ("login_other_place".equalsIgnoreCase(status)) {
                                //[聊天] 帐号在其他地方登录
                            }

                            AndroidCallbackUnity.getInstance().Callback("observeLoginChangeOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });

        }
        //观察连接的状态
        public void observeConnStatus(){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("observeConnStatus");
                    //观察连接的状态;
                    ChatParam param = new ChatParam();
                    // Connection status follows the same pattern as the login observer: empty
                    // branches, then observeConnStatusOnBack with the full data.
                    ChatKit.invoke("observeConnStatus", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            String status;
                            log("observeConnStatus.onBack "+code+" "+msg+" "+ChatParamToJson(data));
                            status = data.get("status") + "";
                            if ("succ".equalsIgnoreCase(status)) {
                                //聊天已经成功连接

                            } else if ("fail".equalsIgnoreCase(status)) {
                                //聊天已经失败连接

                            } else if ("break".equalsIgnoreCase(status)) {
                                //聊天已经被打断连接
                            }

                            AndroidCallbackUnity.getInstance().Callback("observeConnStatusOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });

        }
        //观察新消息到达
        public void observeMsgChange(){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("observeMsgChange");
                    //观察新消息到达;
                    ChatParam param = new ChatParam();
                    // New and sent messages both arrive here. The msgs list is read locally, and
                    // Unity gets the full data as observeMsgChangeOnBack.
                    ChatKit.invoke("observeMsgChange", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            String status;
                            String fromId;
                            String fromName;
                            String content;
                            log("observeMsgChange.onBack "+code+" "+msg+" "+ChatParamToJson(data));
                            status = data.get("status") + "";
                            if ("recv".equalsIgnoreCase(status)) {
                                //接收到新消息;

                            } else if ("send".equalsIgnoreCase(status)) {
                                //新消息发送状态的回调;

                            }
                            // The list is read with an unchecked cast; a null list is skipped.
                            List<ChatParam> msgs = (List<ChatParam>) data.getObj("msgs");
                            if (msgs != null) {
                                for (ChatParam m : msgs) {
                                    fromId = m.get("fromid");
                                    fromName = m.get("fromname");
                                    content = m.get("content");

                                }
                            }
                            AndroidCallbackUnity.getInstance().Callback("observeMsgChangeOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });

        }

        //通过UI配置显示加好友按钮
        public void show_add_friend_button(final String show) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("show_add_friend_button "+show);
                    ChatParam param = new ChatParam();
                    param.put("show_add_friend_button", show);
                    // Passes the flag text unchanged to the chat UI config.
                    ChatKit.invoke("setUIConfig", param, null);
                }
            });
        }

        /**
         * 设置聊天界面回调
         */
        public void setUIListener(){
            log("setUIListener");
            // Called from inside fnchat_init's callback rather than through runOnUiThread, unlike
            // setSocialUIListener.
            ChatKit.invoke("setUIListener", new ChatParam(), mChatUIListener);

        }

        /**
         * FNSDK chatsdk 设置登录信息
         */
        public void setLogin(final String uid,final String roleid, final String roleName, final String serverid,
                             final String oauthData,final String uuid,final String nick, final String avatar, final String sex, final String addr,final String level) {
            // Builds the auth and user ChatParams separately and fills one param from the JSON of
            // each, then logs into chat with them. The result comes back as chatsetLoginOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("setlogin "+uid+" "+roleid+" "+roleName+" "+serverid+" "+oauthData+" "+uuid+" "+nick+" "+avatar+" "+sex+" "+addr+" "+level);
                    ChatParam oauthInfo = new ChatParam();
                    oauthInfo.put("uid", uid);
                    oauthInfo.put("roleId", roleid); //角色id
                    oauthInfo.put("roleName", roleName); //角色昵称
                    oauthInfo.put("serverId", serverid); //区服id
                    oauthInfo.put("oauthData",oauthData);

                    ChatParam user = new ChatParam();
                    user.put("uuid", uuid);
                    user.put("nick", nick);
                    user.put("avatar", avatar);
                    user.put("sex", sex);
                    user.put("addr", addr);
                    user.put("level", level);
                    // param is filled from the two JSON strings in turn, auth data first and then
                    // the user profile.
                    ChatParam param = new ChatParam();
                    param.fromJson(oauthInfo.toJson());
                    param.fromJson(user.toJson());
                    ChatKit.invoke("setLogin", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("chatsetLoginOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });

                }
            });

        }

        /**
         * Same as setLogin but without level, and it calls the chat "login" action, which reports
         * chatLoginOnBack.
         */
        public void login(final String uid,final String roleid, final String roleName, final String serverid,
                             final String oauthData,final String uuid,final String nick, final String avatar, final String sex, final String addr) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("login "+uid+" "+roleid+" "+roleName+" "+serverid+" "+oauthData+" "+uuid+" "+nick+" "+avatar+" "+sex+" "+addr);
                    ChatParam oauthInfo = new ChatParam();
                    oauthInfo.put("uid", uid);
                    oauthInfo.put("roleId", roleid); //角色id
                    oauthInfo.put("roleName", roleName); //角色昵称
                    oauthInfo.put("serverId", serverid); //区服id
                    oauthInfo.put("oauthData",oauthData);

                    ChatParam user = new ChatParam();
                    user.put("uuid", uuid);
                    user.put("nick", nick);
                    user.put("avatar", avatar);
                    user.put("sex", sex);
                    user.put("addr", addr);
                    ChatParam param = new ChatParam();
                    param.fromJson(oauthInfo.toJson());
                    param.fromJson(user.toJson());
                    ChatKit.invoke("login", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("chatLoginOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });

        }

        /**
         * FNSDK chatsdk 进入聊天界面
         */
        public void showChatUI(){
            // Opens the chat screen on top of this activity, passed in as "activity".
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("showChatUI");
                    ChatParam param = new ChatParam();

                    param.putObj("activity", UnityPlayerActivity.this);
                    ChatKit.invoke("showChatUI", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("showChatUIOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });

                }
            });

        }

        /**
         * 隐藏聊天界面
         * @param keepCache "true" 时隐藏聊天界面并保留聊天数据
         */
        public void hideChatUI(String keepCache){
            // Only the exact text "true" keeps the chat cache. Any other value hides the UI and
            // drops it.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("hideChatUI "+ keepCache);
                    if (keepCache.equals("true")) {
                        ChatKit.invoke("hideChatUIKeepCache", null, null);
                    } else {
                        ChatKit.invoke("hideChatUI", null, null);

                    }
                }
            });

        }

        //聊天到指定uuid
        public void showChatTo(final String uuid){
            // Opens a chat with the given uuid. The outcome arrives as showChatToOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("showChatTo "+uuid);
                    ChatParam param = new ChatParam();
                    param.putObj("activity", UnityPlayerActivity.this);
                    param.put("uuid", uuid);
                    ChatKit.invoke("chatTo", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("showChatToOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });

                }
            });

        }


        /**
         * 获取未读消息个数
         */
        public void getTotalUnreadCount(){
            // Reads the count synchronously and sends it as the only field. A null count is sent
            // as the text "null".
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("getTotalUnreadCount");
                    Integer unreadCnt = (Integer) ChatKit.invoke("getTotalUnreadCount", new ChatParam(), null);
                    AndroidCallbackUnity.getInstance().Callback("getTotalUnreadCountOnBack", strJoin(new String[]{unreadCnt+""}, Separator));
                }
            });

        }

        /**
         * 判断是否开启全局消息提醒，并回调未读消息个数
         */
        public void checkIsOpenGlobalMsgNotify(){
            // Sends flag "1" with the raw unread count when global notify is on, or "2" with the
            // normal unread count otherwise. The empty if-blocks change nothing.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    log("checkIsOpenGlobalMsgNotify");
                    Boolean isOpenNotify = (Boolean) ChatKit.invoke("isOpenGlobalMsgNotify", new ChatParam(), null);
                    if (isOpenNotify != null && isOpenNotify) {
                        Integer unreadCntRaw = (Integer) ChatKit.invoke("getTotalUnreadCountRaw", new ChatParam(), null);
                        if (unreadCntRaw != null && unreadCntRaw > 0) {
                        }
                        AndroidCallbackUnity.getInstance().Callback("checkIsOpenGlobalMsgNotifyOnBack", strJoin(new String[]{"1", unreadCntRaw+""}, Separator));
                    } else {
                        Integer unreadCnt = (Integer) ChatKit.invoke("getTotalUnreadCount", new ChatParam(), null);
                        if (unreadCnt != null && unreadCnt > 0) {
                        }
                        AndroidCallbackUnity.getInstance().Callback("checkIsOpenGlobalMsgNotifyOnBack", strJoin(new String[]{"2", unreadCnt+""}, Separator));
                    }
                }
            });

        }

        /**
         * 加入频道
         * @param channelid 频道id
         * @param channelName 频道名称
         * @param channelTYpe 频道类型
         */
        public void joinChannel(final String channelid, final String channelName, final String channelTYpe) {
            // Joins a channel by id, name and type. The result comes back as joinChannelOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("joinChannel "+channelid+" "+channelName+" "+channelTYpe);
                    //加入频道
                    ChatParam param = new ChatParam();
                    param.put("channelId", channelid);
                    param.put("channelName", channelName);
                    param.put("channelType", channelTYpe);
                    ChatKit.invoke("joinChannel", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("joinChannelOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });
        }

        //退出特定频道
        public void exitChannel(final String channelId) {
            // Leaves one channel by id. The result comes back as exitChannelOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("exitChannel "+channelId);
                    ChatParam param = new ChatParam();
                    param.put("channelId", channelId);
                    ChatKit.invoke("exitChannel", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("exitChannelOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });
        }

        //修改频道名称
        public void changeChannelName(final String channelId, final String channelName) {
            // Renames a channel. The result comes back as changeChannelNameOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("changeChannelName "+channelId+" "+channelName);
                    ChatParam param = new ChatParam();
                    param.put("channelId", channelId);
                    param.put("channelName", channelName);
                    ChatKit.invoke("changeChannelName", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("changeChannelNameOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });
        }

        /**
         * 发送可以点击的消息
         * @param tag  交互类型
         * @param toId 接收此消息的用户ID
         * @param chatType 会话类型
         * @param subType 如果是公会群或房间群等,填写id
         * @param desc 消息内容描述
         * @param btnText 按钮文字
         * @param ext 自定义字符串,点击时会回调给你
         */
        public void sendMsgClickable(final String tag, final String toId, final String chatType, final String subType, final String desc, final String btnText, final String ext) {
            // Sends a message with a button. The reply data holds msgId, which
            // sendMsgClickableDisable needs later.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("sendMsgClickable "+tag+" "+toId+" "+chatType+" "+subType+" "+desc+" "+btnText+" "+ext);
                    ChatParam param = new ChatParam();
                    param.put("tag", tag);
                    param.put("toId", toId);
                    param.put("chatType", chatType);
                    param.put("subType", subType);
                    param.put("desc", desc);    //消息描述
                    param.put("btnText", btnText);  //点击文案
                    param.put("ext", ext);
                    // The message is clickable for 60000 ms from now. For a time of 1000000 the
                    // end is 1060000, because the addition happens before the string conversion.
                    long time = System.currentTimeMillis();
                    param.put("startTimeLocal", time + "");//消息从这个时间开始可以点击
                    param.put("endTimeLocal", time + 60 * 1000 + "");//消息从这个时间开始不可以点击
                    String s = (String) ChatKit.invoke("sendMsgClickable", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("sendMsgClickableOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                            if (code == 1) {
                                String uuidInServer = data.get("msgId");
                            }
                        }
                    });

                }
            });
        }

        /**
         * 标记消息不可点击
         * @param msgId uuidInServer
         * @param disabletext  点击后的文案
         */
        public void
        sendMsgClickableDisable(final String msgId, final String disabletext) {
            // Marks an earlier clickable message as disabled and sets the text shown after a
            // click.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("sendMsgClickableDisable "+msgId+" "+disabletext);

                    ChatParam param = new ChatParam();
                    // The server message id taken from sendMsgClickableOnBack's data.
                    param.put("msgId", msgId);//uuidInServer
                    param.put("disable", "true");
                    param.put("disabletext", disabletext);
                    ChatKit.invoke("sendMsgClickableDisable", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("sendMsgClickableDisableOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));

                            if (code == 1) {
                                String uuidInServer = data.get("msgId");
                            }
                        }
                    });
                }
            });
        }

        /**
         * 发送消息给聊天对象
         * @param chatType 会话类型
         * @param subType  子类型
         * @param toId     接收方的id
         * @param msgType  "text"、"image" 或 "voice"
         * @param content  文本内容、图片路径或语音路径
         * @param content2 语音时长
         */
        public void sendMsg(final String chatType, final String subType, final String toId, final String msgType, final String content, final String content2) {
            // Creates the message with createMsg, then sends it. The result comes back as
            // sendMsgOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("sendMsg "+chatType+" "+subType+" "+toId+" "+msgType+" "+content+" "+content2);
                    ChatParam param = new ChatParam();
                    param.put("chatType", chatType);
                    param.put("subType", subType);
                    param.put("toId", toId);
                    param.put("msgType", msgType);
                    // msgType decides which key holds content. "text" uses content, "image" uses
                    // imagePath, and "voice" uses voicePath plus duration from content2. Any other
                    // type sends no content.
                    if (msgType.equals("text")) {
                        param.put("content", content);
                    } else if (msgType.equals("image")) {
                        param.put("imagePath", content);
                    } else if (msgType.equals("voice")) {
                        param.put("voicePath", content);
                        param.put("duration", content2);
                    }

                    // createMsg returns the built message at once, and sendMsg then takes that
                    // message as its parameter.
                    ChatParam msg = (ChatParam) ChatKit.invoke("createMsg", param, null);

                    ChatKit.invoke("sendMsg", msg, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("sendMsgOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });

                }
            });
        }

        /**
         * 接收到消息时自动下载图片和音频
         * @param image  是否自动下载图片
         * @param voice  是否自动下载音频
         */
        public void setChatAutoSave(final String image, final String voice) {
            // Sets the automatic download of images and voice on incoming messages.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("setChatAutoSave "+image+" "+voice);

                    ChatParam param = new ChatParam();
                    // Both flags go to the chat config as text, unchanged.
                    param.put("auto_download_image_when_recv_msg", image);
                    param.put("auto_download_voice_when_recv_msg", voice);
                    ChatKit.invoke("setConfig", param, null);

                }
            });
        }

        /**
         * 展示个人主页
         * @param uuid 用户uuid
         */
        public void showHomePage(final String uuid) {
            // Opens the profile page for the uuid on top of this activity.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("showHomePage "+uuid);
                    ChatParam param = new ChatParam();
                    param.putObj("activity",UnityPlayerActivity.this);
                    param.put("uuid", uuid);
                    ChatKit.invoke("showHomePage", param, null);
                }
            });
        }

        //隐藏个人主页
        public void hideHomePage() {
            // Closes the profile page opened by showHomePage.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("hideHomePage");
                    ChatParam param = new ChatParam();
                    param.putObj("activity",UnityPlayerActivity.this);
                    ChatKit.invoke("hideHomePage", param, null);
                }
            });
        }

        //展示社交列表页
        public void showSocialPage() {
            // Opens the social list page on top of this activity.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("showSocialPage");
                    ChatParam param = new ChatParam();
                    param.putObj("activity",UnityPlayerActivity.this);
                    ChatKit.invoke("showSocialPage", param, null);
                }
            });
        }
        //隐藏社交列表页
        public void hideSocialPage() {
            // Closes the social list page.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("hideSocialPage");
                    ChatParam param = new ChatParam();
                    param.putObj("activity",UnityPlayerActivity.this);
                    ChatKit.invoke("hideSocialPage", param, null);
                }
            });
        }
        /**
         * Installs mSocialUIListener so social page events reach Unity.
         */
        public void setSocialUIListener() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("setSocialUIListener");
                    ChatKit.invoke("setSocialUIListener", new ChatParam(), mSocialUIListener);
                }
            });
        }

        /**
         * 更新用户信息
         * @param uuid 用户uuid
         */
        public void updateUserInfo(final String uuid, final String nick, final String avatar, final String sex, final String addr,final String level) {
            // Updates the user's chat profile. The result comes back as updateUserInfoOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("updateUserInfo "+uuid+" "+nick+" "+avatar+" "+sex+" "+addr+" "+level);

                    ChatParam user = new ChatParam();
                    user.put("uuid", uuid);
                    user.put("nick", nick);
                    user.put("avatar", avatar);
                    user.put("sex", sex);
                    user.put("addr", addr);
                    user.put("level", level);

                    // The user param itself is the request, with uuid naming the profile to
                    // change.
                    ChatKit.invoke("updateUserInfo", user, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("updateUserInfoOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));

                        }
                    });

                }
            });
        }

        // 拉取用户信息
        public void fetchUserInfo(final String uuid) {
            // Fetches profile data from the server. The reply goes to Unity as
            // fetchUserInfoOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("fetchUserInfo "+uuid);

                    ChatParam user = new ChatParam();
                    user.put("uuid", uuid);

                    ChatKit.invoke("fetchUserInfo", user, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("fetchUserInfoOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                            // The fields are read locally only on code 1 with data present.
                            if (code == 1 && data != null) {
                                String userId = data.get("uuid");
                                String nick = data.get("nick");
                                String logo = data.get("avatar");
                            }
                        }
                    });
                }
            });
        }

        /**
         * Tries the chat cache first. A hit is sent at once as code "1", msg "cache" and the
         * ChatParam's text. A miss falls back to fetchUserInfo, whose reply uses the same callback
         * name.
         */
        public void getUserInfo(final String uuid){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("getUserInfo "+uuid);

                    ChatParam user = new ChatParam();
                    user.put("uuid", uuid);

                    // The cache lookup returns synchronously; null means no cached entry.
                    ChatParam user2 = (ChatParam) ChatKit.invoke("getUserInfo", user, null);
                    if(user2!=null){
                        String temuuid = user2.get("uuid");
                        String tmnick = user2.get("nick");
                        String logo = user2.get("avatar");
                        AndroidCallbackUnity.getInstance().Callback("fetchUserInfoOnBack", strJoin(new String[]{"1","cache",user2+""}, Separator));
                    }else{
                        // This queues another UI-thread task, so the network fetch starts after
                        // this one returns.
                        fetchUserInfo(uuid);
                    }

                }
            });
        }

        /**
         * 更新关系
         * @param uuid 用户uuid
         * @param relationType 关系类型
         */
        public void updateRelationship(final String uuid, final String relationType) {
            // Sets the relation type toward a user. The result comes back as
            // updateRelationshipOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("updateRelationship "+uuid+" "+relationType);

                    ChatParam param = new ChatParam();
                    param.put("uuid", uuid);
                    param.put("relationType", relationType);

                    ChatKit.invoke("updateRelationship", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("updateRelationshipOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });


                }
            });
        }

        /**
         * 获取关系列表
         * @param page 页码
         * @param relationType 关系类型
         * @param followEach 为空时不传
         * @param sortType 为空时不传
         * @param searchName 为空时不传
         */
        public void fetchRelationList(final String page, final String relationType, final String followEach, final String sortType, final String searchName) {
            // Fetches one page of relations. Optional filters are sent only when they are not
            // empty.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("fetchRelationList "+page+" "+relationType+" "+followEach+" "+sortType+" "+searchName);

                    ChatParam param = new ChatParam();
                    param.put("page", page);
                    param.put("relationType", relationType);
                    // An empty optional value is left out of the request; a null one throws
                    // NullPointerException.
                    if (!followEach.isEmpty()) {
                        param.put("followEach", followEach);
                    }
                    if (!sortType.isEmpty()) {
                        param.put("sortType", sortType);
                    }
                    if (!searchName.isEmpty()) {
                        param.put("searchName", searchName);
                    }

                    ChatKit.invoke("fetchRelationList", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("fetchRelationListOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                            // total and totalNew default to 0 when missing. The list entries are
                            // read locally only.
                            if (code == 1 && data != null) {
                                int total = data.get("total", 0);//总数
                                int totalNew = data.get("totalNew", 0);
                                List<ChatParam> list = (List<ChatParam>) data.getObj("list");
                                if (list != null) {
                                    for (ChatParam user : list) {
                                        String userId = user.get("uuid");
                                        String nick = user.get("nick");
                                        String logo = user.get("avatar");
                                        String sex = user.get("sex");
                                    }
                                }
                            }

                        }
                    });

                }
            });
        }

        /**
         * Fetches a rank list by relation and rank type. Unity gets the full data as
         * fetchRankListOnBack.
         */
        public void fetchRankList(final String relationType,final String rankType) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("fetchRankList "+relationType+" "+rankType);
                    ChatParam param = new ChatParam();
                    param.put("relationType", relationType);
                    param.put("rankType", rankType);
                    // Each rank entry's fields are read locally only when code is 1.
                    ChatKit.invoke("fetchRankList", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("fetchRankListOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                            if (code == 1 && data != null) {
                                List<ChatParam> rankList = (List<ChatParam>) data.getObj("list");
                                if (rankList != null) {
                                    for (ChatParam p : rankList) {
                                        String userId = p.get("uuid");
                                        String nick = p.get("nick");
                                        String avatar = p.get("avatar");
                                        String sex = p.get("sex");
                                        String rank = p.get("rank");
                                        String ascent = p.get("ascent");
                                        String news = p.get("news");
                                        String total = p.get("total");
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }

        /**
         * 设置位置提供者
         */
        public void setProvider() {
            // Registers provider as the chat location provider. The chat SDK calls it to get
            // coordinates and addresses.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("setProvider ");
                    ChatParam param = new ChatParam();
                    // Passed as an object, not a string, because the chat SDK calls back into it.
                    param.putObj("locationProvider", provider);

                    ChatKit.invoke("setProvider", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                        }
                    });
                }
            });
        }

        /**
         * 上传封面
         * @param imagePath 封面的本地路径
         * @param photoType 图片类型
         */
        public void uploadPhoto(final String imagePath, final String photoType) {
            // Uploads a local image as a profile photo. The result, with its url on code 1, comes
            // back as uploadPhotoOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("uploadPhoto "+imagePath+" "+photoType);
                    ChatParam param = new ChatParam();
                    param.put("imagePath", imagePath);
                    param.put("photoType", photoType);
                    ChatKit.invoke("uploadPhoto", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("uploadPhotoOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                            if (code == 1 && data != null) {
                                String url = data.get("url");
                            }

                        }
                    });
                }
            });
        }

        /**
         * 下载封面图片
         * @param imageUrl 需要下载的url
         * @param savePath 存储到本地的路径
         */
        public void downloadPhoto(final String imageUrl, final String savePath) {
            // Downloads an image URL to a local path. The result comes back as
            // downloadPhotoOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("downloadPhoto "+imageUrl+" "+savePath);
                    ChatParam param = new ChatParam();
                    param.put("imageUrl", imageUrl);
                    param.put("savePath", savePath);
                    ChatKit.invoke("downloadPhoto", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("downloadPhotoOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });
        }

        /**
         * 获取封面列表
         * @param uuid 用户uuid
         */
        public void fetchPhotoList(final String uuid) {
            // Fetches the photo list for a uuid. The result comes back as fetchPhotoListOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("fetchPhotoList "+uuid);
                    ChatParam param = new ChatParam();
                    param.put("uuid", uuid);
                    ChatKit.invoke("fetchPhotoList", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            // Adds the requested uuid to the reply so Unity can tell whose list
                            // came back.
                            if (data != null) {
                                data.put("uuid", uuid);
                            }
                            AndroidCallbackUnity.getInstance().Callback("fetchPhotoListOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                            if (code == 1 && data != null) {
                                List<ChatParam> photoList = (List<ChatParam>) data.getObj("list");
                                if (photoList != null) {
                                    for (ChatParam p : photoList) {
                                        String imgId = p.get("imgId");
                                        String url = p.get("url");
                                        int status = p.get("status", 0);
                                    }
                                }
                            }

                        }
                    });

                }
            });
        }

        /**
         * 获取默认头像列表
         */
        public void fetchDefaultAvatarList() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("fetchDefaultAvatarList");
                    ChatParam param = new ChatParam();
                    ChatKit.invoke("fetchDefaultAvatarList", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("fetchDefaultAvatarListOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                            if (code == 1 && data != null) {
                                List<String> list = (List<String>) data.getObj("list");
                            }

                        }
                    });
                }
            });
        }

        /**
         * 删除封面
         * @param imgId 封面ID
         */
        public void deletePhoto(final String imgId) {
            // Deletes a photo by id. The result comes back as deletePhotoOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("deletePhoto "+imgId);

                    ChatParam param = new ChatParam();
                    param.put("imgId", imgId);
                    ChatKit.invoke("deletePhoto", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            // Adds imgId to the reply so Unity knows which photo the result is
                            // for.
                            data.put("imgId", imgId);
                            AndroidCallbackUnity.getInstance().Callback("deletePhotoOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });
        }

        /**
         * 举报封面
         * @param imgId 封面ID
         */
        public void reportPhoto(final String imgId,final String desc) {
            // Reports a photo with a description. The result comes back as reportPhotoOnBack.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("reportPhoto "+imgId+" "+desc);

                    ChatParam param = new ChatParam();
                    param.put("imgId", imgId);
                    param.put("desc", desc);
                    ChatKit.invoke("reportPhoto", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            // Adds imgId to the reply, as in deletePhoto.
                            data.put("imgId", imgId);
                            AndroidCallbackUnity.getInstance().Callback("reportPhotoOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });
                }
            });
        }

        /**
         * 点赞or 鄙视 封面
         * @param imgId 封面ID
         * @param isUp 是否点赞
         */
        public void upPhoto(final String imgId,final String isUp) {
            // Sends a like or dislike for a photo. isUp is passed as text unchanged.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("upPhoto "+imgId+" "+isUp);
                    ChatParam param = new ChatParam();
                    param.put("imgId", imgId);
                    param.put("isUp", isUp);
                    ChatKit.invoke("upPhoto", param, new ChatBack() {
                        @Override
                        public void onBack(int code, String msg, ChatParam data) {
                            AndroidCallbackUnity.getInstance().Callback("upPhotoOnBack", strJoin(new String[]{code+"",msg,ChatParamToJson(data)}, Separator));
                        }
                    });

                }
            });
        }

        /**
         *设置聊天UI
         *@param game_home_link 游戏首页地址，url 或 fullurl 非空时优先使用
         */
        public void setUIConfig(final String game_home_link,final String url,final String fullurl) {
            // Sets the game home link in the chat UI. The result is not reported back to Unity.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("setUIConfig "+game_home_link+" "+url+" "+fullurl);
                    ChatParam param = new ChatParam();
                    param.put("game_home_link",game_home_link);
                    // url wins over fullurl, and either one replaces game_home_link; values that
                    // are only whitespace count as empty. For example, ("a", "", "b") sends "b".
                    if(url!=null && url.trim().length() > 0){
                        param.put("game_home_link", url);
                    }else if(fullurl!= null && fullurl.trim().length() > 0){
                        param.put("game_home_link", fullurl);
                    }

                    ChatKit.invoke("setUIConfig", param, null);
                }
            });
        }
    }
}

/*
 * Connects the MiCommplatform game-center SDK and the MiMoNewSdk ad mediation SDK to the
 * AdAbsSDKPlugin base. onApplicationCreate reads appId, appKey and two agreement URLs from the
 * JSON in getSDKParams, initializes MiCommplatform and Global, and fetches ad info. Login first
 * passes a privacy-agreement check, then calls miLogin and verifies the session on a worker thread
 * through tokenVerify. Pay builds a MiBuyInfo from server JSON plus the role last recorded by
 * onEnterGame or onRoleInfoChange. Reward ads set up the ad SDK lazily on the first show, and
 * mAdSDKInitStatus stops a second init while one is running. Results go back through the base
 * class notify methods and the listeners passed in.
 */
package com.lorvetor.sdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mi.milink.sdk.base.Global;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.lorvetor.sdk.api.OnEventChainListener;
import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.OnRewardVideoAdListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.api.XwSDK;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.AdAbsSDKPlugin;
import com.lorvetor.sdk.bridge.UserInfo;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class XiaoMiSDKPlugin extends AdAbsSDKPlugin {
    private MiAppInfo appInfo;
    private final String TAG = XiaoMiSDKPlugin.class.getSimpleName();
    /**
     * Tracks the ad SDK init state. A show request that arrives during INIT_ING is reported as a
     * load failure.
     */
    private AdSDKInitStatus mAdSDKInitStatus = AdSDKInitStatus.UN_INIT;

    /**
     * The same appId is passed both to MiCommplatform and to MiMoNewSdk.init.
     */
    private String mAppId;
    private String mAppKey;
    private MMAdRewardVideo mAdRewardVideo;
    /**
     * These are static so the static getters work without an instance. If either value is empty,
     * the agreement dialog is skipped.
     */
    private static String userUrl;
    private static String privateUrl;
    /**
     * Last role reported by onEnterGame or onRoleInfoChange. While it is null, pay sends an empty
     * extra bundle.
     */
    private RoleInfo mRoleInfo;

    public XiaoMiSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Any parsing or init exception is only printed, which can leave the ids and URLs null.
        // The ad info fetch after the try block still runs.
        try {
            String infoData = getSDKParams();
            JSONObject json = new JSONObject(infoData);
            mAppId = json.optString("appId");
            mAppKey = json.optString("appKey");
            userUrl = json.optString("userUrl");
            privateUrl = json.optString("privateUrl");
            appInfo = new MiAppInfo();
            appInfo.setAppId(mAppId);
            appInfo.setAppKey(mAppKey);
            MiCommplatform.Init(application, appInfo, new OnInitProcessListener() {
                @Override
                public void onMiSplashEnd() {
                }

                @Override
                public void finishInitProcess(List<String> methodList, int loginType) {
                    Log.i("xwsdk", "Init success");
                }
            });
            // Global must be initialized here because alertUserAgreement reads its preferences
            // through Global.getSharedPreferences.
            Global.init(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getAdInfo();
    }

    @Override
    public void onShowRewardAd(Activity activity, int aid, OnRewardVideoAdListener listener) {
        int adCount = getAdCount();
        debug("onShowRewardAd->position:" + aid + ",adCount:" + adCount);
        // A count of -1 triggers a fetch of ad info. On success the same call is retried with the
        // same arguments; on failure the listener gets code -1 and the fetch message.
        if (adCount == -1) {
            getAdInfo(new OnEventChainListener() {
                @Override
                public void onExecute(boolean isSuccess, String msg) {
                    if (isSuccess) {
                        onShowRewardAd(activity, aid, listener);
                    } else {
                        if (listener != null) {
                            debug(msg);
                            listener.onAdLoadFailed(-1, msg, null);
                        }
                    }
                }
            });
        } else {
            // Maps the caller's position to an ad unit id. An empty result is reported as a load
            // failure with code -1.
            final String mAdId = getAdId(aid);
            if (TextUtils.isEmpty(mAdId)) {
                debug("未匹配到广告位ID");
                if (listener != null) {
                    listener.onAdLoadFailed(-1, "未匹配到广告位ID", null);
                }
                return;
            } else {
                debug("匹配到的广告位ID：" + mAdId);
                // Both UN_INIT and INIT_FAil start an init, so a failed init is tried again on the
                // next show.
                if (mAdSDKInitStatus == AdSDKInitStatus.UN_INIT || mAdSDKInitStatus == AdSDKInitStatus.INIT_FAil) {
                    debug("初始化米盟SDK");
                    // The state is set before the asynchronous init, so a show that arrives while
                    // init is running falls to the "initializing" failure branch below.
                    mAdSDKInitStatus = AdSDKInitStatus.INIT_ING;
                    // Debug mode is on only when getIsDebug() equals "1". Staging is always off.
                    MiMoNewSdk.init(activity, mAppId, getAppName(activity), new MIMOAdSdkConfig.Builder().setDebug(getIsDebug().equals("1")).setStaging(false).build(), new IMediationConfigInitListener() {
                        @Override
                        public void onSuccess() {
                            debug("MiMoNewSdk.init.onSuccess");
                            mAdSDKInitStatus = AdSDKInitStatus.INIT_SUCCESS;
                            debug("初始化MMAdRewardVideo");
                            // A new MMAdRewardVideo is built for each show, bound to that activity
                            // and the matched ad id.
                            mAdRewardVideo = new MMAdRewardVideo(activity, mAdId);
                            debug("上报广告位曝光点");
                            mAdRewardVideo.onCreate();
                            requestAd(activity, listener);
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            debug("MiMoNewSdk.init.onFailed->" + errorCode);
                            // Marking the init as failed lets the next show run the init again.
                            mAdSDKInitStatus = AdSDKInitStatus.INIT_FAil;
                            listener.onAdLoadFailed(errorCode, "mediation config init failed", null);
                        }
                    });
                } else {
                    // Once init has succeeded, later shows skip init and go straight to creating
                    // the ad object and loading it.
                    if (mAdSDKInitStatus == AdSDKInitStatus.INIT_SUCCESS) {
                        debug("初始化MMAdRewardVideo");
                        mAdRewardVideo = new MMAdRewardVideo(activity, mAdId);
                        debug("上报广告位曝光点");
                        mAdRewardVideo.onCreate();
                        requestAd(activity, listener);
                    } else {
                        listener.onAdLoadFailed(-1, "米盟SDK初始化中", null);
                    }

                }
            }
        }
    }

    /**
     * Precondition: mAdRewardVideo has been created for this show. It loads one reward ad with a
     * portrait 1080x1920 config and shows it as soon as it loads. Interaction callbacks are
     * forwarded one-to-one to the listener with null extras, except a skip, which is only logged.
     */
    private void requestAd(Activity activity, OnRewardVideoAdListener listener) {
        MMAdConfig adConfig = new MMAdConfig();
        //是否支持deeplink
        adConfig.supportDeeplink = true;
        //广告图片的宽度和高度
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        //广告view的宽度和高度
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.setRewardVideoActivity(activity);

        debug("开始请求广告");
        mAdRewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(final MMRewardVideoAd ad) {
                debug("请求广告成功->" + (ad != null ? "MMRewardVideoAd不为空" : "MMRewardVideoAd为空"));
                // A load callback with a null ad is reported as a load failure with code -1, not
                // as a success.
                if (ad != null) {
                    listener.onAdLoadSuccess(null);
                    ad.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                        //奖励发放
                        @Override
                        public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                            debug("MMRewardVideoAd.onAdReward");
                            listener.onAdReward(null);
                        }

                        //广告展示
                        @Override
                        public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                            debug("MMRewardVideoAd.onAdShown");
                            listener.onAdShown(null);
                        }

                        //广告点击
                        @Override
                        public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                            debug("MMRewardVideoAd.onAdClicked");
                            listener.onAdClicked(null);
                        }

                        //广告错误
                        @Override
                        public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                            if (mmAdError != null) {
                                debug("MMRewardVideoAd.onAdError->errorCode:" + mmAdError.errorCode + ",errorMessage:" + mmAdError.errorMessage);
                                listener.onAdError(mmAdError.errorCode, mmAdError.errorMessage, null);
                            } else {
                                debug("MMRewardVideoAd.onAdError->MMAdError is null");
                                listener.onAdError(-1, "MMAdError is null", null);
                            }
                        }

                        @Override
                        public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                            debug("MMRewardVideoAd.onAdVideoComplete");
                            listener.onAdComplete(null);
                        }

                        @Override
                        public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                            debug("MMRewardVideoAd.onAdClosed");
                            listener.onAdClosed(null);
                        }

                        @Override
                        public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                            debug("MMRewardVideoAd.onAdVideoSkipped");
                        }
                    });
                    debug("MMRewardVideoAd.showAd");
                    // The ad is shown only after its interaction listener is attached, so the
                    // shown, reward and close events reach the caller.
                    ad.showAd(activity);
                } else {
                    listener.onAdLoadFailed(-1, "LOAD_NO_AD->MMRewardVideoAd is null", null);
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                // A null error object is reported with code -1. Otherwise the SDK's error code is
                // passed through, with the code and message joined into the text.
                if (mmAdError != null) {
                    debug("请求广告失败->errorCode:" + mmAdError.errorCode + ",externalErrorCode:" + mmAdError.externalErrorCode + ",errorMessage:" + mmAdError.errorMessage);
                    listener.onAdLoadFailed(mmAdError.errorCode, "请求广告失败.errorCode:" + mmAdError.errorCode + ",errorMessage:" + mmAdError.errorMessage, null);
                } else {
                    debug("请求广告失败->MMAdError is null");
                    listener.onAdLoadFailed(-1, "请求广告失败->MMAdError is null", null);
                }
            }
        });
    }

    /**
     * Returns null before onApplicationCreate has parsed the params.
     */
    public static String getUserUrl() {
        return userUrl;
    }

    public static String getPrivateUrl() {
        return privateUrl;
    }

    /**
     * First asks TTAdSdk to request what it needs. On M and above, it requests storage and
     * phone-state permissions together if storage is missing. It then separately requests fine
     * location and phone state when each is missing, both with request code 1. Exceptions are only
     * printed.
     */
    @Deprecated
    private void requestPermission(Activity activity) {
        //权限
        try {
            TTAdSdk.getAdManager().requestPermissionIfNecessary(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 100);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                ActivityCompat.requestPermissions(activity, permissions, 1);
            }

            int permission_READ_PHONE_STATE = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE);
            if (permission_READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
                // 不具有获取权限，需要进行权限申请
                String[] permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE
                };
                ActivityCompat.requestPermissions(activity, permissions, 1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The stored flag is read from the "userAgreementResult" preferences under the same key,
     * defaulting to false.
     */
    private void alertUserAgreement(Activity activity) {
        try {
            SharedPreferences mPreferences = Global.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
            boolean userAgreementResult = mPreferences.getBoolean("userAgreementResult", false);
            // If the agreement was already accepted, or either URL is empty, the dialog is
            // skipped: privacy is marked as agreed, the SDK's permission and agreement calls run,
            // and login proceeds. Otherwise GuidDialog is shown with this plugin and the
            // preferences.
            if (userAgreementResult || TextUtils.isEmpty(userUrl) || TextUtils.isEmpty(privateUrl)) {
                XwSDK.agreePrivacy();
                MiCommplatform.getInstance().requestPermission(activity);
                MiCommplatform.getInstance().onUserAgreed(activity);
                doSDKLogin(activity);
            } else {
                GuidDialog mGuidDialog = new GuidDialog(activity, this, mPreferences);
                mGuidDialog.show();
            }
        } catch (Exception e) {
            Log.i("xwsdk", String.valueOf(e.getMessage()));
            notifyLoginFailed("登录失败.");
        }
    }

    public void doSDKLogin(final Activity activity) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(final int code, MiAccountInfo miAccountInfo) {
                Log.d(TAG, "login,code=" + code);
                // Codes -102 and -12 report failure with different messages, and 0 starts
                // verification. Any other code produces no callback, so the caller waits with no
                // result.
                switch (code) {
                    case -102: //登录失败
                        notifyLoginFailed("登录失败.");
                        break;
                    case -12: //取消登录
                        notifyLoginFailed("取消登录.");
                        break;
                    case 0: //登陆成功
                        final String uid = String.valueOf(miAccountInfo.getUid());
                        final String session = miAccountInfo.getSessionId();
                        // Token verification runs on a new thread, so the notify methods are
                        // called from that thread, not from the SDK callback thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Hashtable<String, Object> mParams = new Hashtable<>();
                                    mParams.put("session", session);
                                    mParams.put("uid", uid);
                                    TokenVerifyResponse response = tokenVerify(activity, uid, mParams);
                                    // A null response and an exception both give a generic
                                    // failure. An unsuccessful response passes the server's
                                    // message through.
                                    if (response != null) {
                                        if (response.isSuccess()) {
                                            UserInfo mUserInfo = createUsdkUserInfo(response);
                                            setCurrentUser(mUserInfo);
                                            notifyLoginSuccess(mUserInfo);
                                        } else {
                                            notifyLoginFailed(response.getRespMsg());
                                        }
                                    } else {
                                        notifyLoginFailed("登录失败.");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    notifyLoginFailed("登录失败.");
                                }
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void login(Activity activity) {
        Log.d(TAG, "login");
        alertUserAgreement(activity);
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        String serverPayData = payInfo.getServerPayData();
        // Empty server pay data returns without any pay callback.
        if (TextUtils.isEmpty(serverPayData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(serverPayData);
            MiBuyInfo miBuyInfo = new MiBuyInfo();
            // The keys are case-sensitive. A missing Amount becomes 0 through optInt, and missing
            // strings become empty.
            miBuyInfo.setCpOrderId(json.optString("CpOrderId"));
            miBuyInfo.setCpUserInfo(json.optString("CpUserInfo"));
            miBuyInfo.setAmount(json.optInt("Amount"));
            Bundle mBundle = new Bundle();
            if (mRoleInfo != null) {
                // balance is always "800". vip and lv both take the role level, and partyName and
                // roleName both take the role name.
                mBundle.putString("balance", "800");
                mBundle.putString("vip", mRoleInfo.getRoleLevel());
                mBundle.putString("lv", mRoleInfo.getRoleLevel());
                mBundle.putString("partyName", mRoleInfo.getRoleName());
                mBundle.putString("roleName", mRoleInfo.getRoleName());
                mBundle.putString("roleId", mRoleInfo.getRoleId());
                mBundle.putString("serverName", mRoleInfo.getServerName());
            }
            miBuyInfo.setExtraInfo(mBundle);
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    Log.i("xwsdk", "code = " + code);
                    // Only -18004, -18003 and 0 are mapped, to cancel, failure and success. Any
                    // other code gives no notification.
                    switch (code) {
                        case -18004: //取消支付
                            notifyPayCancel();
                            break;
                        case -18003: //支付失败
                            notifyPayFailed("支付失败.");
                            break;
                        case 0:
                            notifyPaySuccess();
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed("支付失败.");
        }
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {

            @Override
            public void onExit(int code) {
                // Only code 10001 ends the app: the listener is told, all activities are finished,
                // and then the process is killed. Other codes keep the game running with no
                // callback.
                if (code == 10001) {
                    listener.onSdkExit();
                    finishAllActivitys();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        super.onEnterGame(roleInfo);
        // The role is stored for later pay extras. Zone id and name reuse the server id and name.
        mRoleInfo = roleInfo;
        RoleData data = new RoleData();
        data.setLevel(roleInfo.getRoleLevel());
        data.setRoleId(roleInfo.getRoleId());
        data.setRoleName(roleInfo.getRoleName());
        data.setServerId(roleInfo.getServerId());
        data.setServerName(roleInfo.getServerName());
        data.setZoneId(roleInfo.getServerId());
        data.setZoneName(roleInfo.getServerName());
        MiCommplatform.getInstance().submitRoleData(getCurrentActivity(), data);
    }

    @Override
    public void onRoleInfoChange(RoleInfo info) {
        // Uses the same mapping as onEnterGame but does not call the base class method.
        mRoleInfo = info;
        RoleData data = new RoleData();
        data.setLevel(info.getRoleLevel());
        data.setRoleId(info.getRoleId());
        data.setRoleName(info.getRoleName());
        data.setServerId(info.getServerId());
        data.setServerName(info.getServerName());
        data.setZoneId(info.getServerId());
        data.setZoneName(info.getServerName());
        MiCommplatform.getInstance().submitRoleData(getCurrentActivity(), data);
    }


    /**
     * Drives the lazy ad SDK init in onShowRewardAd: UN_INIT or INIT_FAil starts an init, INIT_ING
     * rejects shows, and INIT_SUCCESS loads directly.
     */
    public enum AdSDKInitStatus {
        UN_INIT, INIT_ING, INIT_SUCCESS, INIT_FAil
    }

}

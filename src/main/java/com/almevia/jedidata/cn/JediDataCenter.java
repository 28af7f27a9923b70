/*
 * Acts as the single entry point of the data SDK. init stores the host Activity, gathers device,
 * SDK-version and app-version details into a shared DataParams, and builds the SendToAliyunLog
 * sender. It then asks a remote whitelist endpoint about this device and, once that answers, sends
 * a one-time activation log. After that, the Platform* methods post topic logs through the sender,
 * and the setters update identifiers in both DeviceInfo and DataParams so later logs carry them.
 * All state is static, and sendToAliyunLog stays null until init runs, so init must come before
 * any logging call.
 */
package com.almevia.jedidata.cn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings;

import com.almevia.jedidata.cn.proxy.client.DataParams;
import com.almevia.jedidata.cn.proxy.client.HttpCallback;
import com.almevia.jedidata.cn.proxy.client.HttpPoster;
import com.almevia.jedidata.cn.proxy.client.LogProxy;
import com.almevia.jedidata.cn.proxy.client.Share;
import com.almevia.jedidata.cn.proxy.config.LogConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class JediDataCenter {
    private static final JediDataCenter INSTANCE = new JediDataCenter();
    /**
     * Held statically for the process; asset, package, preference and device lookups all go
     * through it, so it is null until init runs.
     */
    private static Activity sActivity;
    private static String IN_WHITE_LIST_URL = "https://monitor.example/monitor/v1/whitelistDevices";

    /**
     * Shared parameter bag filled during init and by the setters; the same object is handed to
     * SendToAliyunLog and to JediLogCenter's syncReportData.
     */
    private static DataParams dataParams = new DataParams();
    private static SendToAliyunLog sendToAliyunLog;

    private JediDataCenter() {

    }

    public static JediDataCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Shortcut for the five-argument init with jsEnabled set to false.
     */
    public void init(Activity activity, String gameName, String gsName, LogConfig logConfig) {
        init(activity, gameName, gsName, false, logConfig);
    }

    public void init(Activity activity, String gameName, String gsName, boolean jsEnabled, LogConfig logConfig) {
        sActivity = activity;
        // jsEnabled is stored on the config as its new-project flag before the config reaches
        // SendToAliyunLog.
        logConfig.setNewProject(jsEnabled);

        LocalLogUtils.doLogger(INSTANCE, "init: update 20221229");
        // 初始化设备信息
        initDeviceInfo(gameName, gsName);
        // Runs after initDeviceInfo, so DeviceInfo already holds hardware, package and device id
        // values when DataParams is filled.
        DeviceInfo.genDataParams(gameName, gsName, dataParams, activity);

        // Fallback SDK version code, used only when the version asset cannot be opened or read; in
        // that case getSDKVersionCode returns 10216 and the name is 1.2.16.
        String versionCode = "10216";

        // versionCode, versionName
        AssetManager assetManager = sActivity.getAssets();
        Properties properties = new Properties();
        // try-with-resources closes the asset stream on both the success and the failure path.
        try (InputStream versionStream = assetManager.open("datacenter_sdk_version.properties")) {
            properties.load(versionStream);
            versionCode = properties.getProperty("versionCode");
            String versionName = properties.getProperty("versionName");
            dataParams.setSdkVersionCode(versionCode);
            dataParams.setSdkVersionName(versionName);
        } catch (IOException e) {
            e.printStackTrace();
            LocalLogUtils.doErrorLogger(this, "init get version error: " + e.getLocalizedMessage());
            dataParams.setSdkVersionCode(versionCode);
            dataParams.setSdkVersionName("1.2.16");
        }

        // app_version_code, app_version_name
        String versionCodeA = "1";
        String versionNameA = "1";
        // App version comes from the host package's PackageInfo; if the package is not found, the
        // code stays 1 and the name becomes 1.0.0.
        PackageManager packageManager = sActivity.getApplicationContext().getPackageManager();
        String packageName = sActivity.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCodeA = String.valueOf(packageInfo.versionCode);
            versionNameA = packageInfo.versionName;
            dataParams.setPackageVersionCode(versionCodeA);
            dataParams.setPackageVersionName(versionNameA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            dataParams.setPackageVersionCode(versionCodeA);
            dataParams.setPackageVersionName("1.0.0");
        }

        // getInstance builds the log proxy only on its first call with a non-null config, so a
        // second init reuses the first config and params.
        sendToAliyunLog = SendToAliyunLog.getInstance(logConfig, dataParams);
        // Records the init time in whole seconds, e.g. 12345678 ms gives 12345, which
        // uploadOaidEvent later sends as oaidStart.
        sendToAliyunLog.setOaidStart(String.valueOf(System.currentTimeMillis() / 1000));

        // 白名单结果接受函数
        HttpCallback httpCallback = response -> {
            // Runs when the whitelist request answers: the response is stored on LogProxy and
            // Share.countDownLatch is called, and only then is activation attempted, so the
            // activate log waits on this request.
            LogProxy.setInWhiteList(response);
            LocalLogUtils.doLogger(INSTANCE, "init countDownLatch");
            Share.countDownLatch();
            // 触发激活
            sendActivateInfo();
        };
        // The device id was set by initDeviceInfo earlier in init, so this query needs that step
        // to have run first.
        HttpPoster.sendGet(
                IN_WHITE_LIST_URL + "?deviceid=" + DeviceInfo.getDeviceId(),
                httpCallback
        );
        // 将基础参数同步到日志中心
        JediLogCenter jediLogCenter = JediLogCenter.getInstance();
        // Done last so that the parameters handed to JediLogCenter include the SDK and app
        // versions set above.
        jediLogCenter.syncReportData(dataParams);
    }

    public Activity getAppActivity() {
        return sActivity;
    }

    /**
     * Loads optional plan and ad channel values from the plan.properties asset, skipping missing
     * or empty keys and ignoring read errors. Hardware, user agent, Android id, IP, package and
     * device id setup still runs either way.
     */
    private void initDeviceInfo(String gameName, String gsName) {

        try {

            if (isExistAssetsFile("plan.properties")) {
                Properties bp = new Properties();
                AssetManager assetManager = sActivity.getAssets();
                try (InputStream planStream = assetManager.open("plan.properties")) {
                    bp.load(planStream);
                }
                if (bp.getProperty("planId") != null && !bp.getProperty("planId").equals("")) {
                    DeviceInfo.setPlanidProperties(bp.getProperty("planId"));
                }

                if (bp.getProperty("adChannel") != null && !bp.getProperty("adChannel").equals("")) {
                    DeviceInfo.setAdchannelProperties(bp.getProperty("adChannel"));
                }
            }
        } catch (IOException ignored) {
        }


        DeviceInfo.initHardwareInfo(sActivity);
        DeviceInfo.setUserAgent(System.getProperty("http.agent"));

        // The system Android id is read only when DeviceInfo.androidIdIsEmpty reports none, so an
        // existing DeviceInfo value is not replaced here.
        if (DeviceInfo.androidIdIsEmpty()) {
            DeviceInfo.setAndroidId(Settings.Secure.getString(sActivity.getContentResolver(), "android_id"));
        }

        DeviceInfo.getIpAddress(dataParams);
        DeviceInfo.setPackageName(sActivity);
        DeviceInfo.setDeviceId(sActivity);
    }

    /**
     * Updates both DataParams and DeviceInfo so later logs and device lookups agree.
     */
    public void setAndroidId(String android_id) {
        dataParams.setAndroidId(android_id);
        DeviceInfo.setAndroidId(android_id);
    }

    /**
     * Synchronous variant that goes through postDataSync rather than postData; the caller's map
     * gets a ts entry added.
     */
    public void logEventSycn(String evenName, Map<String, String> data) {
        sendToAliyunLog.sendLogWithTopicSycn(evenName, data);
    }

    /**
     * Sends the activate topic only while the stored flag is unset. The flag is written before the
     * payload is queued, and that payload is empty apart from the ts field added by the sender.
     */
    public void sendActivateInfo() {
        if (!getActivated(sActivity)) {
            setActivated(sActivity);
            HashMap<String, String> activeData = new HashMap<>();
            sendToAliyunLog.sendLogWithTopic("activate", activeData);
        }
    }

    private boolean isExistAssetsFile(String fileName) {
        return JediDataCenter.class.getResource("/assets/plan.properties") != null;
    }

    /**
     * Activity.getPreferences is scoped to the Activity's class, so the flag belongs to whichever
     * Activity was passed to init.
     */
    private boolean getActivated(Activity context) {
        SharedPreferences preferences = context.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean("activated", false);
    }

    private void setActivated(Activity context) {

        //激活状态通过 SharedPreferences 保存
        SharedPreferences prefer = context.getPreferences(Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before sendActivateInfo posts the
        // log.
        if (!prefer.getBoolean("activated", false)) {
            SharedPreferences.Editor editor = prefer.edit();
            editor.putBoolean("activated", true);
            editor.commit();
        }
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId();

    }

    /**
     * Overrides the device id in both stores; setAdid does the same with an ad id.
     */
    public void setDeviceId(String deviceId) {
        dataParams.setDeviceId(deviceId);
        DeviceInfo.setDeviceId(deviceId);
    }

    public void setPushId(String pushId) {
        DeviceInfo.setPushId(pushId);
        dataParams.setPushId(pushId);
    }

    /**
     * account is the only field supplied here; the sender adds ts.
     */
    public void PlatformLogin(String account) {
        HashMap<String, String> log = new HashMap<>();
        log.put("account", account);
        sendToAliyunLog.sendLogWithTopic("loginPlat", log);
    }

    /**
     * The caller's map is sent as given and gets a ts entry added to it.
     */
    public void PlatformCreateRole(HashMap<String, String> map) {
        sendToAliyunLog.sendLogWithTopic("createRole", map);
    }

    public void PlatformEnterGame(HashMap<String, String> map) {
        sendToAliyunLog.sendLogWithTopic("enterGame", map);
    }

    public void PlatformUpdateLevel(HashMap<String, String> map) {
        sendToAliyunLog.sendLogWithTopic("levelUp", map);
    }

    public String getPackageName() {
        return DeviceInfo.getPackageName(sActivity);
    }

    public String getAdChannel() {
        return dataParams.getAd_channel();
    }

    public String getDeviceName() {
        return dataParams.getDeviceName();
    }

    /**
     * Country of the default locale; Locale returns an empty string when none is set.
     */
    public String getPlayerArea() {
        return Locale.getDefault().getCountry();
    }

    public String getDeviceImei() {
        return dataParams.getImei();
    }

    /**
     * Parses the stored version code string, e.g. 10216 when the fallback was used.
     */
    public int getSDKVersionCode() {
        return Integer.parseInt(dataParams.getSdkVersionCode());
    }

    public String getSDKVersionName() {
        return dataParams.getSdkVersionName();
    }

    public String getAdId() {
        return DeviceInfo.getADID();
    }

    public String getOSSystem() {
        return "1";
    }

    /**
     * Events whose names appear in DataCenterTopicList are dropped here instead of being sent.
     */
    public void PlatformExtendEvents(String event, Map<String, String> map) {
        if (DataCenterTopicList.contains(event)) {
            return;
        }
        sendToAliyunLog.sendLogWithTopic(event, map);
    }

    public void setOaid(String oa) {
        LocalLogUtils.doLogger(INSTANCE, "setOaid " + oa);
        // Accepts only values of two or more characters: empty or "a" is ignored, "ab" is stored.
        // The ad id becomes DeviceInfoUtils.encode of the oaid, and Share.countDownLatch is called
        // only when the value is accepted.
        if (oa != null && !"".equals(oa) && oa.length() >= 2) {
            DeviceInfo.setOAID(oa);
            DeviceInfo.setAdId(DeviceInfoUtils.encode(oa));
            dataParams.setOaid(oa);
            dataParams.setAdid(DeviceInfo.getADID());
            LocalLogUtils.doLogger(INSTANCE, "oaid countDownLatch");
            Share.countDownLatch();
        }
    }

    /**
     * Same length rule as setOaid; besides the ad id, this also replaces the device id in
     * DeviceInfo and DataParams, which setOnlyAdid leaves alone.
     */
    public void setAdid(String ad) {
        LocalLogUtils.doLogger(INSTANCE, "setAdId " + ad);
        if (ad != null && !"".equals(ad) && ad.length() >= 2) {
            DeviceInfo.setAdId(ad);
            dataParams.setAdid(ad);

            DeviceInfo.setDeviceId(ad);
            dataParams.setDeviceId(ad);
            LocalLogUtils.doLogger(INSTANCE, "adid countDownLatch");
            Share.countDownLatch();
        }
    }

    public void setOnlyAdid(String ad) {
        LocalLogUtils.doLogger(INSTANCE, "setOnlyAdId " + ad);
        if (ad != null && !"".equals(ad) && ad.length() >= 2) {
            DeviceInfo.setAdId(ad);
            dataParams.setAdid(ad);
            LocalLogUtils.doLogger(INSTANCE, "adid countDownLatch");
            Share.countDownLatch();
        }
    }

    /**
     * Same body as setOaid, including the derived ad id and the latch call.
     */
    public void setOnlyOaid(String oa) {
        LocalLogUtils.doLogger(INSTANCE, "setONlyOaid " + oa);
        if (oa != null && !"".equals(oa) && oa.length() >= 2) {
            DeviceInfo.setOAID(oa);
            DeviceInfo.setAdId(DeviceInfoUtils.encode(oa));
            dataParams.setOaid(oa);
            dataParams.setAdid(DeviceInfo.getADID());
            LocalLogUtils.doLogger(INSTANCE, "oaid countDownLatch");
            Share.countDownLatch();
        }
    }

    /**
     * Null or empty plan ids are ignored; the value goes to DeviceInfo only, not to DataParams.
     */
    public void setPlanId(String plan) {
        if (plan != null && !plan.equals("")) {
            DeviceInfo.setPlanidOceanengine(plan);
        }
    }

    public String getPlanId() {
        return dataParams.getPlanId();
    }

    public String getImei(Activity activity) {
        return null;
    }
}

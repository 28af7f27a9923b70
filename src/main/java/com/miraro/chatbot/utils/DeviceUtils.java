/*
 * Collects app, hardware and environment details into nested JSON, reading host-app and user
 * values from the ElvaServiceController and ElvaData singletons and device values from Android
 * system services. getPhoneInfo builds the fullest report. getPhoneInfoForWeb builds a smaller
 * one, and getGameInfoPhoneInfoForWeb serialises it, falling back to getPhoneDefaultInfo, which
 * needs no Context, when it yields null. Each report has APPLICATION, HARDWARE and OTHER sections,
 * plus CUSTOMDATA when the user's custom data is non-empty. The private helpers turn network and
 * battery state into display strings.
 */
package com.miraro.chatbot.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.facebook.device.yearclass.YearClass;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.data.ElvaData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains utility methods to get device info
 *
 */
public final class DeviceUtils {
    /**
     * Returns the active network's type name, or "Unknown" when there is no ConnectivityManager or
     * no active network. A missing network-state permission surfaces as a SecurityException, which
     * callers catch.
     */
    private static String getNetworkType(Context context) {
        String network = null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if(networkInfo != null) {
                network = networkInfo.getTypeName();
            }
        }

        if(network == null) {
            network = "Unknown";
        }

        return network;
    }

    /**
     * Scales level by scale to a whole percent: a level of 3 on a scale of 5 gives "60%". The
     * float result is truncated, and when both extras are missing the two -1 defaults give "100%".
     */
    private static String getBatteryLevel(Intent batteryInfo) {
        int level = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        level = (int) (100.0F * (float) level / (float) batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
        return level + "%";
    }

    /**
     * A full battery counts as charging. Any other status, including a missing extra, gives "Not
     * charging".
     */
    private static String getBatteryStatus(Intent batteryInfo) {
        int status = batteryInfo.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        if(isCharging) {
            return "Charging";
        } else {
            return "Not charging";
        }
    }

    /**
     * Get the device information
     */
    public static JSONObject getPhoneInfo(Context context) {
        // Any exception before customData is created makes the method return null. One thrown
        // after that returns the object with whatever sections were already added.
        JSONObject customData = null;
        JSONObject app = new JSONObject();
        JSONObject hardware = new JSONObject();
        JSONObject other = new JSONObject();

        try {
            app.put("Name", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
            app.put("Application_Identifier", ElvaServiceController.getInstance().getManufacturerInfo().getHostPackageName());
            app.put("Application_Version", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppVersion());
            app.put("ServerId", ElvaServiceController.getInstance().getUserInfo().getServerId());

            hardware.put("AdvertiseId", ElvaServiceController.getInstance().getDeviceInfo().getAdvertiseId());
            hardware.put("DeviceId", ElvaServiceController.getInstance().getDeviceInfo().getDeviceId());
            hardware.put("Device_Model", Build.MODEL);

            other.put("OS_Version", Build.VERSION.RELEASE);
            other.put("Platform", "android");
            other.put("Language", ElvaData.getInstance().getUserLanguage());
            other.put("SDK_Version", Constants.SDK_VERSION);
            other.put("parseRegisterId", ElvaServiceController.getInstance().getUserInfo().getParseId());
            // YearClass.get estimates a device performance year from its hardware specs, stored
            // here as a string.
            other.put("yearClass", Integer.toString(YearClass.get(context)));
            // An empty token is stored as "" rather than the key being left out.
            if (!CommonUtils.isEmpty(ElvaServiceController.getInstance().getUserInfo().getDeviceToken())) {
                other.put("DeviceToken", ElvaServiceController.getInstance().getUserInfo().getDeviceToken());
            } else {
                other.put("DeviceToken", "");
            }
            // Storage figures for the data partition are added only when permissionFlag is set.
            if(ElvaServiceController.getInstance().permissionFlag == true) {
                double freeSpace;
                double totalSpace;

                StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                // The long getters need API 18. The fallback casts to long before multiplying, so
                // a large block count times block size does not overflow int; for example,
                // 4,000,000 blocks of 4096 bytes is about 16.4e9 bytes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Bytes are divided by 2^30 and rounded to two decimals: 1610612736 free bytes
                    // give 1.5, written as "1.5 GB".
                    freeSpace = (Math.round(statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1073741824.0 * 100) / 100.0);
                    totalSpace = (Math.round(statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 1073741824.0 * 100) / 100.0);
                } else {
                    freeSpace = (Math.round((long) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1073741824.0 * 100) / 100.0);
                    totalSpace = (Math.round((long) statFs.getBlockCount() * statFs.getBlockSize() / 1073741824.0 * 100) / 100.0);
                }
                hardware.put("Free_Space_Phone", freeSpace + " GB");
                hardware.put("Total_Space_Phone", totalSpace + " GB");
            }

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky battery broadcast returns its last Intent
            // without leaving a receiver registered.
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            if(batteryStatus != null) {
                hardware.put("Battery_Level", getBatteryLevel(batteryStatus));
                hardware.put("Battery_Status", getBatteryStatus(batteryStatus));
            }

            // Carrier and Country_Code come from the network operator and the SIM, and either may
            // be empty on a device without a SIM.
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tManager != null) {
                other.put("Carrier", tManager.getNetworkOperatorName());
                other.put("Country_Code", tManager.getSimCountryIso());
            }

            // Only a SecurityException is caught here, so a missing permission drops Network_Type
            // while the rest of the report is kept.
            try {
                other.put("Network_Type", getNetworkType(context));
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            customData = new JSONObject();
            if (ElvaServiceController.getInstance().getUserInfo().getCustomData() != null &&
                    !(ElvaServiceController.getInstance().getUserInfo().getCustomData().equals(""))) {
                customData.put("CUSTOMDATA", ElvaServiceController.getInstance().getUserInfo().getCustomData());
            }
            customData.put("APPLICATION", app);
            customData.put("HARDWARE", hardware);
            customData.put("OTHER", other);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return customData;
    }

    /**
     * Context-free fallback with only host-app fields, model, language and versions. Country_Code
     * here holds the user language value, because nothing device-specific is read.
     */
    public static JSONObject getPhoneDefaultInfo() {
        JSONObject customData = null;
        JSONObject app = new JSONObject();
        JSONObject hardware = new JSONObject();
        JSONObject other = new JSONObject();

        try {
            app.put("Name", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
            app.put("Application_Identifier", ElvaServiceController.getInstance().getManufacturerInfo().getHostPackageName());
            app.put("Application_Version", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppVersion());

            hardware.put("Device_Model", Build.MODEL);

            other.put("Platform", "android");
            other.put("Language", ElvaData.getInstance().getUserLanguage());
            other.put("Country_Code", ElvaData.getInstance().getUserLanguage());
            other.put("SDK_Version", Constants.SDK_VERSION);
            other.put("OS_Version", Build.VERSION.RELEASE);

            customData = new JSONObject();
            if (ElvaServiceController.getInstance().getUserInfo().getCustomData() != null &&
                    !(ElvaServiceController.getInstance().getUserInfo().getCustomData().equals(""))) {
                customData.put("CUSTOMDATA", ElvaServiceController.getInstance().getUserInfo().getCustomData());
            }
            customData.put("APPLICATION", app);
            customData.put("HARDWARE", hardware);
            customData.put("OTHER", other);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return customData;
    }

    /**
     * Returns null for a null context. Unlike getPhoneInfo, battery data here is gated by
     * permissionFlag, and storage, device ids, ServerId and DeviceToken are omitted. Only
     * JSONException is caught, so other runtime exceptions reach the caller.
     */
    private static JSONObject getPhoneInfoForWeb(Context context) {
        JSONObject customData = null;
        JSONObject app = new JSONObject();
        JSONObject hardware = new JSONObject();
        JSONObject other = new JSONObject();

        if(context == null) {
            return null;
        }

        try {
            if(ElvaServiceController.getInstance().permissionFlag == true) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = context.registerReceiver(null, ifilter);
                if (batteryStatus != null) {
                    hardware.put("Battery_Level", getBatteryLevel(batteryStatus));
                    hardware.put("Battery_Status", getBatteryStatus(batteryStatus));
                }
            }
            app.put("Name", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
            app.put("Application_Identifier", ElvaServiceController.getInstance().getManufacturerInfo().getHostPackageName());
            app.put("Application_Version", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppVersion());

            hardware.put("Device_Model", Build.MODEL);

            other.put("OS_Version", Build.VERSION.RELEASE);
            other.put("Platform", "android");
            other.put("Language", ElvaData.getInstance().getUserLanguage());
            // Country_Code starts as the user language and is overwritten below by the SIM country
            // whenever a TelephonyManager is available.
            other.put("Country_Code", ElvaData.getInstance().getUserLanguage());
            other.put("SDK_Version", Constants.SDK_VERSION);
            other.put("yearClass", Integer.toString(YearClass.get(context)));

            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tManager != null) {
                other.put("Carrier", tManager.getNetworkOperatorName());
                other.put("Country_Code", tManager.getSimCountryIso());
            }

            try {
                other.put("Network_Type", getNetworkType(context));
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            customData = new JSONObject();
            if (ElvaServiceController.getInstance().getUserInfo().getCustomData() != null &&
                    !(ElvaServiceController.getInstance().getUserInfo().getCustomData().equals(""))) {
                customData.put("CUSTOMDATA", ElvaServiceController.getInstance().getUserInfo().getCustomData());
            }
            customData.put("APPLICATION", app);
            customData.put("HARDWARE", hardware);
            customData.put("OTHER", other);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customData;
    }

    /**
     *  Get the device info, will be used for game.
     */
    public static String getGameInfoPhoneInfoForWeb(Context context) {
        // Falls back to getPhoneDefaultInfo when the web report is null, and returns "" if that is
        // null too, so any value this method returns is a non-null string.
        String gameInformation = "";
        JSONObject webInfo = getPhoneInfoForWeb(context);
        if(webInfo != null) {
            gameInformation = webInfo.toString();
        }
        if(CommonUtils.isEmpty(gameInformation)) {
            JSONObject defaultInfo = getPhoneDefaultInfo();
            gameInformation = defaultInfo != null ? defaultInfo.toString() : "";
            if(CommonUtils.isEmpty(gameInformation)) {
                gameInformation = "";
            }
        }
        return gameInformation;
    }
}

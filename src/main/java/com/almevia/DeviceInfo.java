/*
 * Static helpers that read device and system facts when called: locale, build strings, telephony
 * and Android IDs, screen size, GL ES version, and CPU and memory data parsed from /proc. The ID
 * helpers build a UUID from telephony values and the Android ID. On any exception they fall back
 * to getUniqueId, which hashes the Android ID plus Build.SERIAL with MD5. Issimulator combines two
 * checks: a missing light sensor, or CPU text naming intel or amd. The only shared state is the
 * public static deviceADID.
 */
package com.almevia;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
	public static String deviceADID = "";

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static Locale[] getSystemLanguageList() {
		return Locale.getAvailableLocales();

	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * Returns null when there is no telephony service and "" when the lookup throws, so callers
	 * must handle both.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm) {
				return tm.getDeviceId();
			}
			return null;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceId(Activity context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Concatenating with "" turns a null result into the text "null", so a missing value
			// still hashes instead of throwing.
			final String tmDevice = "" + tm.getDeviceId();
			final String tmSerial = "" + tm.getSimSerialNumber();
			final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// The Android ID hash fills the high 64 bits. The low 64 bits put the device hash in
			// their upper half and OR in the serial hash, which widens with sign extension, so a
			// negative serial hash sets all upper 32 bits.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			return deviceUuid.toString();
		} catch (Exception e) {
			// Any failure, such as a null TelephonyManager or a refused telephony call, falls back
			// to the MD5-based ID.
			return getUniqueId(context);
		}
	}

	/**
	 * A null Android ID becomes the text "null" in the concatenation; if MD5 is unavailable the
	 * raw concatenation is returned instead of a hash.
	 */
	public static String getUniqueId(Context context) {
		String uniqueId = "";
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String m_szDevIDShort = android_id + Build.SERIAL;
		uniqueId = m_szDevIDShort;
		try {
			uniqueId = toMD5(m_szDevIDShort);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return uniqueId;
	}

	/**
	 * Hashes the platform-default bytes of text and writes each of the 16 digest bytes as two
	 * lowercase hex digits, 32 characters in all; byte -1 masks to 255 and gives "ff", byte 10
	 * gives "a" and is padded to "0a".
	 */
	private static String toMD5(String text) throws NoSuchAlgorithmException {
		// 获取摘要器 MessageDigest
		MessageDigest messageDigest;
		messageDigest = MessageDigest.getInstance("MD5");
		// 通过摘要器对字符串的二进制字节数组进行hash计算
		byte[] digest = messageDigest.digest(text.getBytes());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// 获取低八位有效值
			int unsignedByte = digest[i] & 0xff;
			// 将整数转化为16进制
			String hexString = Integer.toHexString(unsignedByte);
			if (hexString.length() < 2) {
				// 如果是一位的话，补0
				sb.append(0);
			}
			sb.append(hexString);
		}
		return sb.toString();
	}

	/**
	 * Same layout as getDeviceId, but it ORs in a fixed constant where getDeviceId uses the SIM
	 * serial hash; because that constant sign-extends, the low 64 bits come out the same for any
	 * device hash, so only the Android ID changes the result.
	 */
	public static String getDeviceIdForP16s(final Activity context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice = "" + tm.getDeviceId();
			final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// the int constant is sign-extended, so the high 32 bits are all set
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | -2054162789);
			return deviceUuid.toString();
		} catch (Exception e) {
			return getUniqueId(context);
		}
	}

	/**
	 * Returns the public static deviceADID as last assigned, turning a null into "" so callers
	 * never receive null.
	 */
	public static String getDeviceADID(final Activity ctx) {

		if (deviceADID == null) {
			try {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
					}
				});
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (deviceADID == null) {
				deviceADID = "";
			}
		}

		return deviceADID;
	}

	/**
	 * True when the SensorManager reports no default light sensor; Issimulator treats that as an
	 * emulator sign.
	 */
	public static Boolean notHasLightSensorManager(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (null == lightSensor) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs cat on /proc/cpuinfo as a child process, joins the output lines with no separator and
	 * lowercases the text; an IOException yields "" rather than an error.
	 */
	public static String readCpuInfo() {
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			StringBuffer sb = new StringBuffer();
			String readLine = "";
			try (BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"))) {
				while ((readLine = responseReader.readLine()) != null) {
					sb.append(readLine);
				}
			} finally {
				process.destroy();
			}
			result = sb.toString().toLowerCase();
		} catch (IOException ex) {
		}
		return result;
	}

	/**
	 * Plain substring test, so "intel" or "amd" anywhere, even inside a longer word, matches; an
	 * unreadable cpuinfo gives "" and so false.
	 */
	public static boolean checkIsNotRealPhone() {
		String cpuInfo = readCpuInfo();
		if ((cpuInfo.contains("intel") || cpuInfo.contains("amd"))) {
			return true;
		}
		return false;
	}

	public static boolean Issimulator(Context context) {

		// The || short-circuits, so cpuinfo is read only when a light sensor exists.
		if (notHasLightSensorManager(context) || checkIsNotRealPhone()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes the number after the label on the first meminfo line and converts kB to GB rounding
	 * up: "MemTotal: 3882464 kB" gives 3882464 / 1048576 ≈ 3.70, then 4. Any failure yields 0.
	 */
	public static int getTotalRam(Context context) {
		int ram = 0;
		try {
			// 系统内存信息文件
			String path = "/proc/meminfo";
			String firstLine = null;
			try {
				FileReader fileReader = new FileReader(path);
				BufferedReader br = new BufferedReader(fileReader, 8192);
				// 读取meminfo第一行，系统总内存大小
				firstLine = br.readLine().split("\\s+")[1];
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (firstLine != null) {
				// 1*1024*1024 = 1048576，单位为GB，向上取整
				ram = (int) Math.ceil(Float.parseFloat(firstLine) / 1048576);
			}
			return ram;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the text between the first and second colon of the first line containing "Hardware",
	 * leading space included; "" if no such line exists or the file cannot be read.
	 */
	public static String getCpuInfo() {
		try (FileReader localFileReader = new FileReader("/proc/cpuinfo");
				BufferedReader localBufferedReader = new BufferedReader(localFileReader)) {
			String text = "";
			while ((text = localBufferedReader.readLine()) != null) {
				if (text.contains("Hardware")) {
					return text.split(":")[1];
				}
			}
		} catch (IOException e) {

		}
		return "";
	}

	/**
	 * Returns the first cpuinfo line after its first colon and the whitespace that follows it; it
	 * expects that line to hold both, and gives null only on an IOException.
	 */
	public static String getCpuName() {
		try (FileReader fr = new FileReader("/proc/cpuinfo");
				BufferedReader br = new BufferedReader(fr)) {
			String text = br.readLine();
			String[] array = text.split(":\\s+", 2);
			return array[1];
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getScreenSize(Context context) {
		try {
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(outMetrics);
			// Default display size in pixels as "width,height", for example "1080,2340"; "" on any
			// failure.
			return outMetrics.widthPixels + "," + outMetrics.heightPixels;
		} catch (Exception e) {
			return "";
		}

	}

	public static String getOpenGLesVersion(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo info = am.getDeviceConfigurationInfo();
			return info.getGlEsVersion();
		} catch (Exception e) {
			return "";
		}

	}

	public static String setDeviceADID(String adid) {
		return adid;
	}

}

/*
 * Sends a device and app usage report to a remote service, throttled to one per hour, and passes
 * any message in the reply to a registered handler. The log methods check the shared lastTime
 * field and start a NetLogSender thread. That thread gathers app, locale, device and time values,
 * signs them with a salted MD5 checksum, issues a GET request and parses the JSON reply. The
 * handler is read only when the reply arrives and runs on the sender thread, not the caller's.
 */
package com.prisalor.netlog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.prisalor.common.App;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NetLogger {
	/**
	 * Prefixed to the data of every checksum, so the digest depends on it as well as on the sent
	 * values.
	 */
	private static final String CHECKSUM_SALT = "CHECKSUM_SALT_PLACEHOLDER";
	/**
	 * Minimum gap between reports in milliseconds: 1000 * 60 * 60 = 3,600,000.
	 */
	private static final long NETLOG_INTERVAL = 1000 * 60 * 60; // 1 hour
	public static final int PROTOCOL = 2;
	/**
	 * Eager singleton; its lastTime and messageHandler are shared by every caller of getInstance.
	 */
	private static final NetLogger instance = new NetLogger();
	
	private NetLogMessageHandler messageHandler;
	/**
	 * Wall-clock milliseconds when the last report was started; 0 means none yet.
	 */
	private long lastTime;
	
	private NetLogger() {
		lastTime = 0;
	}
	
	/**
	 * Encode some data bytes in MD5 and fill with zeros
	 */
	private static String encodeMD5Hex(String data) {
		// Stays empty if MD5 is unavailable, so callers then get an empty checksum.
		String result = "";
		try {
			// Null hashes like an empty string instead of throwing.
			if (data == null) data = ""; 
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			// getBytes uses the platform default charset, so non-ASCII values hash according to
			// it.
			md.update(data.getBytes());
			byte[] digest = md.digest();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < digest.length; ++i) {
				// Masking yields the unsigned byte, e.g. byte -1 gives "ff" instead of a
				// sign-extended "ffffffff".
				String hexDigit = Integer.toHexString(0xFF & digest[i]);
				// Pads single digits, e.g. 0x0a gives "a" then "0a", so the 16-byte digest yields
				// 32 characters.
				while (hexDigit.length() < 2)
					hexDigit = '0' + hexDigit;
				stringBuffer.append(hexDigit);
			}
			result = stringBuffer.toString();
		} catch (NoSuchAlgorithmException nsaE) { }
		return result;
	}
	
	/**
	 * Get log checksum
	 */
	public static String getChecksum(int protocol, String app, String appModification, String appVersion, String timezone, String timestamp, String firstLaunch, String locale, String manufacturer, String deviceModel, String osVersion, String sdk, String deviceId, String googleAdvertisingId, String skin) {
		// Protocol 2 selects the wider field set; any other value falls back to getChecksum1,
		// which ignores app, appModification, deviceId, googleAdvertisingId and skin.
		if (protocol == 2)
			return getChecksum2(app, appModification, appVersion, timezone, timestamp, firstLaunch, locale, manufacturer, deviceModel, osVersion, sdk, deviceId, googleAdvertisingId, skin);
		else
			return getChecksum1(timezone, timestamp, firstLaunch, locale, manufacturer, deviceModel, osVersion, sdk, appVersion);
	}
	
	/**
	 * Hashes the salt and nine values joined by underscores in this fixed order; StringBuffer
	 * appends a null value as the text "null", so it still affects the digest.
	 */
	public static String getChecksum1(String timezone, String timestamp, String firstLaunch, String locale, String manufacturer, String deviceModel, String osVersion, String sdk, String appVersion) {
		StringBuffer dataBuffer = new StringBuffer();
		dataBuffer.append(CHECKSUM_SALT);
		dataBuffer.append("_");
		dataBuffer.append(timezone);
		dataBuffer.append("_");
		dataBuffer.append(timestamp);
		dataBuffer.append("_");
		dataBuffer.append(firstLaunch);
		dataBuffer.append("_");
		dataBuffer.append(locale);
		dataBuffer.append("_");
		dataBuffer.append(manufacturer);
		dataBuffer.append("_");
		dataBuffer.append(deviceModel);
		dataBuffer.append("_");
		dataBuffer.append(osVersion);
		dataBuffer.append("_");
		dataBuffer.append(sdk);
		dataBuffer.append("_");
		dataBuffer.append(appVersion);
		return encodeMD5Hex(dataBuffer.toString()); 
	}
	
	/**
	 * Hashes the salt and the given values in the order appended below; changing that order or the
	 * separators changes every resulting checksum.
	 */
	public static String getChecksum2(String app, String appModification, String appVersion, String timezone, String timestamp, String firstLaunch, String locale, String manufacturer, String deviceModel, String osVersion, String sdk, String deviceId, String googleAdvertisingId, String skin) {
		StringBuffer dataBuffer = new StringBuffer();
		dataBuffer.append(CHECKSUM_SALT);
		dataBuffer.append("_");
		dataBuffer.append(app);
		dataBuffer.append("_");
		dataBuffer.append(appModification);
		dataBuffer.append("_");
		dataBuffer.append(appVersion);
		dataBuffer.append("_");
		dataBuffer.append(app);
		dataBuffer.append(timezone);
		dataBuffer.append("_");
		dataBuffer.append(timestamp);
		dataBuffer.append("_");
		dataBuffer.append(firstLaunch);
		dataBuffer.append("_");
		dataBuffer.append(locale);
		dataBuffer.append("_");
		dataBuffer.append(manufacturer);
		dataBuffer.append("_");
		dataBuffer.append(deviceModel);
		dataBuffer.append("_");
		dataBuffer.append(osVersion);
		dataBuffer.append("_");
		dataBuffer.append(sdk);
		dataBuffer.append("_");
		dataBuffer.append(deviceId);
		dataBuffer.append("_");
		dataBuffer.append(googleAdvertisingId);
		dataBuffer.append("_");
		dataBuffer.append(skin);
		return encodeMD5Hex(dataBuffer.toString()); 
	}
	
	public static NetLogger getInstance() {
		return instance;
	}
	
	/**
	 * Launch a log to the server 
	 * @param context Android context
	 * @param firstLaunch First app launch date
	 */
	public void log(Context context, Date firstLaunch) {
		// Reports with skin 0.
		log(context, firstLaunch, 0);
	}
	
	/**
	 * Launch a log to the server 
	 * @param context Android context
	 * @param firstLaunch First app launch date
	 * @param skin Skin used in app
	 */
	public void log(Context context, Date firstLaunch, int skin) {
		// A null first-launch date sends nothing and leaves lastTime unchanged, so a later call
		// with a date can still send.
		if (firstLaunch != null) {
			// Sends on the first call or once more than an hour has passed, e.g. with lastTime at
			// 10:00 a call at 10:30 is skipped and one at 11:01 sends.
			if (lastTime == 0 || (lastTime != 0 && System.currentTimeMillis() - lastTime > NETLOG_INTERVAL)) {
				NetLogSender netLogSender = new NetLogSender();
				netLogSender.setContext(context);
				netLogSender.setFirstLaunch(firstLaunch);
				netLogSender.setSkin(skin);
				netLogSender.start();
				// Set as soon as the thread starts, whatever the request's outcome, so a failed
				// report still holds off the next one for an hour.
				lastTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Also applies to reports already started whose reply has not yet been parsed.
	 */
	public void setMessageHandler(NetLogMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}
	
	/**
	 * Inner thread class for NetLog sending
	 */
	private class NetLogSender extends Thread {
		/**
		 * Filled through the setters before start; run reads them on the new thread.
		 */
		private Context context;
		private Date firstLaunch;
		private int skin;
		
		/**
		 * Add url encoded parameter
		 */
		private void addParameter(StringBuffer stringBuffer, String name, String value) {
			// The separator goes only between parameters, e.g. an empty buffer plus protocol=2
			// gives "protocol=2" and the next call adds "&app=W"; a null value leaves just
			// "name=".
			if (stringBuffer.length() > 0) stringBuffer.append("&");
			stringBuffer.append(name);
			stringBuffer.append("=");
			// Add value url encoded
			if (value != null)
				try {
					// Form-encodes the value, e.g. a space becomes "+".
					stringBuffer.append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException ueE) {
					// This shouldn't happen because UTF-8 is standard
					stringBuffer.append(value);
				}
		}
		
		/**
		 * Build the GET request String
		 */
		private String getRequestString() {
			StringBuffer requestStringBuffer = new StringBuffer();
			String protocol = String.valueOf(PROTOCOL);
			// Stay empty when App does not know the package name, and are then sent and hashed as
			// empty strings.
			String app = "";
			String appModification = "";
			App contextApp = App.fromPackageName(context.getPackageName());
			if (contextApp != null) {
				app = contextApp.getKind().getCode();
				appModification = contextApp.getModification().getCode();
			}
			String appVersion = "";
			// A failed version lookup leaves appVersion empty rather than abandoning the report.
			try {
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException nnfE) { }
			String timezone = TimeZone.getDefault().getID();
			String timestamp = String.valueOf(System.currentTimeMillis());
			// Non-null because log only starts a sender when it has a date.
			String firstLaunchTimestamp = String.valueOf(firstLaunch.getTime());
			String locale = "";
			// A missing configured locale is reported as an empty string.
			Locale localeObject = context.getResources().getConfiguration().locale;
			if (localeObject != null)
				locale = localeObject.toString();
			String manufacturer = Build.MANUFACTURER;
			String deviceModel = Build.MODEL;
			String osVersion = Build.VERSION.RELEASE;
			String sdk = String.valueOf(Build.VERSION.SDK_INT);
			// ANDROID_ID may be null, so it is replaced with an empty string before hashing and
			// sending.
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null) deviceId = "";
			// Always empty here; it enters the checksum but is not among the sent parameters.
			String googleAdvertisingId = "";
			String skinString = String.valueOf(skin);
			// Computed from the same strings that are sent below, plus the salt; the order of the
			// query parameters does not affect it.
			String checksum = getChecksum(PROTOCOL, app, appModification, appVersion, timezone, timestamp, firstLaunchTimestamp, locale, manufacturer, deviceModel, osVersion, sdk, deviceId, googleAdvertisingId, skinString);
			addParameter(requestStringBuffer, "protocol", protocol);
			addParameter(requestStringBuffer, "app", app);
			addParameter(requestStringBuffer, "appmodification", appModification);
			addParameter(requestStringBuffer, "appversion", appVersion);
			addParameter(requestStringBuffer, "timezone", timezone);
			addParameter(requestStringBuffer, "timestamp", timestamp);
			addParameter(requestStringBuffer, "firstlaunch", firstLaunchTimestamp);
			addParameter(requestStringBuffer, "locale", locale);
			addParameter(requestStringBuffer, "manufacturer", manufacturer);
			addParameter(requestStringBuffer, "devicemodel", deviceModel);
			addParameter(requestStringBuffer, "osversion", osVersion);
			addParameter(requestStringBuffer, "sdk", sdk);
			addParameter(requestStringBuffer, "skin", skinString);
			addParameter(requestStringBuffer, "deviceid", deviceId);
			addParameter(requestStringBuffer, "checksum", checksum);

			return requestStringBuffer.toString();
		}
		
		public void run() {
			try {
				String requestString = getRequestString();
				// The base address comes from the netservice.url system property, or the built-in
				// default, with the query appended after "/log?".
				URL url = new URL(System.getProperty("netservice.url", "https://netservice.example") + "/log?" + requestString);
				URLConnection urlConnection = url.openConnection();
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000); 
				urlConnection.connect();
				// Read response
				InputStream inputStream = urlConnection.getInputStream();
				Writer writer = new StringWriter();
				char[] buffer = new char[1024];
				try {
					// Reads the body as UTF-8 in 1024-character chunks until end of stream.
					Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					int n = 0;
					while ((n = reader.read(buffer)) != -1)
						writer.write(buffer, 0, n);
				} finally {
					inputStream.close();
				}
				// An empty or malformed reply makes parsing or the next line throw, which ends in
				// the catch below.
				NetLogResultMain netLogResultMain = NetLogResultMain.fromJSON(writer.toString());
				// The handler runs on this sender thread, so any UI work it does has to be posted
				// to the main thread.
				if (netLogResultMain.getMessage() != null)
					if (messageHandler != null) messageHandler.onMessageReceived(netLogResultMain.getMessage().getKey(), netLogResultMain.getMessage().getUrl());
			} catch (Exception e) {
				// Any failure, from building the URL to parsing, is only printed; the caller is
				// not told, and lastTime stays set.
				e.printStackTrace();
			}
		}
		
		/**
		 * Must be called before start, as must setFirstLaunch; skin stays 0 if setSkin is skipped.
		 */
		public void setContext(Context context) {
			this.context = context;
		}
		
		public void setFirstLaunch(Date firstLaunch) {
			this.firstLaunch = firstLaunch;
		}
		
		public void setSkin(int skin) {
			this.skin = skin;
		}
	}
}

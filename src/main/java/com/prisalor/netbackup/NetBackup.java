package com.prisalor.netbackup;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prisalor.common.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Singleton client for creating and retrieving backups over HTTP; PROTOCOL is sent with every
 * request.
 */
public class NetBackup {
	public static final int PROTOCOL = 2;
	private static final NetBackup instance = new NetBackup();
	
	private NetBackup() {
		super();
	}
	
	/**
	 * Add url encoded parameter
	 */
	private void addParameter(StringBuffer stringBuffer, String name, String value) {
		// Separator only between parameters; in restore the buffer already holds the URL, so the
		// first parameter follows "?" with a leading "&".
		if (stringBuffer.length() > 0) stringBuffer.append("&");
		stringBuffer.append(name);
		stringBuffer.append("=");
		// Add value url encoded
		if (value != null)
			try {
				stringBuffer.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException ueE) {
				// This shouldn't happen because UTF-8 is standard
				stringBuffer.append(value);
			}
	}
	
	public static NetBackup getInstance() {
		return instance;
	}
	
	/**
	 * Create a backup in the server
	 * @param context Current Android Context
	 * @param email Email for this backup
	 * @param base64data Backup data
	 * @return Backup identifier for restore it later
	 * @throws IOException
	 * @throws BackupCreateException
	 */
	public String backup(Context context, String email, String base64data) throws IOException, BackupCreateException {
		// Null for package names App does not know, so the getKind call below then throws
		// NullPointerException.
		App app = App.fromPackageName(context.getPackageName());
		StringBuffer stringBuffer = new StringBuffer();
		// Removes line breaks that some Base64 encoders insert every 76 characters.
		base64data = base64data.replace("\n", "");
		addParameter(stringBuffer, "protocol", String.valueOf(NetBackup.PROTOCOL));
		addParameter(stringBuffer, "app", app.getKind().getCode());
		addParameter(stringBuffer, "appmodification", app.getModification().getCode());
		// Stays empty if the package lookup fails.
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfE) { }
		addParameter(stringBuffer, "appversion", appVersion);
		addParameter(stringBuffer, "os", app.getOperatingSystem().getCode());
		addParameter(stringBuffer, "email", email);
		addParameter(stringBuffer, "data", base64data);
		// Launch a POST request
		URL url = new URL(System.getProperty("netservice.url", "https://netservice.example") + "/backup/create");
		URLConnection urlConnection = url.openConnection();
		// One minute for both timeouts, longer than restore, since the whole backup body is
		// uploaded.
		urlConnection.setReadTimeout(1000 * 60);
		urlConnection.setConnectTimeout(1000 * 60);
		// Enables a request body, which makes the connection send a POST.
		urlConnection.setDoOutput(true);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		try {
			outputStreamWriter.write(stringBuffer.toString());
			outputStreamWriter.flush();
		} finally {
			outputStreamWriter.close();
		}
		// Retrieve server response
		InputStream inputStream = urlConnection.getInputStream();
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			// The reply is decoded as UTF-8 whatever charset the server declares.
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n = 0;
			while ((n = reader.read(buffer)) != -1)
				writer.write(buffer, 0, n);
		} finally {
			inputStream.close();
		}
		// The server answers in plain text: either the backup id or a line containing "ERROR".
		String returnString = writer.toString().replace("\n", "").trim();
		// Check empty return
		if (returnString.length() == 0) throw new BackupCreateException("Error creating backup: No response");
		// Check error
		if (returnString.contains("ERROR")) throw new BackupCreateException("Error creating backup: " + returnString.replace("ERROR:", "").trim());
		return returnString;
	}
	
	/**
	 * Retrieve a backup from the server
	 * @param context Current Android Context
	 * @param backupEmail Email used for creating the backup
	 * @param backupId Backup Id created by an earlier backup
	 * @return String containing backup data
	 * @throws IOException
	 * @throws BackupNotFoundException if backup is empty
	 */
	public String restore(Context context, String backupEmail, String backupId) throws IOException, BackupNotFoundException {
		// Create a get request
		StringBuffer stringBuffer = new StringBuffer(System.getProperty("netservice.url", "https://netservice.example") + "/backup/retrieve?");
		addParameter(stringBuffer, "protocol", String.valueOf(NetBackup.PROTOCOL));
		addParameter(stringBuffer, "email", backupEmail);
		addParameter(stringBuffer, "id", backupId);
		URL url = new URL(stringBuffer.toString());
		URLConnection urlConnection = url.openConnection();
		// Ten-second timeouts, shorter than backup because only the query is sent.
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000); 
		urlConnection.connect();
		// Read response
		InputStream inputStream = urlConnection.getInputStream();
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n = 0;
			while ((n = reader.read(buffer)) != -1)
				writer.write(buffer, 0, n);
		} finally {
			inputStream.close();
		}
		String returnString = writer.toString();
		if (returnString == null || returnString.length() == 0) 
			throw new BackupNotFoundException("Backup not found");
		return returnString;
	}
}

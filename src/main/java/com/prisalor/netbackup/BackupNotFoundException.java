package com.prisalor.netbackup;

/**
 * Thrown by NetBackup.restore when the server answers no data for the email and backup id.
 */
public class BackupNotFoundException extends Exception {
	/**
	 * The message goes to Exception unchanged and comes back from getMessage.
	 */
	public BackupNotFoundException(String detailMessage) {
		super(detailMessage);
	}
}

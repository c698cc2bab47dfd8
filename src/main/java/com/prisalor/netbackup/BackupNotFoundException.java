package com.prisalor.netbackup;

/**
 * Thrown by NetBackup.restore when the server answers no data for the email and backup id.
 */
public class BackupNotFoundException extends Exception {
	public BackupNotFoundException() {
		super();
	}
	
	public BackupNotFoundException(String detailMessage) {
		super(detailMessage);
	}
	
	public BackupNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public BackupNotFoundException(Throwable throwable) {
		super(throwable);
	}
}

/*
 * Checked exception thrown when a backup reply is empty or reports an error; the constructors just
 * forward to Exception.
 */
package com.prisalor.netbackup;

public class BackupCreateException extends Exception {
	public BackupCreateException() {
		super();
	}
	
	public BackupCreateException(String detailMessage) {
		super(detailMessage);
	}
	
	public BackupCreateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public BackupCreateException(Throwable throwable) {
		super(throwable);
	}
}

/*
 * Closed set of app kinds, each identified by a short code ("W" or "WP") that App joins into its
 * compound code; valueOf scans values() and returns null for any unknown code.
 */
package com.prisalor.common;

public class AppKind {
	public static final AppKind WOMANLOG = new AppKind("W");
	public static final AppKind WOMANLOG_PREGNANCY = new AppKind("WP");
	
	private String code;
	
	private AppKind(String code) {
		this.code = code;
	}
	
	public static AppKind valueOf(String code) {
		for (AppKind app : AppKind.values())
			if (app.getCode().equals(code)) return app;
		return null;
	}
	
	public static AppKind[] values() {
		return new AppKind[] { AppKind.WOMANLOG, AppKind.WOMANLOG_PREGNANCY };
	}
	
	public String getCode() {
		return code;
	}
}

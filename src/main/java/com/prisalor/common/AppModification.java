/*
 * Closed set of two modifications, free ("F") and paid ("P"); the private constructor keeps the
 * constants the only instances, and valueOf returns null when no code matches.
 */
package com.prisalor.common;

public class AppModification {
	public static final AppModification FREE = new AppModification("F");
	public static final AppModification PAID = new AppModification("P");
	
	private String code;
	
	private AppModification(String code) {
		this.code = code;
	}
	
	public static AppModification valueOf(String code) {
		for (AppModification app : AppModification.values())
			if (app.getCode().equals(code)) return app;
		return null;
	}
	
	public static AppModification[] values() {
		return new AppModification[] { AppModification.FREE, AppModification.PAID };
	}
	
	public String getCode() {
		return code;
	}
}

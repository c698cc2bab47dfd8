/*
 * Closed set of platforms, Android ("A") and iOS ("I"), whose codes form the first segment of
 * App's compound code; valueOf scans values() and gives null when nothing matches.
 */
package com.prisalor.common;

public class OperatingSystem {
	public static final OperatingSystem ANDROID = new OperatingSystem("A");
	public static final OperatingSystem IOS = new OperatingSystem("I");
	
	private String code;
	
	private OperatingSystem(String code) {
		this.code = code;
	}
	
	public static OperatingSystem valueOf(String code) {
		for (OperatingSystem os : OperatingSystem.values())
			if (os.getCode().equals(code)) return os;
		return null;
	}
	
	public static OperatingSystem[] values() {
		return new OperatingSystem[] { OperatingSystem.ANDROID, OperatingSystem.IOS };
	}
	
	public String getCode() {
		return code;
	}
}

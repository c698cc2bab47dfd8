/*
 * Fixed catalogue of app variants, each pairing an operating system, an app kind and a free or
 * paid modification with a display title. The private constructor limits instances to the static
 * constants. Lookups go either from an Android package name or from the compound code that getCode
 * builds from the three component codes.
 */
package com.prisalor.common;

public class App {
	public static final App ANDROID_WOMANLOG_FREE = new App(OperatingSystem.ANDROID, AppKind.WOMANLOG, AppModification.FREE, "Android WomanLog Free");
	public static final App ANDROID_WOMANLOG_PRO = new App(OperatingSystem.ANDROID, AppKind.WOMANLOG, AppModification.PAID, "Android WomanLog Pro");
	public static final App IOS_WOMANLOG_FREE = new App(OperatingSystem.IOS, AppKind.WOMANLOG, AppModification.FREE, "iOs WomanLog Free");
	public static final App IOS_WOMANLOG_PRO = new App(OperatingSystem.IOS, AppKind.WOMANLOG, AppModification.PAID, "iOs WomanLog Pro");
	public static final App ANDROID_WOMANLOG_PREGNANCY_FREE = new App(OperatingSystem.ANDROID, AppKind.WOMANLOG_PREGNANCY, AppModification.FREE, "Android WomanLog Pregnancy Free");
	public static final App ANDROID_WOMANLOG_PREGNANCY_PRO = new App(OperatingSystem.ANDROID, AppKind.WOMANLOG_PREGNANCY, AppModification.PAID, "Android WomanLog Pregnancy Pro");
	
	private OperatingSystem os;
	private AppKind kind;
	private AppModification modification;
	private String title;
	
	private App(OperatingSystem os, AppKind kind, AppModification modification, String title) {
		this.os = os;
		this.kind = kind;
		this.modification = modification;
		this.title = title;
	}
	
	/**
	 * Only the four Android package names are recognised; any other name gives null, and a null
	 * argument throws NullPointerException.
	 */
	public static App fromPackageName(String packageName) {
		if (packageName.equals("com.womanlog")) return App.ANDROID_WOMANLOG_FREE;
		if (packageName.equals("com.womanlogpro")) return App.ANDROID_WOMANLOG_PRO;
		if (packageName.equals("com.prisalor.womanlogpregnancy.free")) return App.ANDROID_WOMANLOG_PREGNANCY_FREE;
		if (packageName.equals("com.prisalor.womanlogpregnancy.pro")) return App.ANDROID_WOMANLOG_PREGNANCY_PRO;
		return null;
	}
	
	/**
	 * Scans values() by compound code, e.g. "A_WP_P" gives ANDROID_WOMANLOG_PREGNANCY_PRO; an
	 * unknown or null code gives null.
	 */
	public static App valueOf(String code) {
		for (App app : App.values())
			if (app.getCode().equals(code)) return app;
		return null;
	}
	
	/**
	 * Builds a fresh array on each call; a new constant must be listed here for valueOf to find
	 * it.
	 */
	public static App[] values() {
		return new App[] { App.ANDROID_WOMANLOG_FREE, App.ANDROID_WOMANLOG_PRO, App.IOS_WOMANLOG_FREE, App.IOS_WOMANLOG_PRO, App.ANDROID_WOMANLOG_PREGNANCY_FREE, App.ANDROID_WOMANLOG_PREGNANCY_PRO };
	}
	
	/**
	 * E.g. IOS_WOMANLOG_FREE gives "I_W_F".
	 */
	public String getCode() {
		return os.getCode() + "_" + kind.getCode() + "_" + modification.getCode();
	}
	
	public AppKind getKind() {
		return kind;
	}
	
	public AppModification getModification() {
		return modification;
	}
	
	public OperatingSystem getOperatingSystem() {
		return os;
	}
	
	public String getTitle() {
		return title;
	}
}

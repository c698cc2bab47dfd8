package com.prisalor.womanlogpregnancy.harness;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** No intent of this app is an SDK sandbox one; else ActivityThread.startActivityNow fails here. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every intent is treated as an ordinary activity intent, so startActivityNow takes its
		// usual path.
		return false;
	}
}

package com.prisalor.womanlogpregnancy.harness;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Answers getParent() with the parent that LocalActivityManager passed, as Android does. */
@Implements(ActivityGroup.class)
public class ShadowParentActivityGroup extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	public Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}

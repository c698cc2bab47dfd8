/*
 * A Robolectric shadow applied to ActivityGroup and, through its subclass, to TabActivity.
 * getParent reads the Activity's private mParent field, and each managed-dialog method forwards
 * through a reflector to Activity's own code instead of ShadowActivity's versions.
 */
package com.prisalor.womanlogpregnancy.harness;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Answers getParent() with the parent that LocalActivityManager passed, as Android does, and hands
 * the managed dialogs back to the framework (created before onPrepareDialog finds their views).
 */
@Implements(ActivityGroup.class)
public class ShadowParentActivityGroup extends ShadowActivity {
	/**
	 * The shadowed activity, injected by Robolectric.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	public Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected void showDialog(int id) {
		reflector(ActivityReflector.class, realActivity).showDialog(id);
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(ActivityReflector.class, realActivity).dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		reflector(ActivityReflector.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}

package com.prisalor.womanlogpregnancy.harness;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Hands TabActivity back to the framework (its own TabHost from the layout), keeping the real parent. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowParentActivityGroup {
}

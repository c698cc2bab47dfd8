package com.prisalor.womanlogpregnancy.harness;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Hands TabHost back to the framework, so tabs get their indicator views and tab activities. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}

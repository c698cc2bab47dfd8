package com.prisalor.womanlogpregnancy.harness;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Hands TabHost.TabSpec back to the framework. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}

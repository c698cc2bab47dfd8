/*
 * Callback for a ruler's current length, given in meters and inches.
 */
package com.prisalor.widget;

public interface LinealListener {
	public void onLinealChanged(double meters, double inches);
	}

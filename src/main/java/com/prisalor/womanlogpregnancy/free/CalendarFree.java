/*
 * The free build's calendar activity; onCreate only calls the parent and adds no banner.
 */
package com.prisalor.womanlogpregnancy.free;

import android.os.Bundle;

import com.prisalor.womanlogpregnancy.library.Calendar;

public class CalendarFree extends Calendar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

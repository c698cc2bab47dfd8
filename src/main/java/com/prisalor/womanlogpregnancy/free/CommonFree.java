/*
 * After the parent's onCreate runs, sets the inherited activity class fields to their free
 * subclasses, so later reads of these fields return the free variants.
 */
package com.prisalor.womanlogpregnancy.free;

import com.prisalor.womanlogpregnancy.library.Common;

public class CommonFree extends Common {

	@Override
	public void onCreate() {
		super.onCreate();

		mainClass = MainFree.class;
		calendarClass = CalendarFree.class;
		dayNoteClass = DayNoteFree.class;
		helpAboutClass = HelpAboutFree.class;
		pregnancyInfoClass = PregnancyInfoFree.class;
		babyBirthClass = BabyBirthFree.class;

	}

}

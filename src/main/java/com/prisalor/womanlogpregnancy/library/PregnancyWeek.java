/*
 * Custom view that draws a row of equal-width yellow bars: full height for bars before currentBar,
 * and only the lower 35% of the height for the rest. Nothing is drawn until setBarsCount gives a
 * positive count. Each setter triggers a redraw.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

class PregnancyWeek extends View {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	int barsCount = -1;
	int currentBar = -1;

	public PregnancyWeek(Context context) {
		super(context);
	}
	
	public PregnancyWeek(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// This is integer division: a 400-pixel view with 40 bars gives 10-pixel slots and a
		// 6.5-pixel stroke.
		float width = getWidth() / barsCount;

		paint.setColor(Color.parseColor("#FACF00"));
		paint.setStrokeWidth(width * 0.65f);
		// shift for 1px to the right to a better look
		for (int i = 0; i < barsCount; i++) {
			if (i < currentBar) {
				canvas.drawLine((i * width) + 1, 0 , (i * width) + 1, getHeight(), paint);
			} else {
				canvas.drawLine((i * width) + 1, getHeight() * 0.65f, (i * width) + 1, getHeight(), paint);
			}
		}
	}
	
	public void setBarsCount(int count) {
		barsCount = count;
		invalidate();
	}
	
	public void setcurrentBar(int count) {
		currentBar = count;
		invalidate();
	}
}

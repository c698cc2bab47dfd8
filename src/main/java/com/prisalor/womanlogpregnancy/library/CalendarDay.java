/*
 * Calendar cell that draws markers over its day-number text: either a birth-date image alone, or
 * two small text lines plus an optional week-number badge and note icon. Calendar sets the fields
 * through the setters, and onDraw paints them.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

 class CalendarDay extends TextView
{
	/**
	 * Small left-aligned text for position1 and position2.
	 */
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Centred text for the week number on the badge.
	 */
	Paint paintFirstDay = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	String position1 = "";
	String position2 = "";
	
	/**
	 * -1 means no badge; any other value is drawn as the week number.
	 */
	int firstDay = -1;
	boolean note = false;
	boolean birthDate = false;
	
	public CalendarDay(Context context)
    {
        super(context);
    }

    public CalendarDay(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    }
	
	@Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // Offsets and text sizes are in dp multiplied by density; at density 2, the first line's
        // baseline sits 48 px down.
        final float scale = getResources().getDisplayMetrics().density;
        
        paint.setColor(Color.parseColor("#9D2600"));
        paint.setTextSize(7 * scale);
        paint.setTextAlign(Paint.Align.LEFT);
        
        paintFirstDay.setColor(Color.BLACK);
        paintFirstDay.setTextSize(8 * scale);
        paintFirstDay.setTextAlign(Paint.Align.CENTER);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inScreenDensity = 1;
    	
    	// A birth date replaces all other markers in this cell.
    	if (birthDate)
    	{	
    		Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_birth_date, options);
    		canvas.drawBitmap(img, 2 * scale, 0, null);
    	}
        else
        {
        	canvas.drawText(position1, 3 * scale, 24 * scale, paint);
            canvas.drawText(position2, 3 * scale, 31 * scale, paint);
            
            // Drawing first day.
            if (firstDay != -1)
            {
            	Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_prweeks_background, options);
            	// The badge is anchored to the bottom-right corner, 19 dp from the right and 16 dp
            	// from the bottom, and its number is centred 9 dp in from the right edge.
            	canvas.drawBitmap(img, getWidth() - 19 * scale, getHeight() - 16 * scale, null);
            	
            	// Draw first week day text.
            	canvas.drawText(String.valueOf(firstDay), (getWidth() - 9 * scale), (getHeight() - 5 * scale), paintFirstDay);
            }
            
            // Drawing note.
            if (note)
            {
            	Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_note, options);
            	canvas.drawBitmap(img, 26 * scale, 5 * scale, null);
            }
        }
    }
	
	/**
	 * The setters only store values; they appear when onDraw next runs.
	 */
	public void setPosition1(String position1)
    {
        this.position1 = position1;
    }
	
	public void setPosition2(String position2)
    {
        this.position2 = position2;
    }
	
	public void setFirstDay(int firstDay)
    {
        this.firstDay = firstDay;
    }
	
	public void setNote(boolean note)
    {
        this.note = note;
    }
	
	public void setBirthDate(boolean birthDate)
    {
        this.birthDate = birthDate;
    }
}

/*
 * Shows a draggable ruler with centimeter marks along the bottom and inch marks along the top, and
 * reports the length under the middle of the window. The inflated layout supplies a horizontal
 * scroll view and two text views, and a DrawView is added as the scroll view's child. A global
 * layout listener turns the scroll offset into meters and inches, shows them and passes them to
 * any LinealListener; the set methods turn a length back into a scroll offset. onLayout keeps the
 * scroll view's size, which DrawView uses for its width and tick heights.
 */
package com.prisalor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisalor.womanlogpregnancy.library.R;

public class Lineal extends LinearLayout{
	int linealWidth, linealHeight;
	LinearLayout linealView;
	HorizontalScrollView linealScrollView;
	DrawView drawView;
  /**
   * These hold the last values computed from the scroll offset; the getters return them rather
   * than taking a fresh reading.
   */
  float meters, inches;
	private LinealListener linealListener = null;
	
	public Lineal(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    linealView = (LinearLayout) inflater.inflate(R.layout.lineal, this);
    prepareElements(context);
	}
	public Lineal(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    linealView = (LinearLayout) inflater.inflate(R.layout.lineal, this);
    prepareElements(context);
	}
	private void prepareElements(Context context){
		drawView = new DrawView(context);
		drawView.setBackgroundColor(Color.parseColor("#FACF00"));
		linealScrollView = (HorizontalScrollView)linealView.findViewById(R.id.lineal);
		linealScrollView.setFillViewport(true);
		linealScrollView.setFadingEdgeLength(0);
	  linealScrollView.setHorizontalScrollBarEnabled(false);
	  final TextView showLengthInches = (TextView)linealView.findViewById(R.id.showLengthInches);
	  final TextView showLengthMeters = (TextView)linealView.findViewById(R.id.showLengthMeters);
	  ViewTreeObserver vto = linealView.getViewTreeObserver();
	  if (vto.isAlive()){
	  	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	  		@Override
				public void onGlobalLayout() {
	  			// Scroll pixels divided by pixels per millimeter give millimeters. At 8 px/mm,
	  			// scrollX 800 gives 100 mm, which is 0.1 m and about 3.94 inches.
	  			meters = (float)linealScrollView.getScrollX()/drawView.millimeterStep/1000;
	  			inches = (float)(meters/0.0254);
	  			
					// Shows centimeters to one decimal: 0.1 m becomes 100 mm, is rounded and
					// divided by ten to give 10.0. Inches are rounded the same way, to 3.9.
					showLengthMeters.setText(String.valueOf((float)Math.round(meters*1000)/10));
					showLengthInches.setText(String.valueOf((float)Math.round(inches*10)/10));
					
          if(linealListener!=null){
          	linealListener.onLinealChanged(meters, inches);
          }
			}
	  	});
	  }
		linealScrollView.addView(drawView);
	}
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The scale's width depends on the window's, so it is measured again when that changes.
    if (linealWidth != linealScrollView.getWidth()) drawView.requestLayout();
    linealWidth = linealScrollView.getWidth();
    linealHeight = linealScrollView.getHeight();
  }
  public float getMeters(){
  	return meters;
  }
  public float getCentimeters(){
  	return meters*100;
  }
  public float getInches(){
  	return inches;
  }
  /**
   * The scroll is posted so it runs after pending layout, once the ruler has a measured width to
   * scroll across; the offset is meters times pixels per meter.
   */
  public void setMeters(final float setMeters){
  	post(new Runnable() { 
  		@Override
  		public void run() { 
  			linealScrollView.scrollTo((int) (setMeters*drawView.millimeterStep*1000),50);
  		}
  	}); 
  }
  public void setCentimeters(final float setCentimeters){
  	post(new Runnable() { 
  		@Override
  		public void run() { 
  			linealScrollView.scrollTo((int) (setCentimeters/100*drawView.millimeterStep*1000),50);
  		}
  	});
  }
  public void setInches(final float setInches){
  	post(new Runnable() { 
  		@Override
  		public void run() { 
  			// Ten inches become 0.254 m and, at 8 px/mm, an offset of 2032 px.
  			linealScrollView.scrollTo((int) ((setInches*0.0254)*drawView.millimeterStep*1000),0);
  		}
  	});
  }
  class DrawView extends View {
  	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  	Paint paintInches = new Paint(Paint.ANTI_ALIAS_FLAG);
  	Paint paintTens = new Paint(Paint.ANTI_ALIAS_FLAG);
  	int startEndSpace;
  	float pixel = getResources().getDisplayMetrics().density;
  	/**
  	 * Pixels per millimeter, truncated to a whole number: at density 1.5 it is 6. Readings and set
  	 * methods use the same value, so they stay consistent.
  	 */
  	int millimeterStep = (int) (4*pixel);
  	int lengthInMilimeters = 1400;
  	/**
  	 * 55 inches is 1397 mm, so the inch scale ends just inside the 1400 mm one.
  	 */
  	int lengthInInches = 55;
  	
  	public DrawView(Context context) {
  		super(context);
  		paint.setColor(Color.BLACK);
  		paint.setStrokeWidth(1*pixel);
  		paint.setTextSize(14*pixel);
  		paint.setFakeBoldText(true);
  		paint.setTextAlign(Paint.Align.CENTER);
  		
  		paintInches.setColor(Color.RED);
  		paintInches.setStrokeWidth(1*pixel);
  		paintInches.setTextSize(17*pixel);
  		paintInches.setFakeBoldText(true);
  		paintInches.setTextAlign(Paint.Align.CENTER);
  		
  		paintTens.setColor(Color.RED);
  		paintTens.setStrokeWidth(1*pixel);
  		paintTens.setTextSize(20*pixel);
  		paintTens.setFakeBoldText(true);
  		paintTens.setTextAlign(Paint.Align.CENTER);
  	}
  	@Override
  	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  		// Forces the width to the full 1400 mm scale, with half a window before and after it, so
  		// the scroll view can scroll the window's middle across it.
  		super.onMeasure(
					MeasureSpec.makeMeasureSpec(lengthInMilimeters * millimeterStep + linealWidth, MeasureSpec.EXACTLY),
					heightMeasureSpec);
  	}
  	@Override
    public void onDraw (Canvas canvas) {
  		super.onDraw(canvas);
  		
  		// Half a window of blank space before the zero mark lets scroll offset 0 put zero under
  		// the middle.
  		startEndSpace = linealWidth/2;
  		
      // meters
  		for(int i=0; i<=lengthInMilimeters; ++i){
  			String counter = String.valueOf(i/10);
        int x = startEndSpace+millimeterStep*i;
        
  			if(i%100==0) {
          canvas.drawLine(x, linealHeight,x, (int)(linealHeight*0.75), paintTens);
          canvas.drawText(counter,x,(int)(linealHeight*0.7), paintTens);
  			}
  			else if(i%10==0){
          canvas.drawLine(x, linealHeight,x, (int)(linealHeight*0.75), paint);
          canvas.drawText(counter,x,(int)(linealHeight*0.7), paint);
  			}
  			else {
          canvas.drawLine(x, linealHeight, x, (int)(linealHeight*0.8), paint);
  			}
  		}
      // inches
  		for(int i=0; i<=lengthInInches*8; ++i){
  			String counter = String.valueOf(i/8);
  			// Each eighth of an inch is 25.4/8 millimeters of millimeterStep pixels, truncated to
  			// an int.
  			int x = (int)(startEndSpace+(millimeterStep*i*10*2.54)/8);
        
  			if(i%8==0) {
          canvas.drawLine(x, 0,x, (int)(linealHeight*0.25), paintInches);
          canvas.drawText(counter,x,(int)(linealHeight*0.45), paintInches);
  			}
  			else{
          canvas.drawLine(x, 0, x, (int)(linealHeight*0.2), paint);
  			}
  		}
    }
  } 
  public void setLinealListener(LinealListener listener)
	{
		linealListener = listener;
	}
  /**
   * Registers the same reading update on the current tree observer. Earlier listeners stay
   * registered, so each call adds one more that runs on every layout.
   */
  public void reObserve(){
  	final TextView showLengthInches = (TextView)linealView.findViewById(R.id.showLengthInches);
	  final TextView showLengthMeters = (TextView)linealView.findViewById(R.id.showLengthMeters);
	  ViewTreeObserver vto = linealView.getViewTreeObserver();
	  if (vto.isAlive()){
	  	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	  		@Override
				public void onGlobalLayout() {
	  			meters = (float)linealScrollView.getScrollX()/drawView.millimeterStep/1000;
	  			inches = (float)(meters/0.0254);
	  			
					showLengthMeters.setText(String.valueOf((float)Math.round(meters*1000)/10));
					showLengthInches.setText(String.valueOf((float)Math.round(inches*10)/10));
					
          if(linealListener!=null){
          	linealListener.onLinealChanged(meters, inches);
          }
			}
	  	});
	  }
  }
}

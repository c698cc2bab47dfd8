/*
 * Draws a horizontally scrollable line chart of date-keyed values, with a vertical value axis laid
 * over it. setChartData stores the data and axis ranges in fields that both inner views read, then
 * redraws both; nothing is drawn until it has been called. onLayout records the size and plot
 * bounds those views use. Dragging adds to a pixel offset in axisX, which ChartView uses to shift
 * its date grid and points. ChartView picks monthly, weekly or daily grid steps from the date
 * range, while AxisYView labels ten value rows.
 */
package com.prisalor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.Weeks;

public class Chart extends RelativeLayout{
	protected HashMap<LocalDate,Float> chartData = new HashMap<LocalDate,Float>();
	ChartView chartView;
	AxisYView axisYView;
	float pixel = getResources().getDisplayMetrics().density;
	/**
	 * axisX is the total horizontal drag in pixels; it is never reset, so it carries over between
	 * gestures and between data sets.
	 */
	float chartWidth,chartHeight,chartTop,chartHighY,oldAxisX,axisX;
	boolean dateChart = false;
	LocalDate startX;
	Period rangeX;
	float startY;
	float rangeY;
	String unit;
	
	public Chart(Context context) {
		super(context);
		drawChart(context);
	}
	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawChart(context);
	}
	private void drawChart(Context context){
		chartView = new ChartView(context);
		chartView.setBackgroundColor(Color.TRANSPARENT);
		axisYView = new AxisYView(context);
		axisYView.setBackgroundColor(Color.TRANSPARENT);
		addView(chartView);
		addView(axisYView);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    chartWidth = getWidth();
    chartHeight = getHeight();
    // The plot band runs from 32 dp below the top, under the date labels, down to 22 dp above the
    // bottom; values are mapped into that band.
    chartTop = 32*pixel;
    chartHighY = chartHeight-22*pixel;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float currentX = 0.0f;
		int action = event.getAction();
    switch (action) {
       // Only the x of the press is kept, so the first move measures from it.
       case MotionEvent.ACTION_DOWN:{
         currentX = event.getX();
         oldAxisX = currentX;
         break;
       }
       // Each move adds the finger's travel since the last event: going from x 100 to 130 adds 30
       // px to axisX. Only the chart view is redrawn, because the value axis does not scroll.
       case MotionEvent.ACTION_MOVE:{
         currentX = event.getX();
         float coefficient = 1.0f;
         axisX = axisX+(currentX-oldAxisX)/coefficient;
         oldAxisX = currentX;
         chartView.invalidate();
         break;
       }   
    }
    // Consuming every event, including the down, is what lets the view receive the moves that
    // follow.
    return true;
	};
	public void setChartData(HashMap<LocalDate,Float> rowData, LocalDate startX, Period rangeX, float startY, float rangeY, String unit){
		dateChart = true;
		chartData = rowData;
		this.startX = startX;
		this.rangeX = rangeX;
		this.startY = startY;
		this.rangeY = rangeY;
		this.unit = unit;
		chartView.invalidate();
		axisYView.invalidate();
	}
	class ChartView extends View {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		Period xStep;
		float chartStep;
		
		public ChartView(Context context) {
			super(context);
			
			paint.setColor(Color.parseColor("#9D2600"));
			paint.setStrokeWidth(1*pixel);
			paint.setTextSize(15);
			paint.setFakeBoldText(true);
			paint.setTextAlign(Paint.Align.CENTER);
			
			paintLine.setColor(Color.parseColor("#DBB920"));
			paintLine.setStrokeWidth(3*pixel);
			paintLine.setShadowLayer(3, 4, 4, Color.BLACK);
			
			paintCircle.setColor(Color.parseColor("#DBB920"));
			paintCircle.setStrokeWidth(1*pixel);
			paintCircle.setStyle(Paint.Style.FILL);
		}
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			if(dateChart){
				// The first unit with more than three whole steps in the range sets the grid. Six
				// months gives one column per month at chartWidth/6, while two months, about eight
				// weeks, falls to weekly columns.
				int kMonth = Months.monthsBetween(startX, startX.plus(rangeX)).getMonths();
				int kWeek = Weeks.weeksBetween(startX, startX.plus(rangeX)).getWeeks();
				int kDay = Days.daysBetween(startX, startX.plus(rangeX)).getDays();
				
				if(kMonth>3){
					chartStep = chartWidth/kMonth;
					xStep = new Period(0, 1, 0, 0, 0, 0, 0, 0);
				}
				else if(kWeek>3){
					chartStep = chartWidth/kWeek;
					xStep = new Period(0, 0, 1, 0, 0, 0, 0, 0);
				}
				else if(kDay>3){
					chartStep = chartWidth/kDay;
					xStep = new Period(0, 0, 0, 1, 0, 0, 0, 0);
				}
				
				LocalDate currentPeriodX = startX;
				// Steps the first visible label one period per whole chartStep scrolled: dragging
				// right (axisX > 0) moves it back in time, dragging left moves it forward. A zero
				// chartStep steps nothing.
				for(int i=0; chartStep>0 && i<Math.abs((int)(axisX/chartStep)); ++i){
					if(axisX<0){
						currentPeriodX = currentPeriodX.plus(xStep);
					}
					else if(axisX>0){
						currentPeriodX = currentPeriodX.minus(xStep);
					}
				}
				// Points are gathered from two steps before the first label to two steps after the
				// last, so lines run on past the edges toward values just off screen.
				LocalDate chartRangeStart = currentPeriodX.minus(xStep).minus(xStep);
				LocalDate chartRangeAxisXStart = currentPeriodX;
				
				// The grid starts at the drag offset modulo one step. With chartStep 100 and axisX
				// 250, the loop above moved the first label back two steps and it sits at x 50. A
				// negative axisX gives a negative start, just off the left edge.
				for(float i=axisX%chartStep; i<=chartWidth; i+=chartStep){
				  canvas.drawLine(i, chartHeight, i, 22*pixel, paint);
				  canvas.drawText(String.valueOf(currentPeriodX.getDayOfMonth())+"."+String.valueOf(currentPeriodX.getMonthOfYear()), i, 15*pixel, paint);
				  currentPeriodX = currentPeriodX.plus(xStep);
				}
				
				LocalDate chartRangeEnd = currentPeriodX.plus(xStep).plus(xStep);
				
		    if(chartData!=null){
		    	boolean startDrawingLine = false;
		    	float startX1=0,startY1=0,stopX2=0,stopY2=0;
		    	// Walks every day in the range, whatever the grid step, and plots only the days
		    	// that have a value.
		    	for(LocalDate i=chartRangeStart; i.isBefore(chartRangeEnd); i=i.plusDays(1)){
		    		if(chartData.containsKey(i)){
		    			// The previous point becomes the start of the segment. The first point
		    			// gets only a circle, because startDrawingLine is still false.
		    			startX1=stopX2;startY1=stopY2;
	    				// x is the number of days since the first visible label times the width of
	    				// one day (chartWidth/kDay), plus the same offset as the grid, so each
	    				// point lands at its date along the grid.
	    				stopX2 = (chartWidth/kDay)*Days.daysBetween(chartRangeAxisXStart, i).getDays()+axisX%chartStep;
	    				// Maps startY to the bottom of the plot area (chartHighY) and startY+rangeY to
	    				// its top (chartTop); rangeY of zero divides by zero.
	    				stopY2 = chartHighY-((chartData.get(i)-startY)/rangeY)*(chartHighY-chartTop);
	    				if(startDrawingLine){
	    					canvas.drawLine(startX1, startY1, stopX2, stopY2, paintLine);
	    				}
	    				canvas.drawCircle(stopX2, stopY2, 4*pixel, paintCircle);
	    				startDrawingLine = true;
	    			}
		    	}
	    	}
			}
		}
	}
	class AxisYView extends View {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		float axisYStep, yStep;
		
		public AxisYView(Context context) {
			super(context);
			
			paint.setColor(Color.parseColor("#951750"));
			paint.setStrokeWidth(5*pixel);
			paint.setTextSize(15);
			paint.setFakeBoldText(true);
			paint.setTextAlign(Paint.Align.LEFT);
		}
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			if(dateChart){
				// The axis line sits 5% of the width in from the left and does not move with
				// drags.
				float axisPosition = (float) (chartWidth*0.05);
				// Ten labels, descending from startY+rangeY-axisYStep by one tenth of rangeY per
				// row, one tenth of the plot area apart, as the points are placed.
				axisYStep = rangeY/10;
				yStep = (chartHighY-chartTop)/10;
				canvas.drawLine(axisPosition, chartHeight, axisPosition, 22*pixel, paint);
				
				float currentPeriodY = startY+rangeY-axisYStep;
				canvas.drawText(unit, axisPosition+5*pixel, chartTop+5*pixel, paint);
				for(float i=chartTop+5*pixel+yStep; i<chartHeight; i+=yStep){
					canvas.drawText(String.valueOf(currentPeriodY), axisPosition+5*pixel, i, paint);
					currentPeriodY = currentPeriodY-axisYStep;
				}
			}
		}
	}
}

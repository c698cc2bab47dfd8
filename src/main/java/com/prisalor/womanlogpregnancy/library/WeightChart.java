/*
 * Draws the mother's weight or waist history on a Chart view, in whichever units calendarModel
 * currently reports. onCreate registers a receiver and wires a radio group that chooses the chart.
 * It then calls switchUnits before the first drawChart, because drawChart reads the unit, start
 * and range arrays that switchUnits fills. Unit-change broadcasts rerun switchUnits and then
 * redraw, while note and restore broadcasts only redraw.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prisalor.widget.Chart;

import java.util.HashMap;

import org.joda.time.LocalDate;
import org.joda.time.Period;

public class WeightChart extends CommonActivity {
	
    TextView chartTitle;
    Chart chart;
    static final int WEIGHT_CHART = 0;
    static final int WAIST_CHART  = 1;
    /**
     * Every per-chart array is indexed by WEIGHT_CHART (0) and WAIST_CHART (1).
     */
    final String[] chartType= {"WEIGHT", "WAIST"};  
    String[] unit = new String[2];
    /**
     * Filled by switchUnits from the kg/cm or lb/in tables; until then they hold 0 and null.
     */
    int[] chartStart = new int[2];
    int[] chartRange = new int[2];
    /**
     * Index 0 is weight and index 1 is waist, so kilograms start at 25 with range 100, centimeters
     * 50 and 100, pounds 55 and 200, and inches 20 and 50.
     */
    int[] chartStartKgCm = {25, 50};
    int[] chartRangeKgCm = {100, 100};
    int[] chartStartLbIn = {55, 20};
    int[] chartRangeLbIn = {200, 50};
    /**
     * Joda Period arguments are years, months, weeks, days, hours, minutes, seconds and millis, so
     * the first entry is 6 weeks and the second 4 months.
     */
    final Period[] chartScale = {new Period( 0, 0, 6, 0, 0, 0, 0, 0),
          		                 new Period( 0, 4, 0, 0, 0, 0, 0, 0),
                                };
    int currentChart = WEIGHT_CHART;
    /**
     * Stays 0 in this class, so the 6-week period is the one passed to the chart.
     */
    int currentScale = 0;
    BroadcastReceiver mReceiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weight_chart);
        super.onCreate(savedInstanceState);
        
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {		
				// Data edits and restores need only a redraw; unit changes must reset the axis
				// values first.
				if (intent.getAction().equals("day_note.updated")){
				    drawChart();
				}
				if (intent.getAction().equals("length_unit.updated")){
					switchUnits();
				    drawChart();
				}
				if (intent.getAction().equals("weight_unit.updated")){
					switchUnits();
				    drawChart();
				}
				if (intent.getAction().equals("database.restored")){
				    drawChart();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("day_note.updated");
		filter.addAction("length_unit.updated");
		filter.addAction("weight_unit.updated");
		filter.addAction("database.restored");
		registerReceiver(mReceiver, filter);

        RadioGroup chartChooser = (RadioGroup) findViewById(R.id.chartChooser);
        chartChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	if (checkedId == R.id.motherWeightChart) currentChart = WEIGHT_CHART;
		    	else if (checkedId == R.id.motherWaistChart) currentChart = WAIST_CHART;
		    	drawChart();
		    }
		  });
        
        // Must run before drawChart, which reads unit, chartStart and chartRange for the current
        // chart.
        switchUnits();
        chart = (Chart) findViewById(R.id.weightChart);
        drawChart();
    }

    /**
     * Weight and length units are set independently; if calendarModel reports neither checked unit
     * for a chart, that chart keeps its previous values.
     */
    public void switchUnits(){
    	if(calendarModel.isUnitOfWeightKilogram()){
        	unit[WEIGHT_CHART] = getResources().getString(R.string.kg);
        	chartStart[WEIGHT_CHART] = chartStartKgCm[WEIGHT_CHART];
        	chartRange[WEIGHT_CHART] = chartRangeKgCm[WEIGHT_CHART];
        }
        else if(calendarModel.isUnitOfWeightPound()){
        	unit[WEIGHT_CHART] = getResources().getString(R.string.lb);
        	chartStart[WEIGHT_CHART] = chartStartLbIn[WEIGHT_CHART];
        	chartRange[WEIGHT_CHART] = chartRangeLbIn[WEIGHT_CHART];
        }
        if(calendarModel.isUnitOfLenghtCentimeters()){
        	unit[WAIST_CHART] = getResources().getString(R.string.cm);
        	chartStart[WAIST_CHART] = chartStartKgCm[WAIST_CHART];
        	chartRange[WAIST_CHART] = chartRangeKgCm[WAIST_CHART];
        }
        else if(calendarModel.isUnitOfLenghtInches()){
        	unit[WAIST_CHART] = getResources().getString(R.string.in);
        	chartStart[WAIST_CHART] = chartStartLbIn[WAIST_CHART];
        	chartRange[WAIST_CHART] = chartRangeLbIn[WAIST_CHART];
        }
    }
    
    public void drawChart(){
    	// Stays null if no known unit matches, and null is then passed to the chart.
    	HashMap<LocalDate, Float> data = null;
    	if (currentChart == WEIGHT_CHART) {
    		if (calendarModel.isUnitOfWeightKilogram()){
    			data = calendarModel.getMotherWeightInKilograms(); 
    		}
    		else 
    			if (calendarModel.isUnitOfWeightPound()){
        			data = calendarModel.getMotherWeightInPounds(); 
    		}
    	}
    	if (currentChart == WAIST_CHART) {
    		if (calendarModel.isUnitOfLenghtCentimeters()){
    			data = calendarModel.getMotherWaistInCentimeters(); 
    		}
    		else 
    			if (calendarModel.isUnitOfLenghtInches()){
        			data = calendarModel.getMotherWaistInInches(); 
    		}
    	}
        // Uses the current chart's settings; for example, weight in pounds gives start 55, range
        // 200 and the lb label, with today as the reference date.
        chart.setChartData(data, LocalDate.now(), chartScale[currentScale], chartStart[currentChart], chartRange[currentChart], unit[currentChart]);
    }
    
    protected void onResume() {
        super.onResume();
		// Reapplied on every resume, so the activity stays locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }
}

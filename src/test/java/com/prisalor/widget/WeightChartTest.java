/*
 * Drives the weight chart tab of the main screen through Robolectric and reads the Chart widget's
 * fields directly: its unit, axis start, per-day data and plot geometry. Each test stores values
 * in the shared model, opens MainFree, switches to the second tab and runs the main looper so the
 * tab's child activity lays the chart out. Unit changes and new notes reach the chart only through
 * the broadcasts the test sends after changing the model, so each broadcast is followed by idle()
 * before the chart is read. Drawing is checked by overriding Canvas calls to count or record them.
 */
package com.prisalor.widget;

import static com.prisalor.womanlogpregnancy.harness.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.prisalor.womanlogpregnancy.harness.RunningApp;
import com.prisalor.womanlogpregnancy.free.MainFree;
import com.prisalor.womanlogpregnancy.library.Common;
import com.prisalor.womanlogpregnancy.library.R;
import com.prisalor.womanlogpregnancy.library.WeightChart;
import com.prisalor.womanlogpregnancy.library.WomanLogPregnancyModel;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The weight chart tab. */
@RunWith(RobolectricTestRunner.class)
public class WeightChartTest extends RunningApp {
	@Test
	public void chartShowsWeightsAndWaistsInTheChosenUnitsAndDrawsThePoints() {
		// Two weights three days apart and one waist, all stored in metric; the chart converts
		// them to whatever units the model is set to.
		model.setMotherWeightInKilogramsForDate(today.minusDays(3), 60f);
		model.setMotherWeightInKilogramsForDate(today, 61f);
		model.setMotherWaistInCentimetersForDate(today, 80f);
		MainFree main = Robolectric.buildActivity(MainFree.class).setup().get();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		idle();
		// The tab content is a child activity looked up by its tab tag, so it exists only once tab
		// 1 has been made current.
		WeightChart tab = (WeightChart) main.getLocalActivityManager().getActivity("Weight chart");
		Chart chart = (Chart) tab.findViewById(R.id.weightChart);
		// The defaults are lb and in.
		assertEquals("lb", chart.unit);
		assertEquals(55f, chart.startY, 0f);
		// 61 kg shown in pounds: 61 × 2.2046 ≈ 134.48.
		assertEquals(134.48f, chart.chartData.get(today), 0.01f);

		// Changing the model alone does not refresh the chart; the broadcast tells the tab to
		// reload, and idle() delivers it.
		model.setWeightUnitToKilogram();
		common.sendBroadcast(new Intent("weight_unit.updated"));
		idle();
		assertEquals("kg", chart.unit);
		assertEquals(25f, chart.startY, 0f);
		assertEquals(61f, chart.chartData.get(today), 0f);

		((RadioButton) tab.findViewById(R.id.motherWaistChart)).setChecked(true);
		// The waist series has its own unit, still inches by default: 80 cm / 2.54 ≈ 31.5.
		assertEquals("in", chart.unit);
		assertEquals(31.5f, chart.chartData.get(today), 0.01f);
		model.setLenghtUnitToCentimeters();
		common.sendBroadcast(new Intent("length_unit.updated"));
		idle();
		assertEquals("cm", chart.unit);
		assertEquals(80f, chart.chartData.get(today), 0f);

		((RadioButton) tab.findViewById(R.id.motherWeightChart)).setChecked(true);
		// A third weight added after the chart was built appears only after the day_note
		// broadcast, making three days of data.
		model.setMotherWeightInKilogramsForDate(today.minusDays(1), 62f);
		common.sendBroadcast(new Intent("day_note.updated"));
		idle();
		assertEquals(3, chart.chartData.size());

		final int[] points = new int[1];
		// Counts drawCircle calls instead of drawing, one per plotted point.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				points[0]++;
			}
		};
		// Drawing needs a laid-out chart; a zero width would leave nothing to count.
		assertTrue(chart.getWidth() > 0);
		chart.chartView.draw(canvas);
		assertEquals(3, points[0]);
	}

	@Test
	public void pointsAndAxisLabelsShareThePlotAreaAndTheAxisRedrawsOnASwitch() {
		// In kilograms the axis runs from 25 to 125, so 75 kg sits at its midpoint.
		model.setWeightUnitToKilogram();
		// The middle of the 25 to 125 kg axis.
		model.setMotherWeightInKilogramsForDate(today, 75f);
		ActivityController<MainFree> controller = Robolectric.buildActivity(MainFree.class).setup();
		((TabHost) controller.get().findViewById(R.id.tabhost)).setCurrentTab(1);
		idle();
		WeightChart tab = (WeightChart) controller.get().getLocalActivityManager().getActivity("Weight chart");
		Chart chart = (Chart) tab.findViewById(R.id.weightChart);
		final float[] y = new float[2];
		// Records the y of the last circle drawn and the y of the axis label "75.0".
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				y[0] = cy;
			}

			@Override
			public void drawText(String text, float x, float textY, Paint paint) {
				if ("75.0".equals(text)) y[1] = textY;
			}
		};
		chart.chartView.draw(canvas);
		chart.axisYView.draw(canvas);
		// The point lies halfway between the plot's top and its lowest y, so points and axis use
		// the same vertical mapping.
		assertEquals((chart.chartTop + chart.chartHighY) / 2, y[0], 0.5f);
		// The label's baseline sits five chart pixels below its point's centre.
		assertEquals(y[0] + 5 * chart.pixel, y[1], 0.5f);

		((RadioButton) tab.findViewById(R.id.motherWaistChart)).setChecked(true);
		// Switching series must invalidate the separate axis view as well as the plot.
		assertTrue(chart.axisYView.isDirty());

		// After destroy, no broadcast receiver declared inside WeightChart may stay registered on
		// the Application.
		controller.destroy();
		assertTrue(shadowOf(common).getRegisteredReceivers().stream()
				.noneMatch(receiver -> receiver.getBroadcastReceiver().getClass().getEnclosingClass() == WeightChart.class));
	}
}

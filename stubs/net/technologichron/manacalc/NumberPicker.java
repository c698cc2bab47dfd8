package net.technologichron.manacalc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the number picker widget (stubs/), written from its callers: a minus button, the
 * number and a plus button, holding a whole number from 0 to its maximum (999 unless setMaximum
 * says otherwise). In decimal mode the number is the thousandths of a fraction, so
 * setDecimalValue(3.456f) shows 456 and getDecimalValue() gives 0.456f.
 */
public class NumberPicker extends LinearLayout {
	private final TextView number;
	private int value;
	private int maximum = 999;
	private boolean decimal;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		Button minus = new Button(context);
		minus.setText("-");
		minus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setValue(value - 1);
			}
		});
		number = new TextView(context);
		number.setGravity(Gravity.CENTER);
		number.setTextSize(20);
		number.setMinEms(2);
		Button plus = new Button(context);
		plus.setText("+");
		plus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setValue(value + 1);
			}
		});
		addView(minus);
		addView(number);
		addView(plus);
		show();
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = Math.max(0, Math.min(maximum, value));
		show();
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public void isDecimal(boolean decimal) {
		this.decimal = decimal;
		show();
	}

	public float getDecimalValue() {
		return value / 1000f;
	}

	public void setDecimalValue(float value) {
		setValue(Math.round((value - (int) value) * 1000));
	}

	private void show() {
		number.setText(decimal ? String.format("%03d", value) : String.valueOf(value));
	}
}

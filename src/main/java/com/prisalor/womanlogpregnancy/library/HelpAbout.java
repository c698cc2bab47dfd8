package com.prisalor.womanlogpregnancy.library;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * This class displays version and help details
 */
public class HelpAbout extends CommonActivity {
	/**
	 * onCreate used to: encapsulate the overall structure of the help about
	 * and view or help information	
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs before requestWindowFeature, which must still come before
		// setContentView.
		super.onCreate(savedInstanceState);
		// Use a custom title bar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.help_about);

		// The custom title layout is applied after the content view.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView title = (TextView) findViewById(R.id.title);
		// If the lookup fails, the title keeps its layout text; the label here uses " v." before
		// the version, unlike FirstRun.
		try {
			//add application label, version name to screen
			title.setText(getPackageManager().getApplicationLabel(getApplicationInfo()) + " v."
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Set of the App Version and Key Features
		final TextView helpAbout1 = (TextView) findViewById(R.id.helpAbout1);
		// If the version lookup fails, the whole help block stays empty, since the key features
		// text is built in the same expression.
		try {
			//set text
			helpAbout1.setText(getPackageManager().getApplicationLabel(getApplicationInfo()) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n\n"
					+ getResources().getString(R.string.wlp_help_part_2) + "\n\n" 
					+ getResources().getString(R.string.key_features) + "\n" + 
					"- " + getResources().getString(R.string.wlp_pregnancy_calendar) + "\n" + 
					"- " + getResources().getString(R.string.wlp_weekly_info) + "\n" + 
					"- " + getResources().getString(R.string.wlp_weight_tracking) + "\n" + 
					"- " + getResources().getString(R.string.wlp_waist_tracking) + "\n" + 
					"- " + getResources().getString(R.string.backup) + "\n\n" + 
					getResources().getString(R.string.help_part_4) + "\n" + 
					getResources().getString(R.string.wlp_help_part_4_2));
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Set of the Help
		final TextView helpAbout2 = (TextView) findViewById(R.id.helpAbout2);
		// This block needs no package info, so it is set outside any try.
		helpAbout2.setText(getResources().getString(R.string.help_part_5) + "\n\n" + 
				getResources().getString(R.string.wlp_help_part_5_2) + "\n\n" + 
				getResources().getString(R.string.help_part_6) + "\n\n" + 
				getResources().getString(R.string.wlp_help_part_7) + "\n\n" + 
				getResources().getString(R.string.help_part_8));

		// Set up the help about close button
		Button helpAboutClose = (Button) findViewById(R.id.helpAboutClose);
		//set click listener on the close button and close the help screen
		helpAboutClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only finishes this screen and returns to the one underneath.
				HelpAbout.this.finish();
			}
		});
	}
}

/*
 * Shows a scrollable help-and-about text under a custom title, and closes when its button is
 * tapped. The title holds the app label and version name. The body joins the label, the version,
 * several help string resources and a bulleted list of feature strings into one text. A
 * NameNotFoundException from either version lookup is ignored.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Password extends CommonActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, as the custom title requires.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.help_about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView title = (TextView)findViewById(R.id.title); 
        try {
			title.setText(getPackageManager().getApplicationLabel(getApplicationInfo()) + " " +
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// nothing
		}
        TextView helpAbout = (TextView)findViewById(R.id.helpAbout);
        // The whole body is built inside one try, so if the version lookup fails the text view
        // keeps its layout content and none of the help strings appear.
        try {
        	helpAbout.setText(
									getPackageManager().getApplicationLabel(getApplicationInfo()) + " " + 
									getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n\n" + 
									getResources().getString(R.string.wlp_help_part_2) + "\n\n" +
									getResources().getString(R.string.key_features) + "\n" +
									"- " + getResources().getString(R.string.wlp_pregnancy_calendar) + "\n" + 
									"- " + getResources().getString(R.string.wlp_weight_tracking) + "\n" + 
									"- " + getResources().getString(R.string.wlp_waist_tracking) + "\n" + 
									"- " + getResources().getString(R.string.password_protection) + "\n" + 
									"- " + getResources().getString(R.string.backup) + "\n" + 
									"- " + getResources().getString(R.string.wlp_photo) + " (WomanLog Pregnancy Pro)\n" + 
									"- " + getResources().getString(R.string.wlp_baby_names) + " (WomanLog Pregnancy Pro)\n" + 
									"- " + getResources().getString(R.string.wlp_notifications) + " (WomanLog Pregnancy Pro)\n" + 
									"- " + getResources().getString(R.string.widget) + " (WomanLog Pregnancy Pro)\n" + 
									"- " + getResources().getString(R.string.no_ads) + " (WomanLog Pregnancy Pro)\n\n" +
									getResources().getString(R.string.help_part_4) + "\n" +
									getResources().getString(R.string.wlp_help_part_4_2) + "\n\n" +
									getResources().getString(R.string.help_part_5) + "\n\n" +
									getResources().getString(R.string.help_part_6) + "\n\n" +
									getResources().getString(R.string.wlp_help_part_7) + "\n\n" +
									getResources().getString(R.string.help_part_8) 
									);										
		} catch (PackageManager.NameNotFoundException e) {
			// nothing
		}
        // ScrollingMovementMethod lets the long text scroll inside the text view.
        helpAbout.setMovementMethod(new ScrollingMovementMethod());
        Button helpAboutClose = (Button)findViewById(R.id.helpAboutClose);
        
        // Tapping close finishes the activity.
        helpAboutClose.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View view) {			
        			finish();
        		}
        });
	}
	
}

/*
 * Adds a banner ad to the pregnancy info screen after the parent sets its content, positioning it
 * according to orientation. In landscape, the placeholder is inserted at index 0 of the root
 * LinearLayout so it sits first. In portrait, it is appended at the end of the root view group.
 * The banner then fills the placeholder, an ad is requested, and onDestroy releases the ad view.
 */
package com.prisalor.womanlogpregnancy.free;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.prisalor.womanlogpregnancy.library.PregnancyInfo;

public class PregnancyInfoFree extends PregnancyInfo {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentForLandscape();
		} else {
			setContentForPortrait();
		}

	}

	private void setContentForLandscape() {
		ViewGroup mainLayout = (ViewGroup) findViewById(android.R.id.content);
		LinearLayout layout = (LinearLayout) mainLayout.getChildAt(0);

		View instead_of_banner_layout = getLayoutInflater().inflate(R.layout.instead_of_banner, null);

		// Sets a fixed 50 dp height in pixels, for example 50 × density 1.5 = 75 px, with a width
		// that matches the parent.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density));

		layout.addView(instead_of_banner_layout, 0, params);

		// This works only after the placeholder has been added, because findViewById searches the
		// activity's attached view tree.
		getLayoutInflater().inflate(R.layout.banner, (ViewGroup) findViewById(R.id.insteadOfBanner), true);

		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);

	}

	private void setContentForPortrait() {
		ViewGroup mainLayout = (ViewGroup) findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) mainLayout.getChildAt(0);

		getLayoutInflater().inflate(R.layout.instead_of_banner, layout, true);
		getLayoutInflater().inflate(R.layout.banner, (ViewGroup) findViewById(R.id.insteadOfBanner), true);

		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);

	}

	@Override
	protected void onDestroy() {
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}

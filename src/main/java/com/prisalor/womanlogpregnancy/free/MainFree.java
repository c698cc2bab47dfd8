/*
 * Adds a banner ad to the main screen after the parent activity has set its content, placing it
 * according to the current orientation. In landscape, the placeholder is inflated unattached and
 * inserted as the first child of the root LinearLayout. In portrait, it is appended inside the
 * root's second child. In both cases the banner is inflated into the placeholder and an ad is
 * requested, and onDestroy destroys the ad view.
 */
package com.prisalor.womanlogpregnancy.free;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.prisalor.womanlogpregnancy.library.Main;

public class MainFree extends Main {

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

		// Converts a 50 dp height to pixels, for example 50 × density 2.0 = 100 px; the cast drops
		// any fraction.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density));

		layout.addView(instead_of_banner_layout, 0, params);

		getLayoutInflater().inflate(R.layout.banner, (ViewGroup) findViewById(R.id.insteadOfBanner), true);

		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);

	}

	private void setContentForPortrait() {
		ViewGroup mainLayout = (ViewGroup) findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) mainLayout.getChildAt(0);
		// Uses the root's second child (index 1) as the container that receives the placeholder.
		layout = (ViewGroup) layout.getChildAt(1);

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

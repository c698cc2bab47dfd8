/*
 * Adds a banner ad below the help screen built by the parent: a placeholder layout is appended to
 * the root view, the banner is inflated into it, an ad is loaded, and the ad view is destroyed
 * before the parent's onDestroy.
 */
package com.prisalor.womanlogpregnancy.free;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.prisalor.womanlogpregnancy.library.HelpAbout;

public class HelpAboutFree extends HelpAbout {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The root content view exists only after super.onCreate has set the layout.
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

/*
 * Adds a banner ad to the screen the parent activity builds: a placeholder layout is appended to
 * the root view, the banner layout is inflated into it, an ad is requested, and the ad view is
 * destroyed when the activity ends.
 */
package com.prisalor.womanlogpregnancy.free;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.prisalor.womanlogpregnancy.library.BabyBirth;

public class BabyBirthFree extends BabyBirth {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must follow super.onCreate, which sets the content this reads.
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

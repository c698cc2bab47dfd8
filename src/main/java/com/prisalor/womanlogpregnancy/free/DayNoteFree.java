/*
 * Puts a banner ad on the day note screen once the parent has set its content. A placeholder goes
 * at the end of the root view and receives the banner layout, then an ad is requested. The ad view
 * is released in onDestroy.
 */
package com.prisalor.womanlogpregnancy.free;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.prisalor.womanlogpregnancy.library.DayNote;

public class DayNoteFree extends DayNote {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
		// findViewById returns null if the ad view is not in the tree, and the check skips destroy
		// in that case.
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}

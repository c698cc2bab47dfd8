/*
 * Shows two tabs, one for favourite names and one for name search, and each tab hosts its own
 * activity started from an intent. Every tab uses the same inflated indicator layout, and its
 * title is then set by finding that tab's child by index. The indices 0 and 1 depend on the order
 * in which the tabs are added.
 */
package com.prisalor.womanlogpregnancy.library;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.TextView;

public class BabyNames extends TabActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so TabActivity finds the layout's TabHost when
		// getTabHost is called.
		setContentView(R.layout.baby_names);
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();

		// Tab for FavoriteNames
		Intent favoriteNamesIntent = new Intent().setClass(this, FavoriteNames.class);
		TabHost.TabSpec favoriteNamesTabSpec = tabHost.newTabSpec("Favorite names")
				.setIndicator(LayoutInflater.from(tabHost.getContext()).inflate(R.layout.baby_names_tabs, null))
				.setContent(favoriteNamesIntent);
		tabHost.addTab(favoriteNamesTabSpec);
		TextView favoriteNamesTabTitle = (TextView) tabHost.getTabWidget()
				.getChildAt(0).findViewById(R.id.babyNamesTabTitle);
		favoriteNamesTabTitle.setText(getResources().getString(R.string.baby_names_favorite_names));

		// Tab for SearchNames
		Intent searchNamesIntent = new Intent().setClass(this, SearchNames.class);
		TabHost.TabSpec searchNamesTabSpec = tabHost.newTabSpec("Search name")
				.setIndicator(LayoutInflater.from(tabHost.getContext()).inflate(R.layout.baby_names_tabs, null))
				.setContent(searchNamesIntent);
		tabHost.addTab(searchNamesTabSpec);
		TextView searchNamesTabTitle = (TextView) tabHost.getTabWidget()
				.getChildAt(1).findViewById(R.id.babyNamesTabTitle);
		searchNamesTabTitle.setText(getResources().getString(R.string.baby_names_search_names));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Locks the screen to portrait every time the activity comes to the foreground.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}

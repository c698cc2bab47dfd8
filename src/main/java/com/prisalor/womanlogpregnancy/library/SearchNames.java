/*
 * Lets the user browse baby names by language or by a top-list period, optionally narrowed by sex,
 * and mark or unmark names as favorites. onCreate wires a radio group that picks the search mode,
 * three spinners that set currentLanguage, currentTopYear and currentSex, and a list whose row
 * clicks toggle favorites. Every change ends in refresh, which swaps a new cursor into
 * SearchNamesAdapter. Favorite toggles are announced with a "favorite_names.updated" broadcast
 * that this activity also receives, so the list reloads after the database changes. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SearchNames extends CommonActivity {

	/**
	 * Filter values read by refresh: an empty string means nothing is chosen, otherwise they hold
	 * the sex key "boy" or "girl", the language label or the period label shown in the spinner.
	 */
	String currentSex;
	String currentLanguage;
	String currentTopYear;
    ListView searchNamesList;
    Cursor names;
    String[] from;
    int[] to;
    SearchNamesAdapter searchNamesAdapter;
    ArrayAdapter<String> languageAdapter;
    ArrayAdapter<String> topAdapter;
    Spinner selectLanguage;
    Spinner selectTop;
    Spinner sex;
    String[] languageList;
    String[] topList;
    /**
     * Language search is the starting mode; the radio group listener always sets exactly one of
     * these two flags.
     */
    boolean isLanguage = true;
    boolean isTop = false;
    BroadcastReceiver mReceiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
		View searchNameView = LayoutInflater.from(getParent()).inflate(R.layout.search_names, null);
        setContentView(searchNameView);
        super.onCreate(savedInstanceState);
        
        // Reloads the list whenever a favorite is added or removed, including by this activity's
        // own row clicks.
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	if (intent.getAction().equals("favorite_names.updated")){
            		refresh();
            	}
            }
        };
		IntentFilter filter = new IntentFilter();
		filter.addAction("favorite_names.updated");
		registerReceiver(mReceiver, filter);
        
        RadioGroup searchChooser = (RadioGroup) findViewById(R.id.babyNamesSearchChooser);
        // Switching mode shows only the matching spinner and reloads; it relies on selectLanguage
        // and selectTop, which are assigned further down in onCreate.
        searchChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	if (checkedId == R.id.babyNamesLanguage){
		    		isLanguage = true;
		    		isTop = false;
		    		selectLanguage.setVisibility(View.VISIBLE);
		    		selectTop.setVisibility(View.GONE);
		    	}
		    	else if (checkedId == R.id.babyNamesTop){
		    		isTop = true;
		    		isLanguage = false;
		    		selectTop.setVisibility(View.VISIBLE);
		    		selectLanguage.setVisibility(View.GONE);
		    	}
		    	refresh();
		    }
		  });
        
        currentLanguage = "";
        currentSex = "";
        currentTopYear = "";
        
        selectLanguage = (Spinner) findViewById(R.id.searchNamesLanguage);
        languageList = mDbHelper.getBabyNamesLanguages();
        // Position 0 is the localized "select" placeholder, so spinner position n maps to
        // languageList[n-1].
        languageAdapter = new ArrayAdapter<String>(getParent(), android.R.layout.simple_spinner_item, insertAtBeginning(languageList, getResources().getString(R.string.select)));
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectLanguage.setAdapter(languageAdapter);
        
        selectTop = (Spinner) findViewById(R.id.searchNamesTop);
        topList = mDbHelper.getBabyNamesTopYear();
        topAdapter = new ArrayAdapter<String>(getParent(), android.R.layout.simple_spinner_item, insertAtBeginning(topList, getResources().getString(R.string.select)));
        topAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectTop.setAdapter(topAdapter);
        
    	selectLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder clears the filter, which makes refresh show an empty list in
                // language mode.
                if (position==0)currentLanguage = "";
                else currentLanguage = (String) ((TextView)view).getText();
                refresh(); 
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });   
    	
    	selectTop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position==0)currentTopYear = "";
                else currentTopYear = (String) ((TextView)view).getText();
                refresh(); 
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });   
        
        String sexList[] = new String[2];
        sexList[0] = getResources().getString(R.string.boy);
        sexList[1] = getResources().getString(R.string.girl);
        
    	sex = (Spinner) findViewById(R.id.searchNamesSex);
        // Position 0 is the localized "all" entry, and positions 1 and 2 are boy and girl.
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(getParent(), android.R.layout.simple_spinner_item, insertAtBeginning(sexList, getResources().getString(R.string.all)));
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sex.setAdapter(sexAdapter);
    	sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// The localized label is mapped back to its database key; the position check after
            	// it wins, so "all" always becomes the empty string.
            	currentSex = (String) ((TextView)view).getText();
                if (getResources().getString(R.string.boy).equals(currentSex)) currentSex = "boy";
                else if (getResources().getString(R.string.girl).equals(currentSex)) currentSex = "girl";
                if (position==0)currentSex = "";
                refresh(); 
            }
            public void onNothingSelected(AdapterView<?> parent) {}
	    });   
    	
        // The sex column is bound to the searchTop view, which the row code reads as child 3.
        from = new String[]{"favorite","number","name","sex"};
        to = new int[]{R.id.searchFavorite, R.id.searchNumber, R.id.searchName, R.id.searchTop};
        // names has not been assigned at this point, so the list starts without a cursor until
        // refresh supplies one.
        searchNamesAdapter = new SearchNamesAdapter(this, R.layout.search_list_name, names, from, to);	
        searchNamesList = (ListView) findViewById(R.id.searchNamesList);
        searchNamesList.setDivider(this.getResources().getDrawable(R.drawable.baby_names_line));
		searchNamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Rows are read by child index: child 2 holds the name and child 3 the sex text
				// that getView has localized.
				LinearLayout view = (LinearLayout)v;
				TextView name = (TextView) view.getChildAt(2);
				TextView sex = (TextView) view.getChildAt(3);
				// Converts the localized sex back to "boy" or "girl" so the favorite lookup uses
				// database keys; the row text is overwritten, but the broadcast below leads to a
				// refresh that rebuilds the rows.
				if (getResources().getString(R.string.boy).equals(sex.getText())) sex.setText("boy");
				else if (getResources().getString(R.string.girl).equals(sex.getText())) sex.setText("girl");
                // Toggles the favorite: an existing entry is removed, otherwise one is added.
                if (mDbHelper.existsFavoriteName(name.getText().toString(),sex.getText().toString()))	    						    		
                	mDbHelper.removeFavoriteName(name.getText().toString(), sex.getText().toString());
                else	    					    				
                	mDbHelper.addFavoriteName(name.getText().toString(), sex.getText().toString());
            	// Caught by mReceiver, which calls refresh so the favorite markers update.
            	Intent intent = new Intent("favorite_names.updated");
		        sendBroadcast(intent);
			}
		});
         
        searchNamesList.setAdapter(searchNamesAdapter); 
        
        Toast hint = Toast.makeText(getParent(), getResources().getString(R.string.baby_names_search_names_hint), Toast.LENGTH_LONG);
        hint.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        hint.show();
    }
    
    /**
     * Picks the query from the mode and filters: with no sex chosen "%" is passed instead, and
     * with no language or period chosen the cursor is set to null so the list is empty. For
     * example, period "2000 - 2010" with sex "girl" calls getSearchNamesFromTop("2000", "2010",
     * "girl"). changeCursor closes the previous cursor.
     */
    private void refresh(){
    	String sex = "";
        if (currentSex == ""){sex = "%";}
        else sex = currentSex;
    	if (isTop){
        	// The period label must contain " - ", or index 1 of the split is out of range.
        	if (currentTopYear == "") searchNamesAdapter.changeCursor(null);
            else searchNamesAdapter.changeCursor(mDbHelper.getSearchNamesFromTop(currentTopYear.split(" - ")[0],currentTopYear.split(" - ")[1],sex));
    	}
    	else if (isLanguage){
    	    if (currentLanguage == "") searchNamesAdapter.changeCursor(null);
            else searchNamesAdapter.changeCursor(mDbHelper.getSearchNames(currentLanguage,sex));
    	}
        searchNamesAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns a new array one longer with element first, e.g. ["A", "B"] plus "Select" gives
     * ["Select", "A", "B"]; an empty input yields just [element].
     */
    private String[] insertAtBeginning(String[] names,String element){
    	String[] realStringArray = new String[names.length+1];
    	System.arraycopy(names, 0, realStringArray, 1, names.length);
    	realStringArray[0] = element;
    	return realStringArray;
    }
    
    /**
     * Adjusts each row bound by SimpleCursorAdapter: the sex key is translated for display and the
     * favorite column acts as a flag.
     */
    public class SearchNamesAdapter extends SimpleCursorAdapter{
		public SearchNamesAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view = (LinearLayout) super.getView(position, convertView, parent);
            // The favorite view is the second child of the row's first child, a RelativeLayout.
            TextView favorite = (TextView) ((RelativeLayout)view.getChildAt(0)).getChildAt(1); 	
            TextView sex = (TextView) view.getChildAt(3);
            if ("boy".equals(sex.getText())) sex.setText(getResources().getString(R.string.boy));
            else if ("girl".equals(sex.getText())) sex.setText(getResources().getString(R.string.girl));
		    // A non-empty favorite value shows the marker with its text cleared; an empty value
		    // hides it while keeping its space, since INVISIBLE is used rather than GONE.
		    if (favorite.getText() != "") {
		    	favorite.setText("");
		    	favorite.setVisibility(View.VISIBLE);
		    }
		    else favorite.setVisibility(View.INVISIBLE);
		    return view;
        }
    }   
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }
}

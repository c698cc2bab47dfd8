package com.prisalor.womanlogpregnancy.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class displays a list of user's favorite names
 */
public class FavoriteNames extends CommonActivity {
	/**
	 * The adapter reads favoriteNamesList when drawing rows, so it must only render after the list
	 * field is assigned.
	 */
	FavoriteNamesAdapter favoriteNamesAdapter;
	ListView favoriteNamesList;
	/**
	 * Holds the position last tapped, or INVALID_POSITION before any tap, after a second tap on
	 * the same row clears the check, and after a removal.
	 */
	int lastChecked = ListView.INVALID_POSITION;
	/**
	 * Only the first cursor is kept here; refresh() hands later cursors to the adapter, so this
	 * field stops tracking the shown data.
	 */
	Cursor names;
	/**
	 * Column names of the favorite names cursor, paired by index with the view IDs in to.
	 */
	String[] from;
	int[] to;
	EditText name;
	TextView removeName;
	BroadcastReceiver receiver;
	/**
	 * Dialog IDs for showDialog; they only need to differ from other IDs this activity passes to
	 * showDialog.
	 */
	static final int DIALOG_ADD_FAVORITE_NAME_ID = 40;
	static final int DIALOG_REMOVE_FAVORITE_NAME_ID = 41;

	/**
	 * onCreate method used to: encapsulate the overall flow of title screen list layouts, bind listeners to the buttons
	 * used for query and management, show the main menu of favorite names list and layout for adding favorite
	 * name and instantiate the Broadcast Receiver for receiving favorite names update notification
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class can find its views during its
		// own setup.
		setContentView(R.layout.favorite_names);
		super.onCreate(savedInstanceState);
		
		// The receiver refreshes the list whenever any screen broadcasts "favorite_names.updated",
		// including this one.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//get the update message
				if (intent.getAction().equals("favorite_names.updated"))
					//refresh the favorite names list
					refresh();
			}
		};
		//register the intent to the receiver and filter messages
		//with the action "favorite_names.updated"
		IntentFilter filter = new IntentFilter();
        filter.addAction("favorite_names.updated");
        // Unregistered in onDestroy.
        registerReceiver(receiver, filter);
		
		//process the entering new favorite name button
		Button add = (Button) findViewById(R.id.addFavoriteName);
		//set listener on the button
		add.setOnClickListener(new View.OnClickListener() {
			/**
			 *  when the add favorite names button is clicked,
			 *  the add favorite names screen will appear and gets updated
			 */
			@Override
			public void onClick(View v) {
				// The dialog is only shown here; the name is saved later in its Save handler, so
				// this refresh and broadcast run before anything has changed; Save sends the update
				// again once the name is saved.
				showDialog(DIALOG_ADD_FAVORITE_NAME_ID);
				refresh();

				//notify the update
				Intent intent = new Intent("favorite_names.updated");
				sendBroadcast(intent);
			}
		});
		//process the removing favorite name button
		Button remove = (Button) findViewById(R.id.removeFavoriteName);
		//set listener on the button
		remove.setOnClickListener(new View.OnClickListener() {
			/**
			 * show the toast message if no names are selected,
			 * otherwise, it will delete the selected item
			 */
			@Override
			public void onClick(View v) {
				// With no checked row there is nothing for the remove dialog to read its name
				// from, so a toast is shown instead.
				if (favoriteNamesList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
					Toast toast =
							Toast.makeText(getApplicationContext(), getResources().getString(
									R.string.baby_names_select_name_to_remove), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else
					showDialog(DIALOG_REMOVE_FAVORITE_NAME_ID);
			}
		});

		// Each "name" value goes to R.id.favoriteName and each "sex" value to R.id.favoriteSex,
		// matched by array index.
		from = new String[] { "name", "sex" };
		to = new int[] { R.id.favoriteName, R.id.favoriteSex };

		//get the registered name from DbHelper
		names = mDbHelper.getFavoriteNames();
		//initialize the FavoriteNamesAdapter class with parameters
		favoriteNamesAdapter = new FavoriteNamesAdapter(this, R.layout.favorite_list_name, names, from, to);

		//get the favoriteNamesists view ID from the xml
		favoriteNamesList = (ListView) findViewById(R.id.favoriteNamesList);
		//get the drawable from the resource and set it as divider
		favoriteNamesList.setDivider(getResources().getDrawable(R.drawable.baby_names_line));
		//set listener on the item as long item is clicked,
		favoriteNamesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			/**
			 * check the pressed item and display the
			 * remove favorite name screen
			 */
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press both checks the row and opens the remove dialog, which reads the
				// name from the checked row.
				favoriteNamesList.setItemChecked(position, true);
				lastChecked = position;
				favoriteNamesAdapter.notifyDataSetChanged();

				showDialog(DIALOG_REMOVE_FAVORITE_NAME_ID);
				return true;
			}
		});
		//set the listener on the item as item is clicked
		favoriteNamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * uncheck the item if it is the last one checked,
			 * otherwise record its position
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A second tap on the same row clears the check; a tap on any other row moves it
				// there.
				if (lastChecked == position) {
					favoriteNamesList.setItemChecked(position, false);
					lastChecked = ListView.INVALID_POSITION;
				} else
					lastChecked = position;

				// Rows are redrawn so getView can move the highlight to the new checked position.
				favoriteNamesAdapter.notifyDataSetChanged();
			}
		});
		//set the data on the favoriteNamesList
		favoriteNamesList.setAdapter(favoriteNamesAdapter);
		favoriteNamesAdapter.notifyDataSetChanged();
	}

	/**
	 * onCreateDialog method used to: create and return the Dialog that will be shown for specific ID
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per ID and reuses the result; onPrepareDialog updates it on
		// later shows.
		Dialog dialog;
		switch (id) {
		case DIALOG_ADD_FAVORITE_NAME_ID:
			//get layout inflater
			LayoutInflater inflater = getLayoutInflater();
			//set the view inflated by the inflater
			final View view = inflater.inflate(R.layout.new_favorite_name, null);
			//set the name by get edit text from the view
			name = (EditText) view.findViewById(R.id.newFavoriteName);
			//get the radio group of sex
			final RadioGroup sex = (RadioGroup) view.findViewById(R.id.newFavoriteSexChooser);

			//initialize the dialog builder on the parent activity
			AlertDialog.Builder builder;
			// The dialog is built on the parent activity, so this screen is expected to run inside
			// a parent activity.
			builder = new AlertDialog.Builder(getParent());
			//set the view, title, cancelable and add 'Ok' and 'Cancel' buttons
			builder.setView(view)
					.setTitle(getResources().getString(R.string.baby_names_new_favorite_name)).setCancelable(true)
					.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						/**
						 * process the data as 'Ok' button is clicked
						 */
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Stays null when neither radio button is checked, and null is then
							// passed on to addFavoriteName.
							String babySex = null;
							// Determine the sex inputed
							if (sex.getCheckedRadioButtonId() == R.id.newFavoriteBoy)
								babySex = "boy";
							else if (sex.getCheckedRadioButtonId() == R.id.newFavoriteGirl)
								babySex = "girl";

							//add the input into favorite names list
							mDbHelper.addFavoriteName(name.getText().toString(), babySex);
							//update the favorite names list
							refresh();
							//notify the update
							sendBroadcast(new Intent("favorite_names.updated"));
							//dismiss the current dialog
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						/**
						 * cancel the input as 'Cancel' button is clicked
						 */
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		// The checked row's view is made by the adapter, so it is found whether or not the row is
		// on screen.
		case DIALOG_REMOVE_FAVORITE_NAME_ID:
			//get the container view from our favorite names list
			LinearLayout container = (LinearLayout) favoriteNamesAdapter.getView(favoriteNamesList
					.getCheckedItemPosition(), null, favoriteNamesList);
			//get the view from the container
			TextView nameView = (TextView) container.getChildAt(0);
			//get the name as string from the name view
			String currentName = nameView.getText().toString();

			//set the text information of removing name
			removeName = new TextView(this);
			// The text set here is replaced in onPrepareDialog each time the dialog is shown.
			removeName.setTextSize(20);
			removeName.setText(getResources().getString(R.string.baby_names_remove_favorite_name) + "\n" + currentName);
			removeName.setGravity(Gravity.CENTER);

			//initialize the dialog builder on the parent activity
			builder = new AlertDialog.Builder(getParent());
			//set the view, cancelable and add the Yes/No button
			builder.setView(removeName)
					.setCancelable(true)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						/**
						 * delete the select name as Yes is clicked inside the pop-up dialog
						 * updates the list and cancel the select with the highlighted color
						 */
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Remove the favorite name
							LinearLayout container =
									(LinearLayout) favoriteNamesAdapter.getView(favoriteNamesList
											.getCheckedItemPosition(), null, favoriteNamesList);
							// Child 0 of the row holds the name and child 1 holds the sex label,
							// matching the order getView uses.
							TextView nameView = (TextView) container.getChildAt(0);
							String currentName = nameView.getText().toString();
							TextView sexView = (TextView) container.getChildAt(1);
							// The label on screen is a localized word, so it is compared with the
							// same resources getView used to get back "boy" or "girl"; any other
							// text leaves null.
							String currentSex = null;

							// Determine the sex to remove
							if (getResources().getString(R.string.boy).equals(sexView.getText()))
								currentSex = "boy";
							else if (getResources().getString(R.string.girl).equals(sexView.getText()))
								currentSex = "girl";

							//delete from the favorite names list
							mDbHelper.removeFavoriteName(currentName, currentSex);
							//cancel the check and its color
							favoriteNamesList.setItemChecked(favoriteNamesList.getCheckedItemPosition(), false);
							lastChecked = ListView.INVALID_POSITION;
							//update the favorite names list
							refresh();

							//notify the update
							Intent intent = new Intent("favorite_names.updated");
							// The broadcast also reaches this activity's own receiver, so refresh
							// runs a second time.
							sendBroadcast(intent);

							//dismiss the current dialog
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						/**
						 * cancel the name deletion as No is clicked
						 */
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		default:
			// Any other ID falls through to the base class.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * onPrepareDialog used to: Prepare the dialog or change content and access the
	 * dialog when it is reopened
	 * @param id identifies which dialog will be recalled
	 * @param dialog the current dialog
	 * 
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ADD_FAVORITE_NAME_ID:
			// The add dialog is reused, so the last typed name is cleared before each show.
			name.setText("");
			break;
		case DIALOG_REMOVE_FAVORITE_NAME_ID:
			// The reused remove dialog still holds the name from its first show, so the message is
			// rebuilt from the row that is checked now.
			LinearLayout container = (LinearLayout) favoriteNamesAdapter.getView(favoriteNamesList
					.getCheckedItemPosition(), null, favoriteNamesList);
			TextView nameView = (TextView) container.getChildAt(0);
			String currentName = nameView.getText().toString();

			// Create the text information of removing name
			removeName.setText(getResources().getString(R.string.baby_names_remove_favorite_name) + "\n" + currentName);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	/**
	 * refresh the favorite names list by changing the cursor and notifying
	 * that the data has changed
	 */
	private void refresh() {
		// changeCursor closes the old cursor, so this fresh query also takes over from the one
		// made in onCreate.
		favoriteNamesAdapter.changeCursor(mDbHelper.getFavoriteNames());
		favoriteNamesAdapter.notifyDataSetChanged();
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
		unregisterReceiver(receiver);
	}

	/**
	 * FavoriteNamesAdapter class used to: return a formatted name view
	 * 
	 */
	public class FavoriteNamesAdapter extends SimpleCursorAdapter {
		/**
		 * FavoriteNamesAdapter method used to: initial the class SimpleCursorAdapter
		 * 
		 */
		public FavoriteNamesAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		/**
		 * getView method used to: show the stored sex as a localized label
		 * and highlight the checked row
		 * 
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row layout's root must be a LinearLayout with the name at child 0 and the sex at
			// child 1.
			LinearLayout view = (LinearLayout) super.getView(position, convertView, parent);

			// The stored value "boy" or "girl" is shown as a localized label; any other value is
			// left as stored.
			TextView sex = (TextView) view.getChildAt(1);
			//overwrite the sex getting from the string resources
			if ("boy".equals(sex.getText()))
				sex.setText(getResources().getString(R.string.boy));
			else if ("girl".equals(sex.getText()))
				sex.setText(getResources().getString(R.string.girl));
			//change the layout setting color by checking the item position
			if (favoriteNamesList.getCheckedItemPosition() == position) {
				// Only the checked row gets the highlight; all other rows are reset because row
				// views are recycled.
				view.setBackgroundColor(Color.parseColor("#DBB920"));
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}
	}
}

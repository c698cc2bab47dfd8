/*
 * Exercises the baby name data imported on first launch and the BabyNames screen with its two tab
 * activities, through the database adapter held by the Application's model. Favourite-name tests
 * click the favourites tab's buttons, fill and confirm the AlertDialogs they open, and check both
 * the database and the list adapter. The search test changes the tab's spinners and radio button,
 * each change followed by idle() so posted selection handlers run and the list reloads. A last
 * test only builds the plain screens to show they open.
 */
package com.prisalor.womanlogpregnancy.library;

import static com.prisalor.womanlogpregnancy.harness.Ui.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The name import, the baby names screen and the plain screens. */
@RunWith(RobolectricTestRunner.class)
public class BabyNamesTest {
	/**
	 * Taken from the running Application, so it is the same database the screens write to.
	 */
	private final WomanLogPregnancyDbAdapter db = ((Common) RuntimeEnvironment.getApplication()).getPregnancyCalendarModel().getDatabase();

	private BabyNames babyNames() {
		// idle() lets posted work from the tabs' setup run before the test reads the lists.
		BabyNames babyNames = Robolectric.buildActivity(BabyNames.class).setup().get();
		idle();
		return babyNames;
	}

	/**
	 * Reads the row count then closes the cursor, so no query cursor is left open.
	 */
	private static int count(android.database.Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void firstLaunchImportsTheNames() {
		// The import yields three languages and two top-list entries; the counts below are those
		// of the imported data.
		assertArrayEquals(new String[] { "English", "Latvian", "Russian" }, db.getBabyNamesLanguages());
		assertArrayEquals(new String[] { "England - 2012", "Latvia - 2012" }, db.getBabyNamesTopYear());
		assertEquals(6, count(db.getSearchNames("English", "girl")));
		// With "%" as the pattern, the England 2012 top list returns ten names.
		assertEquals(10, count(db.getSearchNamesFromTop("England", "2012", "%")));
	}

	@Test
	public void favouritesAddAndRemove() {
		BabyNames babyNames = babyNames();
		FavoriteNames favorites = (FavoriteNames) babyNames.getLocalActivityManager().getActivity("Favorite names");
		assertSame(babyNames, favorites.getParent());
		ListView list = (ListView) favorites.findViewById(R.id.favoriteNamesList);

		// With no name checked, Remove only shows a toast asking for a selection.
		favorites.findViewById(R.id.removeFavoriteName).performClick();
		assertEquals(favorites.getString(R.string.baby_names_select_name_to_remove), ShadowToast.getTextOfLatestToast());

		favorites.findViewById(R.id.addFavoriteName).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.newFavoriteName)).setText("Marta");
		((RadioButton) add.findViewById(R.id.newFavoriteGirl)).setChecked(true);
		// Confirming stores the name with the checked sex; the list refreshes to one row whose
		// second column reads "Girl".
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(db.existsFavoriteName("Marta", "girl"));
		assertEquals(1, list.getAdapter().getCount());
		LinearLayout row = (LinearLayout) list.getChildAt(0);
		assertEquals("Girl", ((TextView) row.getChildAt(1)).getText().toString());

		// A long press asks to remove that row; confirming deletes it from both the database and
		// the list.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getItemIdAtPosition(0));
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(db.existsFavoriteName("Marta", "girl"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aCheckedNameScrolledOutOfSightIsTheOneRemoved() {
		// Forty favourites are more than the list shows at once, so scrolling can move a checked
		// row out of view.
		for (int i = 0; i < 40; i++) db.addFavoriteName("Name " + i, "boy");
		FavoriteNames favorites = (FavoriteNames) babyNames().getLocalActivityManager().getActivity("Favorite names");
		ListView list = (ListView) favorites.findViewById(R.id.favoriteNamesList);
		// The second row's name is read before the click, since its view may show another name
		// after scrolling.
		String checked = ((TextView) ((LinearLayout) list.getChildAt(1)).getChildAt(0)).getText().toString();
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		list.setSelection(39);
		idle();
		// Confirms the checked row is off screen, so removal cannot depend on its visible view.
		assertTrue(list.getFirstVisiblePosition() > 1);
		favorites.findViewById(R.id.removeFavoriteName).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(db.existsFavoriteName(checked, "boy"));
		// Only the checked name is gone, leaving 39 of 40.
		assertEquals(39, list.getAdapter().getCount());
	}

	@Test
	public void searchByLanguageSexAndTopTogglesFavourites() {
		BabyNames babyNames = babyNames();
		((TabHost) babyNames.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle();
		SearchNames search = (SearchNames) babyNames.getLocalActivityManager().getActivity("Search name");
		assertSame(babyNames, search.getParent());
		ListView list = (ListView) search.findViewById(R.id.searchNamesList);
		// The list stays empty until a language is chosen.
		assertEquals(0, list.getAdapter().getCount());

		((Spinner) search.findViewById(R.id.searchNamesLanguage)).setSelection(1, false);
		// idle() delivers the selection callback the Spinner posts, which reloads the list;
		// language 1 gives 12 names.
		idle();
		assertEquals(12, list.getAdapter().getCount());
		((Spinner) search.findViewById(R.id.searchNamesSex)).setSelection(2, false);
		idle();
		// Sex 2 narrows the 12 to 6 girls, as the favourite check below confirms.
		assertEquals(6, list.getAdapter().getCount());

		LinearLayout row = (LinearLayout) list.getChildAt(0);
		String name = ((TextView) row.getChildAt(2)).getText().toString();
		// A click toggles the name as a favourite, and the star in the row's first column becomes
		// visible.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		idle();
		assertTrue(db.existsFavoriteName(name, "girl"));
		View star = ((RelativeLayout) ((LinearLayout) list.getChildAt(0)).getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, star.getVisibility());
		// A second click removes the favourite and hides the star, keeping its space.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle();
		assertFalse(db.existsFavoriteName(name, "girl"));
		star = ((RelativeLayout) ((LinearLayout) list.getChildAt(0)).getChildAt(0)).getChildAt(1);
		assertEquals(View.INVISIBLE, star.getVisibility());

		((RadioButton) search.findViewById(R.id.babyNamesTop)).setChecked(true);
		// Choosing the top mode reveals the top-list spinner.
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchNamesTop).getVisibility());
		((Spinner) search.findViewById(R.id.searchNamesTop)).setSelection(1, false);
		idle();
		// Top list 1 has five names, each row prefixed by its rank, "1. " first.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("1. ", ((TextView) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).getText().toString());

		// Closed, the search screen listens no more.
		babyNames.getLocalActivityManager().dispatchDestroy(true);
		// After the group destroys its children, no broadcast receiver declared inside SearchNames
		// stays registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(receiver -> receiver.getBroadcastReceiver().getClass().getEnclosingClass() == SearchNames.class));
	}

	@Test
	public void plainScreensOpen() {
		Activity password = Robolectric.buildActivity(Password.class).setup().get();
		// The Password screen's help text includes the key features string.
		assertTrue(((TextView) password.findViewById(R.id.helpAbout)).getText().toString().contains(password.getString(R.string.key_features)));
		// Pro and PhotoAudio need only build through setup without throwing.
		Robolectric.buildActivity(Pro.class).setup();
		Robolectric.buildActivity(PhotoAudio.class).setup();
	}
}

/*
 * Starts screens directly with the intents or setup their hosts would give them and checks what
 * each one does. The book list is fed parallel id, title and author arrays plus a stored cover
 * row, then filtered and tapped, and its result intent is read back. The help screen is built
 * before and after the application's night-mode switch is set. The navigation graph is hosted in a
 * bare activity, and the REST client is fetched repeatedly to show it is built once and reused.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.welverix.iKitabForAndroid.a0.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The screens nothing in the app starts, started as their host would start them. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Test
	public void theBookListFiltersAsTheUserTypesAndReturnsTheChosenBook() {
		// one book has its cover stored, the other falls back to the plain picture
		ContentValues cover = new ContentValues();
		cover.put("id", 11);
		cover.put("user_id", "1001");
		cover.put("pic", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// The cover row goes into the Pics table before the screen is built, so the list can find
		// a stored picture for book 11 and none for book 13.
		new PicsDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("Pics", null, cover);
		// The id, title and author arrays are parallel: index 1 pairs id 13 with the second title
		// and the author value that the list turns into an empty author.
		Intent started = new Intent().putExtra("idArray", new int[] { 11, 13 }).putExtra("titleArray", new String[] { "بيت على النهر", "The Small Atom" })
				.putExtra("authorArray", new String[] { "سلمى حداد", "anyType{}" }).putExtra("userid", "1001");
		searchListActivity screen = Robolectric.buildActivity(searchListActivity.class, started).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("", ((BookRecord) list.getAdapter().getItem(1)).getAuthor());

		((EditText) screen.findViewById(R.id.search)).setText("Atom");
		// The list view is looked up again after typing, so the adapter count is read from
		// whatever the filter left on screen.
		list = screen.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the filtered row's view, rather than the adapter position, exercises the row's
		// own click handling, which sets the result and finishes.
		list.getAdapter().getView(0, null, list).performClick();
		Intent result = Shadows.shadowOf(screen).getResultIntent();
		assertEquals(13, result.getIntExtra("bookid", 0));
		assertTrue(result.getBooleanExtra("searchlist", false));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theHelpShowsItsPictureInTheLanguageOfTheApp() {
		helpActivity english = Robolectric.buildActivity(helpActivity.class).setup().get();
		assertEquals(R.drawable.android_english, Shadows.shadowOf(english.findViewById(R.id.image).getBackground()).getCreatedFromResId());
		((iKitabApp) RuntimeEnvironment.getApplication()).setNightMode(true);
		helpActivity arabic = Robolectric.buildActivity(helpActivity.class).setup().get();
		assertEquals(R.drawable.android_arabic, Shadows.shadowOf(arabic.findViewById(R.id.image).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theFirstFragmentsButtonMovesToTheSecondOnTheirGraph() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NavHostFragment navigation = NavHostFragment.create(R.xml.nav_graph);
		// commitNow attaches the host fragment at once, so the graph's start destination is
		// current before the first assertion.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, navigation).commitNow();
		assertEquals(R.id.FirstFragment, navigation.getNavController().getCurrentDestination().getId());
		// The primary navigation fragment is the one showing the current destination, so its
		// button is the first fragment's.
		navigation.getChildFragmentManager().getPrimaryNavigationFragment().getView().findViewById(R.id.button_first).performClick();
		assertEquals(R.id.SecondFragment, navigation.getNavController().getCurrentDestination().getId());
	}

	@Test
	public void theRestClientIsBuiltOnceForTheStore() {
		// assertSame on two calls shows the client is cached rather than rebuilt for each caller.
		assertSame(ApiClient.getClient(RuntimeEnvironment.getApplication()), ApiClient.getClient(RuntimeEnvironment.getApplication()));
		assertEquals("https://bookstore.example/ebook_perapp_service/", ApiClient.getClient(RuntimeEnvironment.getApplication()).baseUrl().toString());
	}
}

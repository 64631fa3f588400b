/*
 * Drives the shop's screens through user actions under Robolectric. Each test reaches the shop
 * through startShop, which builds the launcher and then the shop it starts. It then clicks
 * drawers, grids, search and detail buttons, and checks the intents started and the lists shown.
 * items turns any AdapterView's content into trimmed titles, so a whole list compares as one
 * string. Every asynchronous load is awaited through ShopFrontTest.waitFor, and settle polls
 * AsyncTask's shared pool after each test.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welverix.iKitabForAndroid.inapp.Book;
import com.welverix.iKitabForAndroid.inapp.bookDetailsPurchaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.ebook.webservice.LoginWithInfo;
import app.ebook.webservice.StoreServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The shop's jobs, from the program's start, against the store's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	/** Lets the screens' background tasks end before the next test starts its own screens. */
	@After
	public void settle() throws Exception {
		// THREAD_POOL_EXECUTOR is declared as a plain Executor, so it is cast to
		// ThreadPoolExecutor to read getActiveCount. The wait ends once no task is running, or
		// when waitFor gives up.
		ShopFrontTest.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
	}

	private static mainPageShop startShop() throws Exception {
		iKitab launcher = Robolectric.buildActivity(iKitab.class).setup().get();
		final mainPageShop shop = Robolectric.buildActivity(mainPageShop.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
		final ListView categories = shop.findViewById(R.id.right_drawer);
		// The shop is returned only once the drawer holds its 9 categories and the latest-release
		// row reports 8 items, so each test starts from loaded store data.
		ShopFrontTest.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 9
				&& ((RecyclerView) shop.findViewById(R.id.latest_release_recycle_view)).getAdapter().getItemCount() == 8);
		return shop;
	}

	/**
	 * Works for ListView and GridView alike through AdapterView. A null adapter gives an empty
	 * list.
	 */
	private static List<String> items(View view) {
		Adapter adapter = ((AdapterView<?>) view).getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item;
			try {
				item = adapter.getItem(i);
			} catch (IndexOutOfBoundsException notLoadedYet) {
				break;
			}
			// Book and BookRecord give their titles, and anything else its string form. All are
			// trimmed, so padded titles compare equal to the expected text.
			items.add((item instanceof Book ? ((Book) item).getTitle() : item instanceof BookRecord ? ((BookRecord) item).getTitle() : String.valueOf(item)).trim());
		}
		return items;
	}

	@Test
	public void aCategoryFromTheDrawerShowsItsBooks() throws Exception {
		final mainPageShop shop = startShop();
		ListView drawer = shop.findViewById(R.id.right_drawer);
		// Position 6 in the drawer, counting from 0 over Litterature, religion, Business, Women &
		// Family, Biography, Health, is Teenagers, which the label check confirms.
		drawer.performItemClick(null, 6, 0);
		final AdapterView<?> grid = shop.findViewById(R.id.catgridview);
		ShopFrontTest.waitFor(() -> items(grid).size() == 2);
		assertEquals("Teenagers", ((TextView) shop.findViewById(R.id.cat_label)).getText().toString());
		assertEquals("[The Small Atom, خرائط السماء]", items(grid).toString());

		// the details show the store's values as they are
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent details = Shadows.shadowOf(shop).getNextStartedActivity();
		// The six extras are joined with "|" so one comparison checks them all. numOfPages reads 0
		// if the extra were missing, which would show in the joined string.
		assertEquals("The Small Atom|Nora Hale|A first book about atoms and what they are made of|20/01/2022|مراهقة|36",
				details.getStringExtra("title") + "|" + details.getStringExtra("author") + "|" + details.getStringExtra("desc") + "|"
						+ details.getStringExtra("datepublished") + "|" + details.getStringExtra("category") + "|" + details.getIntExtra("numOfPages", 0));

		// a store category is not the subscription catalogue: the search goes to the store
		((EditText) shop.findViewById(R.id.search_bar)).setText("Atom");
		shop.findViewById(R.id.search_button).performClick();
		// The search grid is waited on rather than read at once, because results arrive from the
		// store in the background.
		ShopFrontTest.waitFor(() -> items(shop.findViewById(R.id.search_gridview)).size() == 1);
		assertEquals("[The Small Atom]", items(shop.findViewById(R.id.search_gridview)).toString());
	}

	@Test
	public void searchShowsSuggestionsAndResultsAndNothingForNoMatch() throws Exception {
		final mainPageShop shop = startShop();
		EditText bar = shop.findViewById(R.id.search_bar);
		// The trailing space is part of the typed text. Suggestions come from typing alone, with
		// no search button press.
		bar.setText("بيت ");
		ShopFrontTest.waitFor(() -> items(shop.findViewById(R.id.suggestions)).size() == 1);
		assertEquals("[بيت على النهر]", items(shop.findViewById(R.id.suggestions)).toString());

		bar.setText("النهر");
		shop.findViewById(R.id.search_button).performClick();
		final View grid = shop.findViewById(R.id.search_gridview);
		// The wait also requires the cover, since the title can arrive before its image. A grid
		// with the title but no cover yet would fail the assertNotNull below.
		ShopFrontTest.waitFor(() -> items(grid).size() == 1 && ((Book) ((AdapterView<?>) grid).getAdapter().getItem(0)).getCoverImage() != null);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("[بيت على النهر]", items(grid).toString());
		assertNotNull(((Book) ((AdapterView<?>) grid).getAdapter().getItem(0)).getCoverImage());

		bar.setText("لا يوجد مثله");
		shop.findViewById(R.id.search_button).performClick();
		// The grid held one result from the previous search, so this waits until the new empty
		// result replaces it.
		ShopFrontTest.waitFor(() -> items(grid).isEmpty());
		assertEquals("[]", items(grid).toString());
	}

	@Test
	public void aBookOpensItsDetailsAndGoesToTheFavourites() throws Exception {
		mainPageShop shop = startShop();
		RecyclerView row = shop.findViewById(R.id.latest_release_recycle_view);
		// A RecyclerView creates no child views until it is measured and laid out. Plain numbers
		// used as measure specs carry the UNSPECIFIED mode with those sizes, which is enough for
		// the first row to exist.
		row.measure(2000, 400);
		row.layout(0, 0, 2000, 400);
		row.getChildAt(0).performClick();
		Intent details = Shadows.shadowOf(shop).getNextStartedActivity();
		// 353797 is the store id of the first latest-release book, the same one ShopFrontTest
		// lists first.
		assertEquals(353797, details.getIntExtra("id", 0));
		assertEquals("الأرنب والقمر", details.getStringExtra("title"));

		bookDetailsPurchaseActivity screen = Robolectric.buildActivity(bookDetailsPurchaseActivity.class, details).setup().get();
		screen.findViewById(R.id.details_favourite).performClick();
		// The button's label flips after the click, showing the favourite was recorded.
		assertEquals("Remove from favourites", ((TextView) screen.findViewById(R.id.details_favourite)).getText().toString());

		// A separately built favourites activity shows the book, so the favourite outlives the
		// details screen that set it.
		favBooksDisplayActivity favourites = Robolectric.buildActivity(favBooksDisplayActivity.class).setup().get();
		ListView list = favourites.findViewById(R.id.fav_list_view);
		assertEquals("[الأرنب والقمر]", items(list).toString());
		View firstRow = list.getAdapter().getView(0, null, list);
		firstRow.performClick();
		assertEquals(353797, Shadows.shadowOf(favourites).getNextStartedActivity().getIntExtra("id", 0));
		// Passing the row back as convertView returns that same view, so the list reuses rows
		// instead of inflating new ones.
		assertEquals(firstRow, list.getAdapter().getView(0, firstRow, list));
		firstRow.findViewById(R.id.delete_button).performClick();
		// The delete's effect is checked only after the main looper runs what the click posted.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("[]", items(favourites.findViewById(R.id.fav_list_view)).toString());
	}

	@Test
	public void theDrawerSwitchesTheLanguageAndWritesToSupport() throws Exception {
		LibraryJobsTest.reader("mail.example", 353791);
		final mainPageShop shop = startShop();
		ListView menu = shop.findViewById(R.id.left_drawer);
		// Position 2 of the left drawer toggles the language. The first click switches the labels
		// and the category names to Arabic; the second, below, switches them back.
		menu.performItemClick(null, 2, 0);
		assertEquals("آخر الاصدارات", ((TextView) shop.findViewById(R.id.latest_release_label)).getText().toString());
		assertEquals("[أدب, دين, تجارة, المرأة و العائلة, سيرة, صحة, مراهقة, سياسة, ikitab بلا حدود]", items(shop.findViewById(R.id.right_drawer)).toString());
		menu = shop.findViewById(R.id.left_drawer);
		menu.performItemClick(null, 2, 0);
		assertEquals("Latest Releases", ((TextView) shop.findViewById(R.id.latest_release_label)).getText().toString());
		assertEquals("[Litterature, religion, Business, Women & Family, Biography, Health, Teenagers, Politics, ikitab unlimited]", items(shop.findViewById(R.id.right_drawer)).toString());

		// the device has an e-mail app
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "mail.example";
		mailApp.activityInfo.name = "Mail";
		// The shadow package manager is told that an activity answers a SENDTO mailto intent, so
		// the support item at position 3 finds a mail app when it is clicked.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
		((ListView) shop.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
		Intent mail = Shadows.shadowOf(shop).getNextStartedActivity();
		assertEquals(Uri.parse("mailto:"), mail.getData());
		assertEquals("support@bookshop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// a library book's options report a problem with it
		shop.findViewById(R.id.my_library_button).performClick();
		final AdapterView<?> library = shop.findViewById(R.id.gridview);
		ShopFrontTest.waitFor(() -> items(library).size() == 1);
		library.getAdapter().getView(0, null, library).performLongClick();
		// A long click on a library cell opens a dialog whose listView1 holds the book's options.
		// Option 1 is the problem report.
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		options.performItemClick(null, 1, 0);
		// The started intent carries the mail intent inside EXTRA_INTENT, as a chooser does, so
		// the recipient and text are read from the inner intent.
		Intent report = Shadows.shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("complaints@store.example", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("the book: 11,"));

		// the language switched while the library shows, both ways, keeps the menu button
		((ListView) shop.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
		((ListView) shop.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
		// Two switches while the library shows return to English and must leave the menu button
		// visible.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.menu_button).getVisibility());
	}

	@Test
	public void subscriptionsAreOfferedUnpaidAndASubscriberReadsTheUnlimitedCatalogue() throws Exception {
		final mainPageShop shop = startShop();
		shop.findViewById(R.id.goToSubscribe).performClick();
		Intent offer = Shadows.shadowOf(shop).getNextStartedActivity();
		assertEquals(subscriptionsDetailsActivity.class.getName(), offer.getComponent().getClassName());
		// The subscribe button offers the subscription details for catid 18, and the subscription
		// tiles map the lit_pic tile to catid 1.
		assertEquals(18, offer.getIntExtra("catid", 0));

		subscriptionsActivity tiles = Robolectric.buildActivity(subscriptionsActivity.class).setup().get();
		tiles.findViewById(R.id.lit_pic).performClick();
		assertEquals(1, Shadows.shadowOf(tiles).getNextStartedActivity().getIntExtra("catid", 0));

		// a signed-in user orders a plan: the payment page opens, the order stays unpaid
		String email = "buyer" + System.nanoTime() + "@mail.example";
		LoginWithInfo registration = new LoginWithInfo(email, "password1", "Sara", "Khalil", 1, "device-1");
		registration.login();
		((iKitabApp) shop.getApplication()).setCurrentUser(new KeyValuePair(email, registration.getResponse()));
		((iKitabApp) shop.getApplication()).saveUser();
		subscriptionsDetailsActivity plans = Robolectric.buildActivity(subscriptionsDetailsActivity.class, offer).setup().get();
		plans.findViewById(R.id.sub_button2).performClick();
		// sub_button2 opens an AlertDialog; its positive button is the order action, checked by
		// label before it is clicked.
		Button order = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Subscribe", order.getText().toString());
		order.performClick();
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(plans).peekNextStartedActivity() != null);
		Intent payment = Shadows.shadowOf(plans).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, payment.getAction());
		assertTrue(payment.getDataString().startsWith("https://www.bookstore.example/ebook_perapp/subscription_android_latest.aspx?email="));
		// The payment page is opened in a browser through ACTION_VIEW. The test checks only that
		// the URL carries the buyer's e-mail and the 29.99 plan amount, and never completes
		// payment.
		assertTrue(payment.getDataString().contains("&amount=29.99&refnum="));

		// a store book ordered by the same user opens its payment page and stays unpaid
		RecyclerView row = shop.findViewById(R.id.top_chart_recycle_view);
		row.measure(2000, 400);
		row.layout(0, 0, 2000, 400);
		row.getChildAt(0).performClick();
		final bookDetailsPurchaseActivity storeBook = Robolectric.buildActivity(bookDetailsPurchaseActivity.class,
				Shadows.shadowOf(shop).getNextStartedActivity()).setup().get();
		storeBook.findViewById(R.id.details_action).performClick();
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(storeBook).peekNextStartedActivity() != null);
		assertTrue(Shadows.shadowOf(storeBook).getNextStartedActivity().getDataString()
				.startsWith("https://www.bookstore.example/ebook_perapp/order_android_latest.aspx?email="));
		// A fresh details screen built from the same intent still offers "Buy 3.5$", so opening
		// the order page did not mark the book as bought.
		assertEquals("Buy 3.5$", ((TextView) Robolectric.buildActivity(bookDetailsPurchaseActivity.class, storeBook.getIntent()).setup().get()
				.findViewById(R.id.details_action)).getText().toString());

		shop.findViewById(R.id.subscription_button).performClick();
		ShopFrontTest.waitFor(() -> items(shop.findViewById(R.id.subscription_gridview)).size() == 2);
		assertEquals("[رسائل الصيف, الأرنب والقمر]", items(shop.findViewById(R.id.subscription_gridview)).toString());
	}

	@Test
	public void aSubscriberSeesEverySubscribedCategoryAndItsBooks() throws Exception {
		String email = LibraryJobsTest.reader("mail.example");
		// The test subscribes the reader to categories 1 and 4 on the store directly, before the
		// shop starts, so the shop loads them at startup.
		StoreServiceTest.testOnly("subscribe?email=" + email + "&catid=1");
		StoreServiceTest.testOnly("subscribe?email=" + email + "&catid=4");
		final mainPageShop shop = startShop();
		shop.findViewById(R.id.my_library_button).performClick();
		final ListView categories = shop.findViewById(R.id.categories);
		ShopFrontTest.waitFor(() -> items(categories).size() == 3);
		// My Library comes first, followed by one entry per subscribed category: catid 1 shows as
		// Litterature and 4 as Women & Family.
		assertEquals("[My Library, Litterature, Women & Family]", items(categories).toString());

		categories.getAdapter().getView(1, null, categories).performClick();
		ShopFrontTest.waitFor(() -> items(shop.findViewById(R.id.subgridview)).size() == 1);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.subgridview).getVisibility());
		assertEquals("[رسائل الصيف]", items(shop.findViewById(R.id.subgridview)).toString());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.gen_lib_button).getVisibility());
		categories.getAdapter().getView(0, null, categories).performClick();
		// Going back to My Library keeps gen_lib_button visible, as it was for a category.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.gen_lib_button).getVisibility());

		// booking a book of the unlimited catalogue returns to the unlimited grid
		shop.findViewById(R.id.subscription_button).performClick();
		ShopFrontTest.waitFor(() -> items(shop.findViewById(R.id.subscription_gridview)).size() == 2);
		AdapterView<?> books = shop.findViewById(R.id.subscription_gridview);
		books.getAdapter().getView(1, null, books).performClick();
		final bookDetailsPurchaseActivity details = Robolectric.buildActivity(bookDetailsPurchaseActivity.class,
				Shadows.shadowOf(shop).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.details_action).performClick();
		ShopFrontTest.waitFor(() -> details.isFinishing());
		// The details screen and the shop are built separately, so the result the details screen
		// set when finishing is handed to the shop by hand. The shop must then show the unlimited
		// grid again.
		Shadows.shadowOf(shop).receiveResult(new Intent(shop, bookDetailsPurchaseActivity.class), Activity.RESULT_OK,
				Shadows.shadowOf(details).getResultIntent());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.subscription_gridview).getVisibility());
	}
}

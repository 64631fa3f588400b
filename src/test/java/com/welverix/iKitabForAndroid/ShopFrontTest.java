/*
 * Checks that starting the app fills the shop front from the store. The launcher activity is built
 * first, and the shop is then built from the intent the launcher started. The test waits until the
 * three book rows and the category drawer hold their full counts, then compares their contents.
 * titles reads a RecyclerView row through its BookRecyclerAdapter; waitFor is the polling helper
 * the other shop tests share.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welverix.iKitabForAndroid.inapp.Book;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShopFrontTest {

	/** Lets the main thread and the shop's background work run until done holds, or 30 s pass (a slow machine). */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each round, so one that already holds costs no sleep.
		// waitFor never fails on a timeout; it simply returns, and the assertions that follow
		// report what is missing.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		// A last idle runs whatever the final background result posted to the main thread, even
		// when the loop ended because the condition became true.
		ShadowLooper.idleMainLooper();
	}

	private static List<String> titles(mainPageShop shop, int rowId) {
		BookRecyclerAdapter row = (BookRecyclerAdapter) ((RecyclerView) shop.findViewById(rowId)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < row.getItemCount(); i++) {
			Book book = row.getBook(i);
			// Adding " +cover" only when a cover image is set lets one string comparison check
			// both the title and whether its cover loaded.
			titles.add(book.getTitle() + (book.getCoverImage() == null ? "" : " +cover"));
		}
		return titles;
	}

	@Test
	public void startingTheProgramFillsTheShopFrontFromTheStore() throws Exception {
		iKitab launcher = Robolectric.buildActivity(iKitab.class).setup().get();
		Intent shopIntent = Shadows.shadowOf(launcher).getNextStartedActivity();
		final mainPageShop shop = Robolectric.buildActivity(mainPageShop.class, shopIntent).setup().get();
		final ListView categories = shop.findViewById(R.id.right_drawer);
		// Waits for the full counts: 3 free, 9 top-chart, 9 latest-release, and 9 drawer
		// categories. The lists are compared only after this, because each fills asynchronously.
		waitFor(() -> titles(shop, R.id.free_recycle_view).size() == 3 && titles(shop, R.id.top_chart_recycle_view).size() == 9
				&& titles(shop, R.id.latest_release_recycle_view).size() == 9 && categories.getAdapter() != null && categories.getAdapter().getCount() == 9);

		// newest first, best sold first, free ones: each with its cover
		assertEquals("[الأرنب والقمر +cover, حكايات قبل النوم +cover, رسائل الصيف +cover, The Small Atom +cover, بيت على النهر +cover, "
				+ "خرائط السماء +cover, مدن القوافل +cover, ألوان الحديقة +cover, دفتر الرحلة +cover]", titles(shop, R.id.latest_release_recycle_view).toString());
		assertEquals("مدن القوافل +cover", titles(shop, R.id.top_chart_recycle_view).get(0));
		assertEquals("[بيت على النهر +cover, رسائل الصيف +cover, الأرنب والقمر +cover]", titles(shop, R.id.free_recycle_view).toString());

		ListAdapter drawer = categories.getAdapter();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < drawer.getCount(); i++) {
			names.add(drawer.getItem(i));
		}
		// The drawer's items are the plain English category names in store order, ending with the
		// subscription catalogue entry.
		assertEquals("[Litterature, religion, Business, Women & Family, Biography, Health, Teenagers, Politics, ikitab unlimited]", names.toString());
	}
}

/*
 * Drives the library screens end to end under Robolectric. The reader helper registers an account,
 * records its purchases on the store server, and saves it as the app's signed-in user. Each test
 * then starts the launcher into the shop and opens My Library. Helpers wait on the grid's adapter,
 * pick out the Intents the shop starts, and find dialogs by title. Through them the tests check
 * downloads, unzipping, PDF merging, audio playback, cover loading, deletion, restore and search
 * by what the screens show and the device stores. The current user, the files directory and the
 * book databases persist across the steps of a test, and ShopJobsTest.settle runs after each one.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.barteksc.test.PDFView;
import com.welverix.iKitabForAndroid.inapp.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ebook.webservice.AddReview;
import app.ebook.webservice.BookedBooksSync;
import app.ebook.webservice.LoginWithInfo;
import app.ebook.webservice.ReviewSubmitter;
import app.ebook.webservice.StoreServiceTest;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The library's jobs, from the program's start, signed in, against the store's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	@After
	public void settle() throws Exception {
		new ShopJobsTest().settle();
	}

	/** Registers a reader at this domain who bought these books, and signs them in as the app saves a user. */
	static String reader(String domain, int... purchases) throws Exception {
		// The domain is a parameter because the library's behaviour depends on it; one test uses
		// it to get the partner banner.
		String email = "library" + System.nanoTime() + "@" + domain;
		LoginWithInfo registration = new LoginWithInfo(email, "password1", "Sara", "Khalil", 1, "web-1");
		registration.login();
		for (int id : purchases) {
			// Each purchase is written to the store through its test-only endpoint, keyed by
			// e-mail and book id.
			StoreServiceTest.testOnly("purchase?email=" + email + "&idautosub=" + id);
		}
		iKitabApp app = (iKitabApp) RuntimeEnvironment.getApplication();
		// The user is saved with the registration response as its value. The library uses that
		// value as the user id, for example in the stored books' folder.
		app.setCurrentUser(new KeyValuePair(email, registration.getResponse()));
		app.saveUser();
		return email;
	}

	/**
	 * Returns the controller rather than the activity so a test can later drive the shop's
	 * lifecycle.
	 */
	private static ActivityController<mainPageShop> shopScreen() {
		iKitab launcher = Robolectric.buildActivity(iKitab.class).setup().get();
		return Robolectric.buildActivity(mainPageShop.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
	}

	private static mainPageShop startShop() {
		return shopScreen().get();
	}

	/** Comes back to the shop from the screen it opened, as Android does, and checks that no dialog stays over the library. */
	private static void comeBack(ActivityController<mainPageShop> screen) {
		// Pause, stop, restart and resume is the sequence Android runs when the user returns from
		// another screen. Any dialog still showing and visible afterwards fails the check.
		screen.pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE));
	}

	/** Opens My Library and waits for this many books in its grid. */
	private static AdapterView<?> library(mainPageShop shop, int books) throws Exception {
		shop.findViewById(R.id.my_library_button).performClick();
		final AdapterView<?> grid = shop.findViewById(R.id.gridview);
		// The grid's adapter appears only once the library has loaded, so both its presence and
		// its count are awaited.
		ShopFrontTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == books);
		return grid;
	}

	/** Taps the library book at this position and returns the screen it opens that ends with this (class, or the book's path). */
	private static Intent open(mainPageShop shop, AdapterView<?> grid, int position, String ending) throws Exception {
		// A fresh row view is built and clicked, which runs the same listener a tap on the grid
		// would.
		grid.getAdapter().getView(position, null, grid).performClick();
		return started(shop, ending);
	}

	/** The next screen the shop starts that ends with this (class, or the book's path). */
	private static Intent started(mainPageShop shop, String ending) throws Exception {
		// Scans up to 150 started activities, waiting for each one to appear. Those that match
		// neither by class-name ending nor by BOOKDIRPATH ending are discarded; null comes back
		// when none matches.
		for (int i = 0; i < 150; i++) {
			ShopFrontTest.waitFor(() -> Shadows.shadowOf(shop).peekNextStartedActivity() != null);
			Intent next = Shadows.shadowOf(shop).getNextStartedActivity();
			// String.valueOf makes a missing BOOKDIRPATH extra the text "null", so non-book
			// screens are skipped without an exception.
			if (next != null && (next.getComponent().getClassName().endsWith(ending) || String.valueOf(next.getStringExtra("BOOKDIRPATH")).endsWith(ending))) {
				return next;
			}
		}
		return null;
	}

	private static String title(Dialog dialog) {
		return String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getTitle());
	}

	/** Whether a dialog with this title is open. */
	private static boolean showing(String title) {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog && title(d).equals(title));
	}

	@Test
	public void theLibraryStoresThePurchasedBooksWithTheirCoversAndShowsThePartnersBanner() throws Exception {
		// An address at this domain with two purchases: the library lists both and shows the
		// partner banner.
		reader("partner.example", 353791, 353793);
		mainPageShop shop = startShop();
		AdapterView<?> grid = library(shop, 2);
		assertEquals("بيت على النهر", ((BookRecord) grid.getAdapter().getItem(0)).getTitle());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.SZA_LOGO).getVisibility());

		BookDatabase db = new BookDatabase(shop, "");
		db.open();
		// The database rows are keyed by the saved user's value. The downloaded cover is stored as
		// a blob in "pic".
		Cursor rows = db.getBooksForUser(((iKitabApp) shop.getApplication()).loadCurrentUser().getValue());
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertNotNull(rows.getBlob(rows.getColumnIndex("pic")));
		rows.close();
		db.close();

		// back on the shop front, the library's delete and restore buttons go
		shop.findViewById(R.id.gen_lib_button).performClick();
		assertEquals(View.GONE, shop.findViewById(R.id.del_button_eng).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.restore_button_eng).getVisibility());
	}

	@Test
	public void anEmptyLibrarySaysSoAndAnAccountTheStoreNoLongerKnowsIsSignedOut() throws Exception {
		reader("mail.example");
		mainPageShop shop = startShop();
		shop.findViewById(R.id.my_library_button).performClick();
		// With no purchases, opening the library shows the no-records dialog.
		ShopFrontTest.waitFor(() -> showing(shop.getString(R.string.no_record_found_title_eng)));
		assertTrue(showing(shop.getString(R.string.no_record_found_title_eng)));

		iKitabApp app = (iKitabApp) shop.getApplication();
		// A user the store does not know: opening the library clears the saved user, finishes the
		// shop and restarts the launcher.
		app.setCurrentUser(new KeyValuePair("gone@mail.example", "999999"));
		app.saveUser();
		final mainPageShop again = startShop();
		again.findViewById(R.id.my_library_button).performClick();
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null);
		assertTrue(again.isFinishing());
		assertNull(app.loadCurrentUser());
		assertEquals(iKitab.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEpubIsDownloadedUnzippedWithItsPasswordAndOpenedThenOpenedAgainFromTheStoredCopy() throws Exception {
		reader("mail.example", 353791);
		ActivityController<mainPageShop> screen = shopScreen();
		mainPageShop shop = screen.get();
		AdapterView<?> grid = library(shop, 1);
		// The first open downloads and unzips the book before the reader starts.
		assertEquals(BookReader.class.getName(), open(shop, grid, 0, "BookReader").getComponent().getClassName());
		// the download's progress dialog
		String downloading = app.text.arabic.ArabicText.reshape(shop.getString(R.string.download_in_progress));
		// The download shows a progress dialog whose message is the reshaped download text.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog
				&& downloading.equals(String.valueOf(Shadows.shadowOf((android.app.ProgressDialog) d).getMessage()))));
		File unzipped = new File(shop.getFilesDir(), "BookUnZipDir");
		assertTrue(new File(unzipped, "META-INF/container.xml").exists());
		// The downloaded archive is kept under <user value>/<book id>/<book id>.zip in the app's
		// files.
		File stored = new File(shop.getFilesDir(), ((iKitabApp) shop.getApplication()).loadCurrentUser().getValue() + "/353791/353791.zip");
		assertTrue(stored.exists());

		// Marking the stored copy with modification time 1000 and finding it unchanged after the
		// second open shows the copy was reused rather than downloaded again.
		stored.setLastModified(1000);
		assertEquals(BookReader.class.getName(), open(shop, grid, 0, "BookReader").getComponent().getClassName());
		assertEquals(1000, stored.lastModified());
		comeBack(screen);
	}

	@Test
	public void aPdfInPartsIsMergedInOrderOpenedAndResumedWhereTheReaderLeftIt() throws Exception {
		reader("mail.example", 353794);
		mainPageShop shop = startShop();
		// the first part opens in its own viewer as soon as it is there, before the merge
		AdapterView<?> grid = library(shop, 1);
		grid.getAdapter().getView(0, null, grid).performClick();
		ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
		// Runs main-looper tasks one at a time, sleeping 10 ms when idle, for up to 3000 rounds
		// until the shop starts a screen. This lets background downloads post their results.
		for (int i = 0; i < 3000 && Shadows.shadowOf(shop).peekNextStartedActivity() == null; i++) {
			if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
		}
		Intent firstPart = Shadows.shadowOf(shop).getNextStartedActivity();
		// The first part, "_1.pdf", opens before the merge is done.
		assertTrue(firstPart.getStringExtra("BOOKDIRPATH").endsWith("/353794/353794_1.pdf"));
		ActivityController<PDFViewActivity> firstViewer = Robolectric.buildActivity(PDFViewActivity.class, firstPart).setup();
		Intent reading = started(shop, "/353794/353794.pdf");
		// the merged book's viewer takes the first part's place
		assertTrue(firstViewer.get().isFinishing());
		firstViewer.pause().stop().destroy();
		String merged = reading.getStringExtra("BOOKDIRPATH");
		assertTrue(merged.endsWith("/353794/353794.pdf"));
		// The merged file is opened with the password the test passes to it.
		try (PDDocument document = Loader.loadPDF(new File(merged), "Qd81rT")) {
			PDFTextStripper text = new PDFTextStripper();
			text.setStartPage(3);
			text.setEndPage(4);
			// Pages 3 and 4 are the last page of part 1 followed by the first page of part 2, so
			// the parts are joined in order; six pages in all.
			assertEquals("353794 - part 1 - page 3\n353794 - part 2 - page 1", text.getText(document).trim().replace("\r", ""));
			assertEquals(6, document.getNumberOfPages());
		}

		// back on the first page, the reader leaves; the next open starts there
		ActivityController<PDFViewActivity> mergedViewer = Robolectric.buildActivity(PDFViewActivity.class, reading).setup();
		PDFViewActivity viewer = mergedViewer.get();
		PDFView pages = viewer.findViewById(R.id.pdfView);
		// Six touch releases at the same point bring the viewer to page 0, and leaving with back
		// then stores that page.
		for (int turn = 0; turn < 6; turn++) {
			pages.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 10, 0));
		}
		assertEquals(0, viewer.pageNumber.intValue());
		viewer.onBackPressed();
		mergedViewer.pause().stop().destroy();

		ActivityController<mainPageShop> screen = shopScreen();
		mainPageShop restarted = screen.get();
		// Opening again goes straight to the stored merged file at the same path.
		Intent again = open(restarted, library(restarted, 1), 0, "/353794/353794.pdf");
		assertEquals(merged, again.getStringExtra("BOOKDIRPATH"));
		comeBack(screen);
		PDFViewActivity reopened = Robolectric.buildActivity(PDFViewActivity.class, again).setup().get();
		assertEquals(0, reopened.pageNumber.intValue());
		// closed by the finish broadcast, it keeps the same page
		reopened.sendBroadcast(new Intent("finish_activity"));
		ShadowLooper.idleMainLooper();
		assertTrue(reopened.isFinishing());
		assertEquals(0, reopened.pageNumber.intValue());

		// a part that fails to download leaves no file and opens nothing
		File failed = new File(merged + ".failed");
		Shadows.shadowOf(restarted).clearNextStartedActivities();
		// The store does not serve this address, so the download fails. settle() is called
		// directly to let the task end before checking.
		restarted.new DownloadPdfTask().execute("https://www.bookstore.example/books/0.pdf", failed.getPath());
		settle();
		assertFalse(failed.exists());
		assertNull(Shadows.shadowOf(restarted).getNextStartedActivity());
	}

	@Test
	public void anAudioBookListsItsOwnChaptersPlaysMovesBetweenThemAndSeeks() throws Exception {
		reader("mail.example", 353795);
		mainPageShop shop = startShop();
		Intent listening = open(shop, library(shop, 1), 0, "audioBookActivity");
		for (int chapter = 1; chapter <= 3; chapter++) {
			// Each chapter URL gets a 120000 ms duration so the shadow player can prepare and seek
			// it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://www.bookstore.example/audio/books/lb/353795_" + chapter + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(120000, 0));
		}
		final audioBookActivity player = Robolectric.buildActivity(audioBookActivity.class, listening).setup().get();
		final ListView chapters = player.findViewById(R.id.right_drawer);
		// The chapter list arrives from the store in the background, and the play button gets its
		// listener only then.
		ShopFrontTest.waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() > 0
				&& player.findViewById(R.id.play_button).hasOnClickListeners());
		assertEquals(3, chapters.getAdapter().getCount());
		assertEquals("الحكاية الأولى", chapters.getAdapter().getItem(0));
		assertEquals("حكايات قبل النوم", ((TextView) player.findViewById(R.id.book_title)).getText().toString());

		player.findViewById(R.id.play_button).performClick();
		player.findViewById(R.id.forward_button).performClick();
		assertEquals("الحكاية الثانية", ((TextView) player.findViewById(R.id.chap_title)).getText().toString());
		player.findViewById(R.id.backward_button).performClick();
		assertEquals("الحكاية الأولى", ((TextView) player.findViewById(R.id.chap_title)).getText().toString());

		SeekBar seek = player.findViewById(R.id.SeekBarTestPlay);
		seek.setProgress(50);
		// Progress 50 followed by a touch release seeks to 60000 ms, half of the 120000 ms
		// chapter, so the bar works in percent.
		player.onTouch(seek, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper();
		// The player is read through reflection on the activity's mediaPlayer field.
		java.lang.reflect.Field media = audioBookActivity.class.getDeclaredField("mediaPlayer");
		media.setAccessible(true);
		assertEquals(60000, ((MediaPlayer) media.get(player)).getCurrentPosition());

		// a chapter change lets the last player go
		MediaPlayer last = (MediaPlayer) media.get(player);
		player.findViewById(R.id.forward_button).performClick();
		// Moving to another chapter leaves the previous player in the END state, meaning it was
		// released.
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(last).getState());

		// a book the store has no chapters for lists none; back before the list comes leaves it
		listening.putExtra("BOOKIDAUTO", 1);
		final audioBookActivity none = Robolectric.buildActivity(audioBookActivity.class, listening).setup().get();
		none.onBackPressed();
		assertTrue(none.isFinishing());
		ShopFrontTest.waitFor(() -> none.findViewById(R.id.play_button).hasOnClickListeners());
		assertEquals(0, ((ListView) none.findViewById(R.id.right_drawer)).getAdapter().getCount());
	}

	@Test
	public void aCoverThatArrivesLateGoesToItsOwnBookAndShowsOnlyOnItsRow() throws Exception {
		reader("mail.example", 353791);
		mainPageShop shop = startShop();
		List<Runnable> downloads = new ArrayList<>();
		// AsyncTask work is collected into the list instead of running, so the test decides the
		// order in which covers arrive.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		String first = "https://www.bookstore.example/covers/353791.png", second = "https://www.bookstore.example/covers/353792.png";

		// a row bound to one book and then to another: the second cover arrives before the first
		ArrayList<BookRecord> records = new ArrayList<>();
		records.add(new BookRecord(353791, "t", "a", "p", first, new java.util.Date(), true, "", "e", "", "353791.zip", 353791, "e", "", 0, 0));
		records.add(new BookRecord(353792, "t", "a", "p", second, new java.util.Date(), true, "", "e", "", "353792.zip", 353792, "e", "", 0, 0));
		ShopBookAdapter shopBooks = new ShopBookAdapter(shop, records, null, false);
		View row = shopBooks.getView(0, null, null);
		// The same row view is rebound from the first record to the second, as a recycled list row
		// is.
		shopBooks.getView(1, row, null);
		Book[] favourites = { new Book(353791, "t", "a", "", "", "", first, true, "", "", 0, 0),
				new Book(1, "t", "a", "", "", "", "https://www.bookstore.example/covers/1.png", true, "", "", 0, 0) };
		BookListAdapter2 favouriteBooks = new BookListAdapter2(shop, favourites);
		View favouriteRow = favouriteBooks.getView(0, null, null);
		favouriteBooks.getView(1, favouriteRow, null);
		// Runs the collected downloads newest first, idling the main looper after each so its
		// result is delivered. The second cover thus arrives before the first.
		for (int i = downloads.size() - 1; i >= 0; i--) {
			downloads.get(i).run();
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(records.get(0).getCover());
		// The late first cover is still stored on its own record, while the row keeps showing the
		// second record's bitmap.
		assertSame(records.get(1).getCover(), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.cover)).getDrawable()).getBitmap());
		// the store has no cover for the favourite the row shows now
		assertNull(((BitmapDrawable) ((ImageView) favouriteRow.findViewById(R.id.cover)).getDrawable()).getBitmap());

		// the subscription grid binds its second book first
		downloads.clear();
		Book[] subscribed = { new Book(353791, "t", "a", "", "", "", first, true, "", "", 0, 0),
				new Book(353792, "t", "a", "", "", "", second, true, "", "", 0, 0) };
		// Only position 1 is bound, so the single collected task is that book's cover. It must
		// land on subscribed[1] and leave subscribed[0] untouched.
		new BookGridAdapter(shop, new ArrayList<>(Arrays.asList(subscribed)), new int[] { 353791, 353792 }, "", false).getView(1, null, null);
		downloads.get(0).run();
		ShadowLooper.idleMainLooper();
		assertNull(subscribed[0].getCoverImage());
		assertNotNull(subscribed[1].getCoverImage());
	}

	@Test
	public void aBookTheStoreIsStillPreparingShowsWhenItWillBeReady() throws Exception {
		String email = reader("mail.example", 353791, 353793);
		// Each book gets its own availability value on the store, 1 and 2. Each value leads to its
		// own not-ready dialog title below, and no reader starts.
		StoreServiceTest.testOnly("available?email=" + email + "&idautosub=353791&value=1");
		StoreServiceTest.testOnly("available?email=" + email + "&idautosub=353793&value=2");
		mainPageShop shop = startShop();
		AdapterView<?> grid = library(shop, 2);
		grid.getAdapter().getView(0, null, grid).performClick();
		ShopFrontTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(shop.getString(R.string.readbook_title_48_eng), title(ShadowDialog.getLatestDialog()));
		grid.getAdapter().getView(1, null, grid).performClick();
		ShopFrontTest.waitFor(() -> title(ShadowDialog.getLatestDialog()).equals(shop.getString(R.string.readbook_title_week_eng)));
		assertEquals(shop.getString(R.string.readbook_title_week_eng), title(ShadowDialog.getLatestDialog()));
		assertNull(Shadows.shadowOf(shop).getNextStartedActivity());
	}

	@Test
	public void aDeletedBookGoesToTheArchiveStaysThereAndIsRestored() throws Exception {
		reader("mail.example", 353791, 353793);
		mainPageShop shop = startShop();
		AdapterView<?> grid = library(shop, 2);
		open(shop, grid, 0, "BookReader");
		String user = ((iKitabApp) shop.getApplication()).loadCurrentUser().getValue();
		File stored = new File(shop.getFilesDir(), user + "/353791/353791.zip");
		assertTrue(stored.exists());

		// The delete button switches the grid's rows into delete mode.
		shop.findViewById(R.id.del_button_eng).performClick();
		grid = shop.findViewById(R.id.gridview);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_book).performClick();
		assertEquals(1, shop.<AdapterView<?>>findViewById(R.id.gridview).getAdapter().getCount());
		// Deleting removes the row and the stored archive at once.
		assertFalse(stored.exists());
		BookDatabase db = new BookDatabase(shop, "");
		db.open();
		assertEquals(0, db.getBook(11, user).getCount());
		db.close();

		// the store still lists it, the library does not take it back
		mainPageShop restarted = startShop();
		grid = library(restarted, 1);
		assertEquals("The Small Atom", ((BookRecord) grid.getAdapter().getItem(0)).getTitle().trim());
		restarted.findViewById(R.id.restore_button_eng).performClick();
		AdapterView<?> archive = restarted.findViewById(R.id.restore_gridview);
		assertEquals(1, archive.getAdapter().getCount());
		// Tapping the archived book restores it: the archive empties and the library has both
		// books again.
		archive.getAdapter().getView(0, null, archive).performClick();
		assertEquals(0, restarted.<AdapterView<?>>findViewById(R.id.restore_gridview).getAdapter().getCount());
		assertEquals(2, restarted.<AdapterView<?>>findViewById(R.id.gridview).getAdapter().getCount());

		// deleted from its options (long press), it leaves the grid at once and the other stays
		grid = restarted.findViewById(R.id.gridview);
		String kept = ((BookRecord) grid.getAdapter().getItem(1)).getTitle();
		// A long press opens the options dialog, whose first item deletes the book.
		grid.getAdapter().getView(0, null, grid).performLongClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, grid.getCount());
		assertEquals(kept, ((BookRecord) grid.getItemAtPosition(0)).getTitle());
	}

	@Test
	public void aSubscribersBookedBookIsDeletedOnTheServer() throws Exception {
		String email = reader("mail.example");
		// Subscribes the reader to category 1. The book added through AddReview then shows in the
		// subscription grid.
		StoreServiceTest.testOnly("subscribe?email=" + email + "&catid=1");
		String user = ((iKitabApp) RuntimeEnvironment.getApplication()).loadCurrentUser().getValue();
		new AddReview(user, 353796).submit();
		final mainPageShop shop = startShop();
		shop.findViewById(R.id.my_library_button).performClick();
		ShopFrontTest.waitFor(() -> shop.<AdapterView<?>>findViewById(R.id.subgridview).getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.subgridview).getVisibility());

		shop.findViewById(R.id.del_button_eng).performClick();
		AdapterView<?> booked = shop.findViewById(R.id.subgridview);
		booked.getAdapter().getView(0, null, booked).findViewById(R.id.delete_book).performClick();
		ShopFrontTest.waitFor(() -> shop.<AdapterView<?>>findViewById(R.id.subgridview).getAdapter().getCount() == 0);
		BookedBooksSync server = new BookedBooksSync(user);
		server.sync();
		// After deleting from the subscription grid, the server's booked list for the user is
		// empty.
		assertEquals("No Record Found", server.getMessage());
	}

	@Test
	public void theBookInfoShowsTheStoresReviewsAndItsDownloadButtonOpensTheBook() throws Exception {
		String email = reader("mail.example", 353791);
		// A review posted on the store for the book, which the info screen's list must show.
		new ReviewSubmitter(email, "Huda", "Lovely", "A calm river story", 353791, 5).submit();
		ActivityController<mainPageShop> screen = shopScreen();
		mainPageShop shop = screen.get();
		AdapterView<?> grid = library(shop, 1);
		((iKitabApp) shop.getApplication()).setCurrentBook((BookRecord) grid.getAdapter().getItem(0));

		final bookInfoReview info = Robolectric.buildActivity(bookInfoReview.class).setup().get();
		final ListView reviews = info.findViewById(R.id.list);
		ShopFrontTest.waitFor(() -> reviews.getAdapter().getCount() == 1);
		View row = reviews.getAdapter().getView(0, null, reviews);
		assertEquals("Huda", ((TextView) row.findViewById(R.id.display_name_review)).getText().toString());
		assertEquals("A calm river story", ((TextView) row.findViewById(R.id.content_review)).getText().toString());

		info.findViewById(R.id.action_button).performClick();
		// The info screen's result, passed to the shop, downloads and opens the book in the
		// reader.
		shop.onActivityResult(0, Activity.RESULT_OK, Shadows.shadowOf(info).getResultIntent());
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(shop).peekNextStartedActivity() != null);
		assertEquals(BookReader.class.getName(), Shadows.shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		// again, from the stored copy: it is unzipped before the shop resumes, and the reader starts after
		File container = new File(shop.getFilesDir(), "BookUnZipDir/META-INF/container.xml");
		// Deleting the unzipped container proves the next open unzips the stored copy again.
		assertTrue(container.delete());
		screen.pause().stop();
		shop.onActivityResult(0, Activity.RESULT_OK, Shadows.shadowOf(info).getResultIntent());
		// With the shop stopped, the unzip still runs. The loop polls for the container for up to
		// 15 seconds before resuming.
		for (int i = 0; i < 150 && !container.exists(); i++) {
			Thread.sleep(100);
		}
		screen.restart().resume();
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(shop).peekNextStartedActivity() != null);
		// The reader starts only after the shop resumes, and the container exists by then.
		assertEquals(BookReader.class.getName(), Shadows.shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		assertTrue(container.exists());
	}

	@Test
	public void theLibrarysSearchListsItsBooksAndOpensTheChosenOne() throws Exception {
		reader("mail.example", 353791, 353793);
		mainPageShop shop = startShop();
		library(shop, 2);
		shop.findViewById(R.id.search_button).performClick();
		Intent list = Shadows.shadowOf(shop).getNextStartedActivity();
		assertEquals(searchListActivity.class.getName(), list.getComponent().getClassName());
		searchListActivity books = Robolectric.buildActivity(searchListActivity.class, list).setup().get();
		((EditText) books.findViewById(R.id.search)).setText("Atom");
		ListView rows = books.findViewById(R.id.listview);
		assertEquals(1, rows.getAdapter().getCount());
		rows.getAdapter().getView(0, null, rows).performClick();
		Shadows.shadowOf(shop).receiveResult(list, Activity.RESULT_OK, Shadows.shadowOf(books).getResultIntent());
		// not on the device yet: its info screen, with the download button, opens
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(shop).peekNextStartedActivity() != null);
		// The chosen book is not on the device yet, so its info screen opens and the app's current
		// book is set to it.
		assertEquals(bookInfoReview.class.getName(), Shadows.shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		assertEquals("The Small Atom", ((iKitabApp) shop.getApplication()).getCurrentBook().getTitle().trim());
	}

	@Test
	public void aDownloadThatFailsLeavesNoFileAndOpensNothing() throws Exception {
		reader("mail.example", 353791);
		mainPageShop shop = startShop();
		AdapterView<?> grid = library(shop, 1);
		open(shop, grid, 0, "BookReader");
		File stored = new File(shop.getFilesDir(), ((iKitabApp) shop.getApplication()).loadCurrentUser().getValue() + "/353791/353791.zip");
		assertTrue(stored.delete());
		// The store does not serve this address, so the download fails. No file is left, and the
		// reader is not started.
		shop.new BookDownloadTask().execute("https://www.bookstore.example/books/0.zip", stored.getPath());
		settle();
		assertFalse(stored.exists());
		assertNull(Shadows.shadowOf(shop).getNextStartedActivity());
	}
}

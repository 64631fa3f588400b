/*
 * Runs the web-service request classes against a running store server and checks the replies they
 * expose: accounts and device limits, password changes, category listings, purchased and
 * subscription books, reviews and reading progress. Every account test registers a fresh email, so
 * the tests depend neither on each other nor on earlier runs. testOnly is how the tests make the
 * server record a purchase or a subscription, or read back stored progress, which the app's own
 * classes cannot do.
 */
package app.ebook.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welverix.iKitabForAndroid.BookRecord;
import com.welverix.iKitabForAndroid.Review;
import com.welverix.iKitabForAndroid.inapp.ProductInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web-service classes against the store's server stand-in, which the build starts. */
@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest {

	/**
	 * Added to the nanosecond clock in newEmail, so two emails made within the same clock tick
	 * still differ.
	 */
	private static int users;

	/** A new account, registered from device-1; returns its id. */
	private static String register(String email) throws Exception {
		LoginWithInfo registration = new LoginWithInfo(email, "password1", "Sara", "Khalil", 962, "device-1");
		registration.login();
		// The reply is the new account's id as a string; registering an email that already exists
		// replies "0".
		return registration.getResponse();
	}

	private static String newEmail() {
		return "reader" + System.nanoTime() + "-" + (users++) + "@mail.example";
	}

	/** A request that only tests make: the server records a purchase or a subscription. */
	public static String testOnly(String request) throws Exception {
		// A POST to the server's test-only path. The whole reply body is returned as UTF-8 text,
		// for example "1" when the record was made.
		HttpURLConnection connection = (HttpURLConnection) new URL("https://bookstore.example/test/" + request).openConnection();
		connection.setRequestMethod("POST");
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static LoginRequest signIn(String email, String password, String device) throws Exception {
		LoginRequest login = new LoginRequest(email, password, device, "token");
		login.login();
		return login;
	}

	@Test
	public void registersSignsInOnLimitedDevicesAndSignsOut() throws Exception {
		String email = newEmail();
		String id = register(email);
		assertTrue(Integer.parseInt(id) > 0);
		assertEquals("0", register(email));

		LoginRequest login = signIn(email, "password1", "device-1");
		assertEquals("Login Successfully", login.getMessage());
		assertEquals(id, login.getUserId());
		login = signIn(email, "wrong-password", "device-1");
		assertEquals("Invalid Password", login.getMessage());
		assertNull(login.getUserId());
		assertEquals("Invalid Email", signIn(newEmail(), "password1", "device-1").getMessage());

		// Two devices may be signed in at once; a third is refused until one of them signs out.
		assertEquals("Login Successfully", signIn(email, "password1", "device-2").getMessage());
		assertEquals("Login Limit", signIn(email, "password1", "device-3").getMessage());
		SignoutRequest signout = new SignoutRequest(email, "device-2");
		signout.signout();
		assertEquals("1", signout.getResponse());
		// Signing the same device out a second time replies -2, because that device has no session
		// left to end.
		signout.signout();
		assertEquals("-2", signout.getResponse());
		assertEquals("Login Successfully", signIn(email, "password1", "device-3").getMessage());
	}

	@Test
	public void changesThePasswordOnlyWithTheOldOne() throws Exception {
		String email = newEmail();
		register(email);
		// A wrong old password is refused with -2 and leaves the password unchanged, which the
		// later sign-ins confirm.
		PasswordChanger changer = new PasswordChanger(email, "not-the-password", "password2");
		changer.changePassword();
		assertEquals("-2", changer.getResponse());
		changer = new PasswordChanger(email, "password1", "password2");
		changer.changePassword();
		assertEquals("1", changer.getResponse());
		assertEquals("Invalid Password", signIn(email, "password1", "device-1").getMessage());
		assertEquals("Login Successfully", signIn(email, "password2", "device-1").getMessage());
	}

	@Test
	public void listsCategoriesAndTheirBooks() throws Exception {
		CategoryLoader categories = new CategoryLoader();
		categories.fetch();
		ProductInfo[] list = categories.getCategories();
		// The list has ten slots with slot 0 empty, so categories start at index 1. Each
		// ProductInfo holds the category id in getSku, the Arabic-script label in getPrice and the
		// Latin-script label in getTitle.
		assertEquals(10, categories.getCount());
		assertNull(list[0]);
		assertEquals("1", list[1].getSku());
		assertEquals("أدب", list[1].getPrice());
		assertEquals("Litterature", list[1].getTitle());
		// The last category is 18, the id that the subscription screens pass as catid.
		assertEquals("18", list[9].getSku());

		CategoryBooksLoader books = new CategoryBooksLoader("7");
		books.fetch();
		assertArrayEquals(new int[] { 353793, 353794 }, books.getBookIds());
		CategoryBooksLoader none = new CategoryBooksLoader("2");
		none.fetch();
		// A category with no books gives an empty array, not null.
		assertEquals(0, none.getBookIds().length);
	}

	@Test
	public void purchasedBooksAppearOnlyOncePurchased() throws Exception {
		String email = newEmail();
		String id = register(email);
		PurchasedBooks purchased = new PurchasedBooks(id);
		purchased.fetch();
		// Before any purchase the service answers No Record Found, and getBooks is empty rather
		// than null.
		assertEquals("No Record Found", purchased.getMessage());
		assertTrue(purchased.getBooks().isEmpty());

		assertEquals("1", testOnly("purchase?email=" + email + "&idautosub=353794"));
		purchased = new PurchasedBooks(id);
		purchased.fetch();
		ArrayList<BookRecord> books = purchased.getBooks();
		assertEquals(1, books.size());
		BookRecord book = books.get(0);
		assertEquals("خرائط السماء", book.getTitle());
		assertEquals("Qd81rT", book.getPublisher());
		assertEquals("d", book.getUrl());
		// These records keep the store's fields under differently named getters: getFormat holds
		// the book's address, getCoverImage the user id and getLanguageCode the idautosub.
		assertEquals("https://www.bookstore.example/books/353794", book.getFormat());
		assertEquals(id, book.getCoverImage());
		assertEquals(353794, (int) book.getLanguageCode());
		assertEquals(2, book.getPartCount());
		// the language flag: an Arabic book is not read left to right
		assertFalse(book.isAvailable());
	}

	@Test
	public void subscriptionOrdersStayUnpaidUntilASubscriptionIsRecorded() throws Exception {
		String email = newEmail();
		String id = register(email);
		SubscriptionOrder order = new SubscriptionOrder("ikitab", email, "18", 2);
		order.submit();
		// A new order gets a reference of at least 1000 and its total from the server, whatever
		// the subscription state.
		assertTrue(Integer.parseInt(order.getRefNum()) >= 1000);
		assertEquals(29.99, order.getTotal(), 0.001);

		UserCategoriesRequest categories = new UserCategoriesRequest(email);
		categories.fetchCategoryIds();
		// With no subscription recorded yet, the user's category request answers -1 and the
		// subscription books answer No Record Found.
		assertEquals("-1", categories.getResponse());
		SubscriptionBooks books = new SubscriptionBooks(id, 18);
		books.fetch();
		assertEquals("No Record Found", books.getMessage());

		assertEquals("1", testOnly("subscribe?email=" + email + "&catid=18"));
		categories.fetchCategoryIds();
		// The reply is the category list as text, with 18 inside it.
		assertEquals("anyType{int=18; }", categories.getResponse());
		books = new SubscriptionBooks(id, 18);
		books.fetch();
		assertEquals(2, books.getBooks().size());
		assertEquals("p", books.getBooks().get(1).getUrl());

		SubscriptionBooksLoader catalogue = new SubscriptionBooksLoader(id, 18, "", 1);
		catalogue.fetch();
		assertArrayEquals(new int[] { 353796, 353797 }, catalogue.getBookIds());
		catalogue = new SubscriptionBooksLoader(id, 18, "", 2);
		catalogue.fetch();
		// Asking with 2 as the last argument instead of 1 returns no ids, so both of the
		// catalogue's books come back with 1.
		assertEquals(0, catalogue.getBookIds().length);
	}

	@Test
	public void reviewsAndProgressAreStored() throws Exception {
		String email = newEmail();
		String id = register(email);
		ReviewsFetcher fetcher = new ReviewsFetcher(353793, 0, 0);
		fetcher.fetch();
		// A book without reviews gives status -1. The same fetcher, fetched again after a review
		// is submitted, gives 1 with the new review first.
		assertEquals("-1", fetcher.getStatus());

		ReviewSubmitter submitter = new ReviewSubmitter(email, "Sara", "Clear", "A clear first book", 353793, 4);
		submitter.submit();
		assertEquals("1", submitter.getResult());
		fetcher.fetch();
		assertEquals("1", fetcher.getStatus());
		Review review = fetcher.getReviews()[0];
		assertEquals("Sara", review.getReviewerName());
		assertEquals("A clear first book", review.getComment());
		assertEquals(4, review.getRating());

		UpdateBookProgress progress = new UpdateBookProgress(id, 353793, 40, 300);
		progress.submit();
		assertEquals("1", progress.getResult());
		// The server keeps the progress as the two numbers joined by a semicolon.
		assertEquals("40;300", testOnly("progress?email=" + email + "&idautosub=353793"));
	}
}

package app.ebook.webservice;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

import com.welverix.iKitabForAndroid.BookRecord;

public class SubscriptionBooks {

	private String userId;
	private int categoryId;
	private String message;
	private int bookCount;

	private ArrayList<BookRecord> books = new ArrayList<BookRecord>();
			
	public SubscriptionBooks(String userId, int categoryId) {
		this.userId = userId;
		this.categoryId = categoryId;
	}

	/**
	 * Fills books from the reply. books is never cleared, so each call appends to the results of
	 * earlier calls.
	 */
	public void fetch() throws IOException, XmlPullParserException {

		String methodName = "OrderPurchasebooksPerSubsc";
		// Create request
		j.b.e.h_2 request = new j.b.e.h_2("http://tempuri.org/", methodName);

		// set userId
		j.b.e.g_2 c2 = new j.b.e.g_2();
		c2.d("id");
		c2.g(userId);
		c2.f(String.class);
		request.p(c2);
		System.out.println("");
		System.out.println("userId: "+userId);

		j.b.e.g_2 c3 = new j.b.e.g_2();
		c3.d("app_type");
		c3.g("ikitab");
		c3.f(String.class);
		request.p(c3);

		j.b.e.g_2 c4 = new j.b.e.g_2();
		c4.d("catid");
		c4.g(categoryId);
		c4.f(Integer.class);
		request.p(c4);
		System.out.println("catID: "+categoryId);
		
		// catid2 and pages are sent with the same fixed values on every call.
		j.b.e.g_2 c5 = new j.b.e.g_2();
		c5.d("catid2");
		c5.g("");
		c5.f(String.class);
		request.p(c5);

		j.b.e.g_2 c6 = new j.b.e.g_2();
		c6.d("pages");
		c6.g(0);
		c6.f(Integer.class);
		request.p(c6);


		System.out.println("subscriptions Request:"+request);

		// Create envelope
		j.b.e.j_2 envelope = new j.b.e.j_2(
				110);
		envelope.n = true;

		// Set output SOAP object
		envelope.d(request);

		// Create HTTP call object
		j.b.f.a_2 httpTransport = new j.b.f.a_2(
				"https://ebookstore.example/ebook_perapp/");

		// Invoke web service
		httpTransport.d(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		j.b.e.h_2 responseMsg = (j.b.e.h_2) envelope
				.n();

		j.b.e.h_2 responseMsg2 = (j.b.e.h_2) responseMsg.v("Customer");

		// When Customer carries Msg, only message is set, no books are read and books stays as it
		// was.
		if (responseMsg2.x("Msg")) {
			message = responseMsg2.v("Msg").toString();
			System.out.println("subscriptions responseMsg:"+message);
		} else {		

			bookCount = responseMsg.a();
			System.out.println("syncBookCount: "+bookCount);

			for (int x = 0; x < bookCount; x++) {

				j.b.e.h_2 book = (j.b.e.h_2) responseMsg.c(x);

				// Integer.parseInt throws NumberFormatException on a non-numeric id, lang,
				// idautosub or available, ending fetch with the books already added kept.
				Integer bookId = Integer.parseInt(book.v("id").toString());
				String title;
				title = book.v("title").toString();

				String author = book.v("author").toString();
				String password = book.v("password").toString();
				String imagePath = book.v("ImagePath").toString();
				String date = book.v("rdate").toString();
				String fileUrl = book.v("url").toString();
				String itemformat = book.v("itemformat").toString();

				// Stays empty when the book has no expiry element.
				String expiryDate="";

				Integer prodIdAS;
				prodIdAS = Integer.parseInt(book.v("lang").toString());

				// flag set for languages 1, 2, 6, 7 and 8
				boolean contains = false;

                if (prodIdAS == 1 || prodIdAS == 2
						|| prodIdAS == 6
						|| prodIdAS == 7 || prodIdAS == 8) {
                    contains = true;
                }

                if (book.x("expiry")) {
                    expiryDate = book.v("expiry").toString();
                }

				int idautosub = Integer.parseInt(book.v("idautosub").toString());
				// Takes the text after the last '/', so "dir/a/book.pdf" gives "book.pdf"; a url
				// without '/' is used whole.
				String filename = fileUrl.substring(fileUrl.lastIndexOf("/")+1);
				String desc = book.v("descp").toString();
				int available = Integer.parseInt(book.v("available").toString());

				// SimpleDateFormat is lenient by default, so an out-of-range day rolls into the
				// next month. Unparseable text leaves date2 null, and the book is still added.
				DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				Date date2 = null;
				try {
					date2 = dateFormat.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Send to book collection
				BookRecord bookRecord = new BookRecord(bookId,
						title, author, password, imagePath, date2,
						contains, itemformat, fileUrl, userId, filename, idautosub,
						expiryDate, desc, available, 1);

				// The last BookRecord argument is fixed at 1 here, where PurchasedBooks passes
				// partcount.
				books.add(bookRecord);		
			}
		}
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<BookRecord> getBooks() {
		return books;
	}
}

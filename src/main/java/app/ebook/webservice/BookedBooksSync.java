package app.ebook.webservice;

import com.welverix.iKitabForAndroid.BookRecord;

import j.b.e.g_2;
import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * books is never cleared, so each sync call appends to the list built by earlier calls.
 */
public class BookedBooksSync {
	private ArrayList<BookRecord> books = new ArrayList<BookRecord>();
	private int bookCount;
	private String userId;
	private String message;

	public BookedBooksSync(String userId)
	{
		this.userId = userId;
	}
	
	public void sync() throws IOException, XmlPullParserException
	{
		final h_2 soapReq = new h_2("http://tempuri.org/", "syncbookedbooks");
		g_2 prop = new g_2();
		
		prop.d("userid");
		prop.g(userId);
		prop.f(String.class);
		soapReq.p(prop);
		
		System.out.println("syncbookedbooks Request:" + soapReq);

		j_2 soapEnvelope = new j_2(110);
		soapEnvelope.n = true;
		soapEnvelope.d(soapReq);

		a_2 httpTransport = new a_2("https://bookstore.example/ebook_perapp/");
		String soapAction = "http://tempuri.org/syncbookedbooks";
		httpTransport.d(soapAction, soapEnvelope);
		
		final h_2 response = (h_2) soapEnvelope.n();
		System.out.println("syncbookedbooks response:" + response);

		h_2 resBook = (h_2) response.v("Book");
		boolean chkBookName = resBook.x("Msg");
		// When "Book" has a "Msg" child, only message is set. books is left unchanged and
		// bookCount keeps its earlier value.
		if (chkBookName) {
			String responseMsg = resBook.v("Msg").toString();
			message = responseMsg;
			System.out.println(" responseMsg:" + message);
		} else {
			bookCount = response.a();

			System.out.println("syncBookCount: " + bookCount);
			// A non-numeric value in any integer field throws NumberFormatException. Books parsed
			// before it stay in the list.
			for (int i = 0; i < bookCount; i++) {
				final h_2 bookProperties = (h_2) response.c(i);
				// Parse Book.
				final int bookId = Integer.parseInt(bookProperties.v("id").toString());
				final String title = bookProperties.v("title").toString();
				final String author = bookProperties.v("author").toString();
				final String password = bookProperties.v("password").toString();
				final String imagepath = bookProperties.v("ImagePath").toString();
				final String url = bookProperties.v("Url").toString();
				final String line = bookProperties.v("itemformat").toString();
				String rdateStr = bookProperties.v("rdate").toString();
				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				Date rdate = null;
				// An rdate that cannot be parsed is only logged, and the record is built with a
				// null date.
				try {
					rdate = (Date) formatter.parse(rdateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				final int lang = Integer.parseInt(bookProperties.v("lang").toString());
				// language is true only for lang values 1, 2, 6, 7 and 8.
				boolean language = lang == 1 || lang == 2 || lang == 6 || lang == 7 || lang == 8;
				String expiryDate = "";
				// expiry is optional. Records without it get an empty string.
				if (bookProperties.x("expiry")) expiryDate = bookProperties.v("expiry").toString();
				int idautosub = Integer.parseInt(bookProperties.v("idautosub").toString());
				
				// Takes the text after the last slash, or the whole url if it has none. Example:
				// ".../files/b12.epub" gives "b12.epub".
				String filename = url.substring(url.lastIndexOf("/") + 1);
				
				String description = bookProperties.v("description").toString();
				int available = Integer.parseInt(bookProperties.v("available").toString());
				// The partcount field is stored as validForXDays.
				int validForXDays = Integer.parseInt(bookProperties.v("partcount").toString());

				System.out.println("sync booked title: " + title);
				BookRecord book = new BookRecord(bookId, title, author, password, imagepath, rdate, language, line, url, userId, filename, idautosub,
						expiryDate, description, available, validForXDays);
				
				books.add(book);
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

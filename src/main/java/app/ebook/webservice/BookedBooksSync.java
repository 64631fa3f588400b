/*
 * Calls the syncbookedbooks SOAP operation for one user and turns the reply into BookRecord
 * objects. The constructor fixes the user id. sync() builds the request, makes the blocking HTTP
 * call, and then fills either message (when the reply's Book child carries a Msg) or the books
 * list; getMessage() and getBooks() expose these afterwards. Nothing ever clears books, so a
 * second sync() on the same instance appends to the first result. Network and XML errors propagate
 * as IOException or XmlPullParserException.
 */
package app.ebook.webservice;

import com.welverix.iKitabForAndroid.BookRecord;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookedBooksSync {
	/**
	 * Holds the parsed records across sync() calls; getBooks() returns this same list object.
	 */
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
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "syncbookedbooks");
		PropertyInfo prop = new PropertyInfo();
		
		prop.setName("userid");
		prop.setValue(userId);
		prop.setType(String.class);
		soapReq.addProperty(prop);
		
		System.out.println("syncbookedbooks Request:" + soapReq);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
		// Turns on ksoap2's .NET compatibility mode, which controls how the request parameters are
		// encoded.
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE("https://bookstore.example/ebook_perapp/");
		String soapAction = "http://tempuri.org/syncbookedbooks";
		httpTransport.call(soapAction, soapEnvelope);
		
		final SoapObject response = (SoapObject) soapEnvelope.getResponse();
		System.out.println("syncbookedbooks response:" + response);

		// The reply is first checked through its Book child: if that child has a Msg property, the
		// reply is taken as a message, not a book list, and nothing is added to books.
		SoapObject resBook = (SoapObject) response.getProperty("Book");
		boolean chkBookName = resBook.hasProperty("Msg");
		if (chkBookName) {
			String responseMsg = resBook.getProperty("Msg").toString();
			message = responseMsg;
			System.out.println(" responseMsg:" + message);
		} else {
			// Every top-level property of the response is read as one book, so each must be a
			// SoapObject or the cast throws ClassCastException.
			bookCount = response.getPropertyCount();

			System.out.println("syncBookCount: " + bookCount);
			for (int i = 0; i < bookCount; i++) {
				final SoapObject bookProperties = (SoapObject) response.getProperty(i);
				// Parse Book.
				final int bookId = Integer.parseInt(bookProperties.getProperty("id").toString());
				final String title = bookProperties.getProperty("title").toString();
				final String author = bookProperties.getProperty("author").toString();
				final String password = bookProperties.getProperty("password").toString();
				final String imagepath = bookProperties.getProperty("ImagePath").toString();
				final String url = bookProperties.getProperty("Url").toString();
				final String line = bookProperties.getProperty("itemformat").toString();
				String rdateStr = bookProperties.getProperty("rdate").toString();
				// rdate is expected as two-digit day, two-digit month and four-digit year
				// separated by slashes. On a ParseException the stack trace is printed, rdate
				// stays null, and the book is still created.
				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				Date rdate = null;
				try {
					rdate = (Date) formatter.parse(rdateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				final int lang = Integer.parseInt(bookProperties.getProperty("lang").toString());
				// language is true only for lang codes 1, 2, 6, 7 and 8; any other value,
				// including 0, gives false.
				boolean language = lang == 1 || lang == 2 || lang == 6 || lang == 7 || lang == 8;
				String expiryDate = "";
				// expiry is optional; when absent, expiryDate stays the empty string.
				if (bookProperties.hasProperty("expiry")) expiryDate = bookProperties.getProperty("expiry").toString();
				int idautosub = Integer.parseInt(bookProperties.getProperty("idautosub").toString());
				
				// filename is the part of url after its last slash, so ".../files/book.pdf" gives
				// "book.pdf". A url with no slash yields the whole url, because lastIndexOf
				// returns -1 and the substring starts at 0.
				String filename = url.substring(url.lastIndexOf("/") + 1);
				
				String description = bookProperties.getProperty("description").toString();
				int available = Integer.parseInt(bookProperties.getProperty("available").toString());
				// The partcount value is stored in validForXDays and passed as the last BookRecord
				// argument.
				int validForXDays = Integer.parseInt(bookProperties.getProperty("partcount").toString());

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

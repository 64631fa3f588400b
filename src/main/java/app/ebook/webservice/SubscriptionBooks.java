/*
 * Fetches the books a user has under one subscription category through OrderPurchasebooksPerSubsc
 * and converts each returned entry into a BookRecord. fetch sends the user id, a fixed app type,
 * the integer category id, an empty catid2 and a pages value of 0. It then either stores the Msg
 * of the Customer child or parses every child of the reply as a book. getMessage and getBooks read
 * the results. Repeated fetches append to the same list.
 */
package app.ebook.webservice;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

import com.welverix.iKitabForAndroid.BookRecord;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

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

	public void fetch() throws IOException, XmlPullParserException {

		String methodName = "OrderPurchasebooksPerSubsc";
		// Create request
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);

		// set userId
		PropertyInfo c2 = new PropertyInfo();
		c2.setName("id");
		c2.setValue(userId);
		c2.setType(String.class);
		request.addProperty(c2);
		System.out.println("");
		System.out.println("userId: "+userId);

		PropertyInfo c3 = new PropertyInfo();
		c3.setName("app_type");
		c3.setValue("ikitab");
		c3.setType(String.class);
		request.addProperty(c3);

		PropertyInfo c4 = new PropertyInfo();
		// The category goes out as an integer here, while SubscriptionOrder sends its category id
		// as a string.
		c4.setName("catid");
		c4.setValue(categoryId);
		c4.setType(Integer.class);
		request.addProperty(c4);
		System.out.println("catID: "+categoryId);
		
		// catid2 and pages are the same on every call, so only the user id and catid vary between
		// requests.
		PropertyInfo c5 = new PropertyInfo();
		c5.setName("catid2");
		c5.setValue("");
		c5.setType(String.class);
		request.addProperty(c5);

		PropertyInfo c6 = new PropertyInfo();
		c6.setName("pages");
		c6.setValue(0);
		c6.setType(Integer.class);
		request.addProperty(c6);


		System.out.println("subscriptions Request:"+request);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.dotNet = true;

		// Set output SOAP object
		envelope.setOutputSoapObject(request);

		// Create HTTP call object
		HttpTransportSE httpTransport = new HttpTransportSE(
				"https://ebookstore.example/ebook_perapp/");

		// Invoke web service
		httpTransport.call(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		SoapObject responseMsg = (SoapObject) envelope
				.getResponse();

		// The first child named Customer decides the path. If it holds a Msg, the reply is taken
		// as a message. Otherwise every child of the reply, including that one, is read as a book.
		SoapObject responseMsg2 = (SoapObject) responseMsg.getProperty("Customer");

		if (responseMsg2.hasProperty("Msg")) {
			message = responseMsg2.getProperty("Msg").toString();
			System.out.println("subscriptions responseMsg:"+message);
		} else {		

			// bookCount is the number of children of the whole reply, so every child is expected
			// to be a book object with the fields read below.
			bookCount = responseMsg.getPropertyCount();
			System.out.println("syncBookCount: "+bookCount);

			for (int x = 0; x < bookCount; x++) {

				SoapObject book = (SoapObject) responseMsg.getProperty(x);

				// The id, lang, idautosub and available fields must parse as ints. One non-numeric
				// value throws NumberFormatException and ends the fetch, leaving earlier records
				// in the list.
				Integer bookId = Integer.parseInt(book.getProperty("id").toString());
				String title;
				title = book.getProperty("title").toString();

				String author = book.getProperty("author").toString();
				String password = book.getProperty("password").toString();
				String imagePath = book.getProperty("ImagePath").toString();
				String date = book.getProperty("rdate").toString();
				String fileUrl = book.getProperty("url").toString();
				String itemformat = book.getProperty("itemformat").toString();

				String expiryDate="";

				Integer prodIdAS;
				prodIdAS = Integer.parseInt(book.getProperty("lang").toString());

				// flag set for languages 1, 2, 6, 7 and 8
				boolean contains = false;

                // prodIdAS is an Integer compared with int literals, so it is unboxed and ==
                // compares values, e.g. lang 7 gives true and lang 4 gives false.
                if (prodIdAS == 1 || prodIdAS == 2
						|| prodIdAS == 6
						|| prodIdAS == 7 || prodIdAS == 8) {
                    contains = true;
                }

                // Expiry is optional, and without it the record gets an empty string.
                if (book.hasProperty("expiry")) {
                    expiryDate = book.getProperty("expiry").toString();
                }

				int idautosub = Integer.parseInt(book.getProperty("idautosub").toString());
				// Keeps the text after the last slash, e.g. a/b/c.epub gives c.epub. A URL without
				// any slash is kept whole.
				String filename = fileUrl.substring(fileUrl.lastIndexOf("/")+1);
				String desc = book.getProperty("descp").toString();
				int available = Integer.parseInt(book.getProperty("available").toString());

				// A date not in dd/MM/yyyy form is only logged and leaves date2 null, so the
				// record is still built, with a null date.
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

				// The record was built with 1 in the last position, where PurchasedBooks passes
				// the parsed partcount, so every record from this fetch carries a part count of 1.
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

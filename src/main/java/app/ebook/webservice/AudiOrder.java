package app.ebook.webservice;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import com.welverix.iKitabForAndroid.BookRecord;

public class AudiOrder {

	private String email;
	private int[] bookIds;
	private ArrayList<BookRecord> books = new ArrayList<BookRecord>();
	private String refNum;
	private double total;
    private String hashCode;
    private String response;

	public AudiOrder(String categoryId, String email, int[] bookIds,
                     double total) {
		this.email = email;
		this.bookIds = bookIds;
		this.total = total;
	}

	public void submit() throws IOException, XmlPullParserException {

		String methodName = "createOrderAndroidAudi_latest";
		// Create request
		j.b.e.h_2 request = new j.b.e.h_2("http://tempuri.org/", methodName);

		// set requestName 'books'
		j.b.e.h_2 requestBooks = new j.b.e.h_2("http://tempuri.org/", "books");

		// set emailID
		j.b.e.g_2 c2 = new j.b.e.g_2();
		c2.d("email");
		c2.g(email);
		c2.f(String.class);
		request.p(c2);

		// Each id becomes its own "int" element collected under requestBooks ("books"); an empty
		// array sends "books" with no children.
		for (int i = 0; i < bookIds.length; i++) {
			// set bookIds
			j.b.e.g_2 c3 = new j.b.e.g_2();
			c3.d("int");
			c3.g(bookIds[i]);
			c3.f(Integer.class);
			requestBooks.p(c3);
		}

		request.q(requestBooks);

		// d keeps the unscaled input, while the total field is overwritten with the scaled value.
		double d = total;

		// a positive total is converted to hundredths
		if (d > 0) {
			total = d * 100;
		}

		// The cast truncates toward zero: 12.5 becomes 1250.0 and then 1250. A total of 0 or below
		// is sent unscaled.
		int t = (int) total;

		// set total
		j.b.e.g_2 c7 = new j.b.e.g_2();
		c7.d("total");
		c7.g(t);
		c7.f(Double.class);
		request.p(c7);

		System.out.println("Request: "+request.toString());

		// Create envelope
		j.b.e.j_2 envelope = new j.b.e.j_2(
				110);
		envelope.n = true;

		// Set output SOAP object
		envelope.d(request);

		// Create HTTP call object
		j.b.f.a_2 androidHttpTransport = new j.b.f.a_2(
				"https://ebookstore.example/ebook_perapp/");

		// Invoke web service
		androidHttpTransport.d(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		Object responseMsg = envelope
				.n();

		response = responseMsg.toString();
		System.out.println("responseMsg:"+response);
		//extract refNum
		refNum = response.substring(response.indexOf("refNum=")+7, response.indexOf(";"));
		// A reference of "2" ends parsing here, leaving hashCode at its earlier value (null on the
		// first call).
		if (refNum.equals("2")) return;

		//extract hashCode
		hashCode = response.substring(response.indexOf(";")+1);
		// hashCode is read from the text after the first ';', between "Hash=" and the next ';'.
		// For "refNum=7;Hash=ab;" this gives refNum "7" and hashCode "ab".
		hashCode = hashCode.substring(hashCode.indexOf("Hash=")+5,
												hashCode.indexOf(";"));

		System.out.println("refNum: "+refNum+", hashCode: "+hashCode);

	}

	public String getHashCode() {
		return hashCode;
	}

	public String getRefNum() {
		return refNum;		
	}

	public String getResponse() {
		return response;
	}
}

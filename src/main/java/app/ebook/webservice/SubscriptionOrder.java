package app.ebook.webservice;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import com.welverix.iKitabForAndroid.BookRecord;

public class SubscriptionOrder {

	private String email;
	private String categoryId;
	private int paymentType;
	private ArrayList<BookRecord> books = new ArrayList<BookRecord>();
	private String refNum;
	private double total;
    private String hashCode;

    private String response;

	public SubscriptionOrder(String categoryName, String email,
                             String categoryId, int paymentType) {
		this.email = email;
		this.categoryId = categoryId;
		this.paymentType = paymentType;
	}

	/**
	 * Sends email, catid, paymentType and app_type, then parses refNum and total out of the reply
	 * text.
	 */
	public void submit() throws IOException, XmlPullParserException {

		String methodName = "createSubscriptionAndroid_latest2";
		// Create request
		j.b.e.h_2 request = new j.b.e.h_2("http://tempuri.org/", methodName);

		// set emailID
		j.b.e.g_2 c2 = new j.b.e.g_2();
		c2.d("email");
		c2.g(email);
		c2.f(String.class);
		request.p(c2);

		// set catId
		j.b.e.g_2 c3 = new j.b.e.g_2();
		c3.d("catid");
		c3.g(categoryId);
		c3.f(String.class);
		request.p(c3);

		// set paymentType
		j.b.e.g_2 c6 = new j.b.e.g_2();
		c6.d("paymentType");
		// paymentType goes out as text, so 3 becomes "3".
		c6.g("" + paymentType);
		c6.f(String.class);
		request.p(c6);

		j.b.e.g_2 c7 = new j.b.e.g_2();
		c7.d("app_type");
		c7.g("ikitab");
		c7.f(String.class);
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

		// refNum runs from after "refNum=" to the first ';', and total from after "total=" to the
		// last ';'. For "refNum=55;total=9.5;" that gives "55" and 9.5. A reply with no ';' makes
		// substring throw StringIndexOutOfBoundsException, and a non-numeric total throws
		// NumberFormatException.
		response = responseMsg.toString();
		System.out.println("responseMsg:"+response);
		//extract refNum
		refNum = response.substring(response.indexOf("refNum=")+7, response.indexOf(";"));
		//extract total
		total = Double.parseDouble(response.substring(response.indexOf("total=")+6,
												response.lastIndexOf(";")));
        System.out.println("refNum: "+refNum+", hashCode: "+hashCode+", total: "+total);
	}

	public String getRefNum() {
		return refNum;
	}

	public String getResponse() {
		return response;
	}

    public Double getTotal() {
        return total;
    }
}

/*
 * Places an order for a list of book ids through the createOrderAndroidAudi_latest operation and
 * pulls a reference number and a hash out of the text reply. submit sends the email, a nested
 * books element holding one int child per id, and the total in whole hundredths, then parses the
 * reply. getRefNum, getHashCode and getResponse read the results. All three stay null until submit
 * has run.
 */
package app.ebook.webservice;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import com.welverix.iKitabForAndroid.BookRecord;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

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
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);

		// set requestName 'books'
		SoapObject requestBooks = new SoapObject("http://tempuri.org/", "books");

		// set emailID
		PropertyInfo c2 = new PropertyInfo();
		c2.setName("email");
		c2.setValue(email);
		c2.setType(String.class);
		request.addProperty(c2);

		// Each id becomes its own child named int under books, which is the shape of a serialized
		// integer array. An empty array sends an empty books element.
		for (int i = 0; i < bookIds.length; i++) {
			// set bookIds
			PropertyInfo c3 = new PropertyInfo();
			c3.setName("int");
			c3.setValue(bookIds[i]);
			c3.setType(Integer.class);
			requestBooks.addProperty(c3);
		}

		request.addSoapObject(requestBooks);

		// The scaled value is written back into the total field, so each further call to submit
		// scales the already scaled value again.
		double d = total;

		// a positive total is converted to hundredths
		if (d > 0) {
			total = d * 100;
		}

		// Casting drops the fraction, e.g. 2.5 becomes 250 and 4.999 becomes 499.9 and then 499. A
		// zero or negative total skips scaling and is cast as it is.
		int t = (int) total;

		// set total
		PropertyInfo c7 = new PropertyInfo();
		c7.setName("total");
		c7.setValue(t);
		c7.setType(Double.class);
		request.addProperty(c7);

		System.out.println("Request: "+request.toString());

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.dotNet = true;

		// Set output SOAP object
		envelope.setOutputSoapObject(request);

		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"https://ebookstore.example/ebook_perapp/");

		// Invoke web service
		androidHttpTransport.call(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		Object responseMsg = envelope
				.getResponse();

		response = responseMsg.toString();
		System.out.println("responseMsg:"+response);
		//extract refNum
		refNum = response.substring(response.indexOf("refNum=")+7, response.indexOf(";"));
		// refNum is the text between the first refNum= and the first semicolon, e.g.
		// refNum=57;Hash=ab; gives 57. A refNum of 2 returns here, leaving hashCode unset.
		if (refNum.equals("2")) return;

		//extract hashCode
		hashCode = response.substring(response.indexOf(";")+1);
		// The hash is searched only in the text after the first semicolon and ends at the next
		// semicolon, so refNum=57;Hash=ab; yields ab. A reply without that second semicolon makes
		// substring throw StringIndexOutOfBoundsException.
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

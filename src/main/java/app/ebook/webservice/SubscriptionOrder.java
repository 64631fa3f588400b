/*
 * Creates a subscription order for one category through the createSubscriptionAndroid_latest2
 * operation and reads a reference number and a total from the text reply. submit sends the email,
 * the category id, the payment type as text and a fixed app type. It then cuts refNum and total
 * out of the reply string. getRefNum, getResponse and getTotal read the results. The two string
 * getters return null before submit, and getTotal returns 0.0.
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

	public void submit() throws IOException, XmlPullParserException {

		String methodName = "createSubscriptionAndroid_latest2";
		// Create request
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);

		// set emailID
		PropertyInfo c2 = new PropertyInfo();
		c2.setName("email");
		c2.setValue(email);
		c2.setType(String.class);
		request.addProperty(c2);

		// set catId
		PropertyInfo c3 = new PropertyInfo();
		c3.setName("catid");
		c3.setValue(categoryId);
		c3.setType(String.class);
		request.addProperty(c3);

		// set paymentType
		PropertyInfo c6 = new PropertyInfo();
		c6.setName("paymentType");
		// Concatenating with an empty string gives the int's decimal text, e.g. 3 becomes "3", to
		// match the parameter's string type.
		c6.setValue("" + paymentType);
		c6.setType(String.class);
		request.addProperty(c6);

		PropertyInfo c7 = new PropertyInfo();
		c7.setName("app_type");
		c7.setValue("ikitab");
		c7.setType(String.class);
		request.addProperty(c7);

		System.out.println("Request: "+request.toString());

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		// With dotNet set, the request is serialized in the form an ASP.NET service expects.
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
		// refNum runs from after refNum= to the first semicolon, and total from after total= to
		// the last semicolon, e.g. refNum=81;total=12.5; gives 81 and 12.5. A reply with no
		// semicolon throws StringIndexOutOfBoundsException. A total that is not a number throws
		// NumberFormatException.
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

    /**
     * The double is boxed on return. It is 0.0 until submit has parsed a total.
     */
    public Double getTotal() {
        return total;
    }
}

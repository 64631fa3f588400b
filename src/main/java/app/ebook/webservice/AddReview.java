/*
 * Sends the bookabook SOAP operation with a user id and a book id to the store web service and
 * keeps the reply as text. The constructor fixes both ids, and submit builds the request, posts it
 * over HTTPS and stores the reply's string form. getResponse reads that result afterwards. It
 * returns null until submit has completed, because the field is only assigned inside submit.
 */
package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AddReview {

	private String response;
	private String userId;
	int bookId;

	public AddReview(String userId, int bookId) {
		this.userId = userId;
		this.bookId = bookId;

	}

	public void submit() throws IOException, XmlPullParserException {

		// The same name forms both the request element and the SOAPAction header, so changing it
		// here changes both.
		String methodName = "bookabook";
		// Create request
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);

		// set userId
		PropertyInfo c2 = new PropertyInfo();
		c2.setName("userid");
		c2.setValue(userId);
		c2.setType(String.class);
		request.addProperty(c2);
		System.out.println("bookabook userid: "+userId);

		// set bookidautosub
		PropertyInfo c3 = new PropertyInfo();
		c3.setName("bookidautosub");
		c3.setValue(bookId);
		c3.setType(Integer.class);
		request.addProperty(c3);
		System.out.println("addReview bookidautosub: "+bookId);
		System.out.println("bookabook Request: "+request);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		// With dotNet set, ksoap2 serializes the request in the form an ASP.NET service expects.
		envelope.dotNet = true;

		// Set output SOAP object
		envelope.setOutputSoapObject(request);

		// Cleared before the network call, so if the call throws, the response reads as an empty
		// string rather than null or a previous reply.
		response = "";

		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"https://ebookstore.example/ebook_perapp/");

		// Invoke web service
		androidHttpTransport.call(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		Object responseMsg = envelope
				.getResponse();

		// The envelope's result is turned into text, so callers only ever see the string form of
		// the reply.
		String responseString = responseMsg.toString();
		System.out.println("bookabook response:"+responseString);
		setResponse(responseString);
		
	}
	
	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

}

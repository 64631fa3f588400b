/*
 * Asks the store service about an email through the checkuser_partner SOAP operation and keeps the
 * reply as text. The constructor stores the email through setEmail. check then makes the blocking
 * HTTPS call and saves the result through setResponse. getResponse returns null until check has
 * completed.
 */
package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CheckUser {

	private String email;
	private String response;

	public CheckUser(String email) {
		setEmail(email);
	}

	public void check() throws IOException, XmlPullParserException {

		// This name is used both as the request element and in the SOAPAction header.
		String methodName = "checkuser_partner";
		// Create request
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);

		// set emailID
		PropertyInfo c2 = new PropertyInfo();
		c2.setName("email");
		c2.setValue(email);
		c2.setType(String.class);
		request.addProperty(c2);
		System.out.println("checkuser_partner email: "+email);

		System.out.println("Request:"+request);
		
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
		
		System.out.println("envelope:"+envelope);
		// Get the response
		Object responseMsg = envelope
				.getResponse();

		// This local variable shadows the field, so the value reaches the field only through the
		// setResponse call below.
		String response = responseMsg.toString();
		System.out.println("response:"+response);
		setResponse(response);
	}
	
	public String getResponse() {
		return response;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}

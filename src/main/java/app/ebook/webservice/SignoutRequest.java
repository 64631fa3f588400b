/*
 * Signs a device out through the Signout SOAP operation and keeps the reply as text. The
 * constructor passes email and device id through their public setters, which can also change them
 * before signout runs. signout sends both with a fixed app type and makes the blocking HTTPS call.
 * It stores the result through setResponse. getResponse returns null until then.
 */
package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SignoutRequest {

	private String email;
	private String deviceId;

	private String response;

	public SignoutRequest(String email, String deviceId) {
		setEmail(email);		
		setDeviceId(deviceId);
		
	}

	public void signout() throws IOException, XmlPullParserException {

		String methodName = "Signout";
		// Create request
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);

		// set emailID
		PropertyInfo c2 = new PropertyInfo();
		c2.setName("email");
		c2.setValue(email);
		c2.setType(String.class);
		request.addProperty(c2);
		System.out.println("logout email: "+email);

		// set deviceId
		PropertyInfo c3 = new PropertyInfo();
		// This operation names the parameter deviceId, while the login operations use device_id,
		// and each name must match its own operation.
		c3.setName("deviceId");
		c3.setValue(deviceId);
		c3.setType(String.class);
		request.addProperty(c3);
		System.out.println("logout deviceId: "+deviceId);

		PropertyInfo c4 = new PropertyInfo();
		c4.setName("app_type");
		c4.setValue("ikitab");
		c4.setType(String.class);
		request.addProperty(c4);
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

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setResponse(String response) {
		this.response = response;
	}

}

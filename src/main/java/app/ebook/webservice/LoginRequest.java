/*
 * Logs a user in through the CheckLogin SOAP operation and reads a message and a user id from the
 * structured reply. The constructor takes email, password, device id and token. login adds these
 * to fixed version, device type and app type values, then calls the service. It reads the Msg and
 * id properties of the returned object. getMessage and getUserId are meant to be read after login.
 */
package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginRequest {

	private String email;
	private String password;
	private String userId;
	private String message;
	private String deviceId;
	private String token;

	public void setMessage(String message) {
		this.message = message;
	}

	public LoginRequest(String email, String password, String deviceId, String token) {
		super();
		this.email = email;
		this.password = password;
		this.deviceId = deviceId;
		this.token = token;
	}

	public void login() throws IOException, XmlPullParserException {

		String methodName = "CheckLogin";
		// Create request
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);

		// set emailID
		PropertyInfo c2 = new PropertyInfo();
		c2.setName("email");
		c2.setValue(email);
		c2.setType(String.class);
		request.addProperty(c2);
		System.out.println("CheckLogin email: "+email);

		// set password
		PropertyInfo c3 = new PropertyInfo();
		// The service binds parameters by these exact names, so spelling and case, as in Password,
		// are part of the contract.
		c3.setName("Password");
		c3.setValue(password);
		c3.setType(String.class);
		request.addProperty(c3);

		// set version
		PropertyInfo c4 = new PropertyInfo();
		c4.setName("version");
		c4.setValue("1.1");
		c4.setType(String.class);
		request.addProperty(c4);

		PropertyInfo id = new PropertyInfo();
		id.setName("device_id");
		id.setValue(deviceId);
		id.setType(String.class);
		request.addProperty(id);
		System.out.println("CheckLogin deviceId: "+deviceId);

		PropertyInfo type = new PropertyInfo();
		type.setName("device_type");
		type.setValue("android");
		type.setType(String.class);
		request.addProperty(type);

		PropertyInfo c5 = new PropertyInfo();
		c5.setName("app_type");
		c5.setValue("ikitab");
		c5.setType(String.class);
		request.addProperty(c5);


		PropertyInfo c6 = new PropertyInfo();
		c6.setName("token_id");
		c6.setValue(token);
		c6.setType(String.class);
		request.addProperty(c6);
		System.out.print("token: "+token+"\n");

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.dotNet = true;

		// Set output SOAP object
		envelope.setOutputSoapObject(request);

		// Reset before the call, so a reply without Msg leaves an empty message rather than one
		// from an earlier login on the same object.
		message = "";

		// Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"https://ebookstore.example/ebook_perapp/");

		// Invoke web service
		androidHttpTransport.call(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		SoapObject responseMsg = (SoapObject) envelope.getResponse();

		System.out.println("response: "+responseMsg.toString());

		// The cast above needs a complex reply object. If that object has no children, both
		// lookups are skipped, leaving message empty and userId unchanged.
		if (responseMsg.getPropertyCount() > 0) {

			if (responseMsg.hasProperty("Msg")) {
				System.out.println("has property Msg");
				message = responseMsg.getProperty("Msg").toString();
			}

			if (responseMsg.hasProperty("id")) {
				// parseInt throws NumberFormatException on a non-numeric id. An id of 0 or below
				// leaves userId as it was, e.g. id 0 keeps null while id 42 stores "42".
				if (Integer.parseInt(responseMsg.getProperty("id").toString())>0) {
					userId = responseMsg.getProperty("id").toString();
				}
			}
		}
		// message already holds this value, so this call writes the same string back to the field.
		setMessage(message);
	}

	public String getMessage() {
		return message;
	}

	public String getUserId() {
		return userId;
	}
}

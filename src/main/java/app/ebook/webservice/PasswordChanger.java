/*
 * Changes a password through the ChangePassword SOAP operation by sending the email, the old
 * password and the new password, and keeps the reply as text. The constructor fixes all three
 * values. changePassword makes the blocking HTTPS call. getResponse returns null until that call
 * has finished.
 */
package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PasswordChanger {

	private String email;
	private String oldPassword;
	private String newPassword;

	private String response;

	public PasswordChanger(String email, String oldPassword, String newPassword) {
		this.email = email;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	public void changePassword() throws IOException, XmlPullParserException {

		String methodName = "ChangePassword";
		// Create request
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);

		// set emailID
		PropertyInfo c2 = new PropertyInfo();
		c2.setName("email");
		c2.setValue(email);
		c2.setType(String.class);
		request.addProperty(c2);

		// set oldPassword
		PropertyInfo c3 = new PropertyInfo();
		// The service binds these names exactly, so OldPassword and NewPassword must keep their
		// case.
		c3.setName("OldPassword");
		c3.setValue(oldPassword);
		c3.setType(String.class);
		request.addProperty(c3);

		// set newPassword
		PropertyInfo c4 = new PropertyInfo();
		c4.setName("NewPassword");
		c4.setValue(newPassword);
		c4.setType(String.class);
		request.addProperty(c4);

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

		// Whatever the service answers, acceptance or refusal, is stored as text, and interpreting
		// it is left to the caller.
		response = responseMsg.toString();
		System.out.println("responseMsg:"+response);


	}

	public String getResponse() {
		return response;
	}
}

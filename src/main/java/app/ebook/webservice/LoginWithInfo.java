/*
 * Sends login and profile details through the Loginwithinfo SOAP operation and keeps the raw reply
 * as text. The constructor stores email, password, first and last name, a numeric country code and
 * the device id. login strips spaces from the email, adds fixed app type, device type and version
 * values, and posts to an endpoint of its own rather than the shared one the other requests use.
 * It then saves the reply for getResponse.
 */
package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginWithInfo {

	private String email;
	private String password;
	private String deviceId;
	private String firstName;
	private String lastName;
	private int countryCode;
	private String response;

	public LoginWithInfo(String email, String password, String firstName,
			String lastName, int countryCode, String deviceId) {
		this.email = email;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.countryCode = countryCode;
		this.deviceId = deviceId;
	}

	public void login() throws IOException, XmlPullParserException {

		String methodName = "Loginwithinfo";
		// Create request
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);

		// set emailID
		PropertyInfo c2 = new PropertyInfo();

		// Every space is removed before sending, e.g. "a b" becomes "ab", and the cleaned value
		// also replaces the email field. replaceAll takes a regex, but a single space matches only
		// itself.
		if (email.contains(" "))
            email = email.replaceAll(" ", "");
		c2.setName("email");
		c2.setValue(email);
		c2.setType(String.class);
		request.addProperty(c2);
		System.out.println("CheckLogin email: "+email);

		// set password
		PropertyInfo c3 = new PropertyInfo();
		// This operation expects lowercase password, unlike CheckLogin's Password, because each
		// operation binds its own parameter names.
		c3.setName("password");
		c3.setValue(password);
		c3.setType(String.class);
		request.addProperty(c3);

		PropertyInfo c4 = new PropertyInfo();
		c4.setName("firstname");
		c4.setValue(firstName);
		c4.setType(String.class);
		request.addProperty(c4);

		PropertyInfo c5 = new PropertyInfo();
		c5.setName("lastname");
		c5.setValue(lastName);
		c5.setType(String.class);
		request.addProperty(c5);

		PropertyInfo c6 = new PropertyInfo();
		c6.setName("countrycode");
		// Country code goes out typed as an integer, unlike the string values around it.
		c6.setValue(countryCode);
		c6.setType(Integer.class);
		request.addProperty(c6);

		PropertyInfo c7 = new PropertyInfo();
		c7.setName("device_id");
		c7.setValue(deviceId);
		c7.setType(String.class);
		request.addProperty(c7);

		PropertyInfo c8 = new PropertyInfo();
		c8.setName("app_type");
		c8.setValue("ikitab");
		c8.setType(String.class);
		request.addProperty(c8);
		
		PropertyInfo c9 = new PropertyInfo();
		c9.setName("device_type");
		c9.setValue("android");
		c9.setType(String.class);
		request.addProperty(c9);

		PropertyInfo c10 = new PropertyInfo();
		c10.setName("version");
		// Each operation carries its own fixed version string, and this one is not the same as the
		// one CheckLogin sends.
		c10.setValue("1.10");
		c10.setType(String.class);
		request.addProperty(c10);
		
		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		// With dotNet set, the request is serialized in the form an ASP.NET service expects.
		envelope.dotNet = true;

		// Set output SOAP object
		envelope.setOutputSoapObject(request);

		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"https://www.ebookstore.example/websr_bookinfo/Service.asmx?op=Loginwithinfo");

		// Invoke web service
		androidHttpTransport.call(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		Object responseMsg = envelope
				.getResponse();


		// Only the string form is kept, so callers must interpret success or failure from that
		// text.
		response = responseMsg.toString();

		System.out.println("responseMsg:"+response);
	}

	public String getResponse() {
		return response;
	}

}

package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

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

	/**
	 * Posts to a different endpoint path than the other request classes, while the SOAP action is
	 * still the namespace string plus methodName.
	 */
	public void login() throws IOException, XmlPullParserException {

		String methodName = "Loginwithinfo";
		// Create request
		j.b.e.h_2 request = new j.b.e.h_2("http://tempuri.org/", methodName);

		// set emailID
		j.b.e.g_2 c2 = new j.b.e.g_2();

		// Removes literal spaces only, so tabs and other whitespace stay: "a b" becomes "ab". The
		// result is written back to the field, so later calls and the log see the stripped value.
		if (email.contains(" "))
            email = email.replaceAll(" ", "");
		c2.d("email");
		c2.g(email);
		c2.f(String.class);
		request.p(c2);
		System.out.println("CheckLogin email: "+email);

		// set password
		j.b.e.g_2 c3 = new j.b.e.g_2();
		c3.d("password");
		c3.g(password);
		c3.f(String.class);
		request.p(c3);

		j.b.e.g_2 c4 = new j.b.e.g_2();
		c4.d("firstname");
		c4.g(firstName);
		c4.f(String.class);
		request.p(c4);

		j.b.e.g_2 c5 = new j.b.e.g_2();
		c5.d("lastname");
		c5.g(lastName);
		c5.f(String.class);
		request.p(c5);

		j.b.e.g_2 c6 = new j.b.e.g_2();
		c6.d("countrycode");
		c6.g(countryCode);
		c6.f(Integer.class);
		request.p(c6);

		j.b.e.g_2 c7 = new j.b.e.g_2();
		c7.d("device_id");
		c7.g(deviceId);
		c7.f(String.class);
		request.p(c7);

		j.b.e.g_2 c8 = new j.b.e.g_2();
		c8.d("app_type");
		c8.g("ikitab");
		c8.f(String.class);
		request.p(c8);
		
		j.b.e.g_2 c9 = new j.b.e.g_2();
		c9.d("device_type");
		c9.g("android");
		c9.f(String.class);
		request.p(c9);

		j.b.e.g_2 c10 = new j.b.e.g_2();
		c10.d("version");
		// Sent as the text "1.10", a different string from the "1.1" that LoginRequest sends.
		c10.g("1.10");
		c10.f(String.class);
		request.p(c10);
		
		// Create envelope
		j.b.e.j_2 envelope = new j.b.e.j_2(
				110);
		envelope.n = true;

		// Set output SOAP object
		envelope.d(request);

		// Create HTTP call object
		j.b.f.a_2 androidHttpTransport = new j.b.f.a_2(
				"https://www.ebookstore.example/websr_bookinfo/Service.asmx?op=Loginwithinfo");

		// Invoke web service
		androidHttpTransport.d(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		Object responseMsg = envelope
				.n();


		// Throws NullPointerException if n() yields null; if any step above throws, response keeps
		// its earlier value.
		response = responseMsg.toString();

		System.out.println("responseMsg:"+response);
	}

	public String getResponse() {
		return response;
	}

}

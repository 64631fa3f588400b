package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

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

	/**
	 * Sends email, OldPassword and NewPassword in that order. XML element names are
	 * case-sensitive, and the SOAP action is the namespace plus methodName, so both must change
	 * together.
	 */
	public void changePassword() throws IOException, XmlPullParserException {

		String methodName = "ChangePassword";
		// Create request
		j.b.e.h_2 request = new j.b.e.h_2("http://tempuri.org/", methodName);

		// set emailID
		j.b.e.g_2 c2 = new j.b.e.g_2();
		c2.d("email");
		c2.g(email);
		c2.f(String.class);
		request.p(c2);

		// set oldPassword
		j.b.e.g_2 c3 = new j.b.e.g_2();
		c3.d("OldPassword");
		c3.g(oldPassword);
		c3.f(String.class);
		request.p(c3);

		// set newPassword
		j.b.e.g_2 c4 = new j.b.e.g_2();
		c4.d("NewPassword");
		c4.g(newPassword);
		c4.f(String.class);
		request.p(c4);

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

		// Throws NullPointerException if n() yields null; if any step above throws, response keeps
		// its earlier value.
		response = responseMsg.toString();
		System.out.println("responseMsg:"+response);


	}

	public String getResponse() {
		return response;
	}
}

package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CheckUser {

	private String email;
	private String response;

	public CheckUser(String email) {
		setEmail(email);
	}

	/**
	 * Sends only the email; the SOAP action is the namespace string plus methodName, so both must
	 * change together.
	 */
	public void check() throws IOException, XmlPullParserException {

		String methodName = "checkuser_partner";
		// Create request
		j.b.e.h_2 request = new j.b.e.h_2("http://tempuri.org/", methodName);

		// set emailID
		j.b.e.g_2 c2 = new j.b.e.g_2();
		c2.d("email");
		c2.g(email);
		c2.f(String.class);
		request.p(c2);
		System.out.println("checkuser_partner email: "+email);

		System.out.println("Request:"+request);
		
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
		
		System.out.println("envelope:"+envelope);
		// Get the response
		Object responseMsg = envelope
				.n();

		// This local shadows the field. response is not reset first, so after a thrown call
		// getResponse still returns the previous reply, or null.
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

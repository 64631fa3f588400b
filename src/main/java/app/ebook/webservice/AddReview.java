package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class AddReview {

	private String response;
	private String userId;
	int bookId;

	public AddReview(String userId, int bookId) {
		this.userId = userId;
		this.bookId = bookId;

	}

	public void submit() throws IOException, XmlPullParserException {

		String methodName = "bookabook";
		// Create request
		j.b.e.h_2 request = new j.b.e.h_2("http://tempuri.org/", methodName);

		// set userId
		j.b.e.g_2 c2 = new j.b.e.g_2();
		c2.d("userid");
		c2.g(userId);
		c2.f(String.class);
		request.p(c2);
		System.out.println("bookabook userid: "+userId);

		// set bookidautosub
		j.b.e.g_2 c3 = new j.b.e.g_2();
		// The bookId field is sent under the name "bookidautosub" as an Integer.
		c3.d("bookidautosub");
		c3.g(bookId);
		c3.f(Integer.class);
		request.p(c3);
		System.out.println("addReview bookidautosub: "+bookId);
		System.out.println("bookabook Request: "+request);

		// Create envelope
		j.b.e.j_2 envelope = new j.b.e.j_2(
				110);
		envelope.n = true;

		// Set output SOAP object
		envelope.d(request);

		// Cleared before the call, so if the transport or toString throws, getResponse returns ""
		// instead of an earlier reply.
		response = "";

		// Create HTTP call object
		j.b.f.a_2 androidHttpTransport = new j.b.f.a_2(
				"https://ebookstore.example/ebook_perapp/");

		// Invoke web service
		androidHttpTransport.d(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		Object responseMsg = envelope
				.n();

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

package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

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
		j.b.e.h_2 request = new j.b.e.h_2("http://tempuri.org/", methodName);

		// set emailID
		j.b.e.g_2 c2 = new j.b.e.g_2();
		c2.d("email");
		c2.g(email);
		c2.f(String.class);
		request.p(c2);
		System.out.println("logout email: "+email);

		// set deviceId
		j.b.e.g_2 c3 = new j.b.e.g_2();
		// This operation takes "deviceId", unlike the "device_id" sent by the login calls; element
		// names are matched exactly.
		c3.d("deviceId");
		c3.g(deviceId);
		c3.f(String.class);
		request.p(c3);
		System.out.println("logout deviceId: "+deviceId);

		j.b.e.g_2 c4 = new j.b.e.g_2();
		c4.d("app_type");
		c4.g("ikitab");
		c4.f(String.class);
		request.p(c4);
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

		// This local shadows the field and only setResponse stores it, so if any step above
		// throws, the field keeps its earlier value.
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

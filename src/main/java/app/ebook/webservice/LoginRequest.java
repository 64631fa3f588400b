package app.ebook.webservice;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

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

	/**
	 * Element names here ("Password", "device_id", "token_id") differ from other operations and
	 * must match exactly, since XML names are case-sensitive.
	 */
	public void login() throws IOException, XmlPullParserException {

		String methodName = "CheckLogin";
		// Create request
		j.b.e.h_2 request = new j.b.e.h_2("http://tempuri.org/", methodName);

		// set emailID
		j.b.e.g_2 c2 = new j.b.e.g_2();
		c2.d("email");
		c2.g(email);
		c2.f(String.class);
		request.p(c2);
		System.out.println("CheckLogin email: "+email);

		// set password
		j.b.e.g_2 c3 = new j.b.e.g_2();
		c3.d("Password");
		c3.g(password);
		c3.f(String.class);
		request.p(c3);

		// set version
		j.b.e.g_2 c4 = new j.b.e.g_2();
		c4.d("version");
		c4.g("1.1");
		c4.f(String.class);
		request.p(c4);

		j.b.e.g_2 id = new j.b.e.g_2();
		id.d("device_id");
		id.g(deviceId);
		id.f(String.class);
		request.p(id);
		System.out.println("CheckLogin deviceId: "+deviceId);

		j.b.e.g_2 type = new j.b.e.g_2();
		type.d("device_type");
		type.g("android");
		type.f(String.class);
		request.p(type);

		j.b.e.g_2 c5 = new j.b.e.g_2();
		c5.d("app_type");
		c5.g("ikitab");
		c5.f(String.class);
		request.p(c5);


		j.b.e.g_2 c6 = new j.b.e.g_2();
		c6.d("token_id");
		c6.g(token);
		c6.f(String.class);
		request.p(c6);
		System.out.print("token: "+token+"\n");

		// Create envelope
		j.b.e.j_2 envelope = new j.b.e.j_2(
				110);
		envelope.n = true;

		// Set output SOAP object
		envelope.d(request);

		// Cleared before the call so a Msg from an earlier login never lingers; it stays empty
		// when the reply has no Msg.
		message = "";

		// Create HTTP call object
        j.b.f.a_2 androidHttpTransport = new j.b.f.a_2(
				"https://ebookstore.example/ebook_perapp/");

		// Invoke web service
		androidHttpTransport.d(
				"http://tempuri.org/" + methodName, envelope);

		// Get the response
		j.b.e.h_2 responseMsg = (j.b.e.h_2) envelope.n();

		System.out.println("response: "+responseMsg.toString());

		if (responseMsg.a() > 0) {

			if (responseMsg.x("Msg")) {
				System.out.println("has property Msg");
				message = responseMsg.v("Msg").toString();
			}

			if (responseMsg.x("id")) {
				// Integer.parseInt throws NumberFormatException on a non-numeric id. An id of 0 or
				// below leaves userId unchanged, which is null if it was never set.
				if (Integer.parseInt(responseMsg.v("id").toString())>0) {
					userId = responseMsg.v("id").toString();
				}
			}
		}
		setMessage(message);
	}

	public String getMessage() {
		return message;
	}

	public String getUserId() {
		return userId;
	}
}

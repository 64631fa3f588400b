package app.ebook.webservice;

import j.b.e.g_2;
import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * getResponse returns null until fetchCategoryIds has completed, and after that the text form of
 * the result.
 */
public class UserCategoriesRequest {
	private String email;
	private String response;

	public UserCategoriesRequest(String email)
	{
		this.email = email;
	}
	
	/**
	 * Sends email and then app_type. The literal ikitab is sent as app_type for every user.
	 */
	public void fetchCategoryIds() throws IOException, XmlPullParserException
	{
		final h_2 soapReq = new h_2("http://tempuri.org/", "getCategoryIdsForUser");

        g_2 prop = new g_2();
        prop.d("email");
        prop.g(email);
        prop.f(String.class);
        soapReq.p(prop);
        
        prop = new g_2();
        prop.d("app_type");
        prop.g("ikitab");
        prop.f(String.class);
        soapReq.p(prop);
        
        j_2 soapEnvelope = new j_2(110);
        soapEnvelope.n = true;
        soapEnvelope.d(soapReq);

        System.out.println("getCategoryIdsForUser email: " + email);
        
        a_2 httpTransport = new a_2("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/getCategoryIdsForUser";
        httpTransport.d(soapAction, soapEnvelope);
        
        Object obj = soapEnvelope.n();
        
        response = obj.toString();
        System.out.println("responseMsg:" + response);
	}
	
	public String getResponse()
	{
		return this.response;
	}
}

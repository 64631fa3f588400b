package app.ebook.webservice;

import j.b.e.g_2;
import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class DeleteBookTask {
	private String userId;
	int bookId;
	
	public DeleteBookTask(String userId, int bookId)
	{
		this.userId = userId;
		this.bookId = bookId;
	}
	
	/**
	 * Sends userid and then bookidautosub in one request. If the call throws, handleResponse is
	 * never reached.
	 */
	public void deleteBook() throws IOException, XmlPullParserException
	{
		final h_2 soapReq = new h_2("http://tempuri.org/", "deleteabook");
		
        g_2 prop = new g_2();
        prop.d("userid");
        prop.g(userId);
        prop.f(String.class);
        soapReq.p(prop);
		
        System.out.println("deleteabook userid: " + userId);
        
        prop = new g_2();
		prop.d("bookidautosub");
		prop.g(bookId);
		prop.f(Integer.class);
		soapReq.p(prop);
		
        System.out.println("deleteabook Request: " + soapReq);
        
        j_2 soapEnvelope = new j_2(110);
        soapEnvelope.n = true;
        soapEnvelope.d(soapReq);

        a_2 httpTransport = new a_2("https://bookstore.example/ebook_perapp/");
        
        String soapAction = "http://tempuri.org/deleteabook";
        httpTransport.d(soapAction, soapEnvelope);
        
        final Object obj = soapEnvelope.n();

        // Only the text form of the result is used. A null result would throw NullPointerException
        // here.
        final String responseMsg = obj.toString();
        System.out.println("response:" + responseMsg);
        
        handleResponse(responseMsg);
        System.out.println("deleteabook response: " + responseMsg);
	}
	
	/**
	 * Receives the response text after every completed deleteBook call. It does nothing in this
	 * class.
	 */
	public void handleResponse(String responseMsg)
	{
		
	}
}

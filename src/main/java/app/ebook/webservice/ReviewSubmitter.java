package app.ebook.webservice;

import j.b.e.g_2;
import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class ReviewSubmitter {
	private String email;
	private String displayName;
	private String result;
	private String reviewTitle, reviewDescription;
	int bookId, rating;

	public ReviewSubmitter(String email, String displayName, String reviewTitle, String reviewDescription, int bookId, int rating)
	{
		this.email = email;
		this.displayName = displayName;
		this.reviewTitle = reviewTitle;
		this.reviewDescription = reviewDescription;
		this.bookId = bookId;
		this.rating = rating;
	}
	
	/**
	 * Sends email, bookidautosub, displayname, reviewtitle, reviewdescp and rating in that order.
	 * rating is sent as given, with no range check.
	 */
	public void submit() throws IOException, XmlPullParserException
	{
		final h_2 soapReq = new h_2("http://tempuri.org/", "addreview");
		
        g_2 prop = new g_2();
        prop.d("email");
        prop.g(email);
        prop.f(String.class);
        soapReq.p(prop);
        
        System.out.println("addReview email: " + email);
        
        prop = new g_2();
        prop.d("bookidautosub");
        prop.g(bookId);
        prop.f(Integer.class);
        soapReq.p(prop);
        
        System.out.println("addReview bookidautosub: " + bookId);
        
        prop = new g_2();
        prop.d("displayname");
        prop.g(displayName);
        prop.f(String.class);
        soapReq.p(prop);
        
        System.out.println("addReview displayname: " + displayName);
        
        prop = new g_2();
        prop.d("reviewtitle");
        prop.g(reviewTitle);
        prop.f(String.class);
        soapReq.p(prop);
        
        System.out.println("addReview reviewtitle: " + reviewTitle);
        
        prop = new g_2();
        prop.d("reviewdescp");
        prop.g(reviewDescription);
        prop.f(String.class);
        soapReq.p(prop);
        
		System.out.print("reviewdescp: " + reviewDescription + "\n");
		
		prop = new g_2();
        prop.d("rating");
        prop.g(rating);
        prop.f(Integer.class);
        soapReq.p(prop);
        
        System.out.println("addReview rating: " + rating);
        
        j_2 soapEnvelope = new j_2(110);
        soapEnvelope.n = true;
        soapEnvelope.d(soapReq);
        String soapAction = "http://tempuri.org/addreview";
        // Cleared before the call, so a failed submit leaves an empty result rather than the text
        // of an earlier submit.
        result = "";

        
		a_2 httpTransport = new a_2("https://bookstore.example/ebook_perapp/");
        httpTransport.d(soapAction, soapEnvelope);
        Object obj = soapEnvelope.n();
        // Only the text form of the result is kept. A null result would throw NullPointerException
        // here.
        String responseMsg = obj.toString();
        System.out.println("response:" + responseMsg);
        setResult(responseMsg);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}

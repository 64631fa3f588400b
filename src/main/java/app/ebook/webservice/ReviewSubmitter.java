/*
 * Submits one book review through the addreview SOAP operation and keeps the server's reply text.
 * The constructor fixes every value that is sent. submit() builds six parameters in a set order,
 * makes the blocking call, and stores the reply through setResult, which getResult() then returns.
 * Before submit() runs, result is null.
 */
package app.ebook.webservice;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class ReviewSubmitter {
	private String email;
	private String displayName;
	private String result;
	private String reviewTitle, reviewDescription;
	/**
	 * bookId and rating are package-private and sent as integers; nothing here checks rating
	 * against a range.
	 */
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
	
	public void submit() throws IOException, XmlPullParserException
	{
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "addreview");
		
        // Parameters go out in the order email, bookidautosub, displayname, reviewtitle,
        // reviewdescp, rating, each in its own PropertyInfo.
        PropertyInfo prop = new PropertyInfo();
        prop.setName("email");
        prop.setValue(email);
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
        System.out.println("addReview email: " + email);
        
        prop = new PropertyInfo();
        prop.setName("bookidautosub");
        prop.setValue(bookId);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);
        
        System.out.println("addReview bookidautosub: " + bookId);
        
        prop = new PropertyInfo();
        prop.setName("displayname");
        prop.setValue(displayName);
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
        System.out.println("addReview displayname: " + displayName);
        
        prop = new PropertyInfo();
        prop.setName("reviewtitle");
        prop.setValue(reviewTitle);
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
        System.out.println("addReview reviewtitle: " + reviewTitle);
        
        prop = new PropertyInfo();
        prop.setName("reviewdescp");
        prop.setValue(reviewDescription);
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
		System.out.print("reviewdescp: " + reviewDescription + "\n");
		
		prop = new PropertyInfo();
        prop.setName("rating");
        prop.setValue(rating);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);
        
        System.out.println("addReview rating: " + rating);
        
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);
        String soapAction = "http://tempuri.org/addreview";
        // Cleared before the call, so a call that throws leaves "" in result, not the reply from
        // an earlier submit().
        result = "";

        
		HttpTransportSE httpTransport = new HttpTransportSE("https://bookstore.example/ebook_perapp/");
        httpTransport.call(soapAction, soapEnvelope);
        Object obj = soapEnvelope.getResponse();
        // The reply is stored as its toString() text, whatever type the envelope returns; no
        // success check is made here.
        String responseMsg = obj.toString();
        System.out.println("response:" + responseMsg);
        setResult(responseMsg);
	}

	public String getResult() {
		return result;
	}

	/**
	 * This setter is public, so callers can also overwrite the stored reply.
	 */
	public void setResult(String result) {
		this.result = result;
	}
}

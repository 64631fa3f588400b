/*
 * Fetches one page of reviews for a book from the getreviews SOAP operation, turns them into
 * Review objects, and reports the outcome through a status string. fetch() sets status to "0"
 * before the call, then to the server's Msg text, "-1" or "1". When the reply carries a Msg,
 * fetch() returns before the array is built, so reviews keeps its earlier value, which is null on
 * a first call. Page number and page size are sent as given.
 */
package app.ebook.webservice;

import com.welverix.iKitabForAndroid.Review;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class ReviewsFetcher {
	private int bookId, pageNumber, pageSize;
	private Review[] reviews;
	private int reviewCount;
	/**
	 * getStatus() returns null until fetch() is called, because "0" is only assigned inside
	 * fetch().
	 */
	private String status; // 0 => not initialized, 1 => ok, -1 => no review, otherwise the server's message

	public ReviewsFetcher(int bookId, int pageNumber, int pageSize)
	{
	    this.bookId = bookId;
	    this.pageNumber = pageNumber;
	    this.pageSize = pageSize;
	}
	
	public void fetch() throws IOException, XmlPullParserException
	{
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "getreviews");
		
        PropertyInfo prop = new PropertyInfo();
        prop.setName("bookidautosub");
        prop.setValue(bookId);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);
        
        System.out.println("getReview bookidautosub: " + bookId);
        
        prop = new PropertyInfo();
		prop.setName("pagenumber");
		prop.setValue(pageNumber);
		prop.setType(Integer.class);
        soapReq.addProperty(prop);
        
        System.out.println("getReview pgeNumPI: " + prop);
        
        prop = new PropertyInfo();
		prop.setName("pagesize");
		prop.setValue(pageSize);
		prop.setType(Integer.class);
        soapReq.addProperty(prop);
        System.out.println("getReview pagesize: " + pageSize);
        
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/getreviews";

        // Set before the network call, so if call() throws, status stays "0".
        this.status = "0";
        
        httpTransport.call(soapAction, soapEnvelope);
        Object obj = null;
		obj = soapEnvelope.getResponse();

		final SoapObject response = (SoapObject) obj;
		
		System.out.println("response: " + response.toString());
	    // The reply is first checked through its reviews child. A Msg property there means there
	    // is no list, and its text becomes the status.
	    SoapObject resReview = (SoapObject) response.getProperty("reviews");
	    boolean chkReviewName = resReview.hasProperty("Msg");
	    if (chkReviewName)
	    {
	        String responseMsg = resReview.getProperty("Msg").toString();
	        System.out.println("responseMsg:" + responseMsg);
	        status = responseMsg;
	        return;
	    } else
	    	reviewCount = response.getPropertyCount();
	    System.out.println("countReviews: " + reviewCount);
	    // The array is sized to the number of top-level children, and each child is taken as one
	    // review.
	    reviews = new Review[reviewCount];
	    for (int i = 0; i < reviewCount; i++) {
	        final SoapObject reviewAddStr = (SoapObject) response.getProperty(i);
	        // The first entry whose totalcount is 0 sets status to "-1" and stops the loop; that
	        // slot and all later ones stay null. For example, totalcounts 5, 0, 5 fill reviews[0]
	        // only and end with status "-1".
	        final int totalCount = Integer.parseInt(reviewAddStr.getProperty("totalcount").toString());
	        System.out.println("totalCount: " + totalCount);
	        if (totalCount == 0) {
	        	System.out.println("equal to 0");
	        	status = "-1";
	        	break;
	        } else {
	        	status = "1";
	        	  System.out.println("else part");
	            final String descp = reviewAddStr.getProperty("descp").toString();
	            final String displayname = reviewAddStr.getProperty("displayname").toString();
	            int rating = Integer.parseInt(reviewAddStr.getProperty("rating").toString());
	            final String customeremail = reviewAddStr.getProperty("customeremail").toString();

	            // Each Review gets the requested bookId and an empty string as its second
	            // argument; descp, displayname, customeremail and rating from the reply fill the
	            // rest.
	            Review review = new Review(bookId, "", descp, displayname, customeremail, rating);
	            
	            reviews[i] = review;
	        }
	    }
	}
	
	public Review[] getReviews()
	{
		return reviews;
	}
	
	public String getStatus()
	{
		return this.status;
	}
}

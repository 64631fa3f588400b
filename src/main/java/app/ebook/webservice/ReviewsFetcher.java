package app.ebook.webservice;

import com.welverix.iKitabForAndroid.Review;

import j.b.e.g_2;
import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class ReviewsFetcher {
	private int bookId, pageNumber, pageSize;
	private Review[] reviews;
	private int reviewCount;
	private String status; // 0 => not initialized, 1 => ok, -1 => no review, otherwise the server's message

	public ReviewsFetcher(int bookId, int pageNumber, int pageSize)
	{
	    this.bookId = bookId;
	    this.pageNumber = pageNumber;
	    this.pageSize = pageSize;
	}
	
	public void fetch() throws IOException, XmlPullParserException
	{
		final h_2 soapReq = new h_2("http://tempuri.org/", "getreviews");
		
        g_2 prop = new g_2();
        prop.d("bookidautosub");
        prop.g(bookId);
        prop.f(Integer.class);
        soapReq.p(prop);
        
        System.out.println("getReview bookidautosub: " + bookId);
        
        prop = new g_2();
		prop.d("pagenumber");
		prop.g(pageNumber);
		prop.f(Integer.class);
        soapReq.p(prop);
        
        System.out.println("getReview pgeNumPI: " + prop);
        
        prop = new g_2();
		prop.d("pagesize");
		prop.g(pageSize);
		prop.f(Integer.class);
        soapReq.p(prop);
        System.out.println("getReview pagesize: " + pageSize);
        
        j_2 soapEnvelope = new j_2(110);
        soapEnvelope.n = true;
        soapEnvelope.d(soapReq);

		a_2 httpTransport = new a_2("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/getreviews";

        // This is set before the call, so if the transport throws, status stays "0" and reviews
        // keeps its earlier value.
        this.status = "0";
        
        httpTransport.d(soapAction, soapEnvelope);
        Object obj = null;
		obj = soapEnvelope.n();

		final h_2 response = (h_2) obj;
		
		System.out.println("response: " + response.toString());
	    // A "Msg" child under "reviews" means there is no list. Its text becomes the status and
	    // reviews is not rebuilt.
	    h_2 resReview = (h_2) response.v("reviews");
	    boolean chkReviewName = resReview.x("Msg");
	    if (chkReviewName)
	    {
	        String responseMsg = resReview.v("Msg").toString();
	        System.out.println("responseMsg:" + responseMsg);
	        status = responseMsg;
	        return;
	    } else
	    	reviewCount = response.a();
	    System.out.println("countReviews: " + reviewCount);
	    reviews = new Review[reviewCount];
	    for (int i = 0; i < reviewCount; i++) {
	        final h_2 reviewAddStr = (h_2) response.c(i);
	        final int totalCount = Integer.parseInt(reviewAddStr.v("totalcount").toString());
	        System.out.println("totalCount: " + totalCount);
	        // A row with totalcount 0 sets status "-1" and stops the loop. That slot and all later
	        // ones stay null.
	        if (totalCount == 0) {
	        	System.out.println("equal to 0");
	        	status = "-1";
	        	break;
	        } else {
	        	// Status becomes "1" as soon as one row with a nonzero totalcount is read.
	        	status = "1";
	        	  System.out.println("else part");
	            final String descp = reviewAddStr.v("descp").toString();
	            final String displayname = reviewAddStr.v("displayname").toString();
	            int rating = Integer.parseInt(reviewAddStr.v("rating").toString());
	            final String customeremail = reviewAddStr.v("customeremail").toString();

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

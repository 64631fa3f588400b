package app.ebook.webservice;

import j.b.e.g_2;
import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reports reading progress for one book. getResult holds the response text after submit.
 */
public class UpdateBookProgress {
	private String userId;
	private int bookId;
	private int percentRead, timeRead;
	private String result;

	public UpdateBookProgress(String userId, int bookId, int percentRead, int timeRead)
	{
		setUserId(userId);
		setBookId(bookId);
		this.percentRead = percentRead;
		this.timeRead = timeRead;
	}
	
	/**
	 * Parameters go in this order: userid, bookidautosub, percent_read, time_read. percentRead and
	 * timeRead are sent as given, with no range check.
	 */
	public void submit() throws IOException, XmlPullParserException
	{
		final h_2 soapReq = new h_2("http://tempuri.org/", "updatebookdownloadedinfo");
		
		g_2 prop = new g_2();
        prop.d("userid");
        prop.g(userId);
        prop.f(String.class);
        soapReq.p(prop);
        
        prop = new g_2();
        prop.d("bookidautosub");
        prop.g(bookId);
        prop.f(Integer.class);
        soapReq.p(prop);
        
        prop = new g_2();
        prop.d("percent_read");
        prop.g(percentRead);
        prop.f(Integer.class);
        soapReq.p(prop);
        
        prop = new g_2();
        prop.d("time_read");
        prop.g(timeRead);
        prop.f(Integer.class);
        soapReq.p(prop);

        j_2 soapEnvelope = new j_2(110);
        soapEnvelope.n = true;
        soapEnvelope.d(soapReq);

        a_2 httpTransport = new a_2("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/updatebookdownloadedinfo";
        httpTransport.d(soapAction, soapEnvelope);
        
        Object obj = soapEnvelope.n();
        
        // A failed call throws before this point, so result keeps its previous value, which is
        // null if no submit has completed.
        String responseMsg = obj.toString();
        System.out.println("response:" + responseMsg);
        setResult(responseMsg);
	}

	public String getResult() {
		return result;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

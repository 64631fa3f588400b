package app.ebook.webservice;

import j.b.e.g_2;
import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Loads the ids of books recommended for one book. getBookIds is null and getCount is 0 until
 * fetch completes.
 */
public class RecommendedBooksLoader {
	private int bookId;
	private int bookCount;
	private int[] bookIds;

	public RecommendedBooksLoader(int bookId)
	{
		System.out.println("recommendedBooksWebServiceInterfaceTest inside");
		this.bookId = bookId;
	}
	
	public void fetch() throws IOException, XmlPullParserException
	{
		final h_2 soapReq = new h_2("http://tempuri.org/", "GetRecommendedbooks");
		
        g_2 prop = new g_2();
        prop.d("idautosub");
        prop.g(bookId);
        prop.f(Integer.class);
        soapReq.p(prop);
        System.out.println("createSyncSoapRequest: " + soapReq);
        j_2 soapEnvelope = new j_2(110);
        soapEnvelope.n = true;
        soapEnvelope.d(soapReq);

        a_2 httpTransport = new a_2("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/GetRecommendedbooks";
        
        httpTransport.d(soapAction, soapEnvelope);
		
        final h_2 response = (h_2) soapEnvelope.n();
        System.out.println("response:" + response);
        
		// The child count sizes bookIds. Each child needs a numeric idautosub, or parseInt throws
		// and the remaining slots stay 0.
		bookCount = response.a();
		
        bookIds = new int[bookCount];
        System.out.println("syncBookCount:" + bookCount);
        
        for (int i = 0; i < bookCount; i++) {
            final h_2 bookProperties = (h_2) response.c(i);
            bookIds[i] = Integer.parseInt(bookProperties.v("idautosub").toString());
        }
	}
	
	public int[] getBookIds()
	{
		return bookIds;
	}
	
	public int getCount()
	{
		return bookCount;
	}
}

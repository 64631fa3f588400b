package app.ebook.webservice;

import j.b.e.g_2;
import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads book ids for one category and page. Only catId and pages are kept from the constructor
 * arguments.
 */
public class SubscriptionBooksLoader {
	int bookCount;
	int[] bookIds;
	private int total;
	int catId;
	int pages;

	public SubscriptionBooksLoader(String userId, int catId, String catCode2, int pages)
	{
		ArrayList<String> allCat = new ArrayList<String>();
		this.catId = catId;
		this.pages = pages;
	}
	
	public int[] getBookIds()
	{
		return this.bookIds;
	}
	
	/**
	 * Sends five parameters in a fixed order: id, app_type, catid, catid2, pages. Only catid and
	 * pages differ between instances.
	 */
	public void fetch() throws IOException, XmlPullParserException
	{
		final h_2 soapReq = new h_2("http://tempuri.org/", "OrderPurchasebooksPerSubscid");
		
		g_2 prop = new g_2();
        prop.d("id");
        prop.g(0);
        prop.f(Integer.class);
        soapReq.p(prop);
        
        prop = new g_2();
        prop.d("app_type");
        prop.g("iKitab");
        prop.f(String.class);
        soapReq.p(prop);
        
        prop = new g_2();
        prop.d("catid");
        prop.g(catId);
        prop.f(Integer.class);
        soapReq.p(prop);
        
        prop = new g_2();
        prop.d("catid2");
        prop.g("");
        prop.f(String.class);
        soapReq.p(prop);
        
        prop = new g_2();
        prop.d("pages");
        prop.g(pages);
        prop.f(Integer.class);
        soapReq.p(prop);
        
        System.out.println("subscription Request: " + soapReq.toString());

        j_2 soapEnvelope = new j_2(110);
        soapEnvelope.n = true;
        soapEnvelope.d(soapReq);

		a_2 httpTransport = new a_2("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/OrderPurchasebooksPerSubscid";
        httpTransport.d(soapAction, soapEnvelope);
		
		final h_2 response = (h_2) soapEnvelope.n();
        // bookIds is replaced on every call and sized by the response's child count, so ids from
        // an earlier fetch are dropped.
        bookCount = response.a();
        System.out.println("bookCount:" + bookCount);
       
        bookIds = new int[bookCount];
        if (bookCount > 0)
        	System.out.println("response.getProperty(0).toString(): " + response.c(0).toString());
        
        for (int i = 0; i < bookCount; i++) {
        	final h_2 bookProperties = (h_2) response.c(i);
            //Parse Book.
            System.out.println("bookProperties.getProperty().toString(): " + bookProperties.v("idautosub").toString());
            // A non-numeric idautosub throws NumberFormatException. Slots after the failing one
            // stay 0.
            final int idautosub = Integer.parseInt(bookProperties.v("idautosub").toString());
            System.out.println("GetBooksbyCategory idautosub: " + idautosub);
            bookIds[i] = idautosub;
        }
	}
	public int getTotal()
	{
		return total;
	}
}

package app.ebook.webservice;

import j.b.e.g_2;
import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads the book ids of one category. getBookIds returns null until fetch has completed.
 */
public class CategoryBooksLoader {
	private String categoryCode;
	int bookCount;
	int[] bookIds;
	private int total;

	public CategoryBooksLoader(String categoryCode)
	{
		this.categoryCode = categoryCode;
		ArrayList<String> allCat = new ArrayList<String>();
	}
	
	public int[] getBookIds()
	{
		return this.bookIds;
	}
	
	public void fetch() throws IOException, XmlPullParserException
	{
		final h_2 soapReq = new h_2("http://tempuri.org/", "GetBooksbyCategoryikitab");
        g_2 prop = new g_2();
        prop.d("codes");
        prop.g(categoryCode);
        prop.f(String.class);
        soapReq.p(prop);
        
        System.out.println("Request: " + soapReq.toString());

        j_2 soapEnvelope = new j_2(110);
        soapEnvelope.n = true;
        soapEnvelope.d(soapReq);

		a_2 httpTransport = new a_2("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/GetBooksbyCategoryikitab";
        httpTransport.d(soapAction, soapEnvelope);
		
		final h_2 response = (h_2) soapEnvelope.n();
        // The response's child count sizes bookIds, one slot per returned book.
        bookCount = response.a();
        System.out.println("bookCount:" + bookCount);
       
        bookIds = new int[bookCount];
        if (bookCount > 0)
        	System.out.println("response.getProperty(0).toString(): " + response.c(0).toString());
        
        // Each child must carry a numeric idautosub. A non-numeric value throws
        // NumberFormatException and leaves bookIds partly filled, with the later slots at 0.
        for (int i = 0; i < bookCount; i++) {
        	final h_2 bookProperties = (h_2) response.c(i);
            //Parse Book.
            System.out.println("bookProperties.getProperty().toString(): " + bookProperties.v("idautosub").toString());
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

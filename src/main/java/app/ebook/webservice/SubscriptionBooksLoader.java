/*
 * Requests the books for a subscription category from the OrderPurchasebooksPerSubscid SOAP
 * operation and keeps each book's idautosub number, in reply order. Of the constructor's four
 * arguments, only catId and pages are stored and sent. fetch() must run before getBookIds(), which
 * returns null until then, and each call replaces bookIds.
 */
package app.ebook.webservice;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

public class SubscriptionBooksLoader {
	/**
	 * These fields are package-private, so other classes in the package can read them.
	 */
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
	
	public void fetch() throws IOException, XmlPullParserException
	{
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "OrderPurchasebooksPerSubscid");
		
		// Five parameters go out in this order: id fixed at 0, app_type fixed to a constant app
		// name, catid from the constructor, catid2 fixed, and pages from the constructor.
		PropertyInfo prop = new PropertyInfo();
        prop.setName("id");
        prop.setValue(0);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);
        
        prop = new PropertyInfo();
        prop.setName("app_type");
        prop.setValue("iKitab");
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
        prop = new PropertyInfo();
        prop.setName("catid");
        prop.setValue(catId);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);
        
        prop = new PropertyInfo();
        prop.setName("catid2");
        prop.setValue("");
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
        prop = new PropertyInfo();
        prop.setName("pages");
        // pages is passed through unchanged. Each fetch() makes exactly one request and does no
        // paging loop of its own.
        prop.setValue(pages);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);
        
        System.out.println("subscription Request: " + soapReq.toString());

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/OrderPurchasebooksPerSubscid";
        httpTransport.call(soapAction, soapEnvelope);
		
		final SoapObject response = (SoapObject) soapEnvelope.getResponse();
        // Every top-level child counts as one book; zero children give an empty bookIds array.
        bookCount = response.getPropertyCount();
        System.out.println("bookCount:" + bookCount);
       
        bookIds = new int[bookCount];
        if (bookCount > 0)
        	System.out.println("response.getProperty(0).toString(): " + response.getProperty(0).toString());
        
        for (int i = 0; i < bookCount; i++) {
        	final SoapObject bookProperties = (SoapObject) response.getProperty(i);
            //Parse Book.
            System.out.println("bookProperties.getProperty().toString(): " + bookProperties.getProperty("idautosub").toString());
            // A non-numeric idautosub throws NumberFormatException after bookIds has been
            // allocated, so earlier slots hold ids and the rest stay 0.
            final int idautosub = Integer.parseInt(bookProperties.getProperty("idautosub").toString());
            System.out.println("GetBooksbyCategory idautosub: " + idautosub);
            bookIds[i] = idautosub;
        }
	}
	public int getTotal()
	{
		return total;
	}
}

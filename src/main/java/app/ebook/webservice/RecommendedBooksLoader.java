/*
 * Fetches the books recommended for one book from the GetRecommendedbooks SOAP operation and keeps
 * only their idautosub numbers, in reply order. fetch() sets bookCount and bookIds together, and
 * getBookIds() and getCount() return null and 0 until it has run. Each fetch() replaces the
 * previous array.
 */
package app.ebook.webservice;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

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
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetRecommendedbooks");
		
        PropertyInfo prop = new PropertyInfo();
        // The book is sent under the parameter name idautosub, the same field name the reply uses
        // for each recommended book.
        prop.setName("idautosub");
        prop.setValue(bookId);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);
        System.out.println("createSyncSoapRequest: " + soapReq);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);

        HttpTransportSE httpTransport = new HttpTransportSE("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/GetRecommendedbooks";
        
        httpTransport.call(soapAction, soapEnvelope);
		
        final SoapObject response = (SoapObject) soapEnvelope.getResponse();
        System.out.println("response:" + response);
        
		bookCount = response.getPropertyCount();
		
        // The array length equals the number of response children, so once fetch() has set them,
        // getCount() matches getBookIds().length.
        bookIds = new int[bookCount];
        System.out.println("syncBookCount:" + bookCount);
        
        for (int i = 0; i < bookCount; i++) {
            final SoapObject bookProperties = (SoapObject) response.getProperty(i);
            // Each child must be a SoapObject with a numeric idautosub; otherwise the cast or
            // parseInt throws and the remaining slots stay 0.
            bookIds[i] = Integer.parseInt(bookProperties.getProperty("idautosub").toString());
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

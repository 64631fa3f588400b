/*
 * Asks the GetBooksbyCategoryikitab SOAP operation for the books in one category code and keeps
 * only their idautosub numbers. fetch() must run before getBookIds(), which returns null until
 * then. Each call to fetch() replaces bookIds with a new array sized to the reply.
 */
package app.ebook.webservice;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

public class CategoryBooksLoader {
	private String categoryCode;
	/**
	 * bookCount and bookIds are package-private, so other classes in this package can read them
	 * directly after fetch().
	 */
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
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetBooksbyCategoryikitab");
        PropertyInfo prop = new PropertyInfo();
        prop.setName("codes");
        prop.setValue(categoryCode);
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
        System.out.println("Request: " + soapReq.toString());

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/GetBooksbyCategoryikitab";
        httpTransport.call(soapAction, soapEnvelope);
		
		final SoapObject response = (SoapObject) soapEnvelope.getResponse();
        // Each top-level child of the response counts as one book. With zero children, bookIds
        // becomes an empty array and the loop does nothing.
        bookCount = response.getPropertyCount();
        System.out.println("bookCount:" + bookCount);
       
        bookIds = new int[bookCount];
        if (bookCount > 0)
        	System.out.println("response.getProperty(0).toString(): " + response.getProperty(0).toString());
        
        for (int i = 0; i < bookCount; i++) {
        	final SoapObject bookProperties = (SoapObject) response.getProperty(i);
            //Parse Book.
            System.out.println("bookProperties.getProperty().toString(): " + bookProperties.getProperty("idautosub").toString());
            // Only idautosub is read from each book, and bookIds keeps the reply's order:
            // bookIds[i] comes from the i-th child. A non-numeric value throws
            // NumberFormatException, leaving earlier slots filled and the rest at 0.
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

/*
 * Loads the book categories from the GetBookCategories SOAP operation, which takes no parameters,
 * into an array of ProductInfo, and then adds one fixed category in the last slot. fetch() sets
 * categories and size. getCategories() and getCount() only return them, so they give null and 0
 * before fetch() runs.
 */
package app.ebook.webservice;

import com.welverix.iKitabForAndroid.inapp.ProductInfo;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

public class CategoryLoader {
	
	ProductInfo[] categories;
	private int size;
	int categoryCount;
	
	public CategoryLoader()
	{
		ArrayList<String> allCat = new ArrayList<String>();
	}
	
	public ProductInfo[] getCategories()
	{
		return this.categories;
	}
	public void fetch() throws IOException, XmlPullParserException
	{
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetBookCategories");
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE("https://www.bookstore.example/Websr_bookinfo/");
		
        String soapAction = "http://tempuri.org/GetBookCategories";
        httpTransport.call(soapAction, soapEnvelope);
        
        final SoapObject response = (SoapObject) soapEnvelope.getResponse();
        categoryCount = response.getPropertyCount();
        System.out.println("category:" + categoryCount);
        // A non-empty reply gets one extra slot for the fixed category added at the end: for 3
        // returned children, categoryCount becomes 4 and the array has length 4.
        if (categoryCount> 0) categoryCount++;
        
        categories = new ProductInfo[categoryCount];
        // getCount() reports this array length, which includes the added entry.
        size = categoryCount;

        // The loop runs from index 1 to categoryCount - 2 and reads the response child with the
        // same index into the same slot. With 3 children it fills slots 1 and 2 from children 1
        // and 2; slot 0 stays null and slot 3 receives the fixed category below.
        for (int i = 1; i < categoryCount- 1; i++) {
        	final SoapObject bookProperties = (SoapObject) response.getProperty(i);
            System.out.println("response.getProperty(i): " + response.getProperty(i).toString());
            final String catecode = bookProperties.getProperty("catcode").toString();
            final String arcategory = bookProperties.getProperty("arcategory").toString();
            final String engcategory = bookProperties.getProperty("engcategory").toString();
            // Boolean.parseBoolean returns true only for the text "true", ignoring case; any other
            // text gives false.
            final boolean hasrows = Boolean.parseBoolean(bookProperties.getProperty("hasrows").toString());
            System.out.println("catecode:" + catecode + ", arcategory: " + arcategory + ", engcategory: " + engcategory + ", hasrows: "+ hasrows);

            ProductInfo cat = new ProductInfo(catecode, arcategory, engcategory, hasrows);
            
            categories[i] = cat;
        }
        // no categories returned: leave the array empty
        if (categoryCount <= 1) return;
        // On a non-empty reply, the fixed entry takes the last slot of the array.
        ProductInfo unlimited = new ProductInfo("18", "ikitab بلا حدود", "ikitab unlimited", true);
        categories[categoryCount-1] = unlimited;
		
	}
	
	public int getCount()
	{
		return size;
	}
}

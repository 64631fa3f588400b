package app.ebook.webservice;

import com.welverix.iKitabForAndroid.inapp.ProductInfo;

import j.b.e.h_2;
import j.b.e.j_2;
import j.b.f.a_2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Categories come from a different endpoint than the other loaders in this package.
 */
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
		final h_2 soapReq = new h_2("http://tempuri.org/", "GetBookCategories");
		
		j_2 soapEnvelope = new j_2(110);
        soapEnvelope.n = true;
        soapEnvelope.d(soapReq);

		a_2 httpTransport = new a_2("https://www.bookstore.example/Websr_bookinfo/");
		
        String soapAction = "http://tempuri.org/GetBookCategories";
        httpTransport.d(soapAction, soapEnvelope);
        
        final h_2 response = (h_2) soapEnvelope.n();
        categoryCount = response.a();
        System.out.println("category:" + categoryCount);
        // One extra slot is kept for the fixed entry added after the loop. Example: 5 children
        // give 6 slots. Slots 1 to 4 take children 1 to 4, slot 0 stays null and slot 5 gets the
        // fixed entry.
        if (categoryCount> 0) categoryCount++;
        
        categories = new ProductInfo[categoryCount];
        // getCount reports this enlarged size, so it counts both the added entry and the null slot
        // 0.
        size = categoryCount;

        for (int i = 1; i < categoryCount- 1; i++) {
        	final h_2 bookProperties = (h_2) response.c(i);
            System.out.println("response.getProperty(i): " + response.c(i).toString());
            final String catecode = bookProperties.v("catcode").toString();
            final String arcategory = bookProperties.v("arcategory").toString();
            final String engcategory = bookProperties.v("engcategory").toString();
            final boolean hasrows = Boolean.parseBoolean(bookProperties.v("hasrows").toString());
            System.out.println("catecode:" + catecode + ", arcategory: " + arcategory + ", engcategory: " + engcategory + ", hasrows: "+ hasrows);

            ProductInfo cat = new ProductInfo(catecode, arcategory, engcategory, hasrows);
            
            categories[i] = cat;
        }
        // no categories returned: leave the array empty
        if (categoryCount <= 1) return;
        ProductInfo unlimited = new ProductInfo("18", "ikitab بلا حدود", "ikitab unlimited", true);
        categories[categoryCount-1] = unlimited;
		
	}
	
	public int getCount()
	{
		return size;
	}
}

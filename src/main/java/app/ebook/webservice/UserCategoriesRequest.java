/*
 * Asks the getCategoryIdsForUser SOAP operation which category ids belong to one email address and
 * keeps the reply as plain text. fetchCategoryIds() sends the email together with a fixed app_type
 * value and stores the reply's toString(). getResponse() returns null until a call has succeeded.
 * The text is not split or parsed into ids here.
 */
package app.ebook.webservice;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class UserCategoriesRequest {
	private String email;
	private String response;

	public UserCategoriesRequest(String email)
	{
		this.email = email;
	}
	
	public void fetchCategoryIds() throws IOException, XmlPullParserException
	{
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "getCategoryIdsForUser");

        PropertyInfo prop = new PropertyInfo();
        prop.setName("email");
        prop.setValue(email);
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
        prop = new PropertyInfo();
        prop.setName("app_type");
        prop.setValue("ikitab");
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);

        System.out.println("getCategoryIdsForUser email: " + email);
        
        HttpTransportSE httpTransport = new HttpTransportSE("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/getCategoryIdsForUser";
        httpTransport.call(soapAction, soapEnvelope);
        
        Object obj = soapEnvelope.getResponse();
        
        // If the call throws, response keeps its earlier value, which is null on a first call.
        response = obj.toString();
        System.out.println("responseMsg:" + response);
	}
	
	public String getResponse()
	{
		return this.response;
	}
}

/*
 * Sends a deleteabook SOAP request carrying a user id and a book number, then passes the server's
 * reply, as text, to handleResponse. Both values are fixed by the constructor, so each instance
 * targets one book. deleteBook() blocks on the network call and lets I/O and XML parse errors
 * propagate.
 */
package app.ebook.webservice;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class DeleteBookTask {
	private String userId;
	int bookId;
	
	public DeleteBookTask(String userId, int bookId)
	{
		this.userId = userId;
		this.bookId = bookId;
	}
	
	public void deleteBook() throws IOException, XmlPullParserException
	{
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "deleteabook");
		
        PropertyInfo prop = new PropertyInfo();
        prop.setName("userid");
        prop.setValue(userId);
        prop.setType(String.class);
        soapReq.addProperty(prop);
		
        System.out.println("deleteabook userid: " + userId);
        
        // Each parameter gets its own PropertyInfo, and the request carries them in the order they
        // were added: userid, then bookidautosub.
        prop = new PropertyInfo();
		prop.setName("bookidautosub");
		prop.setValue(bookId);
		prop.setType(Integer.class);
		soapReq.addProperty(prop);
		
        System.out.println("deleteabook Request: " + soapReq);
        
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);

        HttpTransportSE httpTransport = new HttpTransportSE("https://bookstore.example/ebook_perapp/");
        
        String soapAction = "http://tempuri.org/deleteabook";
        httpTransport.call(soapAction, soapEnvelope);
        
        final Object obj = soapEnvelope.getResponse();

        // The reply is used only through toString(), so whatever object the envelope returns is
        // reduced to its text form.
        final String responseMsg = obj.toString();
        System.out.println("response:" + responseMsg);
        
        handleResponse(responseMsg);
        System.out.println("deleteabook response: " + responseMsg);
	}
	
	/**
	 * Called once per deleteBook() with the reply text. The body is empty here; since the method
	 * is public and not final, a subclass can override it to act on the reply.
	 */
	public void handleResponse(String responseMsg)
	{
		
	}
}

/*
 * Reports a user's reading progress on one book to the updatebookdownloadedinfo SOAP operation and
 * keeps the reply text. The constructor stores the user id and book number through their setters,
 * and the percent and time values directly. submit() sends all four as userid, bookidautosub,
 * percent_read and time_read, blocks on the call, and stores the reply's toString() through
 * setResult.
 */
package app.ebook.webservice;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class UpdateBookProgress {
	private String userId;
	private int bookId;
	/**
	 * Both values are sent as given, with no range check, so a percentRead above 100 or a negative
	 * timeRead goes out unchanged.
	 */
	private int percentRead, timeRead;
	private String result;

	public UpdateBookProgress(String userId, int bookId, int percentRead, int timeRead)
	{
		// setUserId and setBookId are public, so the target can change between construction and
		// submit(); submit() reads the fields when it runs.
		setUserId(userId);
		setBookId(bookId);
		this.percentRead = percentRead;
		this.timeRead = timeRead;
	}
	
	public void submit() throws IOException, XmlPullParserException
	{
		final SoapObject soapReq = new SoapObject("http://tempuri.org/", "updatebookdownloadedinfo");
		
		PropertyInfo prop = new PropertyInfo();
        prop.setName("userid");
        prop.setValue(userId);
        prop.setType(String.class);
        soapReq.addProperty(prop);
        
        prop = new PropertyInfo();
        prop.setName("bookidautosub");
        prop.setValue(bookId);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);
        
        prop = new PropertyInfo();
        prop.setName("percent_read");
        prop.setValue(percentRead);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);
        
        prop = new PropertyInfo();
        prop.setName("time_read");
        prop.setValue(timeRead);
        prop.setType(Integer.class);
        soapReq.addProperty(prop);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);

        HttpTransportSE httpTransport = new HttpTransportSE("https://bookstore.example/ebook_perapp/");
        String soapAction = "http://tempuri.org/updatebookdownloadedinfo";
        httpTransport.call(soapAction, soapEnvelope);
        
        Object obj = soapEnvelope.getResponse();
        
        String responseMsg = obj.toString();
        System.out.println("response:" + responseMsg);
        // result is set only after a reply arrives, so if the call throws it stays null, or keeps
        // the reply of an earlier submit() on the same instance.
        setResult(responseMsg);
	}

	public String getResult() {
		return result;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

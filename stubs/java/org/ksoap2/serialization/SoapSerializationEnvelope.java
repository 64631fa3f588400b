package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import soap.client.ServerException;

/**
 * Stand-in for the SOAP client library's serialization envelope (not served by any registry):
 * writes the request object as a SOAP 1.1 envelope and reads the reply into SoapObject objects.
 */
public class SoapSerializationEnvelope {

	static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

	/** .NET style: parameters are written as elements in the request's namespace, untyped. */
	public boolean dotNet;

	/**
	 * The version is kept but never read. The envelope is always SOAP 1.1, where ksoap2 switches
	 * to the SOAP 1.2 namespace for version 1.2.
	 */
	final int version;
	Object bodyOut;
	Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	/** Sets the request object. */
	public void setOutputSoapObject(Object body) {
		bodyOut = body;
	}

	/**
	 * The reply's result: the first child of the operation's response element, as text or as an
	 * SoapObject; null when there is none. A SOAP fault is thrown here.
	 */
	public Object getResponse() throws ServerException {
		if (bodyIn instanceof ServerException) {
			throw (ServerException) bodyIn;
		}
		SoapObject response = (SoapObject) bodyIn;
		// With several children ksoap2 returns them all in a Vector; here only the first comes
		// back.
		return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	/** The request as a SOAP 1.1 envelope. */
	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENVELOPE).append("\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
		xml.append("<v:Header/><v:Body>");
		// Whatever dotNet holds, parameters inherit the request's namespace through the default
		// xmlns and carry no xsi:type, which ksoap2 does only with dotNet set.
		xml.append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
		writeProperties(xml, request);
		xml.append("</").append(request.name).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	private static void writeProperties(StringBuilder xml, SoapObject object) {
		for (PropertyInfo property : object.properties) {
			if (property.value == null) {
				xml.append('<').append(property.name).append(" i:nil=\"true\"/>");
				continue;
			}
			xml.append('<').append(property.name).append('>');
			if (property.value instanceof SoapObject) {
				writeProperties(xml, (SoapObject) property.value);
			} else {
				String text = property.value.toString();
				xml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			}
			xml.append("</").append(property.name).append('>');
		}
	}

	/** Reads a reply envelope: the body's first element, or its fault. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(in);
		} catch (SAXException | ParserConfigurationException e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = firstChild(document.getDocumentElement(), "Body");
		Element content = body == null ? null : firstChild(body, null);
		if (content == null) {
			throw new XmlPullParserException("no SOAP body in the reply");
		}
		if ("Fault".equals(content.getLocalName()) && ENVELOPE.equals(content.getNamespaceURI())) {
			Element code = firstChild(content, "faultcode");
			Element string = firstChild(content, "faultstring");
			bodyIn = new ServerException(code == null ? "" : code.getTextContent(), string == null ? "" : string.getTextContent());
		} else {
			bodyIn = read(content);
		}
	}

	/** An element holding text gives its text; one holding elements, or nothing, gives an SoapObject. */
	private static Object read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
		boolean hasElements = false;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				hasElements = true;
				PropertyInfo property = new PropertyInfo();
				property.setName(child.getLocalName());
				property.setValue(read((Element) child));
				object.addProperty(property);
			}
		}
		String text = element.getTextContent();
		if (!hasElements && !text.isEmpty()) {
			return text;
		}
		return object;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
				return (Element) child;
			}
		}
		return null;
	}
}

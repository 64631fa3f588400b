package soap.client;

import java.io.IOException;

/**
 * Stand-in for the SOAP client library's fault (not served by any registry): the server answered
 * with a SOAP fault. The envelope throws it when the response is read.
 */
public class ServerException extends IOException {

	private final String faultCode;

	public ServerException(String faultCode, String faultString) {
		super(faultString);
		this.faultCode = faultCode;
	}

	@Override
	public String toString() {
		// ksoap2's fault text goes on with faultactor and detail; this one ends at faultstring.
		return "SoapFault - faultcode: '" + faultCode + "' faultstring: '" + getMessage() + "'";
	}
}

/*
 * Names an item in a SOAP schema by its schema, local name, prefix and namespace.
 */
package app.soap.meta;

import app.soap.schema.Schema;

public interface SoapNamed {
	
	Schema getSchema();
	
	String getLocalName();
	
	String getPrefix();
	
	String getNamespace();
	
}

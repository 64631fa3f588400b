/*
 * Exposes the value of a SOAP item as a string.
 */
package app.soap.meta;

public interface SoapValue {

	String getValue();

}

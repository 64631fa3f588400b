package org.ksoap2.serialization;

/**
 * Stand-in for the SOAP client library's property info (not served by any registry): the name,
 * value and type of one request parameter.
 */
public class PropertyInfo {

	String name;
	Object value;
	Object type;

	/** Sets the parameter's element name. */
	public void setName(String name) {
		this.name = name;
	}

	/** Sets the parameter's value; its text form is what is sent. */
	public void setValue(Object value) {
		this.value = value;
	}

	/** Sets the parameter's type (String.class, Integer.class, ...). */
	public void setType(Object type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return name + " : " + value;
	}
}

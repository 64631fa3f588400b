package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Stand-in for the SOAP client library's SOAP object (not served by any registry): a named
 * element with ordered, named properties. A property's value is a String (an element holding
 * text) or another SoapObject (an element holding elements, or an empty one).
 */
public class SoapObject {

	final String namespace;
	final String name;
	final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property. */
	public SoapObject addProperty(PropertyInfo property) {
		properties.add(property);
		return this;
	}

	/** Adds a nested object as a property named after it. */
	public SoapObject addSoapObject(SoapObject object) {
		PropertyInfo property = new PropertyInfo();
		property.setName(object.name);
		property.setValue(object);
		property.setType(SoapObject.class);
		return addProperty(property);
	}

	/** The number of properties. */
	public int getPropertyCount() {
		return properties.size();
	}

	/** The value of the property at index; an index out of range throws. */
	public Object getProperty(int index) {
		// Text values are Strings here, where ksoap2 gives SoapPrimitive objects; both print their
		// text.
		return properties.get(index).value;
	}

	/** The value of the first property with this name; a name that is not there throws. */
	public Object getProperty(String propertyName) {
		for (PropertyInfo property : properties) {
			if (property.name.equals(propertyName)) {
				return property.value;
			}
		}
		throw new RuntimeException("illegal property: " + propertyName);
	}

	/** Whether a property with this name is there. */
	public boolean hasProperty(String propertyName) {
		for (PropertyInfo property : properties) {
			if (property.name.equals(propertyName)) {
				return true;
			}
		}
		return false;
	}

	/** name{k=v; k=v; }, as the callers parse it. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (PropertyInfo property : properties) {
			text.append(property.name).append('=').append(property.value).append("; ");
		}
		return text.append('}').toString();
	}
}

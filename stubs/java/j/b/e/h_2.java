package j.b.e;

import java.util.ArrayList;

/**
 * Stand-in for the SOAP client library's SOAP object (not served by any registry): a named
 * element with ordered, named properties. A property's value is a String (an element holding
 * text) or another h_2 (an element holding elements, or an empty one).
 */
public class h_2 {

	final String namespace;
	final String name;
	final ArrayList<g_2> properties = new ArrayList<g_2>();

	public h_2(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property. */
	public h_2 p(g_2 property) {
		properties.add(property);
		return this;
	}

	/** Adds a nested object as a property named after it. */
	public h_2 q(h_2 object) {
		g_2 property = new g_2();
		property.d(object.name);
		property.g(object);
		property.f(h_2.class);
		return p(property);
	}

	/** The number of properties. */
	public int a() {
		return properties.size();
	}

	/** The value of the property at index; an index out of range throws. */
	public Object c(int index) {
		return properties.get(index).value;
	}

	/** The value of the first property with this name; a name that is not there throws. */
	public Object v(String propertyName) {
		for (g_2 property : properties) {
			if (property.name.equals(propertyName)) {
				return property.value;
			}
		}
		throw new RuntimeException("illegal property: " + propertyName);
	}

	/** Whether a property with this name is there. */
	public boolean x(String propertyName) {
		for (g_2 property : properties) {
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
		for (g_2 property : properties) {
			text.append(property.name).append('=').append(property.value).append("; ");
		}
		return text.append('}').toString();
	}
}

/*
 * Stand-in for ksoap2-android's SoapObject, which no registry reached here serves.
 * Written from the app's calls only: a named element in a namespace with ordered
 * properties, sent as a request or parsed from an answer's body.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ksoap2's SoapObject, this has no getProperty or getPropertyCount.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			s.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return s.append('}').toString();
	}
}

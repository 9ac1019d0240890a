/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope, which no registry reached here
 * serves. Written from the app's calls only: it writes a SOAP 1.1 envelope around the
 * output SoapObject and reads the answer's body element into bodyIn.
 */
package org.ksoap2.serialization;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	public String encodingStyle;
	public boolean dotNet;
	public Object bodyIn;
	Object bodyOut;
	boolean base64;

	public SoapSerializationEnvelope(int version) {
		// ksoap2 also accepts VER10 (100) and VER12 (120); this stub takes only 110.
		if (version != 110) {
			throw new IllegalArgumentException("only SOAP 1.1 (110) is supported");
		}
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request: the method element in its namespace, each property an element. */
	public byte[] createRequestData() {
		SoapObject method = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append('"');
		if (encodingStyle != null) {
			xml.append(" soap:encodingStyle=\"").append(escape(encodingStyle)).append('"');
		}
		xml.append("><soap:Body><").append(method.name).append(" xmlns=\"").append(escape(method.namespace)).append("\">");
		for (int i = 0; i < method.propertyNames.size(); i++) {
			String name = method.propertyNames.get(i);
			Object value = method.propertyValues.get(i);
			String text;
			if (value instanceof byte[]) {
				if (!base64) {
					throw new IllegalStateException("no marshal registered for byte[] (" + name + ")");
				}
				text = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
			} else {
				text = escape(String.valueOf(value));
			}
			// .NET services want the properties in the method's namespace
			xml.append('<').append(name).append(dotNet ? "" : " xmlns=\"\"").append('>')
					.append(text).append("</").append(name).append('>');
		}
		xml.append("</").append(method.name).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads an answer's envelope; a Fault in its body is thrown. */
	public void parseResponse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			body = child(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
		} catch (Exception e) {
			throw new IOException("not a SOAP envelope: " + e.getMessage(), e);
		}
		Element answer = body == null ? null : child(body, null);
		if (answer == null) {
			throw new IOException("empty SOAP body");
		}
		// ksoap2 keeps a fault in bodyIn as a SoapFault and throws only from getResponse, but this
		// stub throws here.
		if ("Fault".equals(answer.getLocalName())) {
			Element reason = child(answer, "faultstring");
			throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
		}
		bodyIn = read(answer);
	}

	private static Object read(Element element) {
		if (child(element, null) == null) {
			// A leaf element gives a plain String here, where ksoap2 gives a SoapPrimitive.
			return element.getTextContent();
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				object.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return object;
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

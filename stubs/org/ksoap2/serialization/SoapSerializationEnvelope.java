/*
 * Stand-in for kSOAP2 (not served by Maven Central): writes the request SoapObject as a SOAP 1.1
 * envelope and reads the reply's body back into SoapObjects.
 */
package org.ksoap2.serialization;

import java.io.InputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	MarshalDate dates;
	private SoapObject bodyOut;
	private SoapObject bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The first property of the reply's body element: .NET wraps it as OpResponse/OpResult. */
	public Object getResponse() {
		return bodyIn.getPropertyCount() == 0 ? null : bodyIn.getProperty(0);
	}

	/** The request as a SOAP 1.1 document. .NET services expect the parameters in the method's namespace. */
	public String write() {
		String prefix = dotNet ? "" : "n0:";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body><").append(prefix).append(bodyOut.name)
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (PropertyInfo info : bodyOut.properties) {
			Object value = info.value instanceof Date && dates != null ? dates.format((Date) info.value) : info.value;
			xml.append('<').append(info.name).append('>').append(escape(String.valueOf(value)))
					.append("</").append(info.name).append('>');
		}
		return xml.append("</").append(prefix).append(bodyOut.name).append('>')
				.append("</v:Body></v:Envelope>").toString();
	}

	/** Reads a reply; a Fault in its body is thrown. */
	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		Element first = firstElement(body);
		if (first == null) {
			throw new SoapFault("empty reply body");
		}
		// The fault is thrown during parsing, with the text of the whole Fault as its message.
		// kSOAP2 keeps it and throws it from getResponse() with only the faultstring.
		if ("Fault".equals(first.getLocalName())) {
			throw new SoapFault(first.getTextContent().trim());
		}
		bodyIn = (SoapObject) read(first);
	}

	private static Object read(Element element) {
		if (firstElement(element) == null) {
			return element.getTextContent();
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				object.addProperty(child.getLocalName(), read((Element) child));
			}
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		return null;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

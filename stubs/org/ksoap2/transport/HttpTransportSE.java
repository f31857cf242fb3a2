/*
 * Stand-in for kSOAP2 (not served by Maven Central): POSTs a SOAP 1.1 envelope as text/xml with the
 * SOAPAction header and parses the reply into the envelope. An HTTP error or a fault throws.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		// Only a SoapSerializationEnvelope works here, while kSOAP2's call accepts any
		// SoapEnvelope.
		SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(soapEnvelope.write().getBytes("UTF-8"));
			}
			int status = connection.getResponseCode();
			// A SOAP 1.1 fault comes with status 500 and is read from the error stream.
			InputStream in = status == 500 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			try {
				soapEnvelope.parse(in);
			} finally {
				in.close();
			}
			if (status >= 300) {
				throw new IOException("HTTP " + status);
			}
		} finally {
			connection.disconnect();
		}
	}
}

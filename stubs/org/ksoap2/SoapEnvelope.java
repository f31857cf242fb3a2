/*
 * Stand-in for kSOAP2 (not served by Maven Central): a small working replacement written from the
 * app's calls. An envelope for one SOAP 1.1 request and its reply.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}

/*
 * Stand-in for kSOAP2 (not served by Maven Central): the SOAP Fault a reply carried, thrown by
 * getResponse().
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultString) {
		super(faultString);
	}
}

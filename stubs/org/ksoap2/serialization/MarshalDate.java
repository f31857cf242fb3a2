/*
 * Stand-in for kSOAP2 (not served by Maven Central): once registered, java.util.Date values of a
 * request are written as xsd:dateTime text.
 */
package org.ksoap2.serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MarshalDate {
	String format(Date date) {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		return iso.format(date);
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.dates = this;
	}
}

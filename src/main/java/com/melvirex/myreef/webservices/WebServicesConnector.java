/*
 * Base class for the service classes. ServiceCall builds a SOAP 1.1 request for one operation,
 * posts it over HTTP to the configured endpoint and returns the reply body as a SoapObject, or
 * null if anything throws. Subclasses must call setSoapActionValidation and setValidationMethod
 * before ServiceCall, because the request's element name and SOAPAction come from those fields.
 * The listener list is kept here for subclasses to notify when they finish.
 */
package com.melvirex.myreef.webservices;

import android.os.AsyncTask;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServicesConnector extends AsyncTask<URL, Integer, Long>{
	private boolean debug=false;

	private String SOAP_ACTION_VALIDATION;
	private String VALIDATION_METHOD;
	private String NAMESPACE = "http://tempuri.org/";
	// The system property "reef.service.url" points the app at another service, such as the stand-in.
	private String URL = System.getProperty("reef.service.url", "https://webservices.reefservice.example/webservices/ReefService.svc");
	
	/**
	 * Package-private so that subclasses can loop over it directly; listeners are kept in the
	 * order they were added, and one added twice is notified twice.
	 */
	List<ServiceCompleteListener> listeners = new ArrayList<ServiceCompleteListener>();
	
	public void addListener(ServiceCompleteListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Returns null; the network work is done in ServiceCall, which runs on whatever thread calls
	 * it.
	 */
	@Override
	protected Long doInBackground(URL... params) {
		return null;
	}
	
	public String getURL() {
		return URL;
	}
	

	public void setSoapActionValidation(String soapActionValidation) {
		SOAP_ACTION_VALIDATION = soapActionValidation;
	}

	public void setValidationMethod(String validationMethod) {
		VALIDATION_METHOD = validationMethod;
	}

	public SoapObject ServiceCall(PropertyInfo[] info) {
		// The request element is named after VALIDATION_METHOD in the tempuri namespace; it is
		// null if setValidationMethod was never called.
		SoapObject request = new SoapObject(NAMESPACE, VALIDATION_METHOD);
		
		// Each PropertyInfo becomes one child element, in array order.
		for (int i = 0; i < info.length; i++) {
			request.addProperty(info[i]);
		}
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 qualify the parameters the way a .NET service expects.
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		
		MarshalDate marshalDate = new MarshalDate();
		// Registering MarshalDate lets xsd:dateTime values be serialized and parsed as
		// java.util.Date.
		marshalDate.register(soapEnvelope);
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		SoapObject response=null;
		
		try {
			androidHttpTransport.call(SOAP_ACTION_VALIDATION, soapEnvelope);
			// getResponse returns the first element of the reply body; a primitive reply fails
			// this cast, and the catch then leaves the result null.
			response = (SoapObject) soapEnvelope.getResponse();
			
		} catch (Exception e) {
			if (debug) {
				Log.i("myApp", "MESSAGE SERVICE CALL: " + e.getMessage());
				Log.i("myApp", "STACK TRACE: " + e.getStackTrace().toString());
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
	            Log.i("myApp", "STACK TRACE 2: " + errors.toString());
			}
		}		

		return response;
	}
}

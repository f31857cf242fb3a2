/*
 * Looks up a user's numeric ID by email through the service's GetUser operation. The whole request
 * runs inside the constructor, so creating a GetReefer blocks on the network, and getReeferID
 * afterwards just returns the stored result.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetReefer extends WebServicesConnector {
	private boolean debug=false;
	/**
	 * Parsed from the reply's UserID property.
	 */
	private int reeferID;
	
	/**
	 * Listeners cannot be notified here: none can be added before the constructor returns, and no
	 * callback is made.
	 */
	public GetReefer(String userEmail){
		String SOAP_ACTION_VALIDATION = "http://tempuri.org/IReefService/GetUser";
		String VALIDATION_METHOD = "GetUser";
		
		setSoapActionValidation(SOAP_ACTION_VALIDATION);
		setValidationMethod(VALIDATION_METHOD);
		
		PropertyInfo[] info = new PropertyInfo[1];
		info[0] = new PropertyInfo();
		info[0].setName("email");
		info[0].setValue(userEmail);
		info[0].setType(String.class);
		
		SoapObject response = ServiceCall(info);
		
		if (debug) {
			Log.i("myApp", response.toString());
			Log.i("myApp", "Status Code:" + ((SoapObject)response.getProperty("Header")).getProperty("Description").toString());
		}
		
		// reeferID stays 0 when the call fails, the status is not "0" or UserID does not parse as an
		// int.
		if(response != null && ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString().equals("0")) {
			try {
				reeferID = Integer.parseInt(response.getProperty("UserID").toString());
			} catch (Exception e) {
				if (debug) Log.i("myApp", "Enter UserID service call: " + e);
			}
		}
	}
	
	/**
	 * Returns 0 unless the lookup succeeded.
	 */
	public int getReeferID() {
		return reeferID;
	}

}

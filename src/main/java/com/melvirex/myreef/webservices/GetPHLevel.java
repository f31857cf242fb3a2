/*
 * Fetches a user's pH readings from the reef SOAP service and loads them into the static fields of
 * PH, then notifies the listeners. CallService sets the GetPHLevel operation on the connector,
 * sends the user ID as the single userID parameter, and reads Header.StatusCode, Count and the
 * Levels records from the reply. Any status other than "0", including a failed call, stores one
 * placeholder reading. Listeners must be added before CallService, because GetCompleted only fires
 * at its end.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import com.melvirex.myreef.main.PH;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetPHLevel extends WebServicesConnector {
	private boolean debug=false;
	/**
	 * Keeps the last reply in a field so the debug logging after the listener loop can still read
	 * it.
	 */
	private SoapObject response;
	
	/**
	 * Runs synchronously on the calling thread: ServiceCall blocks on the HTTP request, and
	 * parsing and the listener callbacks follow on the same thread.
	 */
	public void CallService(Integer reeferID){
		String SOAP_ACTION_VALIDATION = "http://tempuri.org/IReefService/GetPHLevel";
		String VALIDATION_METHOD = "GetPHLevel";
		
		setSoapActionValidation(SOAP_ACTION_VALIDATION);
		setValidationMethod(VALIDATION_METHOD);
		
		PropertyInfo[] info = new PropertyInfo[1];
		info[0] = new PropertyInfo();
		info[0].setName("userID");
		info[0].setValue(reeferID);
		info[0].setType(Integer.class);
		
		// ServiceCall returns null when the call throws; that is taken below as a failure status,
		// "-1".
		response = ServiceCall(info);
		
		if (debug) {
			Log.i("myApp", "PH Count: " + response.toString());
			Log.i("myApp", "PH Count: " + response.getProperty("Count").toString());
			Log.i("myApp", "PH Count: " + (((SoapObject) response.getProperty("Levels")).getProperty("DataRecord")).toString());
		}
			
		// Only the string "0" counts as success; "-1" stands for a call that threw.
		PH.STATUS_CODE=response == null ? "-1" : ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString();
		if(PH.STATUS_CODE.equals("0")) {
			// PHDataCount comes from the server's Count value, not from the number of records
			// parsed below.
			PH.PHDataCount = Integer.valueOf(response.getProperty("Count").toString());
			SoapObject levels = (SoapObject) response.getProperty("Levels");
			
			for (int i = 0; i < levels.getPropertyCount(); i++) {
				SoapObject level = (SoapObject) levels.getProperty(i);
				// Keeps only the first ten characters of Date; a shorter string makes substring
				// throw StringIndexOutOfBoundsException.
				PH.phDate.add(level.getProperty("Date").toString().substring(0, 10));
				// The readings are appended and the lists are not cleared here, so a second call
				// adds to the first call's data; a non-numeric Value throws NumberFormatException.
				PH.phData.add(Double.parseDouble(level.getProperty("Value").toString()));
				if (debug) {
					Log.i("myApp", "PH Count: " + Double.parseDouble(level.getProperty("Value").toString()));
					Log.i("myApp", "GET PH Date: " + level.getProperty("Date").toString().substring(0, 10));
				}
			}
		} else {
			// On failure the count is set to 1 and one point with date "0" and value 0.0 is
			// appended, so the count matches the single entry.
			PH.PHDataCount = 1;
			PH.phDate.add("0");
			PH.phData.add(0.0);
		}
		
		// GetCompleted fires on success and on failure alike, so a listener has to check
		// PH.STATUS_CODE to tell the two apart.
		for(ServiceCompleteListener s : listeners) {
			s.GetCompleted();
		}
		
		if (debug) {
			Log.i("myApp", response.toString());
			Log.i("myApp", "GET PH LEVEL - Status Code:" + ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString());
		}
	}
	
}

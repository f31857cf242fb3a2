/*
 * Fetches a user's phosphate readings through the GetPhosphateLevel operation and fills the static
 * status, count, date and value fields of Phosphate, then calls GetCompleted on each registered
 * listener. The request carries the user ID as userID. The reply's Header.StatusCode decides
 * between copying every Levels record and storing one placeholder point. Everything runs on the
 * caller's thread, and listeners must be registered before CallService is called.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import com.melvirex.myreef.main.Phosphate;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetPhosphateLevel extends WebServicesConnector {
	private boolean debug=false;
	/**
	 * Holds the reply after CallService returns; it is reassigned on every call.
	 */
	private SoapObject response;
	
	public void CallService(Integer reeferID){
		String SOAP_ACTION_VALIDATION = "http://tempuri.org/IReefService/GetPhosphateLevel";
		String VALIDATION_METHOD = "GetPhosphateLevel";
		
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
			Log.i("myApp", "Phosphate response: " + response.toString());
			Log.i("myApp", "Phosphate Count: " + response.getProperty("Count").toString());
			Log.i("myApp", "Phosphate StatusCode: " + ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString());
		}
		
		// A null reply from a failed call becomes status "-1"; otherwise the server's StatusCode
		// string is stored as it is.
		Phosphate.STATUS_CODE=response == null ? "-1" : ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString();
		if(Phosphate.STATUS_CODE.equals("0")) {
			// The count is taken from the reply's Count property and can differ from the number of
			// Levels children looped over below.
			Phosphate.PhosphateDataCount = Integer.valueOf(response.getProperty("Count").toString());
			SoapObject levels = (SoapObject) response.getProperty("Levels");
			
			// Each child of Levels is cast to SoapObject and must have Date and Value properties,
			// or the cast or the lookup throws.
			for (int i = 0; i < levels.getPropertyCount(); i++) {
				SoapObject level = (SoapObject) levels.getProperty(i);
				// substring(0, 10) keeps the leading ten characters of the date text and throws if
				// Date is shorter.
				Phosphate.phosphateDate.add(level.getProperty("Date").toString().substring(0, 10));
				// The lists grow with every call because nothing here clears them; Value must
				// parse as a double.
				Phosphate.phosphateData.add(Double.parseDouble(level.getProperty("Value").toString()));
				if (debug) {
					Log.i("myApp", "Phosphate Count: " + Double.parseDouble(level.getProperty("Value").toString()));
					Log.i("myApp", "Get Phosphate Date: " + level.getProperty("Date").toString().substring(0, 10));
				}
			}
		} else {
			// The fallback point with date "0" and value 0.0 gives consumers one entry to show,
			// with the count set to 1 to match.
			Phosphate.PhosphateDataCount = 1;
			Phosphate.phosphateDate.add("0");
			Phosphate.phosphateData.add(0.0);
		}
		
		// The callback runs whatever the status was; Phosphate.STATUS_CODE tells a listener
		// whether the data is real.
		for(ServiceCompleteListener s : listeners) {
			s.GetCompleted();
		}
		
		if (debug) {
			Log.i("myApp", response.toString());
			Log.i("myApp", "GET PHOSPHATE LEVEL - Status Code:" + ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString());
		}
	}

}

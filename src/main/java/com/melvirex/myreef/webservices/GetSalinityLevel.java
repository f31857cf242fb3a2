/*
 * Fetches a user's salinity readings from the GetSalinityLevel operation and copies them into the
 * static fields of Salinity. After ServiceCall returns, Header.StatusCode chooses between two
 * paths. Status "0" copies the server's Count and every Levels record. Any other status, including
 * "-1" for a call that threw, stores a single placeholder reading. Each registered listener then
 * receives GetCompleted on the same thread, so listeners have to be added before CallService runs.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import com.melvirex.myreef.main.Salinity;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetSalinityLevel extends WebServicesConnector {
	private boolean debug=false;
	/**
	 * The most recent reply, kept as a field and overwritten on each call.
	 */
	private SoapObject response;
	
	/**
	 * The user ID is sent as an Integer named userID; a null reeferID is passed on to the request
	 * unchanged.
	 */
	public void CallService(Integer reeferID){
			String SOAP_ACTION_VALIDATION = "http://tempuri.org/IReefService/GetSalinityLevel";
			String VALIDATION_METHOD = "GetSalinityLevel";
			
			setSoapActionValidation(SOAP_ACTION_VALIDATION);
			setValidationMethod(VALIDATION_METHOD);
			
			PropertyInfo[] info = new PropertyInfo[1];
			info[0] = new PropertyInfo();
			info[0].setName("userID");
			info[0].setValue(reeferID);
			info[0].setType(Integer.class);
			
			// ServiceCall returns null when the call throws; that is taken below as a failure
			// status, "-1".
			response = ServiceCall(info);
			
			if (debug) {
				Log.i("myApp", "Salinity response: " + response.toString());
				Log.i("myApp", "Salinity Count: " + response.getProperty("Count").toString());
				Log.i("myApp", "Salinity StatusCode: " + ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString());
			}
			
			// Status is compared as a string; "0" is the only success value.
			Salinity.STATUS_CODE=response == null ? "-1" : ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString();
			if(Salinity.STATUS_CODE.equals("0")) {
				// Count is parsed with Integer.valueOf and throws NumberFormatException if it is
				// not an integer.
				Salinity.SalinityDataCount = Integer.valueOf(response.getProperty("Count").toString());
				SoapObject levels = (SoapObject) response.getProperty("Levels");
				
				for (int i = 0; i < levels.getPropertyCount(); i++) {
					SoapObject level = (SoapObject) levels.getProperty(i);
					// Takes the first ten characters of Date; Date strings shorter than that throw
					// StringIndexOutOfBoundsException.
					Salinity.salinityDate.add(level.getProperty("Date").toString().substring(0, 10));
					// Appends to the existing lists without clearing them, so readings from an
					// earlier call stay in front.
					Salinity.salinityData.add(Double.parseDouble(level.getProperty("Value").toString()));
					if (debug) {
						Log.i("myApp", "Salinity Count: " + Double.parseDouble(level.getProperty("Value").toString()));
						Log.i("myApp", "Get Salinity Date: " + level.getProperty("Date").toString().substring(0, 10));
					}
				}
			} else {
				// The failure path appends one point, date "0" and value 0.0, and sets the count
				// to 1 so the count and the list length agree.
				Salinity.SalinityDataCount = 1;
				Salinity.salinityDate.add("0");
				Salinity.salinityData.add(0.0);
			}
			
			// Listeners are called on both paths and must read Salinity.STATUS_CODE to know which
			// one was taken.
			for(ServiceCompleteListener s : listeners) {
				s.GetCompleted();
			}
			
			if (debug) {
				Log.i("myApp", response.toString());
				Log.i("myApp", "GET SALINITY LEVEL - Status Code:" + ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString());
			}
		}
	
}

/*
 * Sends one calcium reading to the service's UpdateCalciumLevel operation, then notifies the
 * listeners. CallService builds three parameters, the user ID as userID and the reading and its
 * date as the strings value and date, hands them to ServiceCall and fires UpdateCompleted once the
 * call returns.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class UpdateCalciumLevel extends WebServicesConnector{
	private boolean debug=false;
	
	public void CallService(Integer reeferID, String CalciumLevel, String date){
		String SOAP_ACTION_VALIDATION = "http://tempuri.org/IReefService/UpdateCalciumLevel";
		String VALIDATION_METHOD = "UpdateCalciumLevel";
		
		setSoapActionValidation(SOAP_ACTION_VALIDATION);
		setValidationMethod(VALIDATION_METHOD);
		
		// Both the reading and the date are passed as strings exactly as the caller gave them;
		// nothing here validates their format.
		PropertyInfo[] info = new PropertyInfo[3];
		info[0] = new PropertyInfo();
		info[0].setName("userID");
		info[0].setValue(reeferID);
		info[0].setType(Integer.class);
		info[1] = new PropertyInfo();
		info[1].setName("value");
		info[1].setValue(CalciumLevel);
		info[1].setType(String.class);
		info[2] = new PropertyInfo();
		info[2].setName("date");
		info[2].setValue(date);
		info[2].setType(String.class);
		
		SoapObject response = ServiceCall(info);
		
		// Listeners are told the update completed whatever the outcome, because the reply's status
		// is not read outside the debug block.
		for(ServiceCompleteListener s : listeners) {
			s.UpdateCompleted();
		}
		
		if (debug) {
			Log.i("myApp", response.toString());
			Log.i("myApp", "Update Calcium LEVEL - Status Code:" + ((SoapObject)response.getProperty("Header")).getProperty("StatusCode").toString());
		}
		
	} 

}

/*
 * Adds a calcium reading through the reef SOAP service and tells listeners when the call returns.
 * CallService sets the operation on the inherited connector, builds user ID, value and date
 * properties and passes them to ServiceCall.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AddCalciumLevel extends WebServicesConnector {

	private boolean debug = false;

	public AddCalciumLevel() {

	}

	public void CallService(Integer reeferID, String CalciumLevel, String date) {

		String METHOD_NAME = "AddCalciumLevel";
		String SOAP_ACTION = "http://tempuri.org/IReefService/AddCalciumLevel";

		// Must be set before ServiceCall so the request names this operation.
		this.setSoapActionValidation(SOAP_ACTION);
		this.setValidationMethod(METHOD_NAME);

		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("userID");
		pi1.setValue(reeferID);
		pi1.setType(Integer.class);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("value");
		pi2.setValue(CalciumLevel);
		pi2.setType(String.class);

		PropertyInfo pi3 = new PropertyInfo();
		pi3.setName("date");
		pi3.setValue(date);
		pi3.setType(String.class);

		SoapObject response = this.ServiceCall(new PropertyInfo[] { pi1, pi2, pi3 });

		// Listeners are told even when the response holds a non-zero StatusCode, since it is not
		// checked here.
		for (ServiceCompleteListener l : listeners) {
			l.AddCompleted();
		}

		if (debug) {
			Log.i("myApp", response.toString());
			SoapObject header= (SoapObject) response.getProperty("Header");
			Log.i("myApp","ADD CALCIUM LEVEL - Status Code:"+header.getProperty("StatusCode").toString());
		}
	}
}

/*
 * Loads a user's calcium readings from the reef SOAP service into static fields on Calcium.
 * CallService sends the user ID, records STATUS_CODE from the reply header, then appends each
 * reading or a single placeholder, and finally notifies listeners with GetCompleted.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import com.melvirex.myreef.main.Calcium;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetCalciumLevel extends WebServicesConnector {

	private boolean debug = false;
	private SoapObject response;
	
	public GetCalciumLevel() {
	}

	public void CallService(Integer reeferID)
	{

		String METHOD_NAME="GetCalciumLevel";
		String SOAP_ACTION="http://tempuri.org/IReefService/GetCalciumLevel";

		this.setSoapActionValidation(SOAP_ACTION);
		this.setValidationMethod(METHOD_NAME);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("userID");
		pi1.setValue(reeferID);
		pi1.setType(Integer.class);

		response=this.ServiceCall(new PropertyInfo[] { pi1 });

		if(debug) {
			Log.i("myApp", "Calcium response: "+response.toString());
			Log.i("myApp", "Calcium Count: "+response.getProperty("Count").toString());
			SoapObject header= (SoapObject) response.getProperty("Header");
			Log.i("myApp","Calcium StatusCode: "+header.getProperty("StatusCode").toString());
		}
		// "-1" stands for a null reply; otherwise the header StatusCode string is stored.
		Calcium.STATUS_CODE = response == null ? "-1" : ((SoapObject) response.getProperty("Header")).getProperty("StatusCode").toString();
		if(Calcium.STATUS_CODE.equals("0")) {
			// Set from Count, not from how many Levels entries follow.
			Calcium.CalciumDataCount = Integer.valueOf(response.getProperty("Count").toString());
			SoapObject levels = (SoapObject)response.getProperty("Levels");

			for(int i=0; i < levels.getPropertyCount(); i++){
				SoapObject level = (SoapObject)levels.getProperty(i);
				// Three Levels entries append three ten-character dates and three double values in
				// the same order; nothing is cleared first.
				Calcium.calciumDate.add(level.getProperty("Date").toString().substring(0, 10));
				Calcium.calciumData.add(Double.parseDouble(level.getProperty("Value").toString()));
				if(debug){
					Log.i("myApp", "Calcium Count: "+Double.parseDouble(level.getProperty("Value").toString()));
					Log.i("myApp", "Get Calcium Date: "+level.getProperty("Date").toString().substring(0, 10));
				}
			}
		}else{
			// On a non-"0" status, one placeholder pair is added, "0" and 0.0, with count 1.
			Calcium.CalciumDataCount = 1;
			Calcium.calciumDate.add("0");
			Calcium.calciumData.add(0.0);
		}
		// Listeners run after the data is in place.
		for (ServiceCompleteListener l : listeners) {
			l.GetCompleted();
		}

		if(debug)
		{	
			Log.i("myApp", response.toString());
			SoapObject header= (SoapObject) response.getProperty("Header");
			Log.i("myApp", "GET CALCIUM LEVEL - Status Code:"+header.getProperty("StatusCode").toString());
		}
	}
}

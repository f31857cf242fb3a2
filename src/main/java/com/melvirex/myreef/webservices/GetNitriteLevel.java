/*
 * Reads a user's nitrite readings from the reef SOAP service into static fields on Nitrite.
 * CallService sends the user ID, stores STATUS_CODE from the reply, appends dates and values on
 * "0" or one placeholder otherwise, then calls GetCompleted on each listener.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import com.melvirex.myreef.main.Nitrite;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetNitriteLevel extends WebServicesConnector {

	private boolean debug = false;
	private SoapObject response;
	
	public GetNitriteLevel() {
	}

	public void CallService(Integer reeferID)
	{

		String METHOD_NAME="GetNitriteLevel";
		String SOAP_ACTION="http://tempuri.org/IReefService/GetNitriteLevel";

		this.setSoapActionValidation(SOAP_ACTION);
		this.setValidationMethod(METHOD_NAME);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("userID");
		pi1.setValue(reeferID);
		pi1.setType(Integer.class);

		response=this.ServiceCall(new PropertyInfo[] { pi1 });

		if(debug) {
			Log.i("myApp", "Nitrite response: "+response.toString());
			Log.i("myApp", "Nitrite Count: "+response.getProperty("Count").toString());
			SoapObject header= (SoapObject) response.getProperty("Header");
			Log.i("myApp","Nitrite StatusCode: "+header.getProperty("StatusCode").toString());
		}
		// A null reply yields "-1"; otherwise the header StatusCode text is kept.
		Nitrite.STATUS_CODE = response == null ? "-1" : ((SoapObject) response.getProperty("Header")).getProperty("StatusCode").toString();
		if(Nitrite.STATUS_CODE.equals("0")) {
			// Count is read from the reply, not counted from Levels.
			Nitrite.NitriteDataCount = Integer.valueOf(response.getProperty("Count").toString());
			SoapObject levels = (SoapObject)response.getProperty("Levels");

			for(int i=0; i < levels.getPropertyCount(); i++){
				SoapObject level = (SoapObject)levels.getProperty(i);
				// Each entry appends its first ten Date characters and its Value as a double; the
				// lists grow and are not cleared here.
				Nitrite.nitriteDate.add(level.getProperty("Date").toString().substring(0, 10));
				Nitrite.nitriteData.add(Double.parseDouble(level.getProperty("Value").toString()));
				if(debug){
					Log.i("myApp", "Nitrate Count: "+Double.parseDouble(level.getProperty("Value").toString()));
					Log.i("myApp", "GET Nitrate Date: "+level.getProperty("Date").toString().substring(0, 10));
				}
			}
		}else{
			// Any status but "0" adds one entry, date "0" and value 0.0, with count 1.
			Nitrite.NitriteDataCount = 1;
			Nitrite.nitriteDate.add("0");
			Nitrite.nitriteData.add(0.0);
		}
		// Fires only after the static fields are written.
		for (ServiceCompleteListener l : listeners) {
			l.GetCompleted();
		}

		if(debug)
		{
			Log.i("myApp", response.toString());
			SoapObject header= (SoapObject) response.getProperty("Header");
			Log.i("myApp","GET NITRITE LEVEL - Status Code:"+header.getProperty("StatusCode").toString());
		}
	}
}

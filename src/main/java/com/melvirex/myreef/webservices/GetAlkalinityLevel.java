/*
 * Fetches a user's stored alkalinity readings from the reef SOAP service and writes them into
 * static fields on HardnessAlkalinity. CallService sends the user ID, derives STATUS_CODE from the
 * reply, then appends dates and values on success or one placeholder entry otherwise. Listeners
 * get GetCompleted only after those fields are filled.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import com.melvirex.myreef.main.HardnessAlkalinity;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetAlkalinityLevel extends WebServicesConnector {

	private boolean debug = false;
	private SoapObject response;
	
	public GetAlkalinityLevel() {
	}

	public void CallService(Integer reeferID)
	{

		String METHOD_NAME="GetAlkalinityLevel";
		String SOAP_ACTION="http://tempuri.org/IReefService/GetAlkalinityLevel";

		this.setSoapActionValidation(SOAP_ACTION);
		this.setValidationMethod(METHOD_NAME);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("userID");
		pi1.setValue(reeferID);
		pi1.setType(Integer.class);

		response=this.ServiceCall(new PropertyInfo[] { pi1 });

		if(debug) {
			Log.i("myApp", "Alkalinity response: "+response.toString());
			Log.i("myApp", "Alkalinity Count: "+response.getProperty("Count").toString());
			SoapObject header= (SoapObject) response.getProperty("Header");
			Log.i("myApp","Alkalinity StatusCode: "+header.getProperty("StatusCode").toString());
		}
		// "-1" when ServiceCall returned null, otherwise the Header's StatusCode text.
		HardnessAlkalinity.STATUS_CODE = response == null ? "-1" : ((SoapObject) response.getProperty("Header")).getProperty("StatusCode").toString();
		if(HardnessAlkalinity.STATUS_CODE.equals("0")) {
			// Taken from the Count property, not from the number of Levels entries added below.
			HardnessAlkalinity.AlkalinityDataCount = Integer.valueOf(response.getProperty("Count").toString());
			SoapObject levels = (SoapObject)response.getProperty("Levels");

			for(int i=0; i < levels.getPropertyCount(); i++){
				SoapObject level = (SoapObject)levels.getProperty(i);
				// Each entry adds its first ten Date characters and its Value parsed as a double,
				// in response order; the lists are appended to and not cleared here.
				HardnessAlkalinity.alkalinityDate.add(level.getProperty("Date").toString().substring(0, 10));
				HardnessAlkalinity.alkalinityData.add(Double.parseDouble(level.getProperty("Value").toString()));
				if(debug){
					Log.i("myApp", "Alkalinity Count: "+Double.parseDouble(level.getProperty("Value").toString()));
					Log.i("myApp", "Get Alkalinity Date: "+level.getProperty("Date").toString().substring(0, 10));
				}
			}
		}else{
			// A non-"0" status, such as "-1", gives count 1 with a "0" date and 0.0 value, so one
			// entry is added.
			HardnessAlkalinity.AlkalinityDataCount = 1;
			HardnessAlkalinity.alkalinityDate.add("0");
			HardnessAlkalinity.alkalinityData.add(0.0);
		}
		// Runs after the static fields are written, so listeners read this call's data.
		for (ServiceCompleteListener l : listeners) {
			l.GetCompleted();
		}

		if(debug)
		{
			Log.i("myApp", response.toString());
			SoapObject header= (SoapObject) response.getProperty("Header");
			Log.i("myApp","GET ALKALINITY LEVEL - Status Code:"+header.getProperty("StatusCode").toString());
		}
	}
}

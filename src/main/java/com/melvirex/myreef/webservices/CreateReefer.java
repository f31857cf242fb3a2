/*
 * Creates a user by email through the reef SOAP service and then resolves that user's numeric ID.
 * The constructor makes the create call at once and keeps the response; getReeferID reads its
 * StatusCode and, on "0", makes a second lookup with GetReefer.
 */
package com.melvirex.myreef.webservices;

import android.util.Log;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CreateReefer extends WebServicesConnector {

	private boolean debug=false;
	/**
	 * Holds the create call's reply for getReeferID to inspect.
	 */
	private SoapObject response;

	public CreateReefer(String email)
	{	
		String METHOD_NAME="CreateUser";
		String SOAP_ACTION="http://tempuri.org/IReefService/CreateUser";
		
		this.setSoapActionValidation(SOAP_ACTION);
		this.setValidationMethod(METHOD_NAME);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("email");
		pi1.setValue(email);
		pi1.setType(String.class);
				
		
		response=this.ServiceCall(new PropertyInfo[] { pi1 });
		
		if(debug){
			Log.i("myApp", response.toString());
			SoapObject header= (SoapObject) response.getProperty("Header");
			Log.i("myApp","Status Code:"+header.getProperty("Description").toString());
		}
		
		
	}
	
	public int getReeferID(String email)
	{
		// -1 is returned unless the create status is "0" and the lookup succeeds.
		int reeferID =-1;
		// null when the create call failed
		if(response == null)
			return reeferID;
		SoapObject header= (SoapObject) response.getProperty("Header");
		// Only StatusCode "0" triggers the second call.
		if(header.getProperty("StatusCode").toString().equals("0"))
		{
			try
			{
				// Looks up by the email passed here, not the one given to the constructor.
				GetReefer gr = new GetReefer(email);
				reeferID = gr.getReeferID();
			}catch(Exception e){
				// Any lookup exception is swallowed, leaving -1 as the result.
				if(debug)
					Log.i("myApp","Enter Create Reefer ID service call: "+e);
			}
		}
		return reeferID;
	}
}

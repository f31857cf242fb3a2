/*
 * Callback that service classes invoke after a fetch or update finishes.
 */
package com.melvirex.myreef.webservices;

public interface ServiceCompleteListener {
	public abstract void GetCompleted();
	public abstract void AddCompleted();
	public abstract void UpdateCompleted();
	
}

/*
 * Stand-in for Google Mobile Ads (not served by Maven Central; ad services are not rebuilt): an
 * empty ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

/*
 * Stand-in for the ad service's banner API (package com.google.ads): it serves no ad. A request
 * for one ad.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}

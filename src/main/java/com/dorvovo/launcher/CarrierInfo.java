/*
 * Holds an operator name and its mobile codes, defaulting to null and -1.
 */
package com.dorvovo.launcher;

class CarrierInfo {
	public String operatorName = null;
	public int mcc = -1;
	public int mnc = -1;
}

// Stand-in for Google Play services' Barcode (com.google.android.gms.vision.barcode): a found code
// and the format flag the app asks for.
package com.google.android.gms.vision.barcode;

public class Barcode {
	public static final int QR_CODE = 256;

	public String displayValue;

	public Barcode(String displayValue) {
		this.displayValue = displayValue;
	}
}

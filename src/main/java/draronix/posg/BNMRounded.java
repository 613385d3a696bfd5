/*
 * Rounds money amounts. decimalPlace rounds half up to a given number of places, and getResult
 * uses it to nudge a two-place amount according to its last digit.
 */
package draronix.posg;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BNMRounded {
	
	// Rounds an amount to the nearest 0.05 based on its second decimal digit.
	public static double getResult(double n) {
		
		// Rounding to two places first means the string below has at most two decimals to inspect.
		double r = decimalPlace(n, 2);
		String s1 = Double.toString(r);
		String s2 = s1.substring(s1.indexOf(".") + 1);
		// s3 is the second decimal digit, or empty when there is only one decimal digit. For
		// example, 1.27 gives "7", so p is -0.02 and the result is 1.25, while 1.2 gives "" and
		// stays 1.2.
		String s3 = s2.substring(1);
		
		double p;
		
		if ("1".equals(s3)) {
			p = -0.01;
		} else if ("6".equals(s3)) {
			p = -0.01;
		} else if ("2".equals(s3)) {
			p = -0.02;
		} else if ("7".equals(s3)) {
			p = -0.02;
		} else if ("3".equals(s3)) {
			p = 0.02;
		} else if ("8".equals(s3)) {
			p = 0.02;
		} else if ("4".equals(s3)) {
			p = 0.01;
		} else if ("9".equals(s3)) {
			p = 0.01;
		} else {
			p = 0.0;
		}
		
		return decimalPlace(r + p, 2);
	}

	public static double decimalPlace(double n, int p) {
		BigDecimal bigDecimal = BigDecimal.valueOf(n);
		bigDecimal = bigDecimal.setScale(p, RoundingMode.HALF_UP);
		return bigDecimal.doubleValue();
	}
	
}

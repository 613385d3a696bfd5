/*
 * Checks that BNMRounded.getResult rounds amounts to the nearest five sen, for example 12.43 to
 * 12.45 and 12.42 to 12.40, including zero.
 */
package draronix.posg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundingTest {

	@Test
	public void payableIsRoundedToTheNearestFiveSen() {
		double[][] cases = {
				{12.43, 12.45}, {12.42, 12.40}, {12.41, 12.40}, {12.44, 12.45}, {12.45, 12.45},
				{12.46, 12.45}, {12.47, 12.45}, {12.48, 12.50}, {12.49, 12.50}, {12.40, 12.40},
				{7.117, 7.10}, {1.025, 1.05}, {0.0, 0.0}};
		for (double[] c : cases) {
			assertEquals("rounding " + c[0], c[1], BNMRounded.getResult(c[0]), 1e-9);
		}
	}
}

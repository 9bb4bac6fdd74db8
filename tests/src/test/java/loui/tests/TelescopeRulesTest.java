/*
 * Checks HelperUtilities.getOffsetValuesFromCenterAffine with an affine matrix set and with no
 * parameters at all.
 */
package loui.tests;

import static org.junit.Assert.assertArrayEquals;

import edu.welrivex.lig.common.dct.model.OffsetParameters;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;

import org.junit.Test;

/** The rules the telescope side rests on: pointing offsets through the affine matrix. */
public class TelescopeRulesTest {

	@Test
	public void offsetsFromTheReferencePixel() {
		OffsetParameters p = new OffsetParameters();
		p.setXCenter(100);
		p.setYCenter(100);
		p.setXScale(0.5);
		p.setYScale(0.25);
		// pointing: the affine matrix, when configured, replaces the plate scales; turned by rotPA - iaa
		p.setAffine(0, 0.1, -0.1, 0);
		// The pixel lies 10 right of the centre (100, 100) and the angles 30 and 30 cancel, so the
		// matrix maps (10, 0) to (0, -1) and the scales 0.5 and 0.25 play no part.
		assertArrayEquals(new double[] { 0, -1 }, HelperUtilities.getOffsetValuesFromCenterAffine(p, new double[] { 110, 100 }, 30, 30), 1e-9);
		// Null parameters give zero offsets.
		assertArrayEquals(new double[] { 0, 0 }, HelperUtilities.getOffsetValuesFromCenterAffine(null, new double[] { 1, 2 }, 0, 0), 0);
	}
}

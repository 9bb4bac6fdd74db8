/*
 * Computes a chi-square statistic from two arrays, and its upper-tail probability through Commons
 * Math's ChiSquaredDistribution.
 */
package edu.welrivex.lig.common.utils;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;

/**
 * Statistics helpers.
 */
public final class MathUtilities {

	private MathUtilities() {
	}

	/**
	 * Chi-square of observed against expected values: the sum of (observed - expected)^2 / expected.
	 * Entries with an expected value of 0 are skipped.
	 * 
	 * @param expected the expected values
	 * @param observed the observed values, same length
	 * @return the chi-square value
	 */
	public static double chisq(double[] expected, double[] observed) {
		double sum = 0.0;
		// The loop runs over expected, so observed must be at least as long. Expected {2, 0} and
		// observed {4, 5} give (4 - 2)^2 / 2 = 2.0, with the second entry skipped.
		for (int i = 0; i < expected.length; i++) {
			if (expected[i] != 0.0) {
				double d = observed[i] - expected[i];
				sum += d * d / expected[i];
			}
		}
		return sum;
	}

	/**
	 * Upper-tail probability of the chi-square distribution, P(X >= chisq).
	 * 
	 * @param chisq the chi-square value
	 * @param degreesOfFreedom the degrees of freedom
	 * @return the probability; 1.0 when chisq <= 0 or degreesOfFreedom < 1
	 */
	public static double pochisq(double chisq, int degreesOfFreedom) {
		// The guard returns 1.0 without building the distribution, which needs positive degrees of
		// freedom.
		if (chisq <= 0.0 || degreesOfFreedom < 1) {
			return 1.0;
		}
		return 1.0 - new ChiSquaredDistribution(degreesOfFreedom).cumulativeProbability(chisq);
	}
}

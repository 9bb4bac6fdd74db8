/*
 * Summarizes the pixel values of one image for display scaling. The constructor turns the per-bin
 * counts into a running cumulative count once. getEqualizedValue reads the cumulative fraction at
 * a value offset. estimateSigma locates two percentile positions in the cumulative array through
 * percentileBin's binary search and caches the result in sigma. min and max only set the value
 * range that maps bins to physical values. Because cumulative is built only in the constructor,
 * changes made later to the array the caller passed reach counts but not cumulative.
 */
package edu.welrivex.loui.imager.model;

import org.apache.log4j.Logger;

/**
 * Histogram of an image's physical pixel values (bZero + bScale * raw) over [min, max], in
 * equal-width bins (65536 from ScaleUtilities.computeHistogram). Bin i covers the values from
 * min + i * binWidth, binWidth = (max - min) / (bins - 1), so the value max falls in the last bin.
 * Gives the equalized value for the HIST_EQ scale and the noise sigma for the ASINH scale.
 */
public class Histogram {

	private static final Logger logger = Logger.getLogger(Histogram.class);

	/** Fraction of a normal distribution below mean - sigma. */
	private static final double LOWER_SIGMA_FRACTION = 0.158655;
	/** Fraction of a normal distribution below mean + sigma. */
	private static final double UPPER_SIGMA_FRACTION = 0.841345;

	private final float min;
	private final float max;
	private final int totalCount;
	private final int[] counts;
	/** cumulative[i] = counts[0] + ... + counts[i]. */
	private final long[] cumulative;
	/** Computed on the first estimateSigma() call. */
	private float sigma = Float.NaN;

	/**
	 * @param min physical value of the first bin (data minimum)
	 * @param max physical value of the last bin (data maximum)
	 * @param totalCount number of pixels counted, the sum of counts
	 * @param counts pixels per bin; kept, not copied
	 */
	public Histogram(float min, float max, int totalCount, int[] counts) {
		this.min = min;
		this.max = max;
		this.totalCount = totalCount;
		this.counts = counts;
		// The running sum is a long, so adding many int counts cannot overflow the way an int sum
		// would past about 2.1 billion pixels.
		this.cumulative = new long[counts.length];
		long sum = 0;
		for (int i = 0; i < counts.length; i++) {
			sum += counts[i];
			cumulative[i] = sum;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Histogram(min=" + min + ", max=" + max + ", totalCount=" + totalCount
					+ ", bins=" + counts.length + ")");
		}
	}

	/** @return the data minimum in physical units */
	public float getMin() {
		return min;
	}

	/** @return the data maximum in physical units */
	public float getMax() {
		return max;
	}

	/** @return the value range max - min, 0 when the histogram is empty or flat */
	private double range() {
		// Widening to double before subtracting keeps the float difference exact. Any NaN bound or
		// max <= min gives 0, and the callers treat 0 as "nothing to scale".
		return max > min ? (double) max - min : 0;
	}

	/**
	 * Histogram-equalized value: the fraction of pixels at or below the given value, times
	 * max - min. Example: with min 100 and max 1100, v = 1000 (the value 1100) gives 1000, and the
	 * median pixel's offset gives about 500. Non-decreasing in v.
	 * 
	 * @param v offset val - min in physical units (0..max-min), not a bin index; clamped
	 * @return the equalized value, 0..max-min
	 */
	public float getEqualizedValue(int v) {
		double range = range();
		// This guard keeps both later divisions, by range and by totalCount, away from zero.
		if (range <= 0 || totalCount <= 0) {
			return 0f;
		}
		int last = counts.length - 1;
		// last / range is bins per physical unit. Example: 65536 bins over a range of 1000 gives
		// 65.535, so v = 500 maps to bin 32767 (32767.5 truncated).
		int bin = (int) (v * (last / range));
		// Clamping keeps a negative v, or one past max - min, inside the array; these read bin 0
		// or the last bin.
		bin = Math.max(0, Math.min(bin, last));
		return (float) ((double) cumulative[bin] / totalCount * range);
	}

	/**
	 * Robust estimate of the noise (background) sigma: half the distance between the 15.9 % and
	 * 84.1 % points of the distribution, which is sigma for gaussian noise, and is little moved by
	 * the few bright pixels of stars. Used as the softening scale of the ASINH scale.
	 * 
	 * @return sigma in physical units, always > 0
	 */
	public float estimateSigma() {
		// NaN marks "not yet computed". The stored value is always positive, so after the first
		// call this branch is skipped.
		if (Float.isNaN(sigma)) {
			double range = range();
			double binWidth = range / (counts.length - 1);
			double result = 0;
			if (range > 0 && totalCount > 0) {
				double low = percentileBin(LOWER_SIGMA_FRACTION);
				double high = percentileBin(UPPER_SIGMA_FRACTION);
				// The percentile positions are in bins and binWidth converts them to physical
				// units. Example: range 65535 over 65536 bins gives binWidth 1, and positions
				// 1000.2 and 1040.6 give sigma 20.2.
				result = (high - low) / 2 * binWidth;
			}
			// Written as !(result > 0) so that a NaN result is replaced as well as zero or a
			// negative one.
			if (!(result > 0)) {
				// A flat or empty image: any positive softening scale will do.
				result = binWidth > 0 ? binWidth : 1;
			}
			sigma = (float) result;
			if (logger.isDebugEnabled()) {
				logger.debug("estimateSigma() - sigma = " + sigma);
			}
		}
		return sigma;
	}

	/**
	 * Position, in bins, below which the given fraction of the pixels lie; interpolated within
	 * the bin, bin i spanning i..i+1.
	 */
	private double percentileBin(double fraction) {
		// The fraction is taken of the summed counts, not totalCount, so the percentile depends
		// only on the bins.
		long total = cumulative[cumulative.length - 1];
		double target = fraction * total;
		int lo = 0;
		int hi = cumulative.length - 1;
		// first bin whose cumulative count reaches the target
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (cumulative[mid] >= target) {
				hi = mid;
			} else {
				lo = mid + 1;
			}
		}
		long before = lo > 0 ? cumulative[lo - 1] : 0;
		// Linear position inside the bin. Example: 100 pixels before the bin, 50 in it and a
		// target of 125 give lo + 0.5. An empty bin adds 0 rather than dividing by zero.
		double inBin = counts[lo] > 0 ? (target - before) / counts[lo] : 0;
		return lo + inBin;
	}
}

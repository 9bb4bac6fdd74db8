// Stand-in for jsky's science.IQE (image quality estimate): centroid and FWHM of a star in a pixel box, from moments.
package jsky.science;

import java.util.ArrayList;
import java.util.List;

/**
 * Centre and width of one star in a small box of pixels. Pixel (x, y) is {@code box[x][y]}; x and
 * y are 0-based and a pixel's centre is at its integer index, so in a box built with row 0 at the
 * bottom, {@link #getMeanY()} counts upward from that row.
 * <p>
 * Method: the background is the mean of the box's edge pixels after 3-sigma clipping; after it is
 * subtracted, the centroid and second moments along x and y are taken with a Gaussian weight that
 * is re-centred and resized to the star until it settles (exact for a Gaussian star, and much less
 * sensitive to noise than plain moments). FWHM = 2.3548 sigma, in pixels, along x and along y. No
 * Gaussian fit is made.
 */
public class IQE {

	private static final double FWHM_PER_SIGMA = 2.0 * Math.sqrt(2.0 * Math.log(2.0));

	private double meanX;
	private double meanY;
	private double fwhmX;
	private double fwhmY;

	private IQE() {
	}

	/**
	 * @param box pixel values, {@code box[x][y]}, at least 3 x 3
	 * @return the estimate; for a box with no star above the background, the brightest pixel's
	 *         position (the box centre for a flat box) and FWHM 0
	 */
	public static IQE twoDimIQE(float[][] box) {
		int nx = box.length;
		int ny = box[0].length;
		if (nx < 3 || ny < 3) {
			throw new IllegalArgumentException("Box too small: " + nx + " x " + ny);
		}
		IQE iqe = new IQE();
		double background = edgeBackground(box);

		// Start on the pixel whose 3 x 3 neighbourhood is brightest (a single hot pixel loses);
		// the box centre unless another is strictly brighter.
		double cx = nx / 2, cy = ny / 2;
		double best = sum3x3(box, nx / 2, ny / 2);
		for (int x = 1; x < nx - 1; x++) {
			for (int y = 1; y < ny - 1; y++) {
				double sum = sum3x3(box, x, y);
				if (sum > best) {
					best = sum;
					cx = x;
					cy = y;
				}
			}
		}
		iqe.meanX = cx;
		iqe.meanY = cy;

		// Moments weighted by a Gaussian of the current width estimate, centred on the current
		// centre. For a Gaussian star of sigma s under a weight of sigma w, the weighted variance
		// is v = s^2 w^2 / (s^2 + w^2) and the weighted mean lies w^2 / (s^2 + w^2) of the way to
		// the star; both are inverted below, and the weight is then set to the new estimate.
		double wx = 2.0, wy = 2.0;
		double maxWidth = Math.max(nx, ny);
		for (int iteration = 0; iteration < 100; iteration++) {
			double s = 0, sx = 0, sy = 0, sxx = 0, syy = 0;
			for (int x = 0; x < nx; x++) {
				for (int y = 0; y < ny; y++) {
					double dx = x - cx, dy = y - cy;
					double v = (box[x][y] - background)
							* Math.exp(-0.5 * (dx * dx / (wx * wx) + dy * dy / (wy * wy)));
					s += v;
					sx += v * dx;
					sy += v * dy;
					sxx += v * dx * dx;
					syy += v * dy * dy;
				}
			}
			if (!(s > 0)) {
				break;
			}
			double mx = sx / s, my = sy / s;
			double vx = sxx / s - mx * mx, vy = syy / s - my * my;
			if (!(vx > 0 && vy > 0)) {
				break;
			}
			if (vx >= 0.99 * wx * wx || vy >= 0.99 * wy * wy) {
				// The star is wider than the weight can measure: widen it and try again.
				if (wx >= maxWidth && wy >= maxWidth) {
					break;
				}
				wx = Math.min(1.5 * wx, maxWidth);
				wy = Math.min(1.5 * wy, maxWidth);
				continue;
			}
			double sigmaX2 = vx * wx * wx / (wx * wx - vx);
			double sigmaY2 = vy * wy * wy / (wy * wy - vy);
			double newX = cx + mx * (sigmaX2 + wx * wx) / (wx * wx);
			double newY = cy + my * (sigmaY2 + wy * wy) / (wy * wy);
			if (newX < 0 || newX > nx - 1 || newY < 0 || newY > ny - 1) {
				break;
			}
			double newWx = Math.min(Math.sqrt(sigmaX2), maxWidth);
			double newWy = Math.min(Math.sqrt(sigmaY2), maxWidth);
			boolean settled = Math.hypot(newX - cx, newY - cy) < 1e-5
					&& Math.abs(newWx - wx) < 1e-5 && Math.abs(newWy - wy) < 1e-5;
			iqe.meanX = cx = newX;
			iqe.meanY = cy = newY;
			iqe.fwhmX = FWHM_PER_SIGMA * newWx;
			iqe.fwhmY = FWHM_PER_SIGMA * newWy;
			wx = newWx;
			wy = newWy;
			if (settled) {
				break;
			}
		}
		return iqe;
	}

	private static double sum3x3(float[][] box, int x, int y) {
		double sum = 0;
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				sum += box[x + i][y + j];
			}
		}
		return sum;
	}

	/** Mean of the edge pixels, leaving out those more than 3 sigma from it (a few passes). */
	private static double edgeBackground(float[][] box) {
		int nx = box.length, ny = box[0].length;
		List<Double> values = new ArrayList<>();
		for (int x = 0; x < nx; x++) {
			for (int y = 0; y < ny; y++) {
				if (x == 0 || y == 0 || x == nx - 1 || y == ny - 1) {
					values.add((double) box[x][y]);
				}
			}
		}
		double mean = 0;
		for (int pass = 0; pass < 5; pass++) {
			double s = 0, ss = 0;
			for (double v : values) {
				s += v;
				ss += v * v;
			}
			mean = s / values.size();
			double sigma = Math.sqrt(Math.max(0, ss / values.size() - mean * mean));
			List<Double> kept = new ArrayList<>();
			for (double v : values) {
				if (Math.abs(v - mean) <= 3 * sigma) {
					kept.add(v);
				}
			}
			if (kept.size() == values.size() || kept.isEmpty()) {
				break;
			}
			values = kept;
		}
		return mean;
	}

	/** @return the centroid's x, pixels from the centre of column 0 */
	public double getMeanX() {
		return meanX;
	}

	/** @return the centroid's y, pixels from the centre of row 0 */
	public double getMeanY() {
		return meanY;
	}

	/** @return the full width at half maximum along x, pixels (0 if none was measured) */
	public double getFwhmX() {
		return fwhmX;
	}

	/** @return the full width at half maximum along y, pixels (0 if none was measured) */
	public double getFwhmY() {
		return fwhmY;
	}
}

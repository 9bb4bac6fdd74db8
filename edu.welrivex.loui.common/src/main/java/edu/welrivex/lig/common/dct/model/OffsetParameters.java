/*
 * Plain holder of one detector's offset geometry. All values come through setters, and fields that
 * are never set keep their defaults: a centre of 0, a scale of 1 arcsec/pixel, a box size of 0 and
 * no affine matrix. getAffine gives callers one pixel-to-sky matrix in every case: the configured
 * one when all four entries are set, else the diagonal of the plate scales.
 */
package edu.welrivex.lig.common.dct.model;

/**
 * Geometry of a detector for turning an image position into a telescope offset, configured per
 * hardware id under {@code offset-parameters.offset-parameter(i)}: the reference pixel the
 * telescope points at, the plate scales (arcsec/pixel, the sign giving the parity), an optional
 * affine pixel-to-sky matrix, the rotation of the detector relative to the telescope's az/el frame,
 * the instrument alignment angle and the size of the fitting box.
 */
public class OffsetParameters {

	private String name;
	private float iaa;
	private float rotationAngle;
	private int boxSize;
	private double xCenter;
	private double yCenter;
	/**
	 * The scales default to 1.0 so that the diagonal matrix from getAffine is the identity when
	 * nothing is configured.
	 */
	private double xScale = 1.0;
	private double yScale = 1.0;
	/**
	 * The matrix entries are boxed so that null can mean not configured, which 0 could not
	 * express.
	 */
	private Double a11;
	private Double a12;
	private Double a21;
	private Double a22;

	public OffsetParameters() {
	}

	/**
	 * @return the hardware id these parameters belong to
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the instrumental instrument alignment angle, degrees
	 */
	public float getIaa() {
		return iaa;
	}

	public void setIaa(float iaa) {
		this.iaa = iaa;
	}

	/**
	 * @return the angle added to the rotator position angle to turn detector axes into az/el,
	 *         degrees
	 */
	public float getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	/**
	 * @return the side of the star-fitting box, pixels
	 */
	public int getBoxSize() {
		return boxSize;
	}

	public void setBoxSize(int boxSize) {
		this.boxSize = boxSize;
	}

	/**
	 * @return the x of the reference pixel
	 */
	public double getXCenter() {
		return xCenter;
	}

	public void setXCenter(double xCenter) {
		this.xCenter = xCenter;
	}

	/**
	 * @return the y of the reference pixel
	 */
	public double getYCenter() {
		return yCenter;
	}

	public void setYCenter(double yCenter) {
		this.yCenter = yCenter;
	}

	/**
	 * @return the plate scale along x, arcsec/pixel
	 */
	public double getXScale() {
		return xScale;
	}

	public void setXScale(double xScale) {
		this.xScale = xScale;
	}

	/**
	 * @return the plate scale along y, arcsec/pixel
	 */
	public double getYScale() {
		return yScale;
	}

	public void setYScale(double yScale) {
		this.yScale = yScale;
	}

	/**
	 * Sets the affine matrix taking pixel differences (dx, dy) to sky offsets (u, v) in arcsec:
	 * u = a11 dx + a12 dy, v = a21 dx + a22 dy.
	 */
	public void setAffine(double a11, double a12, double a21, double a22) {
		// The four values are boxed on assignment, so after this call getAffine returns the
		// matrix.
		this.a11 = a11;
		this.a12 = a12;
		this.a21 = a21;
		this.a22 = a22;
	}

	/**
	 * @return the affine matrix {{a11, a12}, {a21, a22}} in arcsec/pixel; the diagonal of the plate
	 *         scales when no matrix is configured
	 */
	public double[][] getAffine() {
		// All four entries are needed. If any one is null, the whole matrix is ignored in favour
		// of the scales.
		if (a11 == null || a12 == null || a21 == null || a22 == null) {
			// For example, scales of 0.12 and -0.12 give {{0.12, 0}, {0, -0.12}}. A difference of
			// dx = 10, dy = 5 then gives u = 1.2 and v = -0.6 arcsec.
			return new double[][] { { xScale, 0.0 }, { 0.0, yScale } };
		}
		// A new array is built on each call, so a caller may change it without affecting these
		// parameters.
		return new double[][] { { a11, a12 }, { a21, a22 } };
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("OffsetParameters[");
		sb.append("name=").append(name);
		sb.append(", iaa=").append(iaa);
		sb.append(", rotationAngle=").append(rotationAngle);
		sb.append(", boxSize=").append(boxSize);
		sb.append(", center=(").append(xCenter).append(", ").append(yCenter).append(")");
		sb.append(", scale=(").append(xScale).append(", ").append(yScale).append(")");
		// The same all-four test as getAffine, so the matrix is printed only when it is actually
		// used.
		if (a11 != null && a12 != null && a21 != null && a22 != null) {
			sb.append(", affine=[[").append(a11).append(", ").append(a12).append("], [").append(a21).append(", ")
					.append(a22).append("]]");
		}
		return sb.append("]").toString();
	}
}

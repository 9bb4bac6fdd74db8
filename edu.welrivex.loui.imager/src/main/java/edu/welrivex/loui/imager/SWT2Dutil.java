/*
 * Maps SWT points and rectangles between image and screen coordinates through an AWT
 * AffineTransform, keeping no state but the logger. The rectangle methods first normalize the
 * rectangle with absRect. They then map only its top-left corner with transformPoint or
 * inverseTransformPoint, and scale or unscale its size by the transform's scale factors. Every
 * method returns a new object and leaves its arguments unchanged.
 */
package edu.welrivex.loui.imager;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Applies the canvas' java.awt AffineTransform (scale and translation only) to SWT points and
 * rectangles: image coordinates to screen coordinates and back. Results are truncated to int.
 */
public class SWT2Dutil {

	private static final Logger logger = Logger.getLogger(SWT2Dutil.class);

	private SWT2Dutil() {
	}

	/**
	 * Transforms a point.
	 * 
	 * @param af the transform
	 * @param pt the source point
	 * @return the transformed point
	 */
	public static Point transformPoint(AffineTransform af, Point pt) {
		// Passing null as the destination makes AWT allocate the result point. The int cast
		// truncates toward zero, so with scale 2 and translation 10, (3, 4) gives (16, 18), and
		// -0.5 gives 0 rather than -1.
		Point2D dest = af.transform(new Point2D.Double(pt.x, pt.y), null);
		return new Point((int) dest.getX(), (int) dest.getY());
	}

	/**
	 * Transforms a point with the inverse of the transform.
	 * 
	 * @param af the transform, invertible (scale not 0)
	 * @param pt the source point
	 * @return the inverse-transformed point; pt unchanged if af cannot be inverted
	 */
	public static Point inverseTransformPoint(AffineTransform af, Point pt) {
		try {
			// AWT throws NoninvertibleTransformException when the determinant is 0, for example
			// when a scale factor is 0.
			Point2D dest = af.inverseTransform(new Point2D.Double(pt.x, pt.y), null);
			return new Point((int) dest.getX(), (int) dest.getY());
		} catch (NoninvertibleTransformException e) {
			logger.error("inverseTransformPoint(AffineTransform, Point)", e);
			// On failure the caller still gets a new Point, holding the untransformed coordinates.
			return new Point(pt.x, pt.y);
		}
	}

	/**
	 * Returns an equivalent rectangle with width and height >= 0. Example: (10, 10, -4, -6) gives
	 * (6, 4, 4, 6).
	 * 
	 * @param src the source rectangle
	 * @return a new rectangle
	 */
	public static Rectangle absRect(Rectangle src) {
		Rectangle dest = new Rectangle(src.x, src.y, src.width, src.height);
		if (dest.width < 0) {
			// x must move before width changes sign, because it is shifted by the still-negative
			// width onto the left edge.
			dest.x += dest.width;
			dest.width = -dest.width;
		}
		if (dest.height < 0) {
			dest.y += dest.height;
			dest.height = -dest.height;
		}
		return dest;
	}

	/**
	 * Transforms a rectangle: its top-left corner by the transform, its size by the scale.
	 * 
	 * @param af the transform (scale and translation)
	 * @param src the rectangle in source (image) coordinates
	 * @return the rectangle in destination (screen) coordinates
	 */
	public static Rectangle transformRect(AffineTransform af, Rectangle src) {
		// Only one corner is mapped, so the rectangle is normalized first to make that corner the
		// top-left one. The size uses only getScaleX and getScaleY, which matches the mapped
		// corners only when af has no rotation or shear.
		Rectangle dest = absRect(src);
		Point origin = transformPoint(af, new Point(dest.x, dest.y));
		dest.x = origin.x;
		dest.y = origin.y;
		// Example: width 10 at scale 1.5 gives 15, and width 3 at scale 0.5 gives 1, because 1.5
		// is truncated.
		dest.width = (int) (dest.width * af.getScaleX());
		dest.height = (int) (dest.height * af.getScaleY());
		return dest;
	}

	/**
	 * Transforms a rectangle with the inverse transform: its top-left corner by the inverse, its
	 * size divided by the scale.
	 * 
	 * @param af the transform (scale and translation, scale > 0)
	 * @param src the rectangle in destination (screen) coordinates
	 * @return the rectangle in source (image) coordinates
	 */
	public static Rectangle inverseTransformRect(AffineTransform af, Rectangle src) {
		Rectangle dest = absRect(src);
		Point origin = inverseTransformPoint(af, new Point(dest.x, dest.y));
		dest.x = origin.x;
		dest.y = origin.y;
		// Example: a screen width of 31 at scale 2 gives 15 image pixels, because 15.5 is
		// truncated.
		dest.width = (int) (dest.width / af.getScaleX());
		dest.height = (int) (dest.height / af.getScaleY());
		return dest;
	}
}

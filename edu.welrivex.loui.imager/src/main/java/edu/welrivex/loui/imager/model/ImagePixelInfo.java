package edu.welrivex.loui.imager.model;

import edu.welrivex.lig.common.model.BaseModel;

import org.eclipse.swt.graphics.Point;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Simple XML binds only the annotated string fields from an imager_struct element; x, y and
 * imagePoint are filled in by callers.
 */
@Root(name = "imager_struct")
public class ImagePixelInfo extends BaseModel {

	/**
	 * required=false lets the element be absent, leaving the field null rather than failing the
	 * read.
	 */
	@Element(required = false)
	private String intensity;

	/**
	 * The element name defaults to the field name, so renaming this field changes the expected XML
	 * tag.
	 */
	@Element(required = false)
	private String xValue;

	@Element(required = false)
	private String yValue;

	private int x;

	private int y;

	private Point imagePoint;

	/**
	 * @return the intensity
	 */
	public String getIntensity() {
		return intensity;
	}

	/**
	 * @param intensity
	 *            the intensity to set
	 */
	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}

	/**
	 * @return the xValue
	 */
	public String getXValue() {
		return xValue;
	}

	/**
	 * @param x
	 *            the xValue to set
	 */
	public void setXValue(String x) {
		this.xValue = x;
	}

	/**
	 * @return the yValue
	 */
	public String getYValue() {
		return yValue;
	}

	/**
	 * @param y
	 *            the yValue to set
	 */
	public void setYValue(String y) {
		this.yValue = y;
	}

	/**
	 * @return the x
	 */
	public int getX() {
		return x;
	}

	/**
	 * @param x
	 *            the x to set
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * @return the y
	 */
	public int getY() {
		return y;
	}

	/**
	 * @param y
	 *            the y to set
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * @return the imagePoint
	 */
	public Point getImagePoint() {
		return imagePoint;
	}

	/**
	 * @param imagePoint
	 *            the imagePoint to set
	 */
	public void setImagePoint(Point imagePoint) {
		this.imagePoint = imagePoint;
	}
}

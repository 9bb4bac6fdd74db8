/*
 * Holds one raw frame of unsigned 16-bit pixels together with the display state derived from it: a
 * histogram, a palette, scaling bounds and the scaled SWT ImageData. It also carries the ROI,
 * subframe, photometry and focus targets. The constructor computes the histogram and a first
 * scaled image. rescale() and setScaleParams() rebuild scaledImage from rawImage using the current
 * method, bounds, histogram and palette. The other setters only store a value and recompute
 * nothing, so callers must call rescale() themselves afterwards.
 */
package edu.welrivex.loui.imager.model;

import edu.welrivex.loui.imager.utils.ScaleUtilities;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class LoisImage {
	private static final Logger logger = Logger.getLogger(LoisImage.class);

	private int width;
	private int height;

	/**
	 * The physical value of a pixel is raw*bscale+bzero. The constructor sets scale 1 and offset
	 * 0, so at first the physical value equals the raw one.
	 */
	private float bzero;
	private float bscale;
	/**
	 * Indexed [x][y], so the first index runs across the width. As char, pixel values range from 0
	 * to 65535.
	 */
	private char[][] rawImage;

	private Histogram hist;
	private PaletteData palette;
	private int colorMapIndex;

	private ScaleType scaleMethod;
	private int scaleParamsMode;
	private float userMin;
	private float userMax;

	private ImageData scaledImage;
	private float zoomFactor;
	private Rectangle roi;
	private PhotometryTarget photometryTarget;
	private boolean activeGuider = false;
	private PhotAnalysisParams defaultPhotAnalysisParams;
	private Integer currentBinFactor;
	private FocusParams defaultFocusParams;
	private FocusTarget focusTarget;
	private Rectangle definedSubframe;

	/**
	 * rawImage must be non-null and have at least one column, because the height comes from
	 * rawImage[0]. The user bounds start at the histogram's minimum and maximum.
	 */
	public LoisImage(char[][] rawImage, ScaleType scaleType, RGB[] rgb) {
		if (logger.isTraceEnabled()) {
			logger.trace("LoisImage(char[][] rawImage=" + rawImage
					+ ", ScaleType scaleType=" + scaleType + ", RGB[] rgb="
					+ rgb + ") - start");
		}

		this.bscale = 1;
		this.bzero = 0;
		this.scaleMethod = scaleType;

		this.width = rawImage.length;
		this.height = rawImage[0].length;

		this.rawImage = rawImage;
		this.palette = new PaletteData(rgb);

		// Computed only here, with offset 0 and scale 1. setBzero, setRawImage and the size
		// setters do not recompute it.
		this.hist = ScaleUtilities.computeHistogram(rawImage, bzero, bscale);
		userMax = hist.getMax();
		userMin = hist.getMin();

		// This overload takes no user bounds; rescale() passes userMin and userMax.
		this.scaledImage = ScaleUtilities.createScaledImages(scaleMethod,
				rawImage, bzero, bscale, width, height, hist, palette);

		this.zoomFactor = 1.0f;
		this.scaleParamsMode = 0;
		this.colorMapIndex = 0;

		if (logger.isTraceEnabled()) {
			logger.trace("LoisImage(char[][], ScaleType, RGB[]) - end");
		}
	}

	/**
	 * Uses LINEAR scaling.
	 */
	public LoisImage(char[][] rawImage, RGB[] rgb) {
		this(rawImage, ScaleType.LINEAR, rgb);
		if (logger.isTraceEnabled()) {
			logger.trace("LoisImage(char[][] rawImage=" + rawImage
					+ ", RGB[] rgb=" + rgb + ") - start");
		}

		if (logger.isTraceEnabled()) {
			logger.trace("LoisImage(char[][], RGB[]) - end");
		}
	}

	/**
	 * Takes the first table in ColorMap.rgbList, whose static loader runs on first use. If that
	 * list is empty, get(0) throws IndexOutOfBoundsException.
	 */
	public LoisImage(char[][] rawImage) {
		this(rawImage, ColorMap.rgbList.get(0));
		if (logger.isTraceEnabled()) {
			logger.trace("LoisImage(int[][] rawImage=" + rawImage + ") - start");
		}

		if (logger.isTraceEnabled()) {
			logger.trace("LoisImage(int[][]) - end");
		}
	}

	/**
	 * Returns the IEEE-754 bit pattern of the physical float, not its rounded value. Example: raw
	 * 100 with scale 1 and offset 0 gives 100.0f, bits 0x42C80000, returned as 1120403456.
	 * Float.intBitsToFloat recovers the float.
	 */
	public int getOriginalValue(int x, int y) {
		return Float.floatToIntBits(rawImage[x][y] * bscale + bzero);
	}

	public ScaleType getScaleMethod() {
		return scaleMethod;
	}

	/**
	 * Only stored: the new method takes effect at the next rescale().
	 */
	public void setScaleMethod(ScaleType scaleMethod) {
		this.scaleMethod = scaleMethod;
	}

	public void rescale() {
		setScaledImage(ScaleUtilities.createScaledImages(scaleMethod, rawImage,
				bzero, bscale, width, height, hist, userMin, userMax, palette));
	}

	/**
	 * Rescales when either bound moves by more than 0.01. Example: from 0..1000, a call with
	 * 0..500 rescales to the new upper limit.
	 */
	public void setScaleParams(float min, float max) {
		// When both bounds are within 0.01 of the current ones, the new values are not stored
		// either.
		float delta = 0.01f;
		if (Math.abs(userMin - min) > delta
				|| Math.abs(userMax - max) > delta) {
			userMin = min;
			userMax = max;

			rescale();
		}
	}

	public void setScaledImage(ImageData scaledImage) {
		this.scaledImage = scaledImage;
	}

	public ImageData getScaledImage() {
		return scaledImage;
	}

	public float getBzero() {
		return bzero;
	}

	public void setBzero(float bzero) {
		this.bzero = bzero;
	}

	public Histogram getHist() {
		return hist;
	}

	public void setHist(Histogram hist) {
		this.hist = hist;
	}

	public float getUserMin() {
		return userMin;
	}

	/**
	 * Unlike setScaleParams, only stores the bound and never rescales.
	 */
	public void setUserMin(float userMin) {
		this.userMin = userMin;
	}

	public float getUserMax() {
		return userMax;
	}

	public void setUserMax(float userMax) {
		this.userMax = userMax;
	}

	public PaletteData getPalette() {
		return palette;
	}

	/**
	 * Used at the next rescale(). setColorMapIndex does not change the palette.
	 */
	public void setPalette(PaletteData palette) {
		this.palette = palette;
	}

	public float getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(float zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	public char[][] getRawImage() {
		return rawImage;
	}

	/**
	 * Width, height and histogram keep the values of the previous image, so the caller must update
	 * them to match.
	 */
	public void setRawImage(char[][] rawImage) {
		this.rawImage = rawImage;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getScaleParamsMode() {
		return scaleParamsMode;
	}

	public void setScaleParamsMode(int scaleParamsMode) {
		this.scaleParamsMode = scaleParamsMode;
	}

	public int getColorMapIndex() {
		return colorMapIndex;
	}

	/**
	 * Only stored.
	 */
	public void setColorMapIndex(int colorMapIndex) {
		this.colorMapIndex = colorMapIndex;
	}

	public Rectangle getRoi() {
		return roi;
	}

	public void setRoi(Rectangle roi) {
		this.roi = roi;
	}

	public PhotometryTarget getPhotometryTarget() {
		return photometryTarget;
	}

	public void setPhotometryTarget(PhotometryTarget photometryTarget) {
		this.photometryTarget = photometryTarget;
	}

	/**
	 * @return the activeGuider
	 */
	public boolean isActiveGuider() {
		return activeGuider;
	}

	/**
	 * @param activeGuider
	 *            the activeGuider to set
	 */
	public void setActiveGuider(boolean activeGuider) {
		this.activeGuider = activeGuider;
	}

	/**
	 * @return the defaultPhotAnalysisParams
	 */
	public PhotAnalysisParams getDefaultPhotAnalysisParams() {
		return defaultPhotAnalysisParams;
	}

	/**
	 * @param defaultPhotAnalysisParams
	 *            the defaultPhotAnalysisParams to set
	 */
	public void setDefaultPhotAnalysisParams(
			PhotAnalysisParams defaultPhotAnalysisParams) {
		this.defaultPhotAnalysisParams = defaultPhotAnalysisParams;
	}

	/**
	 * @return the currentBinFactor
	 */
	public Integer getCurrentBinFactor() {
		return currentBinFactor;
	}

	/**
	 * @param currentBinFactor the currentBinFactor to set
	 */
	public void setCurrentBinFactor(Integer currentBinFactor) {
		this.currentBinFactor = currentBinFactor;
	}

	/**
	 * @return the defaultFocusParams
	 */
	public FocusParams getDefaultFocusParams() {
		return defaultFocusParams;
	}

	/**
	 * @param defaultFocusParams the defaultFocusParams to set
	 */
	public void setDefaultFocusParams(FocusParams defaultFocusParams) {
		this.defaultFocusParams = defaultFocusParams;
	}

	/**
	 * @return the focusTarget
	 */
	public FocusTarget getFocusTarget() {
		return focusTarget;
	}

	/**
	 * @param focusTarget the focusTarget to set
	 */
	public void setFocusTarget(FocusTarget focusTarget) {
		// Also replaces defaultFocusParams with the target's own params, so focusTarget must be
		// non-null.
		this.focusTarget = focusTarget;
		this.defaultFocusParams = focusTarget.getFocusParams();
	}

	/**
	 * @return the definedSubframe
	 */
	public Rectangle getDefinedSubframe() {
		return definedSubframe;
	}

	/**
	 * @param definedSubframe the definedSubframe to set
	 */
	public void setDefinedSubframe(Rectangle definedSubframe) {
		this.definedSubframe = definedSubframe;
	}
}

/*
 * Static helpers for the imager view. They format region-of-interest messages and map a point on
 * the zoomed display to raw-image indices, instrument pixel numbers and intensity. They also cut a
 * square window of raw pixels around such a point, draw a rotated compass rose on a GC, and build
 * default photometry and focus parameters from the instrument XML configuration. Both
 * point-mapping methods divide by the zoom factor the same way, so their indices agree.
 */
package edu.welrivex.loui.imager.utils;

import edu.welrivex.lig.common.model.FilterWheel;
import edu.welrivex.lig.common.utils.HelperUtilities;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.imager.model.FocusParams;
import edu.welrivex.loui.imager.model.ImagePixelInfo;
import edu.welrivex.loui.imager.model.PhotAnalysisParams;
import edu.welrivex.loui.imager.views.Imager;

import java.util.List;

import org.apache.commons.configuration.XMLConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Display;

public class ImageUtilities {

	public static final String SCRIPT = "script";
	public static final String BOX = "box"; // Guider Box
	public static final String PHOT = "phot";
	public static final String SUBFRAME = "subframe";

	/**
	 * Joins the fields with single spaces: box 1, usage "box" and a 64x64 rectangle at 10,20 give
	 * "roi 1 box 10 20 64 64".
	 */
	public static String generateROIMessage(int boxNumber, Rectangle r,
			String usage) {
		StringBuilder sb = new StringBuilder();
		sb.append("roi ");
		sb.append(boxNumber).append(" ");
		sb.append(usage).append(" ");
		sb.append(r.x).append(" ");
		sb.append(r.y).append(" ");
		sb.append(r.width).append(" ");
		sb.append(r.height);
		return sb.toString();
	}

	/**
	 * Given an Imager and an swt Point object, this method will determine the
	 * corresponding pixel value and instrument coordinates. These values are
	 * returned in an ImagePixelInfo object.
	 */
	public static ImagePixelInfo getImagePixelInfo(Imager imager, Point pt) {

		ImagePixelInfo imagePixelInfo = new ImagePixelInfo();
		// get image array
		char[][] rawImage = imager.getLoisImage().getRawImage();

		// Example with zoom factor 2: display point 101,21 gives raw indices 50 and 10.
		int x = (int) Math.floor(pt.x / imager.getLoisImage().getZoomFactor());
		int y = (int) Math.floor(pt.y / imager.getLoisImage().getZoomFactor());

		// Instrument x is 1-based and scaled by the bin factor, so x 50 with bin 2 gives 101.
		String xValue = Integer.toString(x * imager.getLouiBinFactor() + 1);
		// Instrument y is flipped so that display row 0 maps to the top of the actual height:
		// height 1024, y 10, bin 2 gives 1024 - 20 - 1 = 1003, and with bin 1 rows 0..1023 map to
		// 1024..1.
		String yValue = Integer.toString(imager.getImageHeightActual() - y
				* imager.getLouiBinFactor()
				- (imager.getLouiBinFactor() - 1));

		// get pixel value from raw data
		String pixelValue = "";
		// Intensity stays an empty string when the point lies outside the displayed image, but the
		// coordinates are still filled in; the raw array is indexed column first.
		if (x >= 0 && x <= imager.getImageWidthDisplay() - 1 && y >= 0
				&& y <= imager.getImageHeightDisplay() - 1) {
			pixelValue = Integer.toString(rawImage[x][y]);
		}

		imagePixelInfo.setIntensity(pixelValue);
		imagePixelInfo.setXValue(xValue);
		imagePixelInfo.setYValue(yValue);
		imagePixelInfo.setX(x);
		imagePixelInfo.setY(y);
		imagePixelInfo.setImagePoint(pt);

		return imagePixelInfo;
	}
	
	/**
	 * Returns a size-by-size window centred on the display point, with i running along columns
	 * left to right and j running up the image, because the row decreases as j grows.
	 */
	public static float [][] getImageData(Imager imager, Point pt, int size) {
		float [][] result = new float [size][size];
		// get image array
		char[][] rawImage = imager.getLoisImage().getRawImage();

		int x = (int) Math.floor(pt.x / imager.getLoisImage().getZoomFactor());
		int y = (int) Math.floor(pt.y / imager.getLoisImage().getZoomFactor());

		for(int i = 0; i < size; i++) 
		{
			for(int j = 0; j < size; j++) 
			{
				// Example with size 5 at raw 10,20: columns 8..12 and rows 22..18; cells outside
				// the raw array keep the default 0.
				int col = i + x - size/2;
				int row = y + size/2 - j;
				if (col >= 0 && col < rawImage.length && row >= 0 && row < rawImage[col].length) {
					result[i][j] = rawImage[col][row];
				}
			}
		}
		
		return result;
	}

	/**
	 * Draws relative to x,y after translating and rotating by angle in degrees: with isRaDec, N
	 * and E arrows 60 pixels out in 14-point type; otherwise EL and AZ arrows 25 pixels out,
	 * joined to the centre by lines, in 10-point type.
	 */
	public static void drawCompassRose(Device device, GC gc, int x, int y, float angle, boolean isRaDec, Color color) {
		Transform tr = new Transform(gc.getDevice());
		// The arrow scale comes from screen DPI and is capped at 4: 96 DPI gives 4, and 72 DPI
		// gives 3.
		int inc = Math.min(4, (int)(Display.getDefault().getDPI().x*0.05));
		
		// Four vertices as x,y pairs: a tip 2*inc above the origin and a notched base below it;
		// leftArrow is the same shape turned to point left.
		int upArrow[] = new int[8];
		upArrow[0] = 0;
		upArrow[1] = 0 - 2*inc;
		upArrow[2] = 0 - inc;
		upArrow[3] = 0 + 2*inc;
		upArrow[4] = 0;
		upArrow[5] = 0 + inc;
		upArrow[6] = 0 + inc;
		upArrow[7] = 0 + 2*inc;
		
		int leftArrow[] = new int[8];
		leftArrow[0] = 0 - 2*inc;
		leftArrow[1] = 0;
		leftArrow[2] = 0 + 2*inc;
		leftArrow[3] = 0 - inc;
		leftArrow[4] = 0 + inc;
		leftArrow[5] = 0;
		leftArrow[6] = 0 + 2*inc;
		leftArrow[7] = 0 + inc;
			
		try
		{
			tr.translate(x, y);
			tr.rotate(angle);
			gc.setTransform(tr);
			
			int offsetX = 0, offsetY = 0;
			
			if(isRaDec) {
				Font font = new Font(device, "Times", 14, SWT.BOLD);
				offsetX = 0;
				offsetY = -60;
				int [] point = new int [8];
				for(int i = 0; i < 8; i+=2) {
					point[i] = upArrow[i] + offsetX;
					point[i+1] = upArrow[i+1] + offsetY;
				}
				gc.setBackground(color);
				gc.setAntialias(SWT.ON);
				gc.fillPolygon(point);
				gc.setAntialias(SWT.OFF);
				gc.setForeground(color);
				gc.setFont(font);
				Point textExtent = gc.textExtent("N");
				gc.drawText("N", offsetX - textExtent.x/2, offsetY + 2*inc, true);

				offsetX = -60;
				offsetY = 0;
				point = new int [8];
				for(int i = 0; i < 8; i+=2) {
					point[i] = leftArrow[i] + offsetX;
					point[i+1] = leftArrow[i+1] + offsetY;
				}
				gc.setBackground(color);
				gc.setAntialias(SWT.ON);
				gc.fillPolygon(point);
				gc.setAntialias(SWT.OFF);
				textExtent = gc.textExtent("E");
				gc.drawText("E", offsetX + 3*inc, offsetY - textExtent.y/2, true);
				font.dispose();
			} else {
				Font font = new Font(device, "Times", 10, SWT.BOLD);
				offsetX = 0;
				offsetY = -25;
				int [] point = new int [8];
				for(int i = 0; i < 8; i+=2) {
					point[i] = upArrow[i] + offsetX;
					point[i+1] = upArrow[i+1] + offsetY;
				}
				gc.setBackground(color);
				gc.setAntialias(SWT.ON);
				gc.fillPolygon(point);
				gc.setForeground(color);
				gc.setLineStyle(SWT.LINE_SOLID);
				gc.setLineWidth(1);;
				gc.drawLine(0, 0, offsetX, offsetY);
				gc.setAntialias(SWT.OFF);
				
				gc.setFont(font);
				Point textExtent = gc.textExtent("EL");
				gc.drawText("EL", offsetX - textExtent.x/2, offsetY - 5*inc, true);
				
				offsetX = -25;
				offsetY = 0;
				point = new int [8];
				for(int i = 0; i < 8; i+=2) {
					point[i] = leftArrow[i] + offsetX;
					point[i+1] = leftArrow[i+1] + offsetY;
				}
				gc.setBackground(color);
				gc.setAntialias(SWT.ON);
				gc.fillPolygon(point);
				gc.setForeground(color);
				gc.drawLine(0, 0, offsetX, offsetY);
				gc.setAntialias(SWT.OFF);
				
				
				textExtent = gc.textExtent("AZ");
				gc.drawText("AZ", offsetX - 2*inc - textExtent.x, offsetY - textExtent.y/2, true);		
				font.dispose();
			}
		}
		finally
		{
			// The transform is disposed even when drawing throws.
			tr.dispose();
		}
	}
	
	/**
	 * All five keys must exist under the analysis-parameters section; size and radius are read as
	 * int, while gain and both sky values are read as float.
	 */
	public static PhotAnalysisParams getDefaultPhotAnalysisParams() {
		final String baseKey = "rcprobe.guider.analysis-parameters";
		
		XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
		
		PhotAnalysisParams params = new PhotAnalysisParams.Builder()
			.withSize(config.getInt(baseKey+".size"))
			.withGain(config.getFloat(baseKey+".gain"))
			.withRadius(config.getInt(baseKey+".radius"))
			.withSky_i(config.getFloat(baseKey+".inner-sky"))
			.withSky_o(config.getFloat(baseKey+".outer-sky"))
			.build();
		
		return params;
	}
	
	public static FocusParams getDefaultFocusParamsForLMI(int []currentFilterPosition) {
		int wheel = 0;
		int currentFilter = 1;
		// A first entry of 1 selects the second wheel and takes the filter from the second entry;
		// otherwise the first entry is the filter on the first wheel. Example: {1,3} gives wheel 1
		// and filter index 2, and {4,1} gives wheel 0 and filter index 3.
		if(currentFilterPosition[0] == 1) {
			wheel = 1;
			currentFilter = currentFilterPosition[1];
		} else {
			wheel = 0;
			currentFilter = currentFilterPosition[0];
		}
		
		List<FilterWheel> filterWheels = HelperUtilities.getFilterWheelList("lmi");
		// Filter numbers are 1-based, which is why one is subtracted before indexing the filter
		// list.
		float focusOffset = filterWheels.get(wheel).getFilters().get(currentFilter-1).getFocusOffset();
		
		final String baseKey = "lmi.focus-parameters";
		
		XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
		
		// The focus base is the configured value plus the filter's offset times 1,000,000, so an
		// offset of 0.00002 adds 20; the filter name is left empty.
		FocusParams params = new FocusParams.Builder()
			.withBin(config.getInt(baseKey+".bin"))
			.withExposureTime(config.getFloat(baseKey+".exposure-time"))
			.withFlags(config.getString(baseKey+".flags"))
			.withFilter("")
			.withFocusBase(config.getFloat(baseKey+".focus-base")+(focusOffset*1000000))
			.withFocusStep(config.getFloat(baseKey+".focus-step"))
			.withTitle(config.getString(baseKey+".title"))
			.build();
		
		return params;
	}

	/**
	 * Uses position {1,1}, which selects the first filter of the second wheel.
	 */
	public static FocusParams getDefaultFocusParamsForLMI() {
		int [] filterPosition = {1,1};
		return getDefaultFocusParamsForLMI(filterPosition);
	}
}

/*
 * Holds a photometry target as a display-space point, a real-time flag and analysis parameters.
 * Instances come from the nested Builder, whose build step checks the fields before the private
 * constructor copies them. commandString turns the point into instrument coordinates through the
 * shared Imager instance and assembles a phot command string. main prints two such commands that
 * differ only in the flag.
 */
package edu.welrivex.loui.imager.model;

import edu.welrivex.lig.common.model.BaseModel;
import edu.welrivex.loui.imager.utils.ImageUtilities;
import edu.welrivex.loui.imager.views.Imager;

import org.apache.commons.lang.Validate;
import org.eclipse.swt.graphics.Point;

public class PhotometryTarget extends BaseModel {
	/**
	 * Display coordinates in zoomed screen pixels; commandString converts them only when it runs,
	 * so later setX or setY calls are reflected in the command.
	 */
	private int x;
	private int y;
	private boolean realTime;
	private PhotAnalysisParams analysisParams;

	private PhotometryTarget(Builder builder) {
		this.x = builder.x;
		this.y = builder.y;
		this.realTime = builder.realTime;
		this.analysisParams = builder.analysisParams;
	}

	public static class Builder {
		private int x;
		private int y;
		private boolean realTime;
		private PhotAnalysisParams analysisParams;

		public Builder withX(int x) {
			this.x = x;
			return this;
		}

		public Builder withY(int y) {
			this.y = y;
			return this;
		}

		public Builder withRealTime(boolean realTime) {
			this.realTime = realTime;
			return this;
		}

		public Builder withAnalysisParams(PhotAnalysisParams analysisParams) {
			this.analysisParams = analysisParams;
			return this;
		}

		public PhotometryTarget build() {
			validate();
			return new PhotometryTarget(this);
		}

		private void validate() {
			// Zero, the builder default, fails these checks, so both coordinates must be set to
			// positive values or build throws IllegalArgumentException.
			Validate.isTrue(x > 0, "x should be set");
			Validate.isTrue(y > 0, "y should be set");
			Validate.notNull(realTime, "realTime may not be null");
			Validate.notNull(analysisParams, "analysisParams may not be null");
		}
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean isRealTime() {
		return realTime;
	}

	public void setRealTime(boolean realTime) {
		this.realTime = realTime;
	}

	public PhotAnalysisParams getAnalysisParams() {
		return analysisParams;
	}

	public void setAnalysisParams(PhotAnalysisParams analysisParams) {
		this.analysisParams = analysisParams;
	}

	/**
	 * Example: a point mapping to instrument pixel 101,1003 with realTime on yields "phot {xc=101}
	 * {yc=1003}" followed directly by the analysis parameters' own string and then " -realtime".
	 */
	public String commandString() {
		ImagePixelInfo pInfo = ImageUtilities
				.getImagePixelInfo(Imager.getInstance(), new Point(x, y));
		StringBuilder result = new StringBuilder();
		result.append("phot");
		result.append(" {xc=").append(pInfo.getXValue()).append("}");
		result.append(" {yc=").append(pInfo.getYValue()).append("}");
		result.append(analysisParams.commandString());
		if (isRealTime()) {
			result.append(" -realtime");
		}
		return result.toString();
	}

	public static void main(String[] args) {
		PhotAnalysisParams analysisParams = new PhotAnalysisParams.Builder()
				.build();
		PhotometryTarget lt = new PhotometryTarget.Builder().withX(128)
				.withY(128).withAnalysisParams(analysisParams)
				.withRealTime(false).build();
		System.out.println(lt.commandString());
		lt = new PhotometryTarget.Builder().withX(128).withY(128)
				.withAnalysisParams(analysisParams).withRealTime(true).build();
		System.out.println(lt.commandString());
	}
}

/*
 * Holds photometry settings (size, gain, radius, sky_i, sky_o) that are validated through the
 * nested Builder. commandString() renders them as name=value arguments by reading the fields
 * through reflection. After construction, setSize() is the only way to change a value.
 */
package edu.welrivex.loui.imager.model;

import edu.welrivex.lig.common.model.BaseModel;

import java.lang.reflect.Field;

import org.apache.commons.lang.Validate;

public class PhotAnalysisParams extends BaseModel {
	private int size;
	private float gain;
	private int radius;
	private float sky_i;
	private float sky_o;
	
	public int getSize() {
		return size;
	}
	public float getGain() {
		return gain;
	}
	public int getRadius() {
		return radius;
	}
	public float getSky_i() {
		return sky_i;
	}
	public float getSky_o() {
		return sky_o;
	}
	/**
	 * Bypasses the builder's checks, so zero or negative sizes are accepted here.
	 */
	public void setSize(int size) {
		this.size = size;
	}
	
	/**
	 * Example: size 5, gain 1.5, radius 3, sky_i 4, sky_o 8 gives " {size=5} {gain=1.5} {radius=3}
	 * {sky_i=4.0} {sky_o=8.0}", in getDeclaredFields order. Field names become part of the text,
	 * so renaming a field changes the command.
	 */
	public String commandString() {
		StringBuilder result = new StringBuilder();

		Field[] fields = this.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				String fieldName = field.getName();
				Object fieldValue = field.get(this);
				// Each of the five fields is a primitive that Field.get boxes, so no entry is
				// skipped.
				if (fieldValue != null) {
					result.append(" {");
					result.append(fieldName);
					result.append("=");
					result.append(fieldValue);
					result.append("}");
				}
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			}
		}

		return result.toString();
	}
	
	private PhotAnalysisParams(Builder builder) {
		this.size = builder.size;
		this.gain = builder.gain;
		this.radius = builder.radius;
		this.sky_i = builder.sky_i;
		this.sky_o = builder.sky_o;
	}
	
	public static class Builder {
		private int size;
		private float gain;
		private int radius;
		private float sky_i;
		private float sky_o;
		
		public Builder withSize(int size) {
			this.size = size;
			return this;
		}
		
		public Builder withGain(float gain) {
			this.gain = gain;
			return this;
		}
		
		public Builder withRadius(int radius) {
			this.radius = radius;
			return this;
		}
		
		public Builder withSky_i(float sky_i) {
			this.sky_i = sky_i;
			return this;
		}
		
		public Builder withSky_o(float sky_o) {
			this.sky_o = sky_o;
			return this;
		}
		
		public PhotAnalysisParams build() {
			validate();
			return new PhotAnalysisParams(this);
		}
		
		/**
		 * Every value must be strictly positive. Unset fields default to 0 and fail, which throws
		 * IllegalArgumentException with the given message.
		 */
		private void validate() {
			// validate the input parameters from the builder
			Validate.isTrue(size > 0, "size should be set");
			Validate.isTrue(gain > 0.0f, "gain should be set");
			Validate.isTrue(radius > 0, "radius should be set");
			Validate.isTrue(sky_i > 0.0f, "sky_i should be set");
			Validate.isTrue(sky_o > 0.0f, "sky_o should be set");
		}
	}
}

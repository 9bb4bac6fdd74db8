/*
 * Holds the parameters for a focus run and cannot be changed once built: only the nested Builder
 * can create it, and build() validates the values before copying them in. commandString() turns
 * the object into brace-delimited arguments by reading its own fields through reflection. As a
 * result, the declared fields alone decide the command text: adding, removing or reordering a
 * field changes what is sent.
 */
package edu.welrivex.loui.imager.model;

import edu.welrivex.lig.common.model.BaseModel;

import java.lang.reflect.Field;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class FocusParams extends BaseModel {
	private String title;

	private int bin;

	private float exposureTime;

	private String filter;

	private float focusStep;

	private float focusBase;

	private String flags;
	
	public String getTitle() {
		return title;
	}

	public int getBin() {
		return bin;
	}

	public float getExposureTime() {
		return exposureTime;
	}

	public String getFilter() {
		return filter;
	}

	public float getFocusStep() {
		return focusStep;
	}

	public float getFocusBase() {
		return focusBase;
	}

	public String getFlags() {
		return flags;
	}

	/**
	 * Example: title "t", bin 2, exposureTime 1.5, filter null, focusStep 0.1, focusBase 10, flags
	 * "f" gives " {t} {2} {1.5} {0.1} {10.0} {f}". Values are inserted verbatim, without names.
	 */
	public String commandString() {
		StringBuilder result = new StringBuilder();

		// The output order is the order getDeclaredFields returns. Reading private fields works
		// because the caller is the declaring class itself.
		Field[] fields = this.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				Object fieldValue = field.get(this);
				// Field.get boxes primitives, so they are never null. Only the String fields can
				// be skipped here, and filter is the one string that validate() lets through as
				// null.
				if (fieldValue != null) {
					result.append(" {");
					result.append(fieldValue);
					result.append("}");
				}
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			}
		}

		return result.toString();
	}

	/**
	 * Reachable only from Builder.build(), after validate() has passed.
	 */
	private FocusParams(Builder builder) {
		this.title = builder.title;
		this.bin = builder.bin;
		this.exposureTime = builder.exposureTime;
		this.filter = builder.filter;
		this.focusStep = builder.focusStep;
		this.focusBase = builder.focusBase;
		this.flags = builder.flags;
	}

	public static class Builder {
		private String title;

		private int bin;

		private float exposureTime;

		private String filter;

		private float focusStep;

		private float focusBase;

		private String flags;

		public Builder withTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder withBin(int bin) {
			this.bin = bin;
			return this;
		}

		public Builder withExposureTime(float exposureTime) {
			this.exposureTime = exposureTime;
			return this;
		}

		public Builder withFilter(String filter) {
			this.filter = filter;
			return this;
		}

		public Builder withFocusStep(float focusStep) {
			this.focusStep = focusStep;
			return this;
		}

		public Builder withFocusBase(float focusBase) {
			this.focusBase = focusBase;
			return this;
		}

		public Builder withFlags(String flags) {
			this.flags = flags;
			return this;
		}

		public FocusParams build() {
			validate();
			return new FocusParams(this);
		}

		/**
		 * Validate.isTrue throws IllegalArgumentException carrying the message. Blank means null,
		 * empty or whitespace-only. Unset numbers stay at their default of 0 and fail the checks,
		 * so every numeric with-method must be called with a positive value.
		 */
		private void validate() {
			// validate the input parameters from the builder
			Validate.isTrue(!StringUtils.isBlank(title),
					"title may not be blank");
			Validate.isTrue(bin > 0, "bin should be set");
			Validate.isTrue(exposureTime > 0.0f, "exposureTime should be set");
			Validate.isTrue(focusStep > 0.0f, "focusStep should be set");
			Validate.isTrue(focusBase > 0.0f, "focusBase should be set");
			Validate.isTrue(!StringUtils.isBlank(flags),
					"flags may not be blank");
		}
	}
}

/*
 * Describes an in-place focus request: a pixel position and box size plus the FocusParams to use,
 * built and checked through the nested Builder. commandString() writes the position and then
 * appends the params' own argument text.
 */
package edu.welrivex.loui.imager.model;

import edu.welrivex.lig.common.model.BaseModel;

import org.apache.commons.lang.Validate;

public class FocusTarget extends BaseModel {
	private int x;

	private int y;

	private int size;

	private FocusParams focusParams;

	private FocusTarget(Builder builder) {
		this.x = builder.x;
		this.y = builder.y;
		this.size = builder.size;
		this.focusParams = builder.focusParams;
	}

	public static class Builder {
		private int x;

		private int y;

		private int size;

		private FocusParams focusParams;

		public Builder withX(int x) {
			this.x = x;
			return this;
		}

		public Builder withY(int y) {
			this.y = y;
			return this;
		}

		public Builder withSize(int size) {
			this.size = size;
			return this;
		}

		public Builder withFocusParams(FocusParams focusParams) {
			this.focusParams = focusParams;
			return this;
		}

		public FocusTarget build() {
			validate();
			return new FocusTarget(this);
		}

		/**
		 * Coordinates must be strictly positive, so a target at x or y of 0 is rejected with
		 * IllegalArgumentException.
		 */
		private void validate() {
			// validate the input parameters from the builder
			Validate.isTrue(x > 0, "x should be set");
			Validate.isTrue(y > 0, "y should be set");
			Validate.isTrue(size > 0, "size should be set");
			Validate.notNull(focusParams, "focusParams may not be null");
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getSize() {
		return size;
	}

	public FocusParams getFocusParams() {
		return focusParams;
	}
	
	/**
	 * Unchecked, unlike the builder, and commandString() needs a non-null value.
	 */
	public void setFocusParams(FocusParams focusParams) {
		this.focusParams = focusParams;
	}

	/**
	 * Example: x=100, y=200 gives "inplacefocus {100} {200}" followed by the FocusParams text.
	 * Size is not written.
	 */
	public String commandString() {
		StringBuilder result = new StringBuilder();
		result.append("inplacefocus");
		result.append(" {").append(x).append("}");
		result.append(" {").append(y).append("}");

		result.append(focusParams.commandString());
		return result.toString();
	}
}

/*
 * Holds the values for one slew or dither target: pointing, exposure, proper motion, offsets,
 * rotator settings and free-text notes. A caller sets values on the nested Builder, and build()
 * checks the required ones and then hands the builder to the private constructor, which copies
 * each value into the target. After that the getters read the copied values back. main shows one
 * full build-and-print pass.
 */
package edu.welrivex.loui.common.dct.model;

import TCSDataDefinitions.TCSCommand.TargetConfiguration.RotatorFrameValues;

import edu.welrivex.lig.common.model.BaseModel;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Target values are fixed by the Builder. Only id can change afterwards.
 */
public class SlewDitherTarget extends BaseModel {

	/**
	 * Taken from Builder.id, so it is 0 unless withId was called; setId can overwrite it at any
	 * time.
	 */
	private int id;

	private String title;

	private HMS ra;

	private DMS dec;

	/**
	 * These boxed fields can hold null, but in any built target the eight checked in validate
	 * (exposureTime, numExposures, muRA, muDec, epoch, dRA, dDec, rotatorPA) are never null.
	 */
	private Double exposureTime;

	private Integer numExposures;

	private String filter;

	private Double muRA;

	private Double muDec;

	private Double epoch;

	private Double dRA;

	private Double dDec;

	private Double rotatorPA;

	/**
	 * Optional, unlike rotatorPA, so a target may carry an angle with no frame.
	 */
	private RotatorFrameValues rotatorFrame;
	
	private Double xi;
	
	private Double eta;
	
	private String comment;
	
	private CommandOptionValues commandOption;
	
	/**
	 * Only Builder.build() calls this, after validation has passed.
	 */
	private SlewDitherTarget(Builder builder) {
		// Each assignment copies a reference from the builder. Later with-calls on the same
		// builder replace the builder's fields and leave this target unchanged, but objects such
		// as ra and dec are shared with the builder.
		this.id = builder.id;
		this.title = builder.title;
		this.ra = builder.ra;
		this.dec = builder.dec;
		this.exposureTime = builder.exposureTime;
		this.numExposures = builder.numExposures;
		this.filter = builder.filter;
		this.muRA = builder.muRA;
		this.muDec = builder.muDec;
		this.epoch = builder.epoch;
		this.dRA = builder.dRA;
		this.dDec = builder.dDec;
		this.rotatorPA = builder.rotatorPA;
		this.rotatorFrame = builder.rotatorFrame;
		this.xi = builder.xi;
		this.eta = builder.eta;
		this.comment = builder.comment;
		this.commandOption = builder.commandOption;
	}

	/**
	 * All fields start null, or 0 for id. Each with-method overwrites one field and returns this
	 * same builder, so calls may come in any order and a repeated call keeps its last value.
	 */
	public static class Builder {

		/**
		 * This is a primitive, so it defaults to 0 when withId is never called.
		 */
		private int id;

		private String title;

		private HMS ra;

		private DMS dec;

		private Double exposureTime;

		private Integer numExposures;

		private String filter;

		private Double muRA;

		private Double muDec;

		private Double epoch;

		private Double dRA;

		private Double dDec;

		private Double rotatorPA;

		private RotatorFrameValues rotatorFrame;
		
		private Double xi;
		
		private Double eta;
		
		private String comment;
		
		private CommandOptionValues commandOption;

		public Builder withId(int id) {
			this.id = id;
			return this;
		}
		
		public Builder withTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder withRa(HMS ra) {
			this.ra = ra;
			return this;
		}

		public Builder withDec(DMS dec) {
			this.dec = dec;
			return this;
		}

		public Builder withExposureTime(Double exposureTime) {
			this.exposureTime = exposureTime;
			return this;
		}

		public Builder withNumExposures(Integer numExposures) {
			this.numExposures = numExposures;
			return this;
		}

		public Builder withFilter(String filter) {
			this.filter = filter;
			return this;
		}

		public Builder withMuRA(Double muRA) {
			this.muRA = muRA;
			return this;
		}

		public Builder withMuDec(Double muDec) {
			this.muDec = muDec;
			return this;
		}

		public Builder withEpoch(Double epoch) {
			this.epoch = epoch;
			return this;
		}

		public Builder withDRA(Double dRA) {
			this.dRA = dRA;
			return this;
		}

		public Builder withDDec(Double dDec) {
			this.dDec = dDec;
			return this;
		}

		public Builder withRotatorPA(Double rotatorPA) {
			this.rotatorPA = rotatorPA;
			return this;
		}

		public Builder withRotatorFrame(RotatorFrameValues rotatorFrame) {
			this.rotatorFrame = rotatorFrame;
			return this;
		}

		public Builder withXi(Double xi) {
			this.xi = xi;
			return this;
		}

		public Builder withEta(Double eta) {
			this.eta = eta;
			return this;
		}

		public Builder withComment(String comment) {
			this.comment = comment;
			return this;
		}

		public Builder withCommandOption(CommandOptionValues commandOption) {
			this.commandOption = commandOption;
			return this;
		}


		/**
		 * Validation runs before construction, so a target missing required fields is never
		 * created.
		 */
		public SlewDitherTarget build() {
			validate();
			return new SlewDitherTarget(this);
		}

		/**
		 * Validate.notNull throws IllegalArgumentException with the given message. title, ra, dec,
		 * filter, rotatorFrame, xi, eta, comment and commandOption may stay null. Values are not
		 * range-checked, so zero and negatives pass.
		 */
		private void validate() {

			// make sure the required fields are populated
			Validate.notNull(exposureTime, "exposureTime may not be null");
			// The boxed Integer is what lets validate tell an unset count from 0; a primitive int
			// would always pass.
			Validate.notNull(numExposures, "numExposures may not be null");

			Validate.notNull(muRA, "muRA may not be null");
			Validate.notNull(muDec, "muDec may not be null");
			Validate.notNull(epoch, "epoch may not be null");

			// Both offsets are required even when no dither is wanted; a caller passes 0.0 to mean
			// no offset.
			Validate.notNull(dRA, "dRA may not be null");
			Validate.notNull(dDec, "dDec may not be null");
			
			// This is the last check. The first null value found stops validation, so the
			// exception names only one missing field at a time.
			Validate.notNull(rotatorPA, "rotatorPA may not be null");
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * No validation runs here, and validate never checks id, so any int value is accepted.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}


	public HMS getRa() {
		return ra;
	}

	public DMS getDec() {
		return dec;
	}

	public Double getExposureTime() {
		return exposureTime;
	}

	public Integer getNumExposures() {
		return numExposures;
	}

	public String getFilter() {
		return filter;
	}

	public Double getMuRA() {
		return muRA;
	}

	public Double getMuDec() {
		return muDec;
	}

	public Double getEpoch() {
		return epoch;
	}

	/**
	 * The getter names keep the field case (getdRA, getdDec). Reflection-based tools see the
	 * property names derived from them.
	 */
	public Double getdRA() {
		return dRA;
	}

	public Double getdDec() {
		return dDec;
	}

	public Double getRotatorPA() {
		return rotatorPA;
	}

	public RotatorFrameValues getRotatorFrame() {
		return rotatorFrame;
	}

	public Double getXi() {
		return xi;
	}

	public Double getEta() {
		return eta;
	}

	public String getComment() {
		return comment;
	}

	public CommandOptionValues getCommandOption() {
		return commandOption;
	}


	@Override
	public String toString() {
		// Lists every field by reflection, including null ones.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * Builds a target with only the required fields set, plus a title and rotator frame. ra and
	 * dec are null, which build() accepts.
	 */
	public static void main(String[] args) {

		String title = "Test Object";

		HMS ra = null;
		DMS dec = null;
		Double exposureTime = 0.0;
		Integer numExposures = 1;
		String filterName = null;
		Double muRA = 0.0;
		Double muDec = 0.0;
		Double epoch = 2000.0;
		Double dRA = 0.0;
		Double dDec = 0.0;
		Double rotatorPA = 0.0;
		RotatorFrameValues rFrame = RotatorFrameValues.Target;
		Double xi = null;
		Double eta = null;
		String comment = null;
		CommandOptionValues commandOption = null;

		// The chain ends in build(). It throws IllegalArgumentException if any of the eight
		// required values set above were null; here all are non-null, so it returns a target.
		SlewDitherTarget tg = new SlewDitherTarget.Builder()
		.withTitle(title)
		.withRa(ra)
		.withDec(dec)
		.withExposureTime(exposureTime)
		.withNumExposures(numExposures)
		.withFilter(filterName)
		.withMuRA(muRA)
		.withMuDec(muDec)
		.withEpoch(epoch)
		.withDRA(dRA)
		.withDDec(dDec)
		.withRotatorPA(rotatorPA)
		.withRotatorFrame(rFrame)
		.withXi(xi)
		.withEta(eta)
		.withComment(comment)
		.withCommandOption(commandOption)
		.build();

		// In SHORT_PREFIX_STYLE this prints the simple class name followed by bracketed
		// field=value pairs, for example SlewDitherTarget[id=0,title=Test Object,...].
		System.out.println(tg);

	}

}

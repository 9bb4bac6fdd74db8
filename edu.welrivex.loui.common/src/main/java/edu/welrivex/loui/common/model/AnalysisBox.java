/*
 * Holds the settings for one analysis region (a centre, box sizes, a size and radius, inner and
 * outer sky values, gain, output and two flags) as a Simple XML mapped model, and renders them as
 * a command line. commandChoice picks an entry of commandMode, and that entry both starts the
 * command string and decides which fields go into it. The two boolean flags are added after the
 * field groups. main writes a sample instance as XML.
 */
package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;
import edu.welrivex.lig.common.utils.DateTimeMatcher;

import java.io.StringWriter;
import java.lang.reflect.Field;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

@Root(name = "analysis-box")
public class AnalysisBox extends BaseModel {

	@ElementArray(required = false, name = "command-mode")
	private String[] commandMode;

	/**
	 * commandString treats 0 as the branch that emits the x and y sizes; any other value takes the
	 * branch that emits size, radius, the sky values and gain instead.
	 */
	@Element(required = false, name = "")
	private int commandChoice; // index into commandMode

	@Element(required = false, name = "x-center")
	private Integer xc;

	@Element(required = false, name = "y-center")
	private Integer yc;

	@Element(required = false, name = "x-size")
	private Integer xsize;

	@Element(required = false, name = "y-size")
	private Integer ysize;

	@Element(required = false, name = "size")
	private Integer size;

	@Element(required = false, name = "radius")
	private Integer radius;

	@Element(required = false, name = "sky-inner")
	private Integer sky_i;

	@Element(required = false, name = "sky-outer")
	private Integer sky_o;

	@Element(required = false, name = "gain")
	private Float gain;

	@Element(required = false, name = "output")
	private String output;

	@Element(required = false, name = "track")
	private boolean track;

	@Element(required = false, name = "center-reference")
	private boolean centerref;

	public AnalysisBox() {
	}

	/**
	 * Stores every argument as given, with no range check; commandChoice must be a valid index
	 * into commandMode before commandString is called.
	 */
	public AnalysisBox(String[] commandMode, int commandChoice, Integer xc,
			Integer yc, Integer xsize, Integer ysize, Integer size,
			Integer radius, Integer sky_i, Integer sky_o, Float gain,
			String output, boolean track, boolean centerref) {
		super();
		this.commandMode = commandMode;
		this.commandChoice = commandChoice;
		this.xc = xc;
		this.yc = yc;
		this.xsize = xsize;
		this.ysize = ysize;
		this.size = size;
		this.radius = radius;
		this.sky_i = sky_i;
		this.sky_o = sky_o;
		this.gain = gain;
		this.output = output;
		this.track = track;
		this.centerref = centerref;
	}

	public String[] getCommandMode() {
		return commandMode;
	}

	public void setCommandMode(String[] commandMode) {
		this.commandMode = commandMode;
	}

	public int getCommandChoice() {
		return commandChoice;
	}

	public void setCommandChoice(int commandChoice) {
		this.commandChoice = commandChoice;
	}

	public Integer getXc() {
		return xc;
	}

	public void setXc(Integer xc) {
		this.xc = xc;
	}

	public Integer getYc() {
		return yc;
	}

	public void setYc(Integer yc) {
		this.yc = yc;
	}

	public Integer getXsize() {
		return xsize;
	}

	public void setXsize(Integer xsize) {
		this.xsize = xsize;
	}

	public Integer getYsize() {
		return ysize;
	}

	public void setYsize(Integer ysize) {
		this.ysize = ysize;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public Integer getRadius() {
		return radius;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	public Integer getSky_i() {
		return sky_i;
	}

	public void setSky_i(Integer sky_i) {
		this.sky_i = sky_i;
	}

	public Integer getSky_o() {
		return sky_o;
	}

	public void setSky_o(Integer sky_o) {
		this.sky_o = sky_o;
	}

	public Float getGain() {
		return gain;
	}

	public void setGain(Float gain) {
		this.gain = gain;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public boolean isTrack() {
		return track;
	}

	public void setTrack(boolean track) {
		this.track = track;
	}

	public boolean isCenterref() {
		return centerref;
	}

	public void setCenterref(boolean centerref) {
		this.centerref = centerref;
	}

	/**
	 * Output the object fields that actually have a value as a string. This
	 * string represents the command string portion of the object's xml.
	 *
	 * @return object's command string
	 */
	public String commandString() {
		StringBuilder result = new StringBuilder();

		// getClass() gives the runtime class, so the array holds only fields declared there, in
		// whatever order the JVM returns them, and the {name=value} groups follow that order.
		// Private fields can be read through field.get because the access comes from inside this
		// class.
		Field[] fields = getClass().getDeclaredFields();
		// Throws NullPointerException if commandMode is null and ArrayIndexOutOfBoundsException if
		// commandChoice is outside its bounds.
		result.append(commandMode[commandChoice]);

		// With the main sample (choice 0, centre 0,0, sizes 50 by 50, output null) this yields box
		// {xc=0} {yc=0} {xsize=50} {ysize=50} in field order; choice 1 would give phot {xc=0}
		// {yc=0} {size=50} {radius=7} {sky_i=10} {sky_o=14} {gain=1.0}.
		if (commandChoice == 0) {

			// do normal mode
			for (Field field : fields) {
				try {
					String fieldName = field.getName();
					Object fieldValue = field.get(this);
					// commandChoice is a primitive and is never null, so it has to be excluded by
					// name; the keys written are Java field names, not the XML element names.
					boolean include = !fieldName.equals("commandMode")
							&& !fieldName.equals("commandChoice");

					include = include
							&& !fieldName.equals("size")
							&& !fieldName.equals("radius")
							&& !fieldName.equals("sky_i")
							&& !fieldName.equals("sky_o")
							&& !fieldName.equals("gain")
							&& !fieldName.equals("track")
							&& !fieldName.equals("centerref");

					// Primitive booleans box to non-null values, so track and centerref are
					// excluded by name above and are emitted as flags after the loop instead.
					if (include && fieldValue != null) {
						result.append(" {").append(fieldName).append("=")
								.append(fieldValue).append("}");
					}
				} catch (IllegalAccessException ex) {
					ex.printStackTrace();
				}
			}

		} else {

			// do other mode
			for (Field field : fields) {
				try {
					String fieldName = field.getName();
					Object fieldValue = field.get(this);
					boolean include = !fieldName.equals("commandMode")
							&& !fieldName.equals("commandChoice");

					// Unlike the first branch, this one keeps size, radius, the sky values and
					// gain, and drops the x and y sizes.
					include = include
							&& !fieldName.equals("xsize")
							&& !fieldName.equals("ysize")
							&& !fieldName.equals("track")
							&& !fieldName.equals("centerref");

					if (include && fieldValue != null) {
						result.append(" {").append(fieldName).append("=")
								.append(fieldValue).append("}");
					}
				} catch (IllegalAccessException ex) {
					ex.printStackTrace();
				}
			}
		}

		// Flags go after all {name=value} groups, with centerref before track.
		if (centerref) {
			result.append(" -centerref"); // TODO : -centerref true/false
		}
		if (track) {
			result.append(" track"); // TODO : check the track format
		}

		return result.toString();
	}

	/**
	 * Writes a sample box with choice 0 to XML indented by two spaces and prints it; if
	 * serialization fails, the error is printed and whatever was written so far is still printed.
	 */
	public static void main(String[] args) {

		AnalysisBox ab = new AnalysisBox(new String[] { "box", "phot" }, 0,
				0, 0, 50, 50, 50, 7, 10, 14, 1.0f, null, false, false);

		Serializer serializer = new Persister(new DateTimeMatcher(), new Format(2));
		StringWriter xmlWriter = new StringWriter();
		try {
			serializer.write(ab, xmlWriter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(xmlWriter.toString());
	}
}

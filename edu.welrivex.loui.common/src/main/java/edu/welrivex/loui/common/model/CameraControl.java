/*
 * Holds camera exposure settings as a Simple XML mapped model and turns them into a camera command
 * line. Values come from a preset chosen by camera type, from the full constructor, from a copy of
 * another instance or from setters. commandString then reads every declared field by reflection
 * and writes the non-null ones as {name=value} groups after the mode and command words. It
 * finishes by appending flags that depend on mode, subMode and cameraType. main writes a sample
 * instance as XML.
 */
package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;

import java.io.StringWriter;
import java.lang.reflect.Field;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

@Root(name = "camera-control")
public class CameraControl extends BaseModel {

	@Element(required = false)
	private Boolean test;

	@Element(required = false)
	private String mode;

	@Element(required = false)
	private String command;

	@Element(required = false, name = "amplifier")
	private String setamp;

	@Element(required = false, name = "subframe-number")
	private String sub;

	@Element(required = false, name = "rows-per-bin")
	private Integer rbin;

	@Element(required = false, name = "columns-per-bin")
	private Integer cbin;

	@Element(required = false, name = "number-dots-rows-frames")
	private Integer iframes;

	@Element(required = false, name = "dot-size")
	private Integer srows;

	@Element(required = false, name = "over-scan")
	private Integer oscan;

	@Element(required = false, name = "trigger-type")
	private String trigger;

	@Element(required = false, name = "exposure-time")
	private Float etime;

	@Element(required = false, name = "integration-interval")
	private Float itime;

	@Element(required = false, name = "number-exposures")
	private Integer nexp;

	@Element(required = false, name = "frame-type")
	private String frame;

	@Element(required = false)
	private String subMode;

	@Element(required = false, name = "object-title")
	private String title;

	@Element(required = false, name = "fits-comment1")
	private String comment1;

	@Element(required = false, name = "fits-comment2")
	private String comment2;

	@Element(required = false, name = "camera-type")
	private String cameraType;

	/**
	 * Only test gets a value here, so commandString starts with null null until mode and command
	 * are set.
	 */
	public CameraControl() {
		this.test = false;
	}

	/**
	 * Constructor with camera-type String
	 *
	 * @param cameraType String matching camera-type of the element
	 */
	public CameraControl(String cameraType) {

		// This constructor does not call the no-argument one, so for any camera type other than
		// the three below, every field except cameraType stays null, test included.
		this.cameraType = cameraType;

		// The nasacam42 preset uses 2 by 2 binning, overscan 50 and amplifier A, and empty strings
		// for the comments and title; empty strings are non-null, so commandString writes them as
		// {title=} and similar, while null fields are left out.
		if ("nasacam42".equals(cameraType)) {

			test = false;
			sub = "0";
			cbin = new Integer(2);
			rbin = new Integer(2);
			oscan = new Integer(50);
			etime = new Float(1);
			itime = new Float(1);
			nexp = new Integer(1);
			frame = "object";
			setamp = "A";
			trigger = "soft";
			command = "start";
			comment1 = "";
			comment2 = "";
			title = "";
			mode = "single";
			subMode = "";
			iframes = 0;
			srows = 0;

		} else if ("guider".equals(cameraType)) {
			// The guider preset uses occul mode with 100 in iframes; together with cameraType
			// guider this makes commandString end with {duty_a=1} {duty_d=1} -realtime, and
			// because subMode is null neither -pipeline nor -fast is added.
			test = false;
			sub = "0";
			cbin = new Integer(1);
			rbin = new Integer(1);
			oscan = new Integer(0);
			etime = new Float(1);
			itime = null;
			nexp = new Integer(1);
			frame = "object";
			setamp = "L";
			trigger = "soft";
			command = "start";
			comment1 = null;
			comment2 = null;
			title = null;
			mode = "occul";
			subMode = null;
			iframes = new Integer(100);
			srows = null;

		} else if ("wfs".equals(cameraType)) {
			// The wfs preset differs from guider in its exposure time of 30, its single mode and
			// its null iframes, so no occultation flags are added.
			test = false;
			sub = "0";
			cbin = new Integer(1);
			rbin = new Integer(1);
			oscan = new Integer(0);
			etime = new Float(30);
			itime = null;
			nexp = new Integer(1);
			frame = "object";
			setamp = "L";
			trigger = "soft";
			command = "start";
			comment1 = null;
			comment2 = null;
			title = null;
			mode = "single";
			subMode = null;
			iframes = null;
			srows = null;
		}
	}

	/**
	 * This constructor leaves cameraType null, so the guider occultation suffix is not added until
	 * setCameraType is called.
	 */
	public CameraControl(Boolean test,
			String mode,
			String command,
			String amplifier,
			String subframeNumber,
			Integer numBinsRows,
			Integer numBinsColumns,
			Integer numDotsRowsFrames,
			Integer dotSize,
			Integer overScan,
			String triggerType,
			Float exposureTime,
			Float integrationIntervalTime,
			Integer numExposures,
			String frameType,
			String subMode,
			String objectTitle,
			String fitsComment1,
			String fitsComment2) {
		super();
		this.test = test;
		this.mode = mode;
		this.command = command;
		this.setamp = amplifier;
		this.sub = subframeNumber;
		this.rbin = numBinsRows;
		this.cbin = numBinsColumns;
		this.iframes = numDotsRowsFrames;
		this.srows = dotSize;
		this.oscan = overScan;
		this.trigger = triggerType;
		this.etime = exposureTime;
		this.itime = integrationIntervalTime;
		this.nexp = numExposures;
		this.frame = frameType;
		this.subMode = subMode;
		this.title = objectTitle;
		this.comment1 = fitsComment1;
		this.comment2 = fitsComment2;
	}

	/**
	 * Every field is a String or an immutable wrapper, so sharing the values keeps the copy
	 * independent of cc under later setter calls; a null cc throws NullPointerException. Unlike
	 * the full constructor, this one copies cameraType as well.
	 */
	public CameraControl(CameraControl cc) {
		super();
		this.test = cc.getTest();
		this.mode = cc.getMode();
		this.command = cc.getCommand();
		this.setamp = cc.getSetamp();
		this.sub = cc.getSub();
		this.rbin = cc.getRbin();
		this.cbin = cc.getCbin();
		this.iframes = cc.getIframes();
		this.srows = cc.getSrows();
		this.oscan = cc.getOscan();
		this.trigger = cc.getTrigger();
		this.etime = cc.getEtime();
		this.itime = cc.getItime();
		this.nexp = cc.getNexp();
		this.frame = cc.getFrame();
		this.subMode = cc.getSubMode();
		this.title = cc.getTitle();
		this.comment1 = cc.getComment1();
		this.comment2 = cc.getComment2();
		this.cameraType = cc.getCameraType();
	}

	public Boolean getTest() {
		return test;
	}

	public void setTest(Boolean test) {
		this.test = test;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getSetamp() {
		return setamp;
	}

	public void setSetamp(String amp) {
		this.setamp = amp;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String subFrameNumber) {
		this.sub = subFrameNumber;
	}

	public Integer getIframes() {
		return iframes;
	}

	public void setIframes(Integer iframes) {
		this.iframes = iframes;
	}

	public Integer getSrows() {
		return srows;
	}

	public void setSrows(Integer srows) {
		this.srows = srows;
	}

	public Integer getRbin() {
		return rbin;
	}

	public void setRbin(Integer numBinsRows) {
		this.rbin = numBinsRows;
	}

	public Integer getCbin() {
		return cbin;
	}

	public void setCbin(Integer numBinsColumns) {
		this.cbin = numBinsColumns;
	}

	public Integer getOscan() {
		return oscan;
	}

	public void setOscan(Integer overScan) {
		this.oscan = overScan;
	}

	public Float getEtime() {
		return etime;
	}

	public void setEtime(Float exposureTime) {
		this.etime = exposureTime;
	}

	public Float getItime() {
		return itime;
	}

	public void setItime(Float intervalTime) {
		this.itime = intervalTime;
	}

	public Integer getNexp() {
		return nexp;
	}

	public void setNexp(Integer numExposures) {
		this.nexp = numExposures;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frameType) {
		this.frame = frameType;
	}

	public String getSubMode() {
		return subMode;
	}

	public void setSubMode(String subMode) {
		this.subMode = subMode;
	}

	public String getTrigger() {
		return trigger;
	}

	public void setTrigger(String triggerType) {
		this.trigger = triggerType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String objectTitle) {
		this.title = objectTitle;
	}

	public String getComment1() {
		return comment1;
	}

	public void setComment1(String fitsComment1) {
		this.comment1 = fitsComment1;
	}

	public String getComment2() {
		return comment2;
	}

	public void setComment2(String fitsComment2) {
		this.comment2 = fitsComment2;
	}

	public String getCameraType() {
		return cameraType;
	}

	public void setCameraType(String cameraType) {
		this.cameraType = cameraType;
	}

	/**
	 * Output the object fields that actually have a value as a string. This
	 * string represents the command string portion of the object's xml.
	 *
	 * @return object's command string
	 */
	public String commandString() {
		StringBuilder result = new StringBuilder();

		// Only fields declared in the runtime class are listed, in the order the JVM returns them;
		// private ones can be read because the access comes from inside this class.
		Field[] fields = getClass().getDeclaredFields();

		// A null mode or command is written as the text null.
		result.append(mode).append(" ").append(command);

		// With the main sample this gives single start {test=false} {setamp=L} {sub=0} {rbin=1}
		// {cbin=1} {iframes=0} {srows=0} {oscan=50} {trigger=soft} {etime=1.0} {itime=0.1}
		// {nexp=1} {frame=object} {title=} {comment1=} {comment2=} in field order.
		for (Field field : fields) {
			try {
				String fieldName = field.getName();
				Object fieldValue = field.get(this);
				// The test field is not excluded and appears as {test=false} when set.
				boolean include = !fieldName.equals("cameraType")
						&& !fieldName.equals("mode")
						&& !fieldName.equals("command")
						&& !fieldName.equals("subMode");

				// The keys are Java field names such as setamp, rbin and etime, not the XML
				// element names.
				if (include && fieldValue != null) {
					result.append(" {").append(fieldName).append("=");

					// Strings are trimmed so that padding does not reach the command; an empty or
					// blank string still prints as {name=}.
					if (fieldValue instanceof String) {
						result.append(((String) fieldValue).trim());
					} else {
						result.append(fieldValue);
					}

					result.append("}");
				}
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			}
		}

		// Mode flags go after all the groups; find mode adds -nowait.
		if ("find".equals(mode)) {
			result.append(" -nowait");
		}

		// subMode only matters in occul mode, and it never appears as a group because it is
		// excluded above.
		if ("occul".equals(mode)) {
			if ("pipeline".equals(subMode)) {
				result.append(" -pipeline");
			}
			if ("fast".equals(subMode)) {
				result.append(" -fast");
			}
		}

		// Add addtl required parameters for guider in an occultation
		if ("guider".equals(cameraType) && "occul".equals(mode)) {
			// These fixed values come after any -pipeline or -fast flag.
			result.append(" {duty_a=1} {duty_d=1} -realtime");
		}
		return result.toString();
	}

	/**
	 * Serializes a sample single-exposure control to XML with two-space indentation and prints it;
	 * cameraType is null here and is left out of the XML because its element is optional.
	 */
	public static void main(String[] args) {

		CameraControl cc = new CameraControl(false, "single", "start", "L",
				"0", 1, 1, 0, 0, 50, "soft", 1.0f, 0.1f, 1, "object", "", "",
				"", "");

		Serializer serializer = new Persister(new Format(2));
		StringWriter xmlWriter = new StringWriter();
		try {
			serializer.write(cc, xmlWriter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(xmlWriter.toString());
	}
}

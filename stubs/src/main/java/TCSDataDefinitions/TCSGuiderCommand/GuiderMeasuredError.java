// Stand-in for the TCS data definitions' GuiderMeasuredError, the guide error sent to the TCS (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSGuiderCommand;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A guide error measured on the guide camera, sent on {@code TCS.TCSSharedVariables.TCSSubData.TCSGuiderCommandSV}:
 * <pre>
 * &lt;GuiderMeasuredError&gt;
 *   &lt;trackID&gt;..&lt;/trackID&gt;
 *   &lt;xError_mm&gt;..&lt;/xError_mm&gt;
 *   &lt;yError_mm&gt;..&lt;/yError_mm&gt;
 *   &lt;tcsGuideCorrectionTime&gt;2013-05-01T03:14:07.250Z&lt;/tcsGuideCorrectionTime&gt;
 * &lt;/GuiderMeasuredError&gt;
 * </pre>
 * The correction time is kept as its ISO-8601 text, the form the program's Joda {@code DateTime} converter and matcher
 * give a {@code DateTime}, so this bundle needs no Joda-Time and any Persister reads the packet.
 */
@Root(name = "GuiderMeasuredError", strict = false)
public class GuiderMeasuredError {

	@Element(required = false)
	private double trackID;

	@Element(required = false)
	private double xError_mm;

	@Element(required = false)
	private double yError_mm;

	@Element(required = false)
	private String tcsGuideCorrectionTime;

	public void setTrackID(double trackID) {
		this.trackID = trackID;
	}

	public void setxError_mm(double xError_mm) {
		this.xError_mm = xError_mm;
	}

	public void setyError_mm(double yError_mm) {
		this.yError_mm = yError_mm;
	}

	/**
	 * @param time a Joda {@code org.joda.time.DateTime} (its {@code toString()} is ISO-8601, e.g.
	 *            2013-05-01T03:14:07.250Z), or null
	 */
	public void setTcsGuideCorrectionTime(Object time) {
		this.tcsGuideCorrectionTime = (time == null) ? null : time.toString();
	}
}

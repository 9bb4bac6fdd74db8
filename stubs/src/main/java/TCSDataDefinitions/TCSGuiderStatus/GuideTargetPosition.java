// Stand-in for the TCS data definitions' GuideTargetPosition, the guider status the TCS publishes (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSGuiderStatus;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Position of the guide target, published on {@code TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSGuiderStatusSV}:
 * <pre>
 * &lt;GuideTargetPosition&gt;
 *   &lt;target&gt;
 *     &lt;trackID&gt;..&lt;/trackID&gt;
 *     &lt;xPosition_mm&gt;..&lt;/xPosition_mm&gt;
 *     &lt;yPosition_mm&gt;..&lt;/yPosition_mm&gt;
 *     &lt;gTargTime&gt;2013-05-01T03:14:07.250Z&lt;/gTargTime&gt;
 *   &lt;/target&gt;
 * &lt;/GuideTargetPosition&gt;
 * </pre>
 * Elements not listed here are ignored when read. A new object already holds an empty {@link Target}.
 */
@Root(name = "GuideTargetPosition", strict = false)
public class GuideTargetPosition {

	@Element(required = false)
	private Target target = new Target();

	public Target getTarget() {
		return target;
	}

	/**
	 * The guide target: its track id, its position on the guide camera in mm and the time of that position (kept as
	 * ISO-8601 text, the form the program's Joda {@code DateTime} converter and matcher give a {@code DateTime}).
	 */
	@Root(name = "target", strict = false)
	public static class Target {

		@Element(required = false)
		private double trackID;

		@Element(required = false)
		private double xPosition_mm;

		@Element(required = false)
		private double yPosition_mm;

		@Element(required = false)
		private String gTargTime;

		public double getTrackID() {
			return trackID;
		}

		public void setTrackID(double trackID) {
			this.trackID = trackID;
		}

		public double getxPosition_mm() {
			return xPosition_mm;
		}

		public void setxPosition_mm(double xPosition_mm) {
			this.xPosition_mm = xPosition_mm;
		}

		public double getyPosition_mm() {
			return yPosition_mm;
		}

		public void setyPosition_mm(double yPosition_mm) {
			this.yPosition_mm = yPosition_mm;
		}

		/**
		 * @param time a Joda {@code org.joda.time.DateTime} (its {@code toString()} is ISO-8601), or null
		 */
		public void setgTargTime(Object time) {
			this.gTargTime = (time == null) ? null : time.toString();
		}
	}
}

// Stand-in for the TCS data definitions' CollOffset, the collimation offset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * TCS command that applies a collimation offset: {@code ca} (azimuth) and {@code ce} (elevation), in arcsec.
 * {@code commandID} is left out of the XML until set:
 * <pre>&lt;CollOffset&gt;&lt;commandID&gt;..&lt;/commandID&gt;&lt;ca&gt;..&lt;/ca&gt;&lt;ce&gt;..&lt;/ce&gt;&lt;/CollOffset&gt;</pre>
 */
@Root(name = "CollOffset", strict = false)
public class CollOffset {

	@Element(required = false)
	private Long commandID;

	@Element(required = false)
	private double ca;

	@Element(required = false)
	private double ce;

	public void setCommandID(long commandID) {
		this.commandID = commandID;
	}

	public void setCa(double ca) {
		this.ca = ca;
	}

	public void setCe(double ce) {
		this.ce = ce;
	}
}

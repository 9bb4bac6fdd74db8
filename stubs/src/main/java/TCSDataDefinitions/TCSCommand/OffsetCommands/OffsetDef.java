// Stand-in for the TCS data definitions' OffsetDef, the two offset values of a target offset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The offset carried by an {@link Offset} command: {@code off1} is the RA offset (seconds of time), {@code off2} the
 * Dec offset (arcsec), and {@code offsetType} how they are applied. Written as
 * <pre>&lt;offsetDef&gt;&lt;off1&gt;..&lt;/off1&gt;&lt;off2&gt;..&lt;/off2&gt;&lt;offsetType&gt;TPLANE&lt;/offsetType&gt;&lt;/offsetDef&gt;</pre>
 * ({@code offsetType} is left out while unset).
 */
@Root(name = "OffsetDef", strict = false)
public class OffsetDef {

	@Element(required = false)
	private double off1;

	@Element(required = false)
	private double off2;

	@Element(required = false)
	private OffsetTypeValues offsetType;

	public void setOff1(double off1) {
		this.off1 = off1;
	}

	public void setOff2(double off2) {
		this.off2 = off2;
	}

	public void setOffsetType(OffsetTypeValues offsetType) {
		this.offsetType = offsetType;
	}
}

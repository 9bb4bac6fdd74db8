// Stand-in for the wavefront sensing data definitions' AOSDataPacket, the active optics telemetry (the WFS library is not served by any registry).
package WFSDataDefinitions.WFSPubData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Active optics telemetry, published on {@code AOS.AOSPubDataSV.AOSDataPacket} as Simple XML: root
 * {@code <AOSDataPacket>}, one child element per field, named as the field ({@code <totalFocusOffset>}, ...). Every
 * element is optional and elements not listed here are ignored. The fields are those AOSTelemetry copies by name.
 */
@Root(name = "AOSDataPacket", strict = false)
public class AOSDataPacket {

	/** Time of the packet as text (no Joda DateTime: the packet is read with a plain Persister). */
	@Element(required = false)
	private String timestamp;

	@Element(required = false)
	private String detailedState;

	@Element(required = false)
	private String summaryState;

	@Element(required = false)
	private Double tipTiltPistonM1X;

	@Element(required = false)
	private Double tipTiltPistonM1Y;

	@Element(required = false)
	private Double tipTiltPistonM1P;

	@Element(required = false)
	private Double tipTiltPistonM2X;

	@Element(required = false)
	private Double tipTiltPistonM2Y;

	@Element(required = false)
	private Double tipTiltPistonM2P;

	@Element(required = false)
	private Double comaPointingOffsetX;

	@Element(required = false)
	private Double comaPointingOffsetY;

	/** Metres. */
	@Element(required = false)
	private Double totalFocusOffset;

	@Element(required = false)
	private Boolean focusOffsetDemandOutOfRange;

	@Element(required = false)
	private Boolean wavefrontDataOutOfRange;

	@Element(required = false)
	private Boolean M1FSettled;

	@Element(required = false)
	private Boolean M1LSettled;

	@Element(required = false)
	private Boolean M1PSettled;

	@Element(required = false)
	private Boolean M2PSettled;

	@Element(required = false)
	private Boolean M2VSettled;

	public Double getTotalFocusOffset() {
		return totalFocusOffset;
	}
}

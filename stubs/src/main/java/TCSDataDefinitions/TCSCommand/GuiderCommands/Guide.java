// Stand-in for the TCS data definitions' Guide command (guiding on/off; the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.GuiderCommands;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * TCS command that turns guiding on or off. Written with Simple XML and sent on
 * {@code TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV}:
 * <pre>&lt;Guide&gt;&lt;guideState&gt;On&lt;/guideState&gt;&lt;/Guide&gt;</pre>
 */
@Root(name = "Guide", strict = false)
public class Guide {

	@Element(required = false)
	private GuideStateTypes guideState;

	public void setGuideState(GuideStateTypes guideState) {
		this.guideState = guideState;
	}
}

// Stand-in for the TCS data definitions' GuideAutoclearState command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.GuiderCommands;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * TCS command that turns the automatic clearing of guide corrections on or off:
 * <pre>&lt;GuideAutoclearState&gt;&lt;state&gt;On&lt;/state&gt;&lt;/GuideAutoclearState&gt;</pre>
 */
@Root(name = "GuideAutoclearState", strict = false)
public class GuideAutoclearState {

	@Element(required = false)
	private GuideAutoclearStateTypes state;

	public GuideAutoclearStateTypes getState() {
		return state;
	}

	public void setState(GuideAutoclearStateTypes state) {
		this.state = state;
	}
}

// Stand-in for the TCS data definitions' GuideTargetClearOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that clears the guide target's offsets; XML root {@code <GuideTargetClearOffset>}. */
@Root(name = "GuideTargetClearOffset", strict = false)
public class GuideTargetClearOffset extends ClearOffset {
}

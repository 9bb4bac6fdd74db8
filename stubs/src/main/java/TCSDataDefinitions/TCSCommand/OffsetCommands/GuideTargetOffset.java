// Stand-in for the TCS data definitions' GuideTargetOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that offsets the guide target; XML root {@code <GuideTargetOffset>}. */
@Root(name = "GuideTargetOffset", strict = false)
public class GuideTargetOffset extends Offset {
}

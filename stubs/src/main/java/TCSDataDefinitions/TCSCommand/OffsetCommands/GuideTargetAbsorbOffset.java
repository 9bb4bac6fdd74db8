// Stand-in for the TCS data definitions' GuideTargetAbsorbOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that absorbs the guide target's offsets; XML root {@code <GuideTargetAbsorbOffset>}. */
@Root(name = "GuideTargetAbsorbOffset", strict = false)
public class GuideTargetAbsorbOffset extends AbsorbOffset {
}

// Stand-in for the TCS data definitions' ScienceTargetAbsorbOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that absorbs the science target's offsets; XML root {@code <ScienceTargetAbsorbOffset>}. */
@Root(name = "ScienceTargetAbsorbOffset", strict = false)
public class ScienceTargetAbsorbOffset extends AbsorbOffset {
}

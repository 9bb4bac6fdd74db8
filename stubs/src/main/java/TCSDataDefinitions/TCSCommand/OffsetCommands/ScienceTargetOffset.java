// Stand-in for the TCS data definitions' ScienceTargetOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that offsets the science target; XML root {@code <ScienceTargetOffset>}. */
@Root(name = "ScienceTargetOffset", strict = false)
public class ScienceTargetOffset extends Offset {
}

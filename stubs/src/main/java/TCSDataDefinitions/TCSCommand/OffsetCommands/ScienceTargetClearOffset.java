// Stand-in for the TCS data definitions' ScienceTargetClearOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that clears the science target's offsets; XML root {@code <ScienceTargetClearOffset>}. */
@Root(name = "ScienceTargetClearOffset", strict = false)
public class ScienceTargetClearOffset extends ClearOffset {
}

// Stand-in for the TCS data definitions' WavefrontTargetAbsorbOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that absorbs the wavefront target's offsets; XML root {@code <WavefrontTargetAbsorbOffset>}. */
@Root(name = "WavefrontTargetAbsorbOffset", strict = false)
public class WavefrontTargetAbsorbOffset extends AbsorbOffset {
}

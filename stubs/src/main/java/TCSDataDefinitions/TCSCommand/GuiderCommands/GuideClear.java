// Stand-in for the TCS data definitions' GuideClear command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.GuiderCommands;

import org.simpleframework.xml.Root;

/** TCS command that clears the accumulated guide corrections; it carries no fields: {@code <GuideClear/>}. */
@Root(name = "GuideClear", strict = false)
public class GuideClear {
}

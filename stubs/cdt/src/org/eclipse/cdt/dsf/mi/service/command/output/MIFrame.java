// Stand-in for Eclipse CDT's MIFrame (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIFrame {
}

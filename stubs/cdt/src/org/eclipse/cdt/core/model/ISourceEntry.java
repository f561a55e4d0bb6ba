// Stand-in for Eclipse CDT's ISourceEntry (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

public interface ISourceEntry extends IPathEntry {
}

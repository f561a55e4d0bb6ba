// Stand-in for Eclipse CDT's ICOutputEntry (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

public interface ICOutputEntry extends ICPathEntry {
}

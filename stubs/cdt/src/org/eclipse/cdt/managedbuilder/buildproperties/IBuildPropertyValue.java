// Stand-in for Eclipse CDT's IBuildPropertyValue (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.buildproperties;

public interface IBuildPropertyValue {
	String getId();
}

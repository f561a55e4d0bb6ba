// Stand-in for Eclipse CDT's ICSettingObject (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

public interface ICSettingObject {
	String getId();

	String getName();
}

// Stand-in for Eclipse CDT's ITool (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

public interface ITool extends IHoldsOptions {
	IOption getOptionBySuperClassId(String id);

	void setToolCommand(String command);
}

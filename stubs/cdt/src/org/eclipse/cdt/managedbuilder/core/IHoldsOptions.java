// Stand-in for Eclipse CDT's IHoldsOptions (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject {
	IOption[] getOptions();

	IOption getOptionToSet(IOption option, boolean adjustExtension) throws BuildException;
}

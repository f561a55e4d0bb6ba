// Stand-in for Eclipse CDT's IResourceConfiguration (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

public interface IResourceConfiguration {
	ITool[] getTools();

	IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException;
}

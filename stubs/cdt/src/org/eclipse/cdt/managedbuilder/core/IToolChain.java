// Stand-in for Eclipse CDT's IToolChain (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain extends IHoldsOptions {
	ITool[] getTools();
}

// Stand-in for Eclipse CDT's ResourceConfiguration (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class ResourceConfiguration implements IResourceConfiguration {
	private final IConfiguration parent;
	private final ITool[] tools;

	/** The file's own copies of the configuration's tools. */
	public ResourceConfiguration(IConfiguration parent, ITool[] tools) {
		this.parent = parent;
		this.tools = tools;
	}

	@Override
	public ITool[] getTools() {
		return tools.clone();
	}

	/**
	 * Each setOption overload forwards to the parent configuration, whereas CDT's resource
	 * configuration sets the option in this file's own tool.
	 */
	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException {
		return parent.setOption(holder, option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException {
		return parent.setOption(holder, option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		return parent.setOption(holder, option, value);
	}
}

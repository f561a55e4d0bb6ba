// Stand-in for Eclipse CDT's managed-build ToolChain (not served by any registry): only the members com.fenvavio.utils calls, plus a plain constructor.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/** The tools a configuration builds with; the last one makes the build artefact. */
public class ToolChain extends HoldsOptions implements IToolChain {
	private final Tool[] tools;

	public ToolChain(String id, String name, Tool... tools) {
		super(id, name, new Option[0]);
		this.tools = tools;
	}

	ToolChain copy() {
		return new ToolChain(getId(), getName(), Arrays.stream(tools).map(Tool::copy).toArray(Tool[]::new));
	}

	@Override
	public ITool[] getTools() {
		return tools.clone();
	}
}

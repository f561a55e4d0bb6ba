// Stand-in for Eclipse CDT's managed-build Tool (not served by any registry): only the members com.fenvavio.utils calls, plus a plain constructor.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/** A tool of a tool chain with its options, as a tool-chain definition declares it. */
public class Tool extends HoldsOptions implements ITool {
	private String command;

	public Tool(String id, String name, Option... options) {
		super(id, name, options);
	}

	Tool copy() {
		Tool copy = new Tool(getId(), getName(), copies(options()));
		copy.command = command;
		return copy;
	}

	@Override
	public IOption getOptionBySuperClassId(String superId) {
		for (Option option : options()) {
			if (derivesFrom(option.getId(), superId)) {
				return option;
			}
		}
		return null;
	}

	@Override
	public void setToolCommand(String command) {
		this.command = command;
	}
}

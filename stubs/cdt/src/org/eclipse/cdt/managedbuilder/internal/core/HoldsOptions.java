// Stand-in for Eclipse CDT's HoldsOptions (not served by any registry): what tools and tool chains share.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/** Holds its own copies of options; an option is set through the holder's option of the same id. */
abstract class HoldsOptions implements IHoldsOptions {
	private final String id;
	private final String name;
	private final Option[] options;

	HoldsOptions(String id, String name, Option[] options) {
		this.id = id;
		this.name = name;
		this.options = options;
		for (Option option : options) {
			option.setParent(this);
		}
	}

	static Option[] copies(Option[] options) {
		Option[] copies = new Option[options.length];
		for (int i = 0; i < options.length; i++) {
			copies[i] = options[i].copy();
		}
		return copies;
	}

	Option[] options() {
		return options;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getBaseId() {
		return id.replaceFirst("\\.\\d+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IOption[] getOptions() {
		return options.clone();
	}

	@Override
	public IOption getOptionToSet(IOption option, boolean adjustExtension) {
		for (Option own : options) {
			if (own.getId().equals(option.getId())) {
				return own;
			}
		}
		return null;
	}

	/** The id itself or a child id made from it ("super.child"). */
	static boolean derivesFrom(String id, String superId) {
		return id.equals(superId) || id.startsWith(superId + "."); //$NON-NLS-1$
	}
}

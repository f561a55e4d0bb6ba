// Stand-in for Eclipse CDT's CIncludePathEntry (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/** An include path of a language setting; a workspace path (VALUE_WORKSPACE_PATH) has a full path, a file-system one has none. */
public final class CIncludePathEntry implements ICIncludePathEntry {
	private final String value;
	private final int flags;

	public CIncludePathEntry(String value, int flags) {
		this.value = value;
		this.flags = flags;
	}

	@Override
	public int getKind() {
		return INCLUDE_PATH;
	}

	@Override
	public String getName() {
		return value;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public IPath getFullPath() {
		return (flags & VALUE_WORKSPACE_PATH) != 0 ? IPath.fromPortableString(value) : null;
	}

	@Override
	public boolean equalsByContents(ICSettingEntry entry) {
		return entry instanceof CIncludePathEntry other && value.equals(other.value) && flags == other.flags;
	}

	@Override
	public String toString() {
		return value;
	}
}

// Stand-in for Eclipse CDT's ICSettingEntry (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

public interface ICSettingEntry {
	int INCLUDE_PATH = 1;
	int SOURCE_PATH = 1 << 7;
	int OUTPUT_PATH = 1 << 8;
	/** Flag: the value is a workspace path, so the entry has a full path. */
	int VALUE_WORKSPACE_PATH = 1 << 2;

	int getKind();

	String getName();

	String getValue();

	boolean equalsByContents(ICSettingEntry entry);
}

// Stand-in for Eclipse CDT's template-engine Messages (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.templateengine.process.processes;

import java.util.Map;

public final class Messages {
	private static final Map<String, String> TEXTS = Map.of(
			"CreateSourceFolder.0", "Create Folder failure: project does not exist: ", //$NON-NLS-1$ //$NON-NLS-2$
			"CreateSourceFolder.1", "Create Folder failure: ", //$NON-NLS-1$ //$NON-NLS-2$
			"CreateSourceFolder.2", "Create Source Folder failure: "); //$NON-NLS-1$ //$NON-NLS-2$

	private Messages() {
	}

	public static String getString(String key) {
		return TEXTS.getOrDefault(key, '!' + key + '!');
	}
}

// Stand-in for Eclipse CDT's IContributedEnvironment (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.envvar;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

public interface IContributedEnvironment {
	void addVariable(String name, String value, int op, String delimiter, ICConfigurationDescription cfg);
}

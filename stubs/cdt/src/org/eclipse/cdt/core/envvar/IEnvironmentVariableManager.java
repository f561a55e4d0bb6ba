// Stand-in for Eclipse CDT's IEnvironmentVariableManager (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.envvar;

public interface IEnvironmentVariableManager {
	IContributedEnvironment getContributedEnvironment();
}

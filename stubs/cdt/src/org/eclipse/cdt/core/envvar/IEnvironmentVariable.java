// Stand-in for Eclipse CDT's IEnvironmentVariable (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.envvar;

public interface IEnvironmentVariable {
	int ENVVAR_APPEND = 4;
}

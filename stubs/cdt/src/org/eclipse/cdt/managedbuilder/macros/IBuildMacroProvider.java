// Stand-in for Eclipse CDT's IBuildMacroProvider (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.macros;

public interface IBuildMacroProvider {
	int CONTEXT_CONFIGURATION = 3;

	String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter, int contextType, Object contextData) throws BuildMacroException;
}

// Stand-in for Eclipse CDT's ICdtVariableManager (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

public interface ICdtVariableManager {
	ICdtVariable[] getVariables(ICConfigurationDescription cfg);

	String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, ICConfigurationDescription cfg) throws CdtVariableException;
}

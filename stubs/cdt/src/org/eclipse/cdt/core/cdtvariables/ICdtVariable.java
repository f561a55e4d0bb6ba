// Stand-in for Eclipse CDT's ICdtVariable (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.cdtvariables;

public interface ICdtVariable {
	String getName();

	String getStringValue() throws CdtVariableException;
}

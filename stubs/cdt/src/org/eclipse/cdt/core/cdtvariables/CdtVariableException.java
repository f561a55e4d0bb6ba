// Stand-in for Eclipse CDT's CdtVariableException (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CdtVariableException extends CoreException {
	private static final long serialVersionUID = 1L;

	public CdtVariableException(IStatus status) {
		super(status);
	}
}

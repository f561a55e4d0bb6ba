// Stand-in for Eclipse CDT's WriteAccessException (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

public class WriteAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}

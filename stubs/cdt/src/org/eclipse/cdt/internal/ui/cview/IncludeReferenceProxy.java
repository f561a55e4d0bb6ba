// Stand-in for Eclipse CDT's IncludeReferenceProxy (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.ui.CElementGrouping;

public class IncludeReferenceProxy extends CElementGrouping {
	private final IncludeRefContainer container;

	public IncludeReferenceProxy(IncludeRefContainer container) {
		this.container = container;
	}

	public IncludeRefContainer getIncludeRefContainer() {
		return container;
	}
}

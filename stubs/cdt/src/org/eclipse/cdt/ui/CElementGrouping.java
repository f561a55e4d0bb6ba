// Stand-in for Eclipse CDT's CElementGrouping (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.ui;

import org.eclipse.core.runtime.IAdaptable;

public abstract class CElementGrouping implements IAdaptable {
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}

// Stand-in for Eclipse CDT's IncludeRefContainer (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.ui.CElementGrouping;

public class IncludeRefContainer extends CElementGrouping {
	private final ICProject cProject;

	public IncludeRefContainer(ICProject cProject) {
		this.cProject = cProject;
	}

	public ICProject getCProject() {
		return cProject;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(cProject) ? adapter.cast(cProject) : null;
	}
}

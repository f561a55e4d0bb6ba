// Stand-in for Eclipse CDT's ICElement (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public interface ICElement extends IAdaptable {
	boolean exists();

	IResource getResource();

	IResource getUnderlyingResource();
}

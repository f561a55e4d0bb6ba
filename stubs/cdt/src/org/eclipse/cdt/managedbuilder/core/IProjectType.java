// Stand-in for Eclipse CDT's IProjectType (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;

public interface IProjectType {
	IBuildPropertyValue getBuildArtefactType();
}

// Stand-in for Eclipse CDT's ICConfigurationDescription (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.core.runtime.CoreException;

public interface ICConfigurationDescription extends ICSettingObject {
	boolean isActive();

	ICFolderDescription getRootFolderDescription();

	CConfigurationData getConfigurationData();

	ICSourceEntry[] getSourceEntries();

	void setSourceEntries(ICSourceEntry[] entries) throws CoreException, WriteAccessException;
}

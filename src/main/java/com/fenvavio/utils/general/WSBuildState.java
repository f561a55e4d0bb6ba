/*
 * Switches workspace auto-build on or off and hands back the previous setting, so a caller can
 * restore it later.
 */
package com.fenvavio.utils.general;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class WSBuildState {
	
	IWorkspace workspace;
	
	public WSBuildState() {
		workspace = 
			ResourcesPlugin.getWorkspace();	
 	}
	
	public boolean setAutoBuild(boolean newState) {
		IWorkspaceDescription workspaceDesc = workspace.getDescription();
		// Read before the change, and returned even when setDescription fails and the new state
		// was not applied.
		boolean autoBuilding = workspaceDesc.isAutoBuilding();
		workspaceDesc.setAutoBuilding(newState);
		try {
			workspace.setDescription(workspaceDesc);
		} catch (CoreException e) {
			// do nothing..
		}	
		return autoBuilding;
	}

}

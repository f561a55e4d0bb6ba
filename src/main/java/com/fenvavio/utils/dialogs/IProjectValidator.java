package com.fenvavio.utils.dialogs;

import org.eclipse.core.resources.IProject;

/**
 * Interface used to validate if specified resources should be included in a selection
 * 
 */
public interface IProjectValidator {
	/**
	 * Return true if the project is valid and should be added to the list, or false if it shouldn't
	 * 
	 * @param project
	 * @return true if the project is valid
	 */
	public boolean isValid(IProject project);
}

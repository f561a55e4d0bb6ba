/*
 * Takes the action's shell from the view it is attached to, tracing that view's title through the
 * shared Activator when init runs.
 */
package com.fenvavio.utils.action;

import com.fenvavio.utils.Activator;

import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class AbstractUtilsViewDelegate extends AbstractUtilsActionDelegate implements IViewActionDelegate {

	@Override
	public void init(IViewPart view) {
		Activator.getDefault().trace(
				"init:" + view.getTitle());
		shell = view.getSite().getShell();		
	}

}

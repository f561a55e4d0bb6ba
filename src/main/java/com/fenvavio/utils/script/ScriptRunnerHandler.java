/*
 * Command handler that asks the user for a script file in an open dialog and runs it at once
 * through ScriptRunner. A cancelled dialog does nothing, and a missing file gets an information
 * box. An unreadable file surfaces as the IOException ScriptRunner throws, which goes to the
 * Activator's exception reporting.
 */
package com.fenvavio.utils.script;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Reporter;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class ScriptRunnerHandler extends AbstractHandler
{
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{		
		FileDialog dialog = new FileDialog(HandlerUtil.getActiveShell(event), SWT.OPEN);
		String filename = dialog.open();
		if (filename != null) {
			File script = new File(filename);
			if (script.exists()) {
				try {
					new ScriptRunner(script, 0);
				} catch (IOException e) {
					Activator.getDefault().reportException(e);
				}
			} else {
				Reporter.showMessageBox(this.getClass().getSimpleName(), "Script does not exist", Reporter.iT_INFO);
			}
		}
		return null;
	}

	
}

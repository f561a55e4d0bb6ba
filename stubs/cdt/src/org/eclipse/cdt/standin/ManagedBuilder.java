// Stand-in for Eclipse CDT's managed builder (not served by any registry): runs the selected configuration's build in its output folder.
package org.eclipse.cdt.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * A full or incremental build runs the pre-build step, the build command with its arguments and
 * the post-build step, each through the shell, in the configuration's output folder, with the
 * contributed build environment and the configuration's macros resolved. A failing command fails
 * the build with its output; the output folder is refreshed.
 */
public class ManagedBuilder extends IncrementalProjectBuilder {
	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		if (!(ManagedBuildManager.getSelectedConfiguration(getProject()) instanceof Configuration cfg)) {
			return null;
		}
		ICConfigurationDescription des = cfg.getConfigurationDescription();
		IFolder output = getProject().getFolder(cfg.getBuildData().getOutputDirectories()[0].getFullPath());
		File dir = output.getLocation().toFile();
		dir.mkdirs();
		ICdtVariableManager macros = CCorePlugin.getDefault().getCdtVariableManager();
		for (String command : new String[] { cfg.getPrebuildStep(), cfg.getBuildCommand() + ' ' + cfg.getBuildArguments(), cfg.getPostbuildStep() }) {
			if (!command.isBlank()) {
				run(macros.resolveValue(command, "", " ", des), dir, des); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		output.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		return null;
	}

	private static void run(String command, File dir, ICConfigurationDescription des) throws CoreException {
		boolean windows = Platform.OS_WIN32.equals(Platform.getOS());
		ProcessBuilder process = new ProcessBuilder(windows ? "cmd" : "sh", windows ? "/c" : "-c", command).directory(dir).redirectErrorStream(true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		((CCorePlugin.EnvironmentManager) CCorePlugin.getDefault().getBuildEnvironmentManager()).applyTo(process.environment(), des);
		try {
			Process p = process.start();
			String out = new String(p.getInputStream().readAllBytes(), Charset.defaultCharset());
			if (p.waitFor() != 0) {
				throw new CoreException(Status.error(String.format("%s failed (exit %d) in %s:%n%s", command, p.exitValue(), dir, out))); //$NON-NLS-1$
			}
		} catch (IOException e) {
			throw new CoreException(Status.error(command + ": " + e.getMessage(), e)); //$NON-NLS-1$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}
}

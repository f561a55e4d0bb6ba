/*
 * Loads extra plugin.xml files found under the install home's "bin" directory into the Eclipse
 * extension registry, at most once per run. getRegistry passes the platform registry to
 * injectContributions, which collects matching files with listFilesRecursive and listFiles, then
 * adds each one through addContributions. Each contribution is attributed to one fixed bundle and
 * added with the registry's master token, which getMasterToken reads by reflection. Errors are
 * reported through the Activator, and the registry is returned even when loading fails.
 */
package com.fenvavio.utils.extensions;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class RegistryUtils {

	/**
	 * A regular expression tested against the whole file name, so names such as "plugin.xml" or
	 * "extra_plugin.xml" match.
	 */
	private static final String PLUGIN_XML_PATTERN = ".*plugin.xml";
	private static final String PLUGIN_BUNDLE = "com.fenvavio.vendor.arm.generic";
	
	/**
	 * Static, so it is shared by all instances; it is set after the first attempt even if that
	 * attempt failed, so loading is never retried.
	 */
	private static boolean fContributionsInjected = false;

	private void addContributions(IExtensionRegistry reg, File[] contributions) {
		if (contributions == null || contributions.length <= 0) {
			return;
		}

		// May be null when the reflective lookup fails; it is passed on unchanged.
		Object masterToken = getMasterToken(reg);
		IContributor contributor = ContributorFactoryOSGi.createContributor(Platform.getBundle(PLUGIN_BUNDLE));

		for (File contribution : contributions) {
			if (contribution.exists()) {
				try (InputStream stream = new FileInputStream(contribution)) {
					// Passing false for persist keeps these contributions out of the registry
					// cache; each file has its own try, so one bad file does not stop the rest.
					reg.addContribution(stream, contributor, false, null, null, masterToken);
					Activator.getDefault().trace("Adding contribution from " + contribution.getAbsolutePath());
				} catch (Exception e) {
					Activator.getDefault().reportException(e,
							String.format("Error loding external extension data: %s", contribution.toString()));
				}
			}
		}
	}
	
	/**
	 * Recurses through directories and adds to the list each plain file that the filter accepts.
	 */
	public void listFiles(List<File> files, File file, FileFilter filter) {
		if (file.isDirectory()) {
			for (File entry : file.listFiles(filter)) {
				listFiles(files, entry, filter);
			}
		} else {
			if (filter.accept(file)) {
				files.add(file);
			}
		}
	}

	private File[] listFilesRecursive(File rootDir, final String filenamePattern) {

		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Directories must pass the filter, or listFiles would never descend into them.
				if (pathname.isDirectory())
					return true; // to walk into
				return pathname.getName().matches(filenamePattern);
			}
		};
		
		List<File> files = new ArrayList<File>();
		listFiles(files, rootDir, filter);

		return files.toArray(new File[files.size()]);
	}

	/**
	 * Returns null on any failure, because the exception is ignored.
	 */
	private Object getMasterToken(IExtensionRegistry registry) {
		Object masterToken = null;

		try {
			// master token is a private field of the registry implementation
			Field field = ExtensionRegistry.class.getDeclaredField("masterToken");
			field.setAccessible(true);
			masterToken = field.get(registry);
		} catch (Exception e) {
		}
		return masterToken;
	}

	public IExtensionRegistry getRegistry() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		return injectContributions(reg);
	}

	private IExtensionRegistry injectContributions(IExtensionRegistry reg) {
		if (!fContributionsInjected) {
			File[] contributions = null;

			try {

				File pluginRoot = Utils.getInstallHome().append("bin").toFile();

				if (pluginRoot.exists()) {
					Activator.getDefault().trace("Adding contributions found in " + pluginRoot.getAbsolutePath());
					contributions = listFilesRecursive(pluginRoot, PLUGIN_XML_PATTERN);
					addContributions(reg, contributions);
				} else {
					Activator.getDefault().trace("No external contributions found");
				}
			} catch (Exception e) {
				Activator.getDefault().reportException(e, "Error loading external extension data");
			}

			// Set outside the try so a failed scan also counts as done.
			fContributionsInjected = true;
		}
		
		return reg;
	}
}

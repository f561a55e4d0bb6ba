/*
 * Holds plug-in IDs and a helper that stores an image from a bundle in a JFace ImageRegistry.
 * registerImage builds an IPath from IMAGE_PREFIX and the given path, and asks ResourceLocator for
 * a descriptor at that path in the named bundle. It then puts the descriptor under the given key.
 * Any exception along the way is handed to Reporter.log instead of reaching the caller.
 */
package com.fenvavio.utils.icons;

import com.fenvavio.utils.general.Reporter;

import java.util.Optional;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;

public class IconsUtils {

	/**
	 * Bundle symbolic names to pass as the plugin argument of registerImage; PLUGIN_ID_ECLIPSE_LOG
	 * and PLUGIN_ID_ECLIPSE_UI_VIEWS_LOG hold the same value, as do PLUGIN_ID_EGIT_UI and
	 * PLUGIN_ID_TEAM_EGIT_UI.
	 */
	public static final String PLUGIN_ID_CDT_UI = "org.eclipse.cdt.ui";
	public static final String PLUGIN_ID_CDT_DEBUG_UI = "org.eclipse.cdt.debug.ui";
	public static final String PLUGIN_ID_CDT_MAKE_UI = "org.eclipse.cdt.make.ui";
	public static final String PLUGIN_ID_CDT_MBUILDER_UI = "org.eclipse.cdt.managedbuilder.ui";
	public static final String PLUGIN_ID_DEBUG_UI = "org.eclipse.debug.ui";
	public static final String PLUGIN_ID_ECLIPSE_COMPARE = "org.eclipse.compare";
	public static final String PLUGIN_ID_ECLIPSE_EQUINOX_P2_UI = "org.eclipse.equinox.p2.ui";
	public static final String PLUGIN_ID_ECLIPSE_LOG = "org.eclipse.ui.views.log";
	public static final String PLUGIN_ID_ECLIPSE_UI = "org.eclipse.ui";
	public static final String PLUGIN_ID_ECLIPSE_UI_VIEWS = "org.eclipse.ui.views";
	public static final String PLUGIN_ID_ECLIPSE_UI_VIEWS_LOG = "org.eclipse.ui.views.log";
	public static final String PLUGIN_ID_EGIT_UI = "org.eclipse.egit.ui";
	public static final String PLUGIN_ID_HELP_UI = "org.eclipse.help.ui";
	public static final String PLUGIN_ID_JFACE = "org.eclipse.jface";
	public static final String PLUGIN_ID_UI_BROWSER = "org.eclipse.ui.browser";
	public static final String PLUGIN_ID_UI_CHEATSHEETS = "org.eclipse.ui.cheatsheets";
	public static final String PLUGIN_ID_UI_IDE = "org.eclipse.ui.ide";
	public static final String PLUGIN_ID_TEAM_EGIT_UI = "org.eclipse.egit.ui";
	public static final String PLUGIN_ID_WST_COMMON_SNIPPETS = "org.eclipse.wst.common.snippets";
	public static final String PLUGIN_ID_WST_XML_UI = "org.eclipse.wst.xml.ui";
	public static final String PLUGIN_ID_XSD_EDIT = "org.eclipse.xsd.edit";

	protected static final String IMAGE_PREFIX = "icons/";

	/***
	 * Register an image with the IImageRegistry
	 *
	 * @param reg
	 *            the image registry to add it to
	 * @param name
	 *            key of the image in the registry
	 * @param plugin
	 *            plug-in to place in
	 * @param path
	 *            path to image, prefixed with <i>icons/</i>
	 */
	public static void registerImage(final ImageRegistry reg, final String name, final String plugin, final String path) {
		try {

			final IPath imgPath = new Path(IMAGE_PREFIX, path);
			final Optional<ImageDescriptor> desc = ResourceLocator.imageDescriptorFromBundle(plugin, imgPath.toString());

			// When the bundle or the image is not found the Optional is empty, so get throws
			// NoSuchElementException, which the catch below logs.
			reg.put(name, desc.get());
		} catch (final Exception e) {
			Reporter.log(e);
		}
	}

}

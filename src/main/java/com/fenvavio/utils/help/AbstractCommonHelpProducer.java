/*
 * Serves help pages from files under a root directory that the subclass supplies through
 * getDocRoot. getInputStream drops any query from the href and resolves the rest against that
 * root. It opens the file only when the file lies inside the root and exists; otherwise, including
 * on an I/O failure while opening, it returns null.
 */
package com.fenvavio.utils.help;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.util.Locale;

import org.eclipse.core.runtime.IPath;
import org.eclipse.help.IHelpContentProducer;

/**
 * This class will provide a common / useful help producer.
 */
public abstract class AbstractCommonHelpProducer implements IHelpContentProducer {

	private static final String QUERY = "?";
	private static final char QUERY_CHAR = QUERY.charAt(0);

	public abstract IPath getDocRoot();

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.help.IHelpContentProducer#getInputStream(java.lang.String, java.lang.String, java.util.Locale)
	 */
	@Override
	public InputStream getInputStream(final String pluginId, String href, final Locale locale) {

		// Strip any query part from the href
		if (href.contains(QUERY)) {
			href = href.substring(0, href.indexOf(QUERY_CHAR));
		}

		final IPath docRoot = getDocRoot();
		final IPath manual = docRoot.append(href);
		final File file = manual.toFile();
		if (isWithin(docRoot.toFile(), file) && file.exists()) {
			try {
				return file.toURI().toURL().openStream();
			} catch (final IOException e) {
				// Eat it
			}
		}

		// fail
		return null;
	}

	private static boolean isWithin(final File root, final File file) {
		try {
			// Both paths are made absolute and normalized before the element-wise startsWith, so a
			// ".." step that climbs out of the root fails the check, and a malformed path counts
			// as outside.
			return file.toPath().toAbsolutePath().normalize().startsWith(root.toPath().toAbsolutePath().normalize());
		} catch (final InvalidPathException e) {
			return false;
		}
	}

}

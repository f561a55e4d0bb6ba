package com.fenvavio.utils.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings of this package, read from messages.properties next to this class.
 * It does not depend on the Activator, so it may be used from static initialisers.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.fenvavio.utils.dialogs.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the text for the key, or !key! when the key is missing.
	 * @param key message key
	 * @return the localized text
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

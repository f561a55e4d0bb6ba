/*
 * Parses the configuration file into CRTConfigElement trees with XMLParser and a new
 * CRTConfigElementFactory. Each construction replaces the instance that getDefault returns.
 */
package com.fenvavio.utils.config;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.xmlparser.XMLParser;

import java.io.File;

public class CRTConfigElementManager extends XMLParser {

	static CRTConfigElementManager singleton = null;

	public static CRTConfigElementManager getDefault() {
		return singleton;
	}

	public CRTConfigElementManager() {
		singleton = this;
	}

	public void discard() {
	}

	public Object[] parse(String pathURL) {
		Object[] result = null;

		File configFile = new File(pathURL);
		// A path that does not exist on disk is resolved as a plugin data file instead.
		if ( !configFile.exists() ) {
			configFile = Activator.getDefault().getPluginDataFile(pathURL);
		}

		result = parseXML(configFile, new CRTConfigElementFactory());

		return result;
	}
}

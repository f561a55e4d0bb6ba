package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * This class should be used to interrogate the CRT version. Internally it is
 * based on the product about mappings or, failing that, the bundle version.
 *
 */
public class CRTVersion implements Comparable<CRTVersion> {

	private static final String ORG_ECLIPSE_PLATFORM = "org.eclipse.platform";

	private static final int MAJOR = 0;
	private static final int MINOR = 1;
	private static final int SERVICE = 2;
	private static final int QUALIFIER = 3;

	private static final String HELIOS_BASE = "3.6.0";
	private static final String INDIGO_BASE = "3.7.0";
	private static final String JUNO_BASE = "3.8.0";
	private static final String KEPLER_BASE = "3.9.0";

	private static final String BUNDLE_VERSION = "Bundle-Version";
	private static final String ABOUT_MAPPINGS = "about.mappings";
	private static final String ABOUT_MAPPING_KEY = "0";

	/**
	 * Read once at class load. The platform bundle must be present or class initialisation fails.
	 */
	private static final Version eclipseVersion;

	static {
		eclipseVersion = Platform.getBundle(ORG_ECLIPSE_PLATFORM).getVersion();
	}

	public static String getPlatformVersion() {
		return eclipseVersion.toString();
	}

	/**
	 * Check if this is KEPLER or later version.
	 */
	public static boolean isKepler() {
		return isVersion(KEPLER_BASE);
	}

	/**
	 * Check if this is JUNO or later version.
	 */
	public static boolean isJuno() {
		return isVersion(JUNO_BASE);
	}

	/**
	 * Check if this is INDIGO or later version.
	 */
	public static boolean isIndigo() {
		return isVersion(INDIGO_BASE);
	}

	/**
	 * Check if this is HELIOS or later version.
	 */
	public static boolean isHelios() {
		return isVersion(HELIOS_BASE);
	}

	/**
	 * Check if this is a based on according to the base passed on. If this is KEPPLER, and the base is passed as
	 * HELIOS, this will return true.
	 *
	 * @param base The version to test against.
	 * @return true if the platform version is the same as or later than the base
	 */
	public static boolean isVersion(String base) {
		// For example, platform "3.8.2" against KEPLER "3.9.0" gives minor 8 - 9 < 0, so false.
		if ( new CRTVersion(getPlatformVersion()).compareTo(new CRTVersion(base)) >= 0 ) {
			return true;
		}
		return false;
	}

	/**
	 * Value of key "0" in the product's about.mappings, or this plugin's Bundle-Version.
	 */
	private String aboutVersion;

	public CRTVersion() {
		try {
			IProduct product = Platform.getProduct();
			if ( product != null ) {
				URL about = product.getDefiningBundle().getEntry(ABOUT_MAPPINGS);
				if ( about != null ) {
					Properties p = new Properties();
					try (InputStream in = about.openStream()) {
						p.load(in);
					}
					aboutVersion = p.getProperty(ABOUT_MAPPING_KEY);
				}
			}
		} catch (Exception e) {
			// Having trouble finding the product about version
		}

		// Used when there is no product, no about.mappings entry, or the read failed.
		if ( aboutVersion == null ) {
			aboutVersion = Activator.getDefault().getBundle().getHeaders().get(BUNDLE_VERSION);
		}
	}

	public CRTVersion(String versionString) {
		aboutVersion = versionString;
	}

	@Override
	public int compareTo(CRTVersion other) {
		// Parts are compared in order, and the first non-zero difference decides.
		int comp = getPart(MAJOR) - other.getPart(MAJOR);
		if ( comp == 0 ) {
			comp = getPart(MINOR) - other.getPart(MINOR);
			if ( comp == 0 ) {
				comp = getPart(SERVICE) - other.getPart(SERVICE);
				if ( comp == 0 ) {
					comp = getPart(QUALIFIER) - other.getPart(QUALIFIER);
				}
			}
		}
		return comp;
	}

	/**
	 * A missing or non-numeric part counts as 0. For example, "3.8.0.v2012" has qualifier 0, so it
	 * equals "3.8.0".
	 */
	protected int getPart(int part) {
		String[] parts = getVersion().split("\\.");
		if ( parts.length > part ) {
			String id = parts[part];
			try {
				return Integer.parseInt(id);
			} catch (NumberFormatException nfe) {
				// That's fine, it's not a number!
			}
		}
		return 0;
	}

	public String getVersion() {
		return aboutVersion;
	}

	public String getBundleVersion() {
		return Activator.getDefault().getBundle().getHeaders().get(BUNDLE_VERSION);
	}

}

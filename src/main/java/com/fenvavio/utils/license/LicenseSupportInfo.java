/*
 * Assembles a plain-text support report and support contact details from a license handler and the
 * LicenseInfo read from the extension registry. getInfo joins debug flags, the handler's license
 * message, the install path, version and environment lines, the install log and the versions of
 * related plug-ins, writing most lines through append. Entitlement and license name come from
 * catching the AbstractLicense that the handler throws. Either field may be null; the report then
 * leaves out the license message or the About text.
 */
package com.fenvavio.utils.license;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.license.extension.ILicenseHandler;
import com.fenvavio.utils.license.extension.LicenseInfo;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.EVALUATION;
import com.fenvavio.utils.license.types.EVALUATION_Expired;
import com.fenvavio.utils.license.types.FULL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Dictionary;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.branding.IProductConstants;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class LicenseSupportInfo
{
	/**
	 * Null when built with the no-argument constructor; the guarded methods then fall back to
	 * defaults such as "UNKNOWN", "N/A" or the fixed support email.
	 */
	ILicenseHandler license;
	
	LicenseInfo licenseInfo;
	
	private static final String SUPPORT_SEP = ": ";
	
	private static final String OS_NAME = "os.name";

	public LicenseSupportInfo()
	{
		license = null;
	}

	public LicenseSupportInfo(ILicenseHandler license, LicenseInfo licenseInfo)
	{
		this.license = license;
		this.licenseInfo = licenseInfo;
	}

	/**
	 * Writes lead, separator and message followed by a newline, skipping a null lead or separator;
	 * for example ("Product", ": ", "X") gives "Product: X" and ("- ", null, "a") gives "- a".
	 */
	private void append(StringBuilder builder, String lead, String separator, String message)
	{
		if (lead != null)
			builder.append(lead);
		if (separator != null)
			builder.append(separator);
			
		builder.append(message);
		builder.append('\n');
	}

	/**
	 * True only when the thrown license is FULL, or an EVALUATION that is not EVALUATION_Expired;
	 * no handler, or a handler that returns without throwing, gives false.
	 */
	public boolean isEntitledToSupport()
	{
		boolean allowed = false;
		if (license != null)
		{
			try
			{
				license.getLicenseType();
			}
			catch (AbstractLicense l)
			{
				allowed = l instanceof FULL || (l instanceof EVALUATION && !(l instanceof EVALUATION_Expired));
			}
		}

		return allowed;
	}
	
	/**
	 * Uses the thrown license's simple class name, so a FULL license yields "FULL"; with no
	 * handler or no throw the result is "UNKNOWN".
	 */
	public String getLicenseName()
	{
		AbstractLicense l = null;
		if (license != null)
		{
			try
			{
				license.getLicenseType();
			}
			catch (AbstractLicense al)
			{
				l = al;
			}
		}

		if (l == null)
			return "UNKNOWN";
		return l.getClass().getSimpleName();
	}

	/**
	 * Picks the full or default email from LicenseInfo according to entitlement; both objects must
	 * be present, otherwise the fixed fallback is returned.
	 */
	public String getSupportEmail()
	{
		if (licenseInfo != null && license != null)
			return licenseInfo.getEmail(isEntitledToSupport());
		return "support@vendor.example";
	}

	public String getInfo()
	{
		StringBuilder builder = new StringBuilder();

		if (Activator.getDefault().isDebugging())
			append(builder, "**Debugging**", SUPPORT_SEP, Boolean.toString(Activator.getDefault().isDebugging()));

		if (Activator.getDefault().isTracing())
			append(builder, "**Tracing**", SUPPORT_SEP, Boolean.toString(Activator.getDefault().isTracing()));

		// Adds a blank line only when a debug or tracing line was written, separating that block
		// from the rest.
		if (builder.length() > 0)
			builder.append('\n');
		
		
		if (license != null)
		{
			// We know about the license handler - add the verbose license info.
			builder.append(getLicenseInfo());
		}

		// In both cases (regardless of whether we are licensed or not) we need to add some basic information
		// about the environment.

		// Append the installation home
		append(builder, "\nInstall path", SUPPORT_SEP, Utils.getInstallHome().toOSString());
		builder.append('\n');

		if (licenseInfo != null)
		{
			// We have license info and with it context - include the about text.
			builder.append(getVersionInfo(true));
		}
		else
		{
			// No license info and therefore no context. 
			// Lets just give it the bare bones
			builder.append(getVersionInfo(false));
		}

		// The install log section appears only if the file exists; each line becomes a "- " entry.
		File logFile = getInstallHistoryFile();
		if (logFile.exists())
		{
			builder.append("Install log:\n");
			String[] entries = getInstallHistory(logFile);
			for (int i = 0; i < entries.length; i++)
			append(builder, "- ", null, entries[i]);
			builder.append('\n');
		}
			
		builder.append("Plugins and versions:\n");
		// The plug-in ID needs at least two dots. For example, "com.fenvavio.utils" is cut to
		// "com.fenvavio", while an ID with fewer dots makes substring throw
		// StringIndexOutOfBoundsException.
		String ourId = Activator.getDefault().getPluginID();
		// Truncate at the second dot so we get the common prefix;
		ourId = ourId.substring(0, ourId.indexOf('.', ourId.indexOf('.') + 1));
		// getBundles returns every bundle installed in the framework, so the prefix test below
		// does the filtering.
		Bundle[] bundles = Activator.getDefault().getBundle().getBundleContext().getBundles();
		for (int i = 0; i < bundles.length; i++)
		{
			String bundleName = bundles[i].getSymbolicName();
			// A matching bundle whose headers are null, or whose version header is not a String,
			// is listed without a version.
			if (bundleName.startsWith(ourId))
			{
				Dictionary headers = bundles[i].getHeaders();
				if (headers != null)
				{
					Object value = headers.get(Constants.BUNDLE_VERSION);
					// Only a String version header is appended, e.g. "com.fenvavio.utils (1.2.0)".
					if (value instanceof String)
						bundleName += String.format(" (%s)", (String)value);
				}
				append(builder, "- ", null, bundleName);
			}
		}
		builder.append('\n');

		return builder.toString();
	}
	
	/**
	 * Returns the file's lines in order; any exception ends reading and keeps the lines read so
	 * far, so a file that cannot be opened gives an empty array.
	 */
	public String[] getInstallHistory(File installLog)
	{
		ArrayList<String> entries = new ArrayList<String>();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(installLog)));
			String line = reader.readLine();
			while (line != null)
			{
				entries.add(line);
				line = reader.readLine();
			}
			reader.close();
		}
		catch (Exception e) {}

		String[] list = new String[entries.size()];
		entries.toArray(list);

		return list;
	}
		
	/**
	 * The log is the file ".installlog" directly inside the install home.
	 */
	public File getInstallHistoryFile()
	{
		File installHome = Utils.getInstallHome().toFile();
		return new File(installHome, ".installlog");
	}
	
	/**
	 * Dereferences the handler without a null check, so callers must ensure it is set, as getInfo
	 * does.
	 */
	public String getLicenseInfo()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(license.getLicenseMessage());
		builder.append('\n');
		return builder.toString();
	}

	public String getProductName()
	{
		return ProductConfiguration.getProductName();
	}

	/**
	 * The public entry always asks for the verbose form, which includes the About text.
	 */
	public String getVersionInfo()
	{
		return getVersionInfo(true);
	}
	
	private String getVersionInfo(boolean verbose)
	{
		StringBuilder builder = new StringBuilder();

		// Append the Product name (So we have a unique identifier).
		append(builder, "Product", SUPPORT_SEP, getProductName());

		// A missing or empty activation date is shown as "N/A", while a missing or empty expiry
		// date omits that line entirely.
		String activationDate = license != null ? license.getActivationDate() : null;
		if (activationDate == null || activationDate.isEmpty())
			activationDate = "N/A";
		append(builder, "Activation date", SUPPORT_SEP, activationDate);

		String expiryDate = license != null ? license.getExpiryDate() : null;
		if (expiryDate != null && !expiryDate.isEmpty())
			append(builder, "Expiry date", SUPPORT_SEP, expiryDate);

		append(builder, "Version", SUPPORT_SEP, Utils.getVersionString());
		
		String osValue = System.getProperty(OS_NAME);
		append(builder, "Operating system", SUPPORT_SEP, osValue);
		
		// The data model falls back to "?" when the property is absent, giving a line such as "VM:
		// <vm name> (? bit)".
		String vmModel = System.getProperty("sun.arch.data.model", "?");
		String vmName = System.getProperty("java.vm.name");
		append(builder, "VM", SUPPORT_SEP, String.format("%s (%s bit)", vmName, vmModel));

		if (verbose)
			append(builder, "About", SUPPORT_SEP, Platform.getProduct().getProperty(IProductConstants.ABOUT_TEXT));

		builder.append('\n');

		return builder.toString();
	}                                        
}

/*
 * Reads license configuration from the extension registry once, in the constructor, and exposes it
 * through plain getters. A "license" element supplies web and email attributes and names the
 * handler class, which is instantiated; if that fails the error is reported and the handler keeps
 * its previous value, null if no earlier element set it. An "additional_info" element supplies id,
 * name, description, pattern and initial value. Elements with any other name are ignored, and a
 * later element of the same kind overwrites the earlier one's values.
 */
package com.fenvavio.utils.license.extension;

import com.fenvavio.utils.Activator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class LicenseInfo
{
	private static final String EXTENSION_ID = "com.fenvavio.utils.license";
	
	private static final String ELEMENT_ENTRY = "license";

	private static final String ATTRIBUTE_WEB_BASE = "web_base";
	
	private static final String ATTRIBUTE_WEB_SITE = "web_site";

	private static final String ATTRIBUTE_FULL_EMAIL = "full_email";

	private static final String ATTRIBUTE_DEFAULT_EMAIL = "email";

	private static final String ELEMENT_ADDITIONAL = "additional_info";
	
	private static final String ATTRIBUTE_ID = "id";
	
	private static final String ATTRIBUTE_NAME = "name";
	
	private static final String ATTRIBUTE_DESCRIPTION = "description";

	private static final String ATTRIBUTE_PATTERN = "pattern";

	private static final String ATTRIBUTE_INITIAL_VALUE = "initial_value";

	private static final String ATTRIBUTE_CLASS = "class";

	private String webBase;
	
	private String webSite;
	
	private String defaultEmail;
	
	private String fullEmail;
	
	private ILicenseHandler licenseHandler;
	
	private String id;
	
	private String name;
	
	private String description;

	private String pattern;

	private String initial_value;
	
	public LicenseInfo()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_ID);
		for (int i = 0; i < elements.length; i++)
		{
			IConfigurationElement element = elements[i];
			if (ELEMENT_ENTRY.equals(element.getName()))
			{
				webBase = element.getAttribute(ATTRIBUTE_WEB_BASE);
				webSite = element.getAttribute(ATTRIBUTE_WEB_SITE);
				defaultEmail = element.getAttribute(ATTRIBUTE_DEFAULT_EMAIL);
				fullEmail = element.getAttribute(ATTRIBUTE_FULL_EMAIL);
				try
				{
					// createExecutableExtension builds the object named by the class attribute; a
					// class that does not implement ILicenseHandler fails the cast and lands in
					// the same catch.
					licenseHandler = (ILicenseHandler)element.createExecutableExtension(ATTRIBUTE_CLASS);
				}
				catch (Exception e)
				{
					Activator.getDefault().reportException(e);
				}
			}
			else
			if (ELEMENT_ADDITIONAL.equals(element.getName()))
			{
				id = element.getAttribute(ATTRIBUTE_ID);
				name = element.getAttribute(ATTRIBUTE_NAME);
				description = element.getAttribute(ATTRIBUTE_DESCRIPTION);
				pattern = element.getAttribute(ATTRIBUTE_PATTERN);
				initial_value = element.getAttribute(ATTRIBUTE_INITIAL_VALUE);
			}
		}
	}

	public ILicenseHandler getLicenseHandler()
	{
		return licenseHandler;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * Returns fullEmail for true and defaultEmail for false; either is null when its attribute was
	 * absent or no "license" element was found.
	 */
	public String getEmail(boolean full)
	{
		if (full)
			return fullEmail;
		return defaultEmail;
	}
	
	public String getID()
	{
		return id;
	}

	public String getInitialValue()
	{
		return initial_value;
	}

	public String getName()
	{
		return name;
	}

	public String getPattern()
	{
		return pattern;
	}

	public String getWebBase()
	{
		return webBase;
	}

	public String getWebSite()
	{
		return webSite;
	}
}

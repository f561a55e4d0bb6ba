/*
 * Reports the active license through exceptions: the handler's getLicenseType signals the license
 * by throwing an AbstractLicense, getLicense rethrows it, and callers catch it to read the name or
 * download limit. One LicenseInfo, loaded by the first constructor call, is held in a static field
 * shared by all instances.
 */
package com.fenvavio.utils.license;

import com.fenvavio.utils.license.extension.LicenseInfo;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.UNREGISTERED;

public class LicenseManager
{
	static LicenseInfo licenseInfo = null;

	public LicenseManager()
	{
		if (licenseInfo == null)
			licenseInfo = new LicenseInfo();
	}

	public LicenseInfo getLicenseInfo()
	{
		return licenseInfo;
	}

	public void getLicense() throws AbstractLicense
	{
		try
		{
			licenseInfo.getLicenseHandler().getLicenseType();
		}
		catch (AbstractLicense l)
		{
			throw l;
		}
		// Reached only when the handler returns without throwing, so that case is reported as
		// UNREGISTERED.
		throw new UNREGISTERED(null, 255, null);
	}

	public int getDownloadLimitInK()
	{
		int downloadLimit = 0;
		try
		{
			getLicense();
		}
		catch (AbstractLicense l)
		{
			downloadLimit = l.getDownloadLimitInK();
		}
		return downloadLimit;
	}

	public void displayLicenseMessage(int level, String message,
			AbstractLicense license)
	{
		licenseInfo.getLicenseHandler().displayLicenseMessage(level, message,
				license);
	}

	public String getLicenseName()
	{
		String licenseName = "<Unknown>";
		try
		{
			getLicense();
		}
		catch (AbstractLicense l)
		{
			licenseName = l.getName();
		}
		return licenseName;
	}
}

/*
 * Contract for the pluggable license handler: getLicenseType reports the license by throwing an
 * AbstractLicense rather than returning, and the other methods supply text, dates and limits.
 */
package com.fenvavio.utils.license.extension;

import com.fenvavio.utils.license.types.AbstractLicense;

public interface ILicenseHandler
{
	void getLicenseType() throws AbstractLicense;
	
	void displayLicenseMessage(int severity, String title, AbstractLicense license);
	
	boolean isSeriousError(int licenseType);
	
	String getActivationCode();

	int getDownloadLimitInK(AbstractLicense license);

	String getLicenseMessage();

	String getLicenseName();

	String getActivationDate();

	String getExpiryDate();
}

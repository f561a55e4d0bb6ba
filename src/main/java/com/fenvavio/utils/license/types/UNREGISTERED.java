package com.fenvavio.utils.license.types;

import com.fenvavio.utils.license.extension.ILicenseHandler;

/**
 * No valid license. LicenseManager throws it with a null handler when the handler reports no
 * license, so nothing here may use the handler.
 */
public class UNREGISTERED
		extends AbstractLicense {

	static final long serialVersionUID = -1L;

	/**
	 * Create an UNREGISTERED license.
	 * 
	 * @param handler license handler, may be null
	 * @param reason the reason why license has a problem.
	 * @param expiryDateString expiry date as MM/DD/YYYY, or null
	 */
	public UNREGISTERED(ILicenseHandler handler, int reason, String expiryDateString) {
		super(handler, reason, expiryDateString);
	}

	/**
	 * An unregistered product may not download anything.
	 */
	@Override
	public int getDownloadLimitInK() {
		return 0;
	}

	protected String getAdditionalInfo() {
		return String.format("License: %s\nNo valid license is registered.", getName()); //$NON-NLS-1$
	}

	public boolean reportStatusToUser() {
		return true;
	}

	public boolean hasExpired() {
		// Nothing is licensed, so nothing is in force.
		return true;
	}

	public int daysToExpiry() {
		return 0;
	}
}

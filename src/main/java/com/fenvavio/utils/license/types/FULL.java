package com.fenvavio.utils.license.types;

import com.fenvavio.utils.license.extension.ILicenseHandler;

import java.util.Calendar;

/**
 * A full (purchased) license. An expiry date, if given, still applies.
 */
public class FULL
		extends AbstractLicense {

	static final long serialVersionUID = -1L;

	/**
	 * Create a FULL license.
	 * 
	 * @param handler license handler
	 * @param reason the reason why license has a problem.
	 * @param expiryDateString expiry date as MM/DD/YYYY, or null
	 */
	public FULL(ILicenseHandler handler, int reason, String expiryDateString) {
		super(handler, reason, expiryDateString);
	}

	protected String getAdditionalInfo() {
		return String.format("License: %s\nDownload limit: %d KB\nActivation code: %s", getName(), getDownloadLimitInK(), getActivationCode()); //$NON-NLS-1$
	}

	public boolean reportStatusToUser() {
		// Only a license whose date has passed needs telling.
		return hasExpired();
	}

	public boolean hasExpired() {
		return getExpiry() != null && !getExpiry().after(Calendar.getInstance());
	}

	public int daysToExpiry() {
		// 0 when there is no expiry date or it has passed.
		if (getExpiry() == null)
			return 0;
		return Math.max(0, diffInDays(getExpiry(), Calendar.getInstance()));
	}
}

package com.fenvavio.utils.license.types;

import com.fenvavio.utils.license.extension.ILicenseHandler;

import java.util.Calendar;

/**
 * An evaluation license. Whether it has run out follows the expiry date; the handler throws
 * EVALUATION_Expired when the evaluation is over.
 */
public class EVALUATION
		extends AbstractLicense {

	static final long serialVersionUID = -1L;

	/**
	 * Create an EVALUATION license.
	 * 
	 * @param handler license handler
	 * @param reason the reason why license has a problem.
	 * @param expiryDateString expiry date as MM/DD/YYYY
	 */
	public EVALUATION(ILicenseHandler handler, int reason, String expiryDateString) {
		super(handler, reason, expiryDateString);
	}

	/**
	 * The reason code as text.
	 * @return the reason
	 */
	protected String getReasonString() {
		return Integer.toString(getReason());
	}

	protected String getAdditionalInfo() {
		return String.format("License: %s\nDownload limit: %d KB\nActivation code: %s", getName(), getDownloadLimitInK(), getActivationCode()); //$NON-NLS-1$
	}

	public boolean reportStatusToUser() {
		return true;
	}

	public boolean hasExpired() {
		// Expired from the expiry instant on, as in getExpiryMessage. Without a date the handler's
		// choice of type decides.
		return getExpiry() != null && !getExpiry().after(Calendar.getInstance());
	}

	public int daysToExpiry() {
		// 0 when there is no expiry date or it has passed.
		if (getExpiry() == null)
			return 0;
		return Math.max(0, diffInDays(getExpiry(), Calendar.getInstance()));
	}
}

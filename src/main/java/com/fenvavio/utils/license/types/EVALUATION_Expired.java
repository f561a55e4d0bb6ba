package com.fenvavio.utils.license.types;

import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.license.extension.ILicenseHandler;

public class EVALUATION_Expired
		extends EVALUATION {

	static final long serialVersionUID = -1L;
	
	/**
	 * Create an EVALUATION_Expired license.
	 * 
	 * @param handler license handler
	 * @param reason the reason why license has a problem.
	 * @param expiryDateString expiry date
	 */
	public EVALUATION_Expired(ILicenseHandler handler, int reason, String expiryDateString) {
		super(handler, reason, expiryDateString);
	}

	protected String getAdditionalInfo() {
		// The argument order must match the placeholders of message EVALUATION_Expired.0.
		return String.format(Messages.getString("EVALUATION_Expired.0"), getName(), getDownloadLimitInK(), getActivationCode(), ProductConfiguration.getProductName(true), getReasonString()); //$NON-NLS-1$
	}

	public String getName() {
		// A fixed name replaces the class-name default from getName in the base class.
		return "EXPIRED_EVALUATION";
	}
	
	public boolean reportStatusToUser() {
		return true;
	}

	public boolean hasExpired() {
		return true;
	}

	public int daysToExpiry() {
		// Always 0, whatever expiry date was passed in.
		return 0;
	}
}

package com.fenvavio.utils.license.types;

import com.fenvavio.utils.license.extension.ILicenseHandler;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract base class for license types.
 */
public abstract class AbstractLicense
		extends Exception {

	/**
	 * Licenses are exceptions, so a license problem can be thrown and caught.
	 */
	static final long serialVersionUID = -1L;
	
	/**
	 * The license handler associated with this object.
	 */
	ILicenseHandler licenseHandler;
	
	/**
	 * Null when the expiry string was missing or could not be parsed; the expiry message is then
	 * empty.
	 */
	private Calendar expiry;

	private int reason;

	private String warning = null;

	/**
	 * Get the expiry date.
	 * @return Calendar
	 */
	protected Calendar getExpiry() {
		return expiry;
	}

	/**
	 * Get the download limit.
	 * @return the download limit in K
	 */
	public int getDownloadLimitInK() {
		// The handler decides the limit for this license; licenseHandler must not be null.
		return licenseHandler.getDownloadLimitInK(this);
	}
	
	/**
	 * Create an AbstractLicense object.
	 * 
	 * @param handler the license handler
	 * @param reason the reason why the license has a problem.
	 * @param expiryDateString the expiry date as a string.
	 */
	public AbstractLicense(ILicenseHandler handler, int reason, String expiryDateString) {
		this.licenseHandler = handler;
		this.reason = reason;
		this.expiry = convertDate(expiryDateString);
	}
	
	/**
	 * Get the activation code 
	 * @return activation code
	 */
	protected String getActivationCode()
	{
		String actCode = licenseHandler.getActivationCode();
		// Null, empty or whitespace-only codes fall back to the localized placeholder text.
		if(actCode==null || actCode.trim().length()==0)
			actCode = Messages.getString("AbstractLicense.0"); //$NON-NLS-1$
		return actCode;
	}

	abstract protected String getAdditionalInfo();

	/**
	 * Take a date string of the form MM/DD/YYYY and return a calendar object.
	 * @param date
	 * @return Calendar
	 */
	static protected Calendar convertDate(String date) {
		Calendar time = null;
		try {
			if (date != null) {
				// Each field may be empty or of any length; an empty field makes parseInt throw,
				// which is caught, so the result is null.
				Pattern pattern = Pattern.compile("(\\d*)/(\\d*)/(\\d*)"); //$NON-NLS-1$
				Matcher matcher = pattern.matcher(date);
				if (matcher.matches() && matcher.groupCount() == 3) {
					int month = Integer.parseInt(matcher.group(1));
					int day = Integer.parseInt(matcher.group(2));
					int year = Integer.parseInt(matcher.group(3));
					time = Calendar.getInstance();
					// Calendar months are zero-based, hence month - 1. The time 23:59:59 keeps the
					// license valid through the whole named day. The default lenient calendar
					// rolls out-of-range fields over, so day 32 becomes a day of the next month.
					time.set(year, month - 1, day, 23, 59, 59);
				}
			}
		} catch (Exception e) {
		}
		return time;
	}
	
	/**
	 * Get the expiry status message to display for the current time.
	 * @return expiryMsg
	 */
	protected String getExpiryMessage() {
		String expiryMsg = new String();
		if (expiry != null) {
			Calendar now = Calendar.getInstance();
			long delta = expiry.getTimeInMillis() - now.getTimeInMillis();
			// Strictly greater than zero, so at the exact expiry instant the message already says
			// expired. %tF prints year-month-day with dashes.
			if (delta > 0) {
				expiryMsg = String.format("License expires on %tF", expiry); 		//$NON-NLS-1$
			} else {
				expiryMsg = String.format("License expired on %tF", expiry);		//$NON-NLS-1$
			}
		}
		return expiryMsg;
	}

	/**
	 * Return the name of the license.
	 * @return name
	 */
	public String getName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Get the license handler.
	 * @return handler
	 */
	public ILicenseHandler getLicenseHandler() {
		return licenseHandler;
	}

	/**
	 * Get the reason for why the license is having this issue.
	 * @return the reason
	 */
	public int getReason() {
		return reason;
	}

	/**
	 * Determine if we need to report the status to the user.
	 * @return true or false
	 */
	abstract public boolean reportStatusToUser();

	/**
	 * Determine if the license has expired.
	 * @return true or false
	 */
	abstract public boolean hasExpired();

	/**
	 * Return the number of days to expiry.
	 * @return the number of days to expiry.
	 */
	abstract public int daysToExpiry();

	/**
	 * Set the warning message to display to the user.
	 * @param warning the warning to display.
	 */
	public void setWarning(String warning) {
		this.warning = warning;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Exception#toString()
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getExpiryMessage());
		// The newline is added only after a non-empty expiry message, so the text never starts
		// with a blank line.
		if (builder.length() > 0) {
			builder.append('\n');
		}
		String add = this.getAdditionalInfo();
		if (add != null) {
			builder.append(add);
		}
				
		if (warning != null) {
			builder.append("\n"); 		//$NON-NLS-1$
			builder.append(warning);
		}
		return builder.toString();
	}

	/**
	 * Return the number of days in the difference between two dates.
	 * @param date1
	 * @param date2
	 * @return days
	 */
	protected int diffInDays(Calendar date1, Calendar date2) {
		// Integer division truncates toward zero: a 36-hour gap gives 1 day and -36 hours gives
		// -1. 24*3600*1000 = 86,400,000 fits in an int.
		long delta = (date1.getTimeInMillis() - date2.getTimeInMillis()) / (24*3600*1000);
		return (int)delta;
	}

}

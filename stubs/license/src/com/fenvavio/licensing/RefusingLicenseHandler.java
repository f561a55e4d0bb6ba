// Stand-in for the product's licence plug-in (a licence server is not rebuilt): it always refuses.
// Every query reports the licence unregistered; nothing is unlocked.
package com.fenvavio.licensing;

import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.license.extension.ILicenseHandler;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.UNREGISTERED;

public class RefusingLicenseHandler implements ILicenseHandler {
	private static final String NOT_REGISTERED = "This copy is not registered.";

	@Override
	public void getLicenseType() throws AbstractLicense {
		throw new UNREGISTERED(this, 255, null);
	}

	@Override
	public void displayLicenseMessage(int severity, String title, AbstractLicense license) {
		Reporter.showMessageBox(title, NOT_REGISTERED, Reporter.iT_WARN);
	}

	@Override
	public boolean isSeriousError(int licenseType) {
		return true;
	}

	@Override
	public String getActivationCode() {
		return null;
	}

	@Override
	public int getDownloadLimitInK(AbstractLicense license) {
		return 0;
	}

	@Override
	public String getLicenseMessage() {
		return NOT_REGISTERED;
	}

	@Override
	public String getLicenseName() {
		return "UNREGISTERED";
	}

	@Override
	public String getActivationDate() {
		return null;
	}

	@Override
	public String getExpiryDate() {
		return null;
	}
}

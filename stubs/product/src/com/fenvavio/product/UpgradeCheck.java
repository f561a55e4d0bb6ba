// Plain stand-in for the branding plug-in's upgrade check: it allows no feature and names the page
// where upgrades are described.
package com.fenvavio.product;

import com.fenvavio.utils.license.extension.AbstractUpgradeCheck;

import java.net.MalformedURLException;
import java.net.URL;

public class UpgradeCheck extends AbstractUpgradeCheck {
	@Override
	public String[] getAllowedFeatures() {
		return new String[0];
	}

	@Override
	public String[] getDisAllowedFeatures() {
		return new String[] { ".*" };
	}

	@Override
	public String getUpgradeMessage(boolean unregistered) {
		return unregistered ? "This copy is not registered.\nRegister it to use its extensions.\n"
				: "Upgrade to use this feature.\n";
	}

	@Override
	public URL getUpgradeURL() {
		try {
			return new URL("https://www.fenvavio.example/ide/upgrade");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public String getVendorName() {
		return "Fenvavio";
	}
}

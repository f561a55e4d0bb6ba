/*
 * Builds the body of a license-expiry dialog: a group holding two links whose clicks open the
 * event text with Program.launch. The first link shows a fixed message, with the product name
 * formatted into it when one is given. The second link's text comes from the configured upgrade
 * check.
 */
package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.license.extension.IUpgradeCheck;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class LicenseExpiredDialog extends GadgetDialog {
	private static final String UPGRADE_MSG_2 = "Due to your current license, some functionality has been disabled from your product.\nTo learn about upgrading your license, visit the link below";
	private static final String UPGRADE_MSG_1 = "%s and some functionality has been disabled.\nTo learn about upgrading your license, visit the link below";
	boolean wrap;

	public LicenseExpiredDialog(Shell parent, String name, String message, String upgradeMessage) {
		super(parent, name, message);

		// The upgradeMessage argument is used as the product name in the first message.
		setData( getDialogData(upgradeMessage) );
	}

	private GadgetData[] getDialogData(String productName) {
		Listener handler = new Listener() {
			public void handleEvent(Event event) {
				// event.text is the link target, which is handed to the system's default program
				// for it.
				Program.launch(event.text);
			}
		};

		IUpgradeCheck upgradeCheck = ProductConfiguration.getUpgradeCheck();
		String upgradeMessage1;
		String upgradeMessage2;
		// Only the first text differs between the branches: with productName "Editor" it reads
		// "Editor and some functionality has been disabled…", while without a name it uses the
		// generic message.
		if ( productName == null ) {
			upgradeMessage1 = UPGRADE_MSG_2;
			upgradeMessage2 = upgradeCheck.getUpgradeMessage(false);
		} else {
			upgradeMessage1 = String.format(UPGRADE_MSG_1, productName);
			upgradeMessage2 = upgradeCheck.getUpgradeMessage(false);
		}
		return new GadgetData[] {
				new GadgetGroup("Upgrade your license"), 
				new GadgetLink(0, null, upgradeMessage1, handler),
				new GadgetLink(0, null, upgradeMessage2, handler),
				new GadgetGroup()
		};
	}
}

// Plain stand-in for the product's branding plug-in, which is not served: the product's names, web
// pages, blank images, folder names and upgrade check, as ProductConfiguration asks for them.
package com.fenvavio.product;

import com.fenvavio.utils.config.AbstractConfigurationSettings;
import com.fenvavio.utils.config.IQSEntryInternal;
import com.fenvavio.utils.license.extension.IUpgradeCheck;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.osgi.framework.FrameworkUtil;

public class ProductSettings extends AbstractConfigurationSettings {
	private static final String NAME = "Fenvavio IDE";
	private static final String WEBSITE = "https://www.fenvavio.example/ide";
	private static final int[] SIZES = { 16, 32, 64 };
	private final Image[] images = new Image[SIZES.length];
	private final IUpgradeCheck upgradeCheck = new UpgradeCheck();

	@Override
	public boolean isEntryVisible(IQSEntryInternal entry) {
		return true;
	}

	@Override
	public String getWebsiteAddress() {
		return WEBSITE;
	}

	@Override
	public String getWebsiteAddress(PageType pageType) {
		return pageType == PageType.Home ? WEBSITE : WEBSITE + "/" + pageType.name().toLowerCase();
	}

	@Override
	public String getProductName() {
		return NAME;
	}

	@Override
	public String getLicenseName() {
		return "Fenvavio IDE licence";
	}

	@Override
	public String getProductName(boolean full) {
		return full ? "Fenvavio Integrated Development Environment" : NAME;
	}

	/** hideName leaves out the maker's name (the splash draws the name this way). */
	@Override
	public String getProductName(boolean full, boolean addVersion, boolean hideName) {
		String name = getProductName(full);
		if (hideName)
			name = name.substring(name.indexOf(' ') + 1);
		return addVersion ? (name + " v" + getVersionString()).trim() : name;
	}

	/** Blank placeholder art of the size asked for. */
	@Override
	public synchronized Image getProductImage(int size) {
		if (images[size] == null)
			images[size] = getProductImageDescriptor(size).createImage();
		return images[size];
	}

	@Override
	public ImageDescriptor getProductImageDescriptor(int size) {
		ImageData data = new ImageData(SIZES[size], SIZES[size], 24, new PaletteData(0xff0000, 0xff00, 0xff));
		data.alpha = 0;
		return ImageDescriptor.createFromImageDataProvider(zoom -> data);
	}

	@Override
	public Image getManufacturerImage(int size) {
		return getProductImage(size);
	}

	@Override
	public ImageDescriptor getManufacturerImageDescriptor(int size) {
		return getProductImageDescriptor(size);
	}

	@Override
	public String getDirectoryFilename() {
		return "FenvavioIDE";
	}

	@Override
	public String getAltDirectoryFilename() {
		return "fenvavio_ide";
	}

	@Override
	public String getBundleVersionString() {
		return FrameworkUtil.getBundle(getClass()).getVersion().toString();
	}

	@Override
	public IUpgradeCheck getUpgradeCheck() {
		return upgradeCheck;
	}
}

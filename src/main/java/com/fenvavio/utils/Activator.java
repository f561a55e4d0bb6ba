/*
 * Acts as the bundle's plug-in activator and shared instance, fills the image registry, and
 * coordinates logging with shutdown. The constructor records each new object as the instance
 * returned by getDefault. A read-write lock and a stopped flag work together: stop sets the flag
 * under the write lock before delegating to the superclass, while both log methods hold the read
 * lock and drop messages once the flag is set. When debugging is on, post_start switches
 * CompositeModifier into test and display mode.
 */
package com.fenvavio.utils;

import com.fenvavio.utils.general.AbstractCommonActivator;
import com.fenvavio.utils.gui.CompositeModifier;
import com.fenvavio.utils.icons.IconsUtils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractCommonActivator
{
	// The shared instance
	private static Activator	instance; 
	/**
	 * Log calls share the read lock; stop takes the write lock, so it waits for any log call in
	 * progress to finish before marking the bundle stopped.
	 */
	private ReentrantReadWriteLock	bundleLock;
	/**
	 * Written only under the write lock and read only under the read lock; once true, nothing in
	 * this class sets it back.
	 */
	private boolean					bundleStopped;
	
	private static void setInstance(Activator value) {		
		Activator.instance = value;

	}
	
	public static Activator getDefault() {
		return Activator.instance; 
	}

	public Activator() {
		bundleLock = new ReentrantReadWriteLock();
		bundleStopped = false;
		// Each construction replaces the shared instance, so getDefault returns the most recently
		// created activator.
		setInstance(this);
		
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		// The two image file names go through declareImage, while the five entry icons below are
		// looked up by path inside the org.eclipse.cdt.ui bundle and registered under the key
		// constants at the end of the class.
		declareImage(Activator.IMG_IDE_64);
		declareImage(Activator.IMG_LOGO_32);
		IconsUtils.registerImage(reg, Activator.IMG_ADD_ENTRY, "org.eclipse.cdt.ui", "elcl16/list-add.gif");
		IconsUtils.registerImage(reg, Activator.IMG_EDIT_ENTRY, "org.eclipse.cdt.ui", "elcl16/list-edit.gif");
		IconsUtils.registerImage(reg, Activator.IMG_DELETE_ENTRY, "org.eclipse.cdt.ui", "elcl16/list-delete.gif");
		IconsUtils.registerImage(reg, Activator.IMG_UP_ENTRY, "org.eclipse.cdt.ui", "elcl16/list-moveup.gif");
		IconsUtils.registerImage(reg, Activator.IMG_DOWN_ENTRY, "org.eclipse.cdt.ui", "elcl16/list-movedown.gif");
	}
	
	@Override
	public void post_start(BundleContext context) {
		if (isDebugging()) {
			System.out.println(pluginID + ">debugging enabled");
			/**
			 * Automatically put SWT components in display mode
			 */
			CompositeModifier.setTestMode(true);
			CompositeModifier.setDisplayMode(true);
		}
	}	
	
	@Override
	public void stop(BundleContext context) throws Exception {
		bundleLock.writeLock().lock();
		/** 
		 * Now that the write lock has been acquired, the bundle is stopped
		 */
		bundleStopped = true;
		// Released before super.stop, so any log call from here on, including one made during the
		// superclass shutdown, sees bundleStopped and writes nothing.
		bundleLock.writeLock().unlock();
		super.stop(context);
	}
	
	/**
	 * The flag check and the write to the log happen under one read lock, so they cannot
	 * interleave with stop; the finally releases the lock even if logging throws.
	 */
	public void log(IStatus status) {
		ReentrantReadWriteLock.ReadLock lock = bundleLock.readLock();
		lock.lock();
		try {
			if (!bundleStopped) {
				getLog().log(status);
			}
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public void log(String msg, Exception e) {
		ReentrantReadWriteLock.ReadLock lock = bundleLock.readLock();
		lock.lock();
		try {
			if (!bundleStopped) {
				super.log(msg, e);
			}
		} finally {
			lock.unlock();
		}
	}
	/**
	 * The first two keys are image file names passed to declareImage; the rest are registry keys
	 * for the CDT icons.
	 */
	public static final String IMG_LOGO_32 = "icon_32x32.png";
	public static final String IMG_IDE_64 = "icon_64x64.png";
	public static final String IMG_ADD_ENTRY = "add_entry";
	public static final String IMG_EDIT_ENTRY = "edit_entry";
	public static final String IMG_DELETE_ENTRY = "del_entry";
	public static final String IMG_DOWN_ENTRY = "down_entry";
	public static final String IMG_UP_ENTRY = "up_entry";
	
}

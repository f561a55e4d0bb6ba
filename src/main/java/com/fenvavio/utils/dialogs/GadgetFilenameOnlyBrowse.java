package com.fenvavio.utils.dialogs;

import org.eclipse.core.runtime.Path;

/**
 * Class to browse and only show the selected file's filename.
 * 
 */
public class GadgetFilenameOnlyBrowse extends GadgetBrowse {

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param label
	 * @param tip
	 * @param fileTypes
	 * @param defaultFilename
	 * @param defaultDirectory
	 */
	public GadgetFilenameOnlyBrowse(String id, String label, String tip, String[] fileTypes, String defaultFilename, String defaultDirectory) {
		super(id, label, tip, fileTypes, defaultFilename, defaultDirectory);
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param label
	 * @param tip
	 * @param fileTypes
	 * @param defaultFilename
	 * @param defaultDirectory
	 * @param init
	 */
	public GadgetFilenameOnlyBrowse(String id, String label, String tip, String[] fileTypes, String defaultFilename, String defaultDirectory, boolean init) {
		super(id, label, tip, fileTypes, defaultFilename, defaultDirectory, init);
	}

	/*
	 * (non-Javadoc) Show only the last segment of the given path.
	 */
	@Override
	public void setText(String value) {
		// Null is ignored and leaves the text unchanged. For example, "/tmp/a/b.txt" is shown as
		// "b.txt".
		if (value != null) {
			super.setText(new Path(value).lastSegment());
		}

	}
}

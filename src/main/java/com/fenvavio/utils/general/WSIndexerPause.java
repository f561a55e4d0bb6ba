/*
 * Pauses and resumes CDT indexing. It uses WSIndexerSetupParticipant when that class loads, and
 * otherwise swaps the workspace default indexer to the null indexer and later restores it.
 * setPostponeIndexer pauses and notifyIndexerSetup resumes. The fallback needs setPostponeIndexer
 * to be called first so that defaultId holds the id to restore.
 */
package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;

/**
 * Pauses indexing, either by postponing indexer setup or by switching the default indexer to the null indexer.
 *
 */
@SuppressWarnings("restriction")
public class WSIndexerPause {
	private WSIndexerSetupParticipant setupParticipant;
	/**
	 * The default indexer id saved when pausing in fallback mode; null until setPostponeIndexer
	 * runs.
	 */
	private String defaultId;

	/**
	 * Any Throwable, such as a missing class, leaves setupParticipant null. This class then falls back to
	 * switching the default indexer.
	 */
	public WSIndexerPause(boolean postponeIndexing) {
		try {
			setupParticipant = new WSIndexerSetupParticipant(postponeIndexing);
		} catch (Throwable t) {
			Activator.getDefault().trace("WSIndexerSetupParticipant not loaded:" + t.getMessage());
		}
	}

	public void notifyIndexerSetup(IProject project) {
		if (setupParticipant != null) {
			setupParticipant.notifyIndexerSetup(project);
		} else {
		    setIndexerState(defaultId);
		    startIndexing(project);
		}
	}

	public boolean postponeIndexerSetup(ICProject project) {
		if (setupParticipant != null) {
			return setupParticipant.postponeIndexerSetup(project);
		}
		return false;
	}

	/**
	 * A null id pauses: it saves the current default, installs the null indexer and returns the
	 * saved id. A non-null id restores that default and returns null.
	 */
	private String setIndexerState(String id) {
		String currentId = null;
		if (id == null) {
          currentId = CCorePlugin.getIndexManager().getDefaultIndexerId();
          CCorePlugin.getIndexManager().setDefaultIndexerId("org.eclipse.cdt.core.nullindexer"); //$NON-NLS-1$
      } else {
          CCorePlugin.getIndexManager().setDefaultIndexerId(id);
      }
		return currentId;
	}

	public void setPostponeIndexer(boolean postponeIndexing) {
		if (setupParticipant != null) {
			setupParticipant.setPostponeIndexer(postponeIndexing);
		} else {
			defaultId = setIndexerState(null);
		}
	}

	private void startIndexing(IProject project) {
		if (project != null) {
			ICProject cProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
			// Sets the project's indexer id to the value it already has, after the default indexer
			// has been restored.
			String indexId = CCorePlugin.getIndexManager().getIndexerId(cProject);
			CCorePlugin.getIndexManager().setIndexerId(cProject, indexId);
		}
	}
}

/*
 * Registers itself with the CDT index manager when constructed and, while postponing is on, holds
 * back indexer setup for each C project the manager offers by queueing it. Switching postponing
 * off drains that queue and notifies setup for each held project in arrival order.
 * notifyIndexerSetup first maps a workspace project to its C project by name.
 */
package com.fenvavio.utils.general;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IndexerSetupParticipant;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;

class WSIndexerSetupParticipant extends IndexerSetupParticipant
{
	boolean postpone = false;
	private final ConcurrentLinkedQueue<ICProject> postponedProjects = new ConcurrentLinkedQueue<ICProject>();
	
	public WSIndexerSetupParticipant(boolean postpone)
	{
		this.postpone = postpone;
		CCorePlugin.getIndexManager().addIndexerSetupParticipant(this);
	}
	
	public void notifyIndexerSetup(IProject project)
	{
		if(project != null)
		{
			ICProject iCProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
			
			super.notifyIndexerSetup(iCProject);
		}
	}
	
	@Override
	public boolean postponeIndexerSetup(ICProject project)
	{
		if(postpone)
			postponedProjects.add(project);
		
		// Returning true asks the index manager to defer setup until this participant notifies it
		// later.
		return postpone;
	}
	
	public void setPostponeIndexer(boolean postpone)
	{
		this.postpone = postpone;
		
		if(postpone == false)
		{
			ICProject p;
			while(postponedProjects.isEmpty() == false)
			{
				p = postponedProjects.poll();
				
				super.notifyIndexerSetup(p);
			}
		}
	}
}

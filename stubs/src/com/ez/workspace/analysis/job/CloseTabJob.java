/*
 * Stand-in for the maker's com.ez.workspace CloseTabJob: asks the views to close the tab of a result.
 * Not the maker's code.
 */
package com.ez.workspace.analysis.job;

import com.ez.internal.id.EZEntityID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job of family <code>CLOSE_TAB_JOB</code> naming a tab by the result's id and class, or by its title.
 */
public class CloseTabJob extends Job {

	private final String tabTitle;
	private final String clazzName;
	private final EZEntityID id;

	public CloseTabJob(String tabTitle, String clazzName, EZEntityID id) {
		super("Close " + tabTitle); //$NON-NLS-1$
		this.tabTitle = tabTitle;
		this.clazzName = clazzName;
		this.id = id;
		setSystem(true);
	}

	@Override
	public boolean belongsTo(Object family) {
		return "CLOSE_TAB_JOB".equals(family); //$NON-NLS-1$
	}

	public String getTabTitle() {
		return tabTitle;
	}

	public String getClazzName() {
		return clazzName;
	}

	public EZEntityID getId() {
		return id;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}

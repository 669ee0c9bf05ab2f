/*
 * Stand-in for the maker's com.ez.workspace GraphSelectionJob: carries a selection made in a result to the views.
 * Not the maker's code.
 */
package com.ez.workspace.analysis.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;

/**
 * A job of family <code>GRAPH SEL JOB</code>; the views take its selection when it is done.
 */
public class GraphSelectionJob extends Job {

	private ISelection selection;

	public GraphSelectionJob(ISelection selection) {
		super("Graph selection"); //$NON-NLS-1$
		this.selection = selection;
		setSystem(true);
	}

	@Override
	public boolean belongsTo(Object family) {
		return "GRAPH SEL JOB".equals(family); //$NON-NLS-1$
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
	}

	/**
	 * Waits for the UI thread, so that the views, which take the selection on it when the job is done, find it free
	 * of the scheduling.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		Display.getDefault().syncExec(() -> {
		});
		return Status.OK_STATUS;
	}
}

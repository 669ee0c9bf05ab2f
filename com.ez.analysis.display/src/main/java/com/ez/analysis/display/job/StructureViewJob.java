package com.ez.analysis.display.job;

import com.ez.analysis.display.view.GraphInnerStructureView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job carrying a structure view; the jobs listener hands the view to the analysis view before the job runs.
 */
public class StructureViewJob extends Job {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	protected GraphInnerStructureView structureView = null;

	public StructureViewJob(GraphInnerStructureView structureView) {
		// The job name comes from the view's toString(). A null view throws here, before the field
		// is assigned.
		super(structureView.toString());
		this.structureView = structureView;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Returns OK at once and never reads structureView, so the view only matters to code that
		// observes this job.
		return Status.OK_STATUS;
	}

}

package com.ez.analysis.display.job;

import com.ez.analysis.display.view.AnalysisView;
import com.ez.analysis.display.view.GraphsView;
import com.ez.analysis.display.view.ReportsView;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.job.CloseTabJob;
import com.ez.workspace.analysis.job.GraphSelectionJob;
import com.ez.workspace.analysis.job.GraphTranslateJob;

import org.eclipse.core.internal.jobs.JobStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for jobs. Depending on the type of job it updates the view.
 */
public class EZJobsListener implements IJobChangeListener {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2018.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(EZJobsListener.class);

	/**
	 * The job manager passes every job in the workbench to this listener, and the checks below
	 * decide which ones apply to this view. A null view makes aboutToRun return at once.
	 */
	private AnalysisView view = null;

	/**
	 * Constructor
	 * 
	 * @param view the view on which this listener is registered
	 */
	public EZJobsListener(AnalysisView view) {
		this.view = view;
	}

	/**
	 * If job belongs to GRAPH_JOB or REPORT_JOB group then builds its components and passes the graph info to the view. Overview,
	 * structure and close tab jobs are forwarded to the view as well.
	 * 
	 */
	@Override
	public void aboutToRun(IJobChangeEvent event) {
		// Skips all work once the folder is disposed, because buildComponents and the tab updates
		// need a live widget.
		if (view == null || view.getUserArea().isDisposed() == true) {
			return;
		}
		Job job = event.getJob();
		// && binds tighter than ||, so a GRAPH_JOB only reaches a GraphsView and a REPORT_JOB only
		// reaches a ReportsView.
		if (job.belongsTo("GRAPH_JOB") && (view instanceof GraphsView) || job.belongsTo("REPORT_JOB")
				&& (view instanceof ReportsView)) {
			L.debug("view {}", view);
			L.debug("-----------> aboutToRun graphJob {}. priority: {}", job, job.getPriority());
			// Jobs in these two families are expected to be GraphTranslateJob instances; any other
			// type throws ClassCastException here.
			GraphTranslateJob gJob = (GraphTranslateJob) job;
			gJob.buildComponents(view.getUserArea());
			GraphInfo info = (GraphInfo) gJob.getGraphInfo();
			if (info != null) {
				// While the job runs, the tab is shown with enabled set to false; done() passes
				// the info again with true.
				view.setGraphInfo(info, false);
				L.trace("after setGi(false) on {}", job);
			}
		} else if (job instanceof GraphOverviewJob) {
			GraphOverviewJob ovJob = (GraphOverviewJob) job;
			view.setOverviewPart(ovJob.overviewPart);
		} else if (job instanceof StructureViewJob) {
			StructureViewJob strJob = (StructureViewJob) job;
			view.setStructurePart(strJob.structureView);
		} else if (job instanceof FiltersViewJob) {
			view.setFiltersPart(((FiltersViewJob) job).filtersView);
		} else if (job.belongsTo("CLOSE_TAB_JOB")) {
			CloseTabJob closeJob = (CloseTabJob) job;
			L.debug("CloseTabJob aboutToRun; before removeTabItem");
			view.removeTabItem(closeJob.getTabTitle(), closeJob.getClazzName(), closeJob.getId());
		}
	}

	@Override
	public void awake(IJobChangeEvent event) {
	}

	/**
	 * If job is GRAPH_JOB or REPORT_JOB then passes the graph info to the view and closes it when the job was canceled. If job is
	 * GRAPH SEL JOB then refresh the selection.
	 */
	@Override
	public void done(IJobChangeEvent event) {

		Job job = event.getJob();
		if (job.belongsTo("GRAPH_JOB") && (view instanceof GraphsView) || job.belongsTo("REPORT_JOB")
				&& (view instanceof ReportsView)) {
			L.debug("-----------> done graphJob {}. priority: {}", job, job.getPriority());
			GraphTranslateJob gJob = (GraphTranslateJob) job;
			GraphInfo info = (GraphInfo) gJob.getGraphInfo();
			if (info != null) {
				view.setGraphInfo(info, true);
				L.trace("after setGi(true) on {}", job);
			}
			// A canceled job's tab is closed. Info may be null here, and close() then returns
			// without doing anything.
			if (JobStatus.CANCEL_STATUS.equals(job.getResult())) {
				L.trace("job {} done with CANCEL status; view it will be closed", job);
				view.close(info);
			}
		} else if (job.belongsTo("GRAPH SEL JOB")) {
			GraphSelectionJob sJob = (GraphSelectionJob) job;
			ISelection sel = sJob.getSelection();
			view.setSelection(sel);
		}

	}

	@Override
	public void running(IJobChangeEvent event) {
	}

	@Override
	public void scheduled(IJobChangeEvent event) {
	}

	@Override
	public void sleeping(IJobChangeEvent event) {
	}

}

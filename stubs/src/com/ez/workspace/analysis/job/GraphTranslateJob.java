/*
 * Stand-in for the maker's com.ez.workspace GraphTranslateJob: reads an input file into a displayed result (a graph
 * or a report). Not the maker's code.
 */
package com.ez.workspace.analysis.job;

import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.graph.model.ReportInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;

/**
 * The job of family <code>GRAPH_JOB</code> (graph inputs) or <code>REPORT_JOB</code> (report inputs). The view's
 * listener calls {@link #buildComponents(Composite)} when the job is about to run; running reads the file into the
 * result.
 */
public class GraphTranslateJob extends Job {

	public static final String GRAPH_EXTENSION = "graph"; //$NON-NLS-1$
	public static final String REPORT_EXTENSION = "report"; //$NON-NLS-1$

	private final EZEntityID id;
	private final IFile file;
	private GraphInfo info;

	public GraphTranslateJob(EZEntityID id, IFile file) {
		super(file.getName());
		this.id = id;
		this.file = file;
	}

	private boolean isReport() {
		return REPORT_EXTENSION.equals(file.getFileExtension());
	}

	@Override
	public boolean belongsTo(Object family) {
		return (isReport() ? "REPORT_JOB" : "GRAPH_JOB").equals(family); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Starts the analysis shortly after, so that the caller, often the UI thread, has announced the job before the
	 * views build its components on the UI thread.
	 */
	public void init() {
		schedule(100);
	}

	/**
	 * Builds the result and its controls in <code>parent</code>, on the UI thread.
	 */
	public void buildComponents(Composite parent) {
		parent.getDisplay().syncExec(() -> info = isReport() ? new ReportInfo(id, file, parent)
				: new GraphInfo(id, file));
	}

	/**
	 * @return the result, once its components are built
	 */
	public Object getGraphInfo() {
		return info;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(file.getContents(true), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				lines.add(line);
			}
		} catch (IOException | CoreException e) {
			return Status.error("Cannot read " + file.getFullPath(), e); //$NON-NLS-1$
		}
		if (info != null) {
			info.load(lines);
		}
		return Status.OK_STATUS;
	}
}

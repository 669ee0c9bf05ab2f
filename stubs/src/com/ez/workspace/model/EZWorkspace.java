/*
 * Stand-in for the maker's com.ez.workspace EZWorkspace: maps the workspace's input files to model entity ids.
 * Not the maker's code.
 */
package com.ez.workspace.model;

import com.ez.internal.id.EZEntityID;
import com.ez.internal.id.ResourceIDSegment;
import com.ez.workspace.analysis.job.GraphTranslateJob;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;

/**
 * The analysis workspace: a graph (<code>.graph</code>) or report (<code>.report</code>) file is a model entity.
 */
public class EZWorkspace implements IAdaptable {

	private static final EZWorkspace INSTANCE = new EZWorkspace();

	public static EZWorkspace getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the job factory for {@link EZJobAdapterFactory}, else <code>null</code>
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == EZJobAdapterFactory.class ? adapter.cast(new EZJobAdapterFactory()) : null;
	}

	/**
	 * @return the id of the model entity read from <code>file</code>, or <code>null</code> when it is no input
	 */
	public EZEntityID getModelEntityID(IFile file) {
		if (!GraphTranslateJob.GRAPH_EXTENSION.equals(file.getFileExtension())
				&& !GraphTranslateJob.REPORT_EXTENSION.equals(file.getFileExtension())) {
			return null;
		}
		EZEntityID id = new EZEntityID();
		id.addSegment(new ResourceIDSegment(file));
		return id;
	}
}

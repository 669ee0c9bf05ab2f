/*
 * Stand-in for the maker's com.ez.workspace SelectionJob: the selection of an entity, handed to the views like a
 * graph selection. Not the maker's code.
 */
package com.ez.workspace.analysis.job;

import com.ez.internal.graphmodel.EZSelection;
import com.ez.internal.id.EZEntityID;

/**
 * Selects an entity; {@link #setSelection} may replace the selection before the job is scheduled.
 */
public class SelectionJob extends GraphSelectionJob {

	public SelectionJob(EZEntityID id) {
		super(new EZSelection(id));
	}
}

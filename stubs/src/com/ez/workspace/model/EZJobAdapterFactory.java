/*
 * Stand-in for the maker's com.ez.workspace EZJobAdapterFactory: the job that turns a model entity into a result.
 * Not the maker's code.
 */
package com.ez.workspace.model;

import com.ez.internal.id.EZEntityID;
import com.ez.internal.id.ResourceIDSegment;
import com.ez.workspace.analysis.job.GraphTranslateJob;

import org.eclipse.core.resources.IFile;

/**
 * Creates the translate job of an entity.
 */
public class EZJobAdapterFactory {

	/**
	 * @return a new job that reads the entity's file into a result, or <code>null</code> when the id names no file
	 */
	public GraphTranslateJob getInstance(EZEntityID id) {
		ResourceIDSegment segment = id.getSegment(ResourceIDSegment.class);
		return segment == null ? null : new GraphTranslateJob(id, (IFile) segment.resource());
	}
}

/*
 * Stand-in for the maker's com.ez.workspace StructureContentProvider. Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.ez.workspace.analysis.graph.gui.MouseActionsHook;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * One way of showing a graph as a tree of {@link GraphInnerElement}s in the Structure view. Providers are ordered
 * by their tool-bar name, then by result.
 */
public interface StructureContentProvider extends ITreeContentProvider, Comparable<StructureContentProvider> {

	/** @return whether the Structure view shows this provider */
	boolean isCurrent();

	void setCurrent(boolean current);

	/** @return whether the view shows this provider when none is current */
	boolean isDefault();

	/** @return the filter that hides what the result's filters exclude */
	ViewerFilter getViewerFilter();

	/** Sets the observer told when the filter changes. */
	void setChangeObserver(ChangeObserver observer);

	/** @return the root of the tree, built from the graph as it is now */
	Object getInputTree();

	/** @return whether the tree can be exported */
	boolean hasExport();

	String getToolbarName();

	ImageDescriptor getToolbarImage();

	MouseActionsHook getMouseActionsHook();
}

/*
 * Stand-in for the maker's com.ez.workspace NodeFilter. Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.tomsawyer.graphicaldrawing.TSEObject;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides the tree elements whose graph member the result's filters hide.
 */
public class NodeFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return !(element instanceof GraphInnerElement)
				|| !(((GraphInnerElement) element).getNode() instanceof TSEObject)
				|| ((TSEObject) ((GraphInnerElement) element).getNode()).isVisible();
	}
}

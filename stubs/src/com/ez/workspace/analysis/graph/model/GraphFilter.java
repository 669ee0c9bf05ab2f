/*
 * Stand-in for the maker's com.ez.workspace GraphFilter: one kind of node or edge that can be shown or hidden.
 * Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.ez.workspace.Activator;

import org.eclipse.swt.graphics.Image;

/**
 * The filter of one node or edge kind.
 */
public class GraphFilter {

	public Image image;
	public String text;
	final String kind;
	final boolean edge;

	GraphFilter(String kind, boolean edge) {
		this.kind = kind;
		this.edge = edge;
		this.text = kind + (edge ? " edges" : " nodes"); //$NON-NLS-1$ //$NON-NLS-2$
		this.image = Activator.getImage(edge ? "icons/edge.png" : "icons/node.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

/*
 * Stand-in for the maker's com.ez.workspace ComponentBuilderInterface. Not the maker's code.
 */
package com.ez.workspace.analysis.graph.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds a part of a result's display, such as its legend.
 */
public interface ComponentBuilderInterface {

	/**
	 * @return the component built in <code>parent</code>
	 */
	Composite buildComponent(Composite parent);

	/**
	 * @return the share (in percent) of the width left to the main area, or 0 for the default
	 */
	int getPercent();
}

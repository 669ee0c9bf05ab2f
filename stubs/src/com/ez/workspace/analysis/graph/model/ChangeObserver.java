/*
 * Stand-in for the maker's com.ez.workspace ChangeObserver. Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

/**
 * Told when what a structure content provider shows has changed, such as its filter.
 */
public interface ChangeObserver {

	void contentsChanged();
}

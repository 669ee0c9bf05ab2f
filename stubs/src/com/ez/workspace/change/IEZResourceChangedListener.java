/*
 * Stand-in for the maker's com.ez.workspace IEZResourceChangedListener. Not the maker's code.
 */
package com.ez.workspace.change;

/**
 * Told when a workspace resource changes; registered with {@link EZChangingManager}.
 */
public interface IEZResourceChangedListener {

	void resourceModified(EZResourceModifiedEvent event);
}

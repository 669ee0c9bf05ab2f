/*
 * Stand-in for the maker's com.ez.internal CloseHook: told when a displayed result is closed. Not the maker's code.
 */
package com.ez.internal.graphmodel;

/**
 * Called when the result that owns it is closed.
 */
public interface CloseHook {

	/**
	 * The result is being closed.
	 */
	void closing();
}

/*
 * Stand-in for the maker's com.ez.workspace DirtyStatus: how a resource used by a result has changed, and the
 * symbol shown before the result's name. Not the maker's code.
 */
package com.ez.workspace.change;

/**
 * The change state of the resources of a result.
 */
public enum DirtyStatus {
	NOT_DIRTY(""), CHANGED("*"), REMOVED("!"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final String symbol;

	DirtyStatus(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @return the mark put before the name of a result in this state
	 */
	public String getSymbol() {
		return symbol;
	}
}

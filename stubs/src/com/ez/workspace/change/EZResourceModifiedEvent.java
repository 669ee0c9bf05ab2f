/*
 * Stand-in for the maker's com.ez.workspace EZResourceModifiedEvent. Not the maker's code.
 */
package com.ez.workspace.change;

import org.eclipse.core.resources.IResource;

/**
 * A resource and how it changed.
 */
public class EZResourceModifiedEvent {

	private final IResource resource;
	private final DirtyStatus type;

	public EZResourceModifiedEvent(IResource resource, DirtyStatus type) {
		this.resource = resource;
		this.type = type;
	}

	public IResource getResource() {
		return resource;
	}

	public DirtyStatus getType() {
		return type;
	}
}

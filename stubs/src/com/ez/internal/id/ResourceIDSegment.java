/*
 * Stand-in for the maker's com.ez.internal resource id segment: the workspace resource an entity comes from.
 * Not the maker's code.
 */
package com.ez.internal.id;

import org.eclipse.core.resources.IResource;

/**
 * The id segment naming a workspace resource.
 */
public record ResourceIDSegment(IResource resource) implements EZIDSegment {
}

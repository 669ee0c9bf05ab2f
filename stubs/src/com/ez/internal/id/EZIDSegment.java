/*
 * Stand-in for the maker's com.ez.internal id segments: one part of an entity id. Not the maker's code.
 */
package com.ez.internal.id;

/**
 * A part of an {@link EZEntityID}; segments are equal when they name the same thing.
 */
public interface EZIDSegment {
}

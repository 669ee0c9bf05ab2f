/*
 * Stand-in for the maker's com.ez.internal EZEntityID: an entity id made of segments. Not the maker's code.
 */
package com.ez.internal.id;

import java.util.ArrayList;
import java.util.List;

/**
 * Identifies an entity of the model by its segments; ids with equal segments are equal.
 */
public class EZEntityID {

	private final List<EZIDSegment> segments = new ArrayList<EZIDSegment>();

	/**
	 * Appends a segment.
	 */
	public void addSegment(EZIDSegment segment) {
		segments.add(segment);
	}

	/**
	 * @return the first segment of the given type, or <code>null</code>
	 */
	public <T extends EZIDSegment> T getSegment(Class<T> type) {
		for (EZIDSegment segment : segments) {
			if (type.isInstance(segment)) {
				return type.cast(segment);
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EZEntityID && segments.equals(((EZEntityID) obj).segments);
	}

	@Override
	public int hashCode() {
		return segments.hashCode();
	}

	@Override
	public String toString() {
		return segments.toString();
	}
}

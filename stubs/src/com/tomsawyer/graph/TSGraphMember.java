/* Stand-in for Tom Sawyer Perspectives' TSGraphMember: the base of graphs, nodes and edges, with a name and attributes. Not the vendor's code. */
package com.tomsawyer.graph;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class of graphs, nodes and edges: a name and a map of named attributes.
 */
public class TSGraphMember {

	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private volatile Object name;

	/** Tells whether an attribute with this name is set. */
	public boolean hasAttribute(String name) {
		synchronized (attributes) {
			return attributes.containsKey(name);
		}
	}

	/** Returns the value of the attribute, or null when absent. */
	public Object getAttributeValue(String name) {
		synchronized (attributes) {
			return attributes.get(name);
		}
	}

	/** Sets the value of the attribute. */
	public void setAttribute(String name, Object value) {
		synchronized (attributes) {
			attributes.put(name, value);
		}
	}

	/** Returns the name. */
	public Object getName() {
		return name;
	}

	/** Sets the name. */
	public void setName(Object name) {
		this.name = name;
	}
}

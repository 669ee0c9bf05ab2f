/* Stand-in for Tom Sawyer Perspectives' TSENode: a graph node with a name, attributes and bounds. Not the vendor's code. */
package com.tomsawyer.graphicaldrawing;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.tomsawyer.drawing.geometry.shared.TSConstRect;

/**
 * A node of a {@link TSEGraph}.
 */
public class TSENode extends TSEObject {

	private final TSEGraph owner;
	private volatile TSConstRect bounds = new TSConstRect(0, 0, 120, 40);

	TSENode(TSEGraph owner, String name) {
		this.owner = owner;
		setName(name);
	}

	/** Returns the graph holding this node. */
	public TSEGraph getOwnerGraph() {
		return owner;
	}

	/** Returns the bounds in graph coordinates. */
	@Override
	public TSConstRect getBounds() {
		return bounds;
	}

	/** Sets the bounds in graph coordinates. */
	public void setBounds(TSConstRect bounds) {
		this.bounds = bounds;
	}

	/** Returns an iterator over the distinct nodes joined to this one by an edge in either direction. */
	@SuppressWarnings("rawtypes")
	public Iterator adjacentNodeIterator() {
		Set<TSENode> result = new LinkedHashSet<>();
		for (TSEEdge edge : owner.edges()) {
			if (edge.getSourceNode() == this) {
				result.add(edge.getTargetNode());
			}
			if (edge.getTargetNode() == this) {
				result.add(edge.getSourceNode());
			}
		}
		return result.iterator();
	}

	/** Returns the node text. */
	@Override
	public String toString() {
		return getText();
	}
}

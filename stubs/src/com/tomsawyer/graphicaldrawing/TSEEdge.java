/* Stand-in for Tom Sawyer Perspectives' TSEEdge: a directed edge between two nodes. Not the vendor's code. */
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.drawing.geometry.shared.TSConstRect;

/**
 * A directed edge of a {@link TSEGraph}.
 */
public class TSEEdge extends TSEObject {

	private final TSENode source;
	private final TSENode target;

	TSEEdge(TSENode source, TSENode target) {
		this.source = source;
		this.target = target;
	}

	/** Returns the node the edge starts at. */
	public TSENode getSourceNode() {
		return source;
	}

	/** Returns the node the edge ends at. */
	public TSENode getTargetNode() {
		return target;
	}

	/** Returns the union of the bounds of both end nodes. */
	@Override
	public TSConstRect getBounds() {
		return source.getBounds().union(target.getBounds());
	}

	/** Returns "source -> target". */
	@Override
	public String toString() {
		return source + " -> " + target;
	}
}

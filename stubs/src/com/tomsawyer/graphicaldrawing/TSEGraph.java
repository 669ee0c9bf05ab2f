/* Stand-in for Tom Sawyer Perspectives' TSEGraph: a graph of nodes and edges with a simple grid layout. Not the vendor's code. */
package com.tomsawyer.graphicaldrawing;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.tomsawyer.drawing.geometry.shared.TSConstRect;
import com.tomsawyer.graph.TSGraphMember;

/**
 * A graph of nodes and edges; safe to fill from one thread and paint from another.
 */
public class TSEGraph extends TSGraphMember {

	private final List<TSENode> nodes = new CopyOnWriteArrayList<>();
	private final List<TSEEdge> edges = new CopyOnWriteArrayList<>();

	/** Creates a node with this name, appends it and returns it. */
	public TSENode addNode(String name) {
		TSENode node = new TSENode(this, name);
		nodes.add(node);
		return node;
	}

	/** Creates an edge between the two nodes, appends it and returns it. */
	public TSEEdge addEdge(TSENode source, TSENode target) {
		TSEEdge edge = new TSEEdge(source, target);
		edges.add(edge);
		return edge;
	}

	/** Returns the nodes (unmodifiable live view). */
	public List<TSENode> nodes() {
		return Collections.unmodifiableList(nodes);
	}

	/** Returns the edges (unmodifiable live view). */
	public List<TSEEdge> edges() {
		return Collections.unmodifiableList(edges);
	}

	/** Returns the first node with this text, or null when none. */
	public TSENode findNode(String name) {
		for (TSENode node : nodes) {
			if (node.getText().equals(name)) {
				return node;
			}
		}
		return null;
	}

	/** Removes all nodes and edges. */
	public void clear() {
		edges.clear();
		nodes.clear();
	}

	/** Places the nodes on a square grid of 120x40 boxes, starting at (20,20). */
	public void layout() {
		int n = nodes.size();
		int cols = Math.max(1, (int) Math.ceil(Math.sqrt(n)));
		int i = 0;
		for (TSENode node : nodes) {
			double x = 20 + (i % cols) * (120 + 60);
			double y = 20 + (i / cols) * (40 + 50);
			node.setBounds(new TSConstRect(x, y, x + 120, y + 40));
			i++;
		}
	}

	/** Returns the union of all node bounds, or null when there are no nodes. */
	public TSConstRect getBounds() {
		TSConstRect result = null;
		for (TSENode node : nodes) {
			result = node.getBounds().union(result);
		}
		return result;
	}
}

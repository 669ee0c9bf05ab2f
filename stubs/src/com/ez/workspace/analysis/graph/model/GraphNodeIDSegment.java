/*
 * Stand-in for the maker's com.ez.workspace GraphNodeIDSegment: the id segment naming a node of a graph.
 * Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.ez.internal.id.EZIDSegment;
import com.tomsawyer.graphicaldrawing.TSENode;

/**
 * The segment of an entity id that names a graph node.
 */
public record GraphNodeIDSegment(TSENode node) implements EZIDSegment {

	public TSENode getNode() {
		return node;
	}
}

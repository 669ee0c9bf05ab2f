/*
 * Stand-in for the maker's com.ez.workspace GraphInnerElement: an element of a graph's structure tree.
 * Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.tomsawyer.graph.TSGraphMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A named tree element, for a graph member (its node) or for a group of elements (no node). Elements are equal when
 * their names and nodes are.
 */
public class GraphInnerElement {

	private final String name;
	private final TSGraphMember node;
	private final List<GraphInnerElement> elems = new ArrayList<GraphInnerElement>();
	private GraphInnerElement contextData;

	public GraphInnerElement(String name, TSGraphMember node) {
		this.name = name;
		this.node = node;
	}

	public String getName() {
		return name;
	}

	public TSGraphMember getNode() {
		return node;
	}

	/**
	 * @return the children
	 */
	public List<GraphInnerElement> getElems() {
		return elems;
	}

	/**
	 * Appends a child; this element becomes its context.
	 */
	public GraphInnerElement add(GraphInnerElement child) {
		child.contextData = this;
		elems.add(child);
		return child;
	}

	/**
	 * @return the element that holds this one
	 */
	public Object getContextData() {
		return contextData;
	}

	/**
	 * @return what selecting the element selects on the canvas: its node, else the nodes of its children
	 */
	public Object getSelection() {
		if (node != null) {
			return node;
		}
		List<TSGraphMember> nodes = new ArrayList<TSGraphMember>();
		for (GraphInnerElement child : elems) {
			nodes.add(child.node);
		}
		return nodes;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GraphInnerElement && Objects.equals(name, ((GraphInnerElement) obj).name)
				&& node == ((GraphInnerElement) obj).node;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, node);
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * Stand-in for the maker's com.ez.workspace GraphFilterInfo: the filters of a graph, one per node or edge kind.
 * Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.interactive.swing.TSSwingCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows or hides the graph's members by kind, on the canvas and, through its observers, in the structure tree.
 */
public class GraphFilterInfo {

	private final TSSwingCanvas canvas;
	private final Map<String, GraphFilter> filters = new LinkedHashMap<String, GraphFilter>();
	private final Set<String> hidden = new HashSet<String>();
	private final List<ChangeObserver> observers = new CopyOnWriteArrayList<ChangeObserver>();
	private boolean useMetaEdges;

	public GraphFilterInfo(TSSwingCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * @return one filter per node kind, then per edge kind, of the graph
	 */
	public List<GraphFilter> getFilters() {
		List<GraphFilter> result = new ArrayList<GraphFilter>();
		for (TSEObject member : members()) {
			GraphFilter filter = filterOf(member);
			if (!result.contains(filter)) {
				result.add(filter);
			}
		}
		return result;
	}

	/**
	 * @return the filter of the kind
	 */
	public synchronized GraphFilter find(String kind, boolean edge) {
		return filters.computeIfAbsent((edge ? "edge " : "node ") + kind, key -> new GraphFilter(kind, edge)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the filter of the node's or edge's kind
	 */
	public GraphFilter filterOf(TSEObject member) {
		return find((String) member.getAttributeValue(GraphInfo.KIND), member instanceof TSEEdge);
	}

	/**
	 * @return whether the members of the filter's kind are shown
	 */
	public boolean getSelection(GraphFilter filter) {
		return !hidden.contains(filter.text);
	}

	/**
	 * Shows or hides the members of the filter's kind.
	 */
	public void selectionChanged(GraphFilter filter, boolean shown) {
		if (shown) {
			hidden.remove(filter.text);
		} else {
			hidden.add(filter.text);
		}
		apply();
	}

	public void setUseMetaEdges(boolean useMetaEdges) {
		this.useMetaEdges = useMetaEdges;
	}

	public boolean isUseMetaEdges() {
		return useMetaEdges;
	}

	/**
	 * @return how many members of the graph the filter covers
	 */
	public int count(GraphFilter filter) {
		int count = 0;
		for (TSEObject member : members()) {
			count += filterOf(member) == filter ? 1 : 0;
		}
		return count;
	}

	void addChangeObserver(ChangeObserver observer) {
		observers.add(observer);
	}

	/**
	 * Takes over the choices made on the filters of an earlier result of the same input.
	 */
	void copySelection(GraphFilterInfo other) {
		hidden.addAll(other.hidden);
		useMetaEdges = other.useMetaEdges;
		apply();
	}

	/**
	 * Makes the graph's visibility follow the filters, and tells the observers.
	 */
	void apply() {
		for (TSEObject member : members()) {
			member.setVisible(getSelection(filterOf(member)));
		}
		canvas.repaint();
		for (ChangeObserver observer : observers) {
			observer.contentsChanged();
		}
	}

	private List<TSEObject> members() {
		List<TSEObject> members = new ArrayList<TSEObject>(canvas.getGraph().nodes());
		members.addAll(canvas.getGraph().edges());
		return members;
	}
}

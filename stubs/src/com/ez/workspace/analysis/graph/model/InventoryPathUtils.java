/*
 * Stand-in for the maker's com.ez.workspace InventoryPathUtils: marks on the graph the path that leads to a node.
 * Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

import java.util.List;

/**
 * Path marking.
 */
public class InventoryPathUtils {

	/** fill colour of the nodes of a marked path */
	public static final TSEColor PATH_COLOR = new TSEColor(255, 200, 120);

	/**
	 * Fills the nodes of the member's <code>PATH_TS_NODES</code> with {@link #PATH_COLOR}, and no other node.
	 */
	public static void markPath(TSGraphMember member) {
		List<?> path = (List<?>) member.getAttributeValue("PATH_TS_NODES"); //$NON-NLS-1$
		for (TSENode node : ((TSENode) member).getOwnerGraph().nodes()) {
			node.setAttribute("Fill_Color", path.contains(node) ? PATH_COLOR : null); //$NON-NLS-1$
		}
	}
}

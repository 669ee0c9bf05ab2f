/*
 * Stand-in for the maker's com.ez.workspace mouse-actions hook of a structure content provider: the actions of a
 * click and of the context menu on a graph element. Not the maker's code.
 */
package com.ez.workspace.analysis.graph.gui;

import com.ez.internal.graphmodel.EZSelection;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.id.ResourceIDSegment;
import com.ez.workspace.analysis.graph.model.GraphFilter;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.GraphNodeIDSegment;
import com.ez.workspace.analysis.job.GraphSelectionJob;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSENode;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;

/**
 * A click selects the node in every view; the context menu hides the element's kind.
 */
public class MouseActionsHook {

	private final EZEntityID resultId;
	private final GraphFilterInfo filterInfo;

	public MouseActionsHook(EZEntityID resultId, GraphFilterInfo filterInfo) {
		this.resultId = resultId;
		this.filterInfo = filterInfo;
	}

	/**
	 * @return the action that sends the node as a {@link GraphSelectionJob}
	 */
	public Action getClickSelection(TSENode node) {
		return new Action() {
			@Override
			public void run() {
				EZEntityID id = new EZEntityID();
				id.addSegment(resultId.getSegment(ResourceIDSegment.class));
				id.addSegment(new GraphNodeIDSegment(node));
				new GraphSelectionJob(new EZSelection(id)).schedule();
			}
		};
	}

	/**
	 * @return the context menu of a group of nodes, named by their kind
	 */
	public List<ActionContributionItem> getRightClickContributions(GraphInnerElement element) {
		return hide(filterInfo.find(element.getName(), false));
	}

	public List<ActionContributionItem> getRightClickContributions(TSENode node) {
		return hide(filterInfo.filterOf(node));
	}

	public List<ActionContributionItem> getRightClickContributions(TSEEdge edge, Object contextData) {
		return hide(filterInfo.filterOf(edge));
	}

	private List<ActionContributionItem> hide(GraphFilter filter) {
		Action action = new Action("Hide " + filter.text) { //$NON-NLS-1$
			@Override
			public void run() {
				filterInfo.selectionChanged(filter, false);
			}
		};
		return List.of(new ActionContributionItem(action));
	}
}

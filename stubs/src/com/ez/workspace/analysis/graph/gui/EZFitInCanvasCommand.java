/*
 * Stand-in for the maker's com.ez.workspace EZFitInCanvasCommand: zooms the canvas onto a node and its neighbours.
 * Not the maker's code.
 */
package com.ez.workspace.analysis.graph.gui;

import com.tomsawyer.drawing.geometry.shared.TSConstRect;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.swing.TSSwingCanvas;

import java.util.Collections;
import java.util.List;

/**
 * Fits a node and the given nodes around it into the canvas when the command manager transmits it.
 */
public class EZFitInCanvasCommand implements TSCommand {

	private final TSSwingCanvas canvas;
	private TSENode node;
	private List<?> parents = Collections.emptyList();

	public EZFitInCanvasCommand(TSSwingCanvas canvas) {
		this.canvas = canvas;
	}

	public void setNode(TSENode node) {
		this.node = node;
	}

	public void setParents(List<?> parents) {
		this.parents = parents;
	}

	@Override
	public void doAction() {
		if (node != null) {
			TSConstRect rect = node.getBounds();
			for (Object parent : parents) {
				rect = rect.union(((TSEObject) parent).getBounds());
			}
			canvas.fitRectInCanvas(rect);
		}
	}
}

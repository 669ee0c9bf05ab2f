/* Stand-in for Tom Sawyer Perspectives' TSEOverviewComponent: a small view of the whole graph of a canvas. Not the vendor's code. */
package com.tomsawyer.interactive.swing.overview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import com.tomsawyer.drawing.geometry.shared.TSConstRect;
import com.tomsawyer.interactive.swing.TSSwingCanvas;

/**
 * Shows the whole graph of a canvas scaled to fit this component.
 */
@SuppressWarnings("serial")
public class TSEOverviewComponent extends JComponent {

	private static final int MARGIN = 5;

	private final TSSwingCanvas canvas;

	/** Creates an overview of this canvas. */
	public TSEOverviewComponent(TSSwingCanvas canvas) {
		this.canvas = canvas;
		setOpaque(true);
		canvas.addFollower(this);
	}

	/** Paints a white background and the graph scaled to fit (never enlarged). */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, getWidth(), getHeight());
			TSConstRect bounds = canvas.getGraph().getBounds();
			if (bounds == null) {
				return;
			}
			double availW = Math.max(1, getWidth() - 2 * MARGIN);
			double availH = Math.max(1, getHeight() - 2 * MARGIN);
			double scale = Math.min(1.0, Math.min(availW / Math.max(1, bounds.getWidth()),
					availH / Math.max(1, bounds.getHeight())));
			g2.translate(MARGIN, MARGIN);
			g2.scale(scale, scale);
			g2.translate(-bounds.getLeft(), -bounds.getBottom());
			canvas.paintGraph(g2);
		} finally {
			g2.dispose();
		}
	}
}

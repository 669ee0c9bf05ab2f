/* Stand-in for Tom Sawyer Perspectives' TSSwingCanvas: a Swing component that draws a graph with zoom and scrolling. Not the vendor's code. */
package com.tomsawyer.interactive.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import com.tomsawyer.drawing.geometry.shared.TSConstRect;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.interactive.command.TSCommandManager;

/**
 * A Swing component drawing a {@link TSEGraph}; screen = graph * zoom + offset.
 */
@SuppressWarnings("serial")
public class TSSwingCanvas extends JComponent {

	private static final Color DEFAULT_FILL = new Color(255, 255, 204);
	private static final Color DEFAULT_SELECTED = Color.BLUE;

	private final TSEGraph graph;
	private final TSCommandManager commandManager;
	private volatile double zoom = 1.0;
	private volatile double offsetX;
	private volatile double offsetY;

	private final List<Component> followers = new CopyOnWriteArrayList<Component>();

	/** Creates a canvas drawing this graph. */
	public TSSwingCanvas(TSEGraph graph) {
		this.graph = graph;
		this.commandManager = new TSCommandManager(this);
		setOpaque(true);
	}

	/** Returns the graph drawn. */
	public TSEGraph getGraph() {
		return graph;
	}

	/** Returns the command manager of this canvas. */
	public TSCommandManager getCommandManager() {
		return commandManager;
	}

	/** Returns the zoom factor. */
	public double getZoom() {
		return zoom;
	}

	/** Returns the screen offset of the graph origin. */
	public Point2D getOffset() {
		return new Point2D.Double(offsetX, offsetY);
	}

	/** Selects or deselects the object and repaints; null is ignored. */
	public void selectObject(TSEObject obj, boolean select) {
		if (obj == null) {
			return;
		}
		obj.setSelected(select);
		repaint();
	}

	/** Deselects all nodes and edges, repainting when asked. */
	public void deselectAll(boolean repaint) {
		for (TSENode node : graph.nodes()) {
			node.setSelected(false);
		}
		for (TSEEdge edge : graph.edges()) {
			edge.setSelected(false);
		}
		if (repaint) {
			repaint();
		}
	}

	/** Returns the selected nodes and edges. */
	public List<TSEObject> getSelectedObjects() {
		List<TSEObject> result = new ArrayList<>();
		for (TSENode node : graph.nodes()) {
			if (node.isSelected()) {
				result.add(node);
			}
		}
		for (TSEEdge edge : graph.edges()) {
			if (edge.isSelected()) {
				result.add(edge);
			}
		}
		return result;
	}

	/** Scrolls, keeping the zoom, so that the rectangle's center is at the canvas center. */
	public void centerRectInCanvas(TSConstRect rect, boolean animate) {
		if (rect == null) {
			return;
		}
		offsetX = getWidth() / 2.0 - rect.getCenterX() * zoom;
		offsetY = getHeight() / 2.0 - rect.getCenterY() * zoom;
		repaint();
	}

	/** Zooms (at most 2.0, 20px margin) and scrolls so that the rectangle fills the canvas. */
	public void fitRectInCanvas(TSConstRect rect) {
		if (rect == null) {
			return;
		}
		double availW = Math.max(1, getWidth() - 40);
		double availH = Math.max(1, getHeight() - 40);
		double z = Math.min(availW / Math.max(1, rect.getWidth()), availH / Math.max(1, rect.getHeight()));
		zoom = Math.min(2.0, z);
		centerRectInCanvas(rect, false);
	}

	/** Returns the topmost visible node under the screen point, or null. */
	public TSENode getNodeAt(Point p) {
		double x = (p.x - offsetX) / zoom;
		double y = (p.y - offsetY) / zoom;
		List<TSENode> nodes = graph.nodes();
		for (int i = nodes.size() - 1; i >= 0; i--) {
			TSENode node = nodes.get(i);
			TSConstRect b = node.getBounds();
			if (node.isVisible() && x >= b.getLeft() && x <= b.getRight() && y >= b.getBottom() && y <= b.getTop()) {
				return node;
			}
		}
		return null;
	}

	/** Paints a white background and the graph with offset and zoom applied. */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.translate(offsetX, offsetY);
			g2.scale(zoom, zoom);
			paintGraph(g2);
		} finally {
			g2.dispose();
		}
		for (Component follower : followers) {
			follower.repaint();
		}
	}

	/** Has the component, such as an overview, repainted each time the canvas is painted. */
	public void addFollower(Component follower) {
		followers.add(follower);
	}

	/** Draws the edges and then the nodes in graph coordinates. */
	public void paintGraph(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (TSEEdge edge : graph.edges()) {
			if (edge.isVisible() && edge.getSourceNode().isVisible() && edge.getTargetNode().isVisible()) {
				paintEdge(g, edge);
			}
		}
		for (TSENode node : graph.nodes()) {
			if (node.isVisible()) {
				paintNode(g, node);
			}
		}
	}

	private void paintEdge(Graphics2D g, TSEEdge edge) {
		TSConstRect s = edge.getSourceNode().getBounds();
		TSConstRect t = edge.getTargetNode().getBounds();
		double x1 = s.getCenterX(), y1 = s.getCenterY();
		double x2 = t.getCenterX(), y2 = t.getCenterY();
		double dx = x2 - x1, dy = y2 - y1;
		double len = Math.hypot(dx, dy);
		g.setColor(Color.GRAY);
		g.setStroke(new BasicStroke(1f));
		if (len < 1e-6) {
			return;
		}
		// End the line at the target's border so the arrowhead is visible.
		double f = Math.min(dx == 0 ? Double.MAX_VALUE : t.getWidth() / 2 / Math.abs(dx),
				dy == 0 ? Double.MAX_VALUE : t.getHeight() / 2 / Math.abs(dy));
		double ex = x2 - dx * Math.min(1, f), ey = y2 - dy * Math.min(1, f);
		g.draw(new Line2D.Double(x1, y1, ex, ey));
		double ux = dx / len, uy = dy / len;
		Path2D.Double head = new Path2D.Double();
		head.moveTo(ex, ey);
		head.lineTo(ex - 10 * ux + 4 * uy, ey - 10 * uy - 4 * ux);
		head.lineTo(ex - 10 * ux - 4 * uy, ey - 10 * uy + 4 * ux);
		head.closePath();
		g.fill(head);
	}

	private void paintNode(Graphics2D g, TSENode node) {
		TSConstRect b = node.getBounds();
		int x = (int) Math.round(b.getLeft());
		int y = (int) Math.round(b.getBottom());
		int w = (int) Math.round(b.getWidth());
		int h = (int) Math.round(b.getHeight());
		g.setColor(colorOf(node.getAttributeValue("Fill_Color"), DEFAULT_FILL));
		g.fillRect(x, y, w, h);
		if (node.isSelected()) {
			g.setColor(colorOf(node.getAttributeValue("Selected_Border_Color"), DEFAULT_SELECTED));
			g.setStroke(new BasicStroke(3f));
		} else {
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(1f));
		}
		g.drawRect(x, y, w, h);
		String text = node.getText();
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.BLACK);
		g.drawString(text, x + (w - fm.stringWidth(text)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
	}

	private static Color colorOf(Object value, Color fallback) {
		return value instanceof TSEColor ? ((TSEColor) value).getColor() : fallback;
	}
}

/*
 * Stand-in for the maker's com.ez.workspace GraphInfo: a displayed graph result, read from a graph input file, with
 * its canvas, overview, legend, structure providers, filters and actions. Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.ez.internal.graphmodel.CloseHook;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.Activator;
import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;
import com.ez.workspace.analysis.graph.gui.MouseActionsHook;
import com.ez.workspace.analysis.job.CloseTabJob;
import com.ez.workspace.change.DirtyStatus;
import com.ez.workspace.model.EZJobAdapterFactory;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.actions.ActionFactory;

/**
 * A graph result. The input's lines are <code>analysis NAME</code>, <code>node NAME KIND</code> and
 * <code>edge SOURCE TARGET KIND</code>; <code>#</code> starts a comment.
 */
public class GraphInfo {

	/** attribute holding the kind of a node or edge */
	public static final String KIND = "KIND"; //$NON-NLS-1$

	/** attribute holding the nodes from a root of the call tree down to the node */
	public static final String PATH_TS_NODES = "PATH_TS_NODES"; //$NON-NLS-1$

	protected final EZEntityID id;
	protected final IFile file;
	protected String analysis;
	private DirtyStatus dirty = DirtyStatus.NOT_DIRTY;
	/** whether the job has read the input */
	protected volatile boolean loaded;
	private final TSEGraph graph = new TSEGraph();
	private TSSwingCanvas canvas;
	private TSEOverviewComponent overview;
	private GraphFilterInfo filterInfo;
	private Set<StructureContentProvider> contentProviders;
	private ContentViewer viewer;
	private ComponentBuilderInterface legend;
	private final IAction refreshAction;
	private final IAction closeAction;
	private final IAction printAction;
	private final CloseHook closeHook;

	public GraphInfo(EZEntityID id, IFile file) {
		this.id = id;
		this.file = file;
		this.analysis = isReport() ? "Report" : "Graph"; //$NON-NLS-1$ //$NON-NLS-2$
		refreshAction = new Action("Refresh", Activator.getImageDescriptor("icons/graph.png")) { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public void run() {
				new EZJobAdapterFactory().getInstance(id).init();
			}
		};
		closeAction = new Action("Close") { //$NON-NLS-1$
			@Override
			public void run() {
				new CloseTabJob(getText(), GraphInfo.this.getClass().getName(), id).schedule(100);
			}
		};
		printAction = new Action("Print") { //$NON-NLS-1$
			@Override
			public void run() {
				System.out.println(toText());
			}
		};
		closeHook = this::dispose;
		if (!isReport()) {
			buildGraphComponents();
		}
	}

	private void buildGraphComponents() {
		canvas = new TSSwingCanvas(graph);
		overview = new TSEOverviewComponent(canvas);
		filterInfo = new GraphFilterInfo(canvas);
		MouseActionsHook hook = new MouseActionsHook(id, filterInfo);
		contentProviders = new TreeSet<StructureContentProvider>();
		contentProviders.add(new StructureContentProviderAdapter("Call tree", getTooltip(), "icons/graph.png", true, false, //$NON-NLS-1$ //$NON-NLS-2$
				hook, filterInfo) {
			@Override
			public Object getInputTree() {
				return callTree();
			}
		});
		contentProviders.add(new StructureContentProviderAdapter("Kinds", getTooltip(), "icons/node.png", false, true, //$NON-NLS-1$ //$NON-NLS-2$
				hook, filterInfo) {
			@Override
			public Object getInputTree() {
				return kindTree();
			}
		});
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TSENode node = canvas.getNodeAt(e.getPoint());
				if (node != null) {
					canvas.deselectAll(false);
					canvas.selectObject(node, true);
					hook.getClickSelection(node).run();
				}
			}
		});
		viewer = new ContentViewer() {
			@Override
			public Control getControl() {
				return null;
			}

			@Override
			public ISelection getSelection() {
				return new StructuredSelection(canvas.getSelectedObjects());
			}

			@Override
			public void refresh() {
				canvas.repaint();
			}

			@Override
			public void setSelection(ISelection selection, boolean reveal) {
				canvas.deselectAll(false);
				for (Object member : ((IStructuredSelection) selection).toList()) {
					canvas.selectObject((TSEObject) member, true);
				}
			}
		};
		legend = new ComponentBuilderInterface() {
			@Override
			public Composite buildComponent(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout());
				for (GraphFilter filter : filterInfo.getFilters()) {
					new Label(composite, SWT.NONE).setText(filter.text + ": " + filterInfo.count(filter)); //$NON-NLS-1$
				}
				return composite;
			}

			@Override
			public int getPercent() {
				return 75;
			}
		};
	}

	/**
	 * @return the lines of the input that hold data; takes the analysis name from its <code>analysis</code> line
	 */
	protected List<String> content(List<String> lines) {
		List<String> content = new ArrayList<String>();
		for (String line : lines) {
			if (line.startsWith("analysis ")) { //$NON-NLS-1$
				analysis = line.substring("analysis ".length()).trim(); //$NON-NLS-1$
			} else if (!line.isBlank() && !line.startsWith("#")) { //$NON-NLS-1$
				content.add(line.trim());
			}
		}
		return content;
	}

	/**
	 * Reads the input's lines into the graph, lays it out and applies the filters. Called by the job.
	 */
	public void load(List<String> lines) {
		for (String line : content(lines)) {
			String[] words = line.split("\\s+"); //$NON-NLS-1$
			if ("node".equals(words[0]) && words.length > 1) { //$NON-NLS-1$
				node(words[1]).setAttribute(KIND, words.length > 2 ? words[2] : "node"); //$NON-NLS-1$
			} else if ("edge".equals(words[0]) && words.length > 2) { //$NON-NLS-1$
				graph.addEdge(node(words[1]), node(words[2])).setAttribute(KIND, words.length > 3 ? words[3] : "edge"); //$NON-NLS-1$
			}
		}
		graph.layout();
		callTree();
		filterInfo.apply();
		overview.repaint();
		loaded = true;
	}

	private TSENode node(String name) {
		TSENode node = graph.findNode(name);
		if (node == null) {
			node = graph.addNode(name);
			node.setAttribute(KIND, "node"); //$NON-NLS-1$
		}
		return node;
	}

	/**
	 * @return the call tree: each node without callers with its callees below it, each node expanded once; gives each
	 *         node its {@link #PATH_TS_NODES}
	 */
	GraphInnerElement callTree() {
		GraphInnerElement root = new GraphInnerElement(null, null);
		Set<TSENode> called = new HashSet<TSENode>();
		for (TSEEdge edge : graph.edges()) {
			called.add(edge.getTargetNode());
		}
		Set<TSENode> expanded = new HashSet<TSENode>();
		for (TSENode node : graph.nodes()) {
			if (!called.contains(node)) {
				callees(root.add(new GraphInnerElement(node.getText(), node)), new ArrayList<TSENode>(), expanded);
			}
		}
		for (TSENode node : graph.nodes()) {
			if (!expanded.contains(node)) {
				callees(root.add(new GraphInnerElement(node.getText(), node)), new ArrayList<TSENode>(), expanded);
			}
		}
		return root;
	}

	private void callees(GraphInnerElement element, List<TSENode> path, Set<TSENode> expanded) {
		TSENode node = (TSENode) element.getNode();
		if (expanded.add(node)) {
			path.add(node);
			node.setAttribute(PATH_TS_NODES, new ArrayList<TSENode>(path));
			for (TSEEdge edge : graph.edges()) {
				if (edge.getSourceNode() == node) {
					callees(element.add(new GraphInnerElement(edge.getTargetNode().getText(), edge.getTargetNode())),
							path, expanded);
				}
			}
			path.remove(path.size() - 1);
		}
	}

	/**
	 * @return the nodes grouped by kind
	 */
	GraphInnerElement kindTree() {
		GraphInnerElement root = new GraphInnerElement(null, null);
		Map<String, GraphInnerElement> kinds = new TreeMap<String, GraphInnerElement>();
		for (TSENode node : graph.nodes()) {
			kinds.computeIfAbsent((String) node.getAttributeValue(KIND), kind -> root.add(new GraphInnerElement(kind, null)))
					.add(new GraphInnerElement(node.getText(), node));
		}
		return root;
	}

	/**
	 * @return the result as the text of its input
	 */
	protected String toText() {
		StringBuilder text = new StringBuilder("analysis ").append(analysis); //$NON-NLS-1$
		for (TSENode node : graph.nodes()) {
			text.append("\nnode ").append(node.getText()).append(' ').append(node.getAttributeValue(KIND)); //$NON-NLS-1$
		}
		for (TSEEdge edge : graph.edges()) {
			text.append("\nedge ").append(edge.getSourceNode().getText()).append(' ') //$NON-NLS-1$
					.append(edge.getTargetNode().getText()).append(' ').append(edge.getAttributeValue(KIND));
		}
		return text.toString();
	}

	/**
	 * Enables or disables the result's own actions.
	 */
	private void setActionsEnabled(boolean enabled) {
		refreshAction.setEnabled(enabled);
		closeAction.setEnabled(enabled);
		printAction.setEnabled(enabled);
	}

	public EZEntityID getID() {
		return id;
	}

	/**
	 * @return the input's name and the analysis, such as <code>CALLS.graph (Call Graph)</code>
	 */
	public String getText() {
		return file.getName() + " (" + analysis + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getTooltip() {
		return file.getFullPath().toString();
	}

	public Image getImage() {
		return Activator.getImage(isReport() ? "icons/report.png" : "icons/graph.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public DirtyStatus getDirty() {
		return dirty;
	}

	/**
	 * @return true when the result was read from one of the resources, which then gives it the status
	 */
	public boolean checkResourcesInAnalsysis(List<IResource> resources, DirtyStatus type) {
		if (resources.contains(file)) {
			dirty = type;
			return true;
		}
		return false;
	}

	public boolean isReport() {
		return false;
	}

	public Component getCanvasComponent() {
		return canvas;
	}

	public Object getOverviewComponent() {
		return overview;
	}

	public ContentViewer getViewer() {
		return viewer;
	}

	/**
	 * @return the SWT control of a result not drawn on a canvas
	 */
	public Composite getControl() {
		return null;
	}

	public boolean hasLegend() {
		return legend != null;
	}

	public boolean isLegendAvailable() {
		return hasLegend();
	}

	public ComponentBuilderInterface getLegendControl() {
		return legend;
	}

	public GraphFilterInfo getGraphFilterInfo() {
		return filterInfo;
	}

	public Set<StructureContentProvider> getContentProviders() {
		return contentProviders;
	}

	/**
	 * @return the result's own menu items, enabled once the result is loaded
	 */
	public List<IContributionItem> getMenuItems() {
		setActionsEnabled(loaded);
		return List.of(new ActionContributionItem(refreshAction), new ActionContributionItem(closeAction));
	}

	/**
	 * @return the result's own tool-bar items, enabled once the result is loaded
	 */
	public List<IContributionItem> getToolBarItems() {
		setActionsEnabled(loaded);
		return List.of(new ActionContributionItem(refreshAction));
	}

	/**
	 * @return the result's handlers of the workbench's global actions, by action id
	 */
	public Map<String, IAction> getGlobalActionsContributions() {
		return Map.of(ActionFactory.PRINT.getId(), printAction);
	}

	/**
	 * @return the hook that disposes of the result when its tab closes
	 */
	public CloseHook getCloseHook() {
		return closeHook;
	}

	/**
	 * @return selects on the canvas the node that a text selection names
	 */
	public ISelectionListener getSelectionListener() {
		return (part, selection) -> {
			String name = selection instanceof ITextSelection ? ((ITextSelection) selection).getText() : null;
			TSENode node = name == null || canvas == null ? null : graph.findNode(name.trim());
			if (node != null) {
				canvas.deselectAll(false);
				canvas.selectObject(node, true);
			}
		};
	}

	/**
	 * Takes over what the user chose on an earlier result of the same input: its filters.
	 */
	public void updateInfoAdapter(GraphInfo old) {
		if (filterInfo != null && old.filterInfo != null) {
			filterInfo.copySelection(old.filterInfo);
		}
	}

	/**
	 * Empties the graph.
	 */
	public void dispose() {
		graph.clear();
		if (canvas != null) {
			canvas.repaint();
		}
	}
}

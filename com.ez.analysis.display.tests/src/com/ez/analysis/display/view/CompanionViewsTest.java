/*
 * Drives a live workbench page. Each test shows the Graphs view, opens graph results in its tabs
 * through ViewTestSupport, and checks how the Overview, Structure and Filters views follow the
 * selected tab. The Structure view's tree, toolbar radio actions, context menu and export action
 * are driven directly, and fields such as treeViewer, currentCP and contentProviders are read from
 * the test. Some work ends on the AWT event thread or later on the UI thread, so those checks wait
 * through waitFor or EventQueue.invokeAndWait instead of asserting at once. closeAll tears the
 * views down after each test.
 */
package com.ez.analysis.display.view;

import static com.ez.analysis.display.view.ViewTestSupport.GRAPH;
import static com.ez.analysis.display.view.ViewTestSupport.closeAll;
import static com.ez.analysis.display.view.ViewTestSupport.flush;
import static com.ez.analysis.display.view.ViewTestSupport.open;
import static com.ez.analysis.display.view.ViewTestSupport.page;
import static com.ez.analysis.display.view.ViewTestSupport.show;
import static com.ez.analysis.display.view.ViewTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.analysis.display.view.AnalysisView.PartInfo;
import com.ez.internal.graphmodel.EZSelection;
import com.ez.workspace.analysis.graph.model.GraphFilter;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.InventoryPathUtils;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.interactive.swing.TSSwingCanvas;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Overview, Structure and Filters views beside the Graphs view.
 */
public class CompanionViewsTest {

	private GraphsView view;
	private GraphInnerStructureView structure;

	@BeforeEach
	public void openViews() throws Exception {
		view = show(GraphsView.class);
		// findView gives null for a view that is not open on the page, and every use of structure
		// below takes it as open once the Graphs view is shown.
		structure = (GraphInnerStructureView) page().findView(GraphInnerStructureView.class.getName());
	}

	@AfterEach
	public void closeViews() throws Exception {
		closeAll();
	}

	private static TSEGraph graph(PartInfo info) {
		// Casts the tab's canvas component to TSSwingCanvas to reach the graph model that node
		// lookups and attribute changes act on.
		return ((TSSwingCanvas) info.canvasComponent).getGraph();
	}

	private List<String> rootTexts() {
		List<String> texts = new ArrayList<String>();
		// getItems gives only the top-level items, so these are the root texts alone.
		for (TreeItem item : structure.treeViewer.getTree().getItems()) {
			texts.add(item.getText());
		}
		return texts;
	}

	/** The tree's element of that name, with the tree expanded. */
	private GraphInnerElement element(String name) {
		// The whole tree is expanded first so that every element has a TreeItem for find to reach.
		structure.treeViewer.expandAll();
		return find(structure.treeViewer.getTree().getItems(), name);
	}

	/**
	 * Depth-first search in tree order that returns the first match, or null. A matching item
	 * gives its data and its children are not searched. If that data is null, the search goes on
	 * with the next sibling.
	 */
	private static GraphInnerElement find(TreeItem[] items, String name) {
		for (TreeItem item : items) {
			GraphInnerElement found = name.equals(item.getText()) ? (GraphInnerElement) item.getData() : find(item.getItems(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private IToolBarManager structureToolBar() {
		return structure.getViewSite().getActionBars().getToolBarManager();
	}

	private void useProvider(String name) {
		// Every toolbar item is taken to be an ActionContributionItem. Each ToolbarAction is
		// checked only if its tooltip equals name and then run, so every provider action sees its
		// new state, as in a radio group click.
		for (IContributionItem item : structureToolBar().getItems()) {
			if (((ActionContributionItem) item).getAction() instanceof GraphInnerStructureView.ToolbarAction) {
				GraphInnerStructureView.ToolbarAction action = (GraphInnerStructureView.ToolbarAction) ((ActionContributionItem) item).getAction();
				action.setChecked(name.equals(action.getToolTipText()));
				action.run();
			}
		}
	}

	/** The component that the overview shows, once the AWT thread has done what was asked of it before. */
	private static Component shownOverview(GraphOverview overview) {
		AtomicReference<Component> shown = new AtomicReference<Component>();
		try {
			// invokeAndWait runs the read on the AWT event thread after everything already queued
			// there, so the frame is seen after pending updates; null stands for an empty frame.
			// An interruption or a failure of the read becomes an AssertionError.
			EventQueue.invokeAndWait(() -> shown.set(overview.overviewFrame.getComponentCount() == 0 ? null
					: overview.overviewFrame.getComponent(0)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return shown.get();
	}

	@Test
	public void overviewShowsTheSelectedTabsGraphAndIsEmptiedWhenTabsClose() throws Exception {
		GraphOverview overview = (GraphOverview) page().findView(GraphOverview.class.getName());
		PartInfo a = open(view, "A.graph", GRAPH);
		PartInfo b = open(view, "B.graph", GRAPH);
		// The tab opened last, B, is the one the overview shows first.
		waitFor(() -> shownOverview(overview) == b.overviewComponent);
		// SWT's setSelection sends no selection event, so one is sent by hand to reach the view's
		// listeners.
		view.folder.setSelection(a.item);
		Event select = new Event();
		select.item = a.item;
		view.folder.notifyListeners(SWT.Selection, select);
		waitFor(() -> shownOverview(overview) == a.overviewComponent);
		view.closeAllTabs();
		// After every tab closes, the overview frame holds no component.
		waitFor(() -> shownOverview(overview) == null);
	}

	@Test
	public void structureTreeShowsTheGraphFromTheDefaultProvider() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		// The default provider shows MAIN as the only root.
		assertEquals(List.of("MAIN"), rootTexts());
		GraphInnerElement sub = element("SUB");
		// The model keeps SUB's children in the order UTIL, CUST, while the tree shows them
		// sorted, with CUST first.
		assertEquals(List.of("UTIL", "CUST"), sub.getElems().stream().map(GraphInnerElement::getName).toList());
		assertEquals("CUST", structure.treeViewer.getTree().getItem(0).getItem(0).getItem(0).getText(), "sorted by name");
		// After clearAtCloseTab, handing the same providers back shows no roots at all.
		structure.clearAtCloseTab();
		structure.setContentProviders(info.contentProviders);
		assertEquals(List.of(), rootTexts(), "no provider is current");
	}

	@Test
	public void labelColoursComeFromTheNodeAttributes() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		// The input attribute alone makes the root label blue. refresh makes the viewer ask its
		// label provider again.
		graph(info).findNode("MAIN").setAttribute("node is input for callgraph", Boolean.TRUE);
		structure.treeViewer.refresh();
		assertEquals(new RGB(0, 0, 255), structure.treeViewer.getTree().getItem(0).getForeground(0).getRGB());
		// The first attribute is cleared before the second is set, so only the not-expanded one
		// decides the colour: red 0x99 with no green or blue.
		graph(info).findNode("MAIN").setAttribute("node is input for callgraph", null);
		graph(info).findNode("MAIN").setAttribute("node is not expanded in callgraph", Boolean.TRUE);
		structure.treeViewer.refresh();
		assertEquals(new RGB(0x99, 0, 0), structure.treeViewer.getTree().getItem(0).getForeground(0).getRGB());
	}

	@Test
	public void toolBarRadioButtonsSwitchTheProviderAndKeepOneCurrent() throws Exception {
		open(view, "CALLS.graph", GRAPH);
		// Kinds puts program and table at the roots, where the call tree had MAIN.
		useProvider("Kinds");
		assertEquals(List.of("program", "table"), rootTexts());
		// After each switch, exactly one provider reports isCurrent, and currentCP is the checked
		// one.
		assertEquals(1, structure.contentProviders.stream().filter(p -> p.isCurrent()).count());
		assertEquals("Kinds", structure.currentCP.getToolbarName());
		useProvider("Call tree");
		assertEquals(List.of("MAIN"), rootTexts());
		assertEquals(1, structure.contentProviders.stream().filter(p -> p.isCurrent()).count());
	}

	@Test
	public void selectingAnElementSelectsItOnTheCanvasCentresOnItAndMarksItsPath() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		TSSwingCanvas canvas = (TSSwingCanvas) info.canvasComponent;
		// Selecting UTIL in the tree selects its node and moves the canvas away from the origin.
		// It paints SUB, on the way to UTIL, with PATH_COLOR and leaves CUST without a fill
		// colour. The view's selection turns into an EZSelection only later, hence the waitFor.
		structure.treeViewer.setSelection(new StructuredSelection(element("UTIL")));
		assertTrue(graph(info).findNode("UTIL").isSelected());
		assertNotEquals(0.0, canvas.getOffset().distance(0, 0));
		assertSame(InventoryPathUtils.PATH_COLOR, graph(info).findNode("SUB").getAttributeValue("Fill_Color"));
		assertNull(graph(info).findNode("CUST").getAttributeValue("Fill_Color"));
		waitFor(() -> view.getSite().getSelectionProvider().getSelection() instanceof EZSelection);
	}

	@Test
	public void elementWithoutNodeSendsAnEmptySelection() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		useProvider("Kinds");
		// A node element first gives the view an EZSelection, so the empty selection after it is
		// seen as a change.
		structure.treeViewer.setSelection(new StructuredSelection(element("UTIL")));
		waitFor(() -> view.getSite().getSelectionProvider().getSelection() instanceof EZSelection);
		// The kind element table has no node of its own, so the view's selection becomes an empty
		// StructuredSelection, yet CUST, which sits under table, is selected on the canvas.
		structure.treeViewer.setSelection(new StructuredSelection(element("table")));
		waitFor(() -> {
			ISelection selection = view.getSite().getSelectionProvider().getSelection();
			return selection instanceof StructuredSelection && selection.isEmpty();
		});
		assertTrue(graph(info).findNode("CUST").isSelected());
	}

	@Test
	public void doubleClickFitsTheElementWithItsNeighbours() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		TSSwingCanvas canvas = (TSSwingCanvas) info.canvasComponent;
		structure.treeViewer.setSelection(new StructuredSelection(element("UTIL")));
		double zoom = canvas.getZoom();
		Event event = new Event();
		// DefaultSelection is the SWT event for a double click or Enter on a tree item, sent here
		// with the selected UTIL item.
		event.item = structure.treeViewer.getTree().getSelection()[0];
		structure.treeViewer.getTree().notifyListeners(SWT.DefaultSelection, event);
		// Each empty invokeAndWait returns only after everything queued before it on the AWT
		// thread has run. The second one also covers work that the first batch queued, before the
		// zoom is read.
		EventQueue.invokeAndWait(() -> { });
		EventQueue.invokeAndWait(() -> { });
		assertNotEquals(zoom, canvas.getZoom());
		assertTrue(graph(info).findNode("UTIL").isSelected());
	}

	private List<MenuItem> contextMenu(GraphInnerElement element) {
		structure.treeViewer.setSelection(new StructuredSelection(element));
		Menu menu = structure.treeViewer.getTree().getMenu();
		// Sending SWT.Show makes the menu's listeners build its items for the element just
		// selected, without opening the menu.
		menu.notifyListeners(SWT.Show, new Event());
		return List.of(menu.getItems());
	}

	@Test
	public void contextMenuHasTheProvidersActionsAndExpandToDepth() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		List<MenuItem> items = contextMenu(element("SUB"));
		assertTrue(items.stream().anyMatch(i -> "Expand to depth".equals(i.getText())));
		// The provider's Hide program nodes item hides the SUB node on the canvas.
		items.stream().filter(i -> "Hide program nodes".equals(i.getText())).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
		assertFalse(graph(info).findNode("SUB").isVisible());
		// CUST's menu has no Expand to depth, while SUB's has one.
		assertFalse(contextMenu(element("CUST")).stream().anyMatch(i -> "Expand to depth".equals(i.getText())));
	}

	private GraphInnerStructureView.ToolbarExportAction exportAction() {
		// Found by the id ez_export; null when the current provider puts no export on the toolbar.
		IContributionItem item = structureToolBar().find("ez_export");
		return item == null ? null : (GraphInnerStructureView.ToolbarExportAction) ((ActionContributionItem) item).getAction();
	}

	/** Runs the export up to its file dialog, which a test can't answer, then saves to <code>file</code>. */
	private String export(GraphInnerStructureView.ToolbarExportAction export, GraphInnerElement root, File file)
			throws Exception {
		// exportList is emptied first so that only rows parsed from this root are written. The
		// private parseChildren is then called by reflection to fill it.
		Field rows = export.getClass().getDeclaredField("exportList");
		rows.setAccessible(true);
		((List<?>) rows.get(export)).clear();
		Method parse = export.getClass().getDeclaredMethod("parseChildren", GraphInnerElement.class);
		parse.setAccessible(true);
		parse.invoke(export, root);
		export.saveToFile(file.getPath());
		return Files.readString(file.toPath());
	}

	@Test
	public void exportWritesTheLeafPathsAsSortedCsvRows() throws Exception {
		open(view, "CALLS.graph", GRAPH);
		assertNull(exportAction(), "the call tree has no export");
		useProvider("Kinds");
		assertTrue(exportAction().isEnabled());
		File file = File.createTempFile("export", ".csv");
		// Each row is a leaf's name followed by the names above it, so MAIN, SUB and UTIL under
		// program come before CUST under table.
		assertEquals("MAIN,program\nSUB,program\nUTIL,program\nCUST,table",
				export(exportAction(), (GraphInnerElement) structure.currentCP.getInputTree(), file));
	}

	@Test
	public void exportPadsShorterRowsAndPutsThemLast() throws Exception {
		open(view, "CALLS.graph", GRAPH);
		useProvider("Kinds");
		GraphInnerElement root = new GraphInnerElement(null, null);
		root.add(new GraphInnerElement("A", null));
		root.add(new GraphInnerElement("B", null)).add(new GraphInnerElement("C (x)", null));
		// C's parenthesised suffix is dropped. The one-cell row for A is padded with an empty
		// first cell and put after the longer row, giving C,B then ,A.
		assertEquals("C,B\n,A", export(exportAction(), root, File.createTempFile("export", ".csv")));
	}

	@Test
	public void exportLeavesNamelessElementsOutOfTheRows() throws Exception {
		open(view, "CALLS.graph", GRAPH);
		useProvider("Kinds");
		GraphInnerElement root = new GraphInnerElement(null, null);
		root.add(new GraphInnerElement("A", null));
		// The nameless element between B and its children C and D adds no cell, so each row reads
		// leaf then B.
		GraphInnerElement nameless = root.add(new GraphInnerElement("B", null)).add(new GraphInnerElement(null, null));
		nameless.add(new GraphInnerElement("C", null));
		nameless.add(new GraphInnerElement("D", null));
		GraphInnerStructureView.ToolbarExportAction export = exportAction();
		File file = File.createTempFile("export", ".csv");
		// assertTimeoutPreemptively runs the export on another thread and fails after ten seconds,
		// so a parse that never ends fails the test instead of hanging it.
		assertEquals("C,B\nD,B\n,A", assertTimeoutPreemptively(Duration.ofSeconds(10), () -> export(export, root, file)));
	}

	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void filtersViewShowsTheSelectedGraphsFiltersAndTicksThem() throws Exception {
		GraphFiltersView filters = show(GraphFiltersView.class);
		StackLayout stack = (StackLayout) field(filters, "stackLayout");
		// The top control is set only after the view is shown, so the test waits for it before
		// checking the no-filters label.
		waitFor(() -> stack.topControl != null);
		assertSame(field(filters, "noFiltersLabel"), stack.topControl, "no graph: the no-filters label");
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		// Opening a graph swaps the stack to the filters composite.
		waitFor(() -> stack.topControl == field0(filters, "filters"));
		List<Button> boxes = new ArrayList<Button>();
		// Only the Button children of typesPanel are filter boxes, and each carries its
		// GraphFilter as data.
		for (Control control : ((Composite) field(filters, "typesPanel")).getChildren()) {
			if (control instanceof Button) {
				boxes.add((Button) control);
			}
		}
		assertEquals(List.of("program nodes", "table nodes", "calls edges", "reads edges"),
				boxes.stream().map(b -> ((GraphFilter) b.getData()).text).toList());
		Button table = boxes.get(1);
		// setSelection changes the box without an event, so Selection is sent by hand. Unticking
		// table nodes hides CUST and stores false in the tab's filter info.
		table.setSelection(false);
		table.notifyListeners(SWT.Selection, new Event());
		assertFalse(graph(info).findNode("CUST").isVisible());
		assertFalse(info.graphFilterInfo.getSelection((GraphFilter) table.getData()));
		// The first child of byTypePanel is the box that turns on meta edges for this tab.
		Button meta = (Button) ((Composite) field(filters, "byTypePanel")).getChildren()[0];
		meta.setSelection(true);
		meta.notifyListeners(SWT.Selection, new Event());
		assertTrue(info.graphFilterInfo.isUseMetaEdges());
		view.closeSelectedTab();
		flush();
		assertSame(field(filters, "noFiltersLabel"), stack.topControl, "last tab closed: the no-filters label");
		open(view, "A.graph", GRAPH);
		open(view, "B.graph", GRAPH);
		waitFor(() -> stack.topControl == field0(filters, "filters"));
		// Close All must also bring back the label, not only closing the last tab by itself.
		view.closeAllTabs();
		flush();
		assertSame(field(filters, "noFiltersLabel"), stack.topControl, "Close All: the no-filters label");
	}

	/**
	 * Does the same as field but turns its checked exception into an AssertionError, for use
	 * inside the waitFor conditions.
	 */
	private static Object field0(Object object, String name) {
		try {
			return field(object, name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Opens results in the Graphs and Reports views of a live workbench and checks the life of a tab.
 * That covers opening, reopening the same input, tab text and tooltip, closing by button, menu,
 * job or cancel, dragging, back and forward, and the actions and selections tied to the selected
 * tab. ViewTestSupport supplies the results: input gives an IFile with the given text, job a
 * GraphTranslateJob over it, and open puts the result in a view and returns its PartInfo. Where
 * work ends in jobs or on other threads, tests wait with waitFor and flush before asserting.
 * closeAll ends every test.
 */
package com.ez.analysis.display.view;

import static com.ez.analysis.display.view.ViewTestSupport.GRAPH;
import static com.ez.analysis.display.view.ViewTestSupport.action;
import static com.ez.analysis.display.view.ViewTestSupport.closeAll;
import static com.ez.analysis.display.view.ViewTestSupport.flush;
import static com.ez.analysis.display.view.ViewTestSupport.input;
import static com.ez.analysis.display.view.ViewTestSupport.job;
import static com.ez.analysis.display.view.ViewTestSupport.open;
import static com.ez.analysis.display.view.ViewTestSupport.page;
import static com.ez.analysis.display.view.ViewTestSupport.show;
import static com.ez.analysis.display.view.ViewTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.analysis.display.view.AnalysisView.PartInfo;
import com.ez.internal.graphmodel.EZSelection;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.graph.model.GraphNodeIDSegment;
import com.ez.workspace.analysis.job.CloseTabJob;
import com.ez.workspace.analysis.job.GraphSelectionJob;
import com.ez.workspace.analysis.job.GraphTranslateJob;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.interactive.swing.TSSwingCanvas;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Results in the tabs of the Graphs and Reports views.
 */
public class GraphsViewTest {

	private GraphsView view;

	@BeforeEach
	public void openView() throws Exception {
		view = show(GraphsView.class);
	}

	@AfterEach
	public void closeViews() throws Exception {
		closeAll();
	}

	private static TSSwingCanvas canvas(PartInfo info) {
		return (TSSwingCanvas) info.canvasComponent;
	}

	private IToolBarManager toolBar() {
		return view.getViewSite().getActionBars().getToolBarManager();
	}

	/**
	 * Builds a mouse event at folder coordinates; in SWT, button 1 is the left button and 3 the
	 * right one.
	 */
	private static Event event(int x, int y, int button) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.button = button;
		return event;
	}

	@Test
	public void resultOpensInItsTabAndOpensTheCompanionViews() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		CTabItem item = view.folder.getSelection();
		assertEquals(1, view.folder.getItemCount());
		assertSame(info.item, item);
		// The tab text is the file name with a name in parentheses after it, and the tooltip is
		// the file's workspace path.
		assertEquals("CALLS.graph (Call Graph)", item.getText());
		assertEquals("/tests/CALLS.graph", item.getToolTipText());
		assertNotNull(item.getImage());
		assertSame(info.control, item.getControl());
		// The GRAPH text gives four nodes: MAIN, SUB, UTIL and CUST.
		assertEquals(4, canvas(info).getGraph().nodes().size());
		assertNotNull(page().findView(GraphOverview.class.getName()));
		assertNotNull(page().findView(GraphInnerStructureView.class.getName()));
	}

	@Test
	public void runningTheSameResultAgainRefreshesItsOnlyTab() throws Exception {
		PartInfo first = open(view, "CALLS.graph", GRAPH);
		GraphInfo old = first.graphInfo;
		// A new job on the same file, with one node more, reuses the PartInfo and the tab but
		// brings a new GraphInfo with five nodes.
		PartInfo again = open(view, job(input("CALLS.graph", GRAPH + "node MORE program\n")));
		assertEquals(1, view.folder.getItemCount());
		assertSame(first, again);
		assertNotSame(old, again.graphInfo);
		assertEquals(5, canvas(again).getGraph().nodes().size());
		assertEquals("CALLS.graph (Call Graph)", again.item.getText());
		// The old graph is emptied, which is how the test sees that the old result was closed.
		assertTrue(((TSSwingCanvas) old.getCanvasComponent()).getGraph().nodes().isEmpty(), "old result closed");
	}

	@Test
	public void ampersandInTheTextIsDoubled() throws Exception {
		open(view, "R&D.graph", GRAPH);
		// SWT reads & as a mnemonic marker, so the view doubles it to show one literal ampersand.
		assertEquals("R&&D.graph (Call Graph)", view.folder.getSelection().getText());
	}

	@Test
	public void resultActionsAreDisabledWhileItsJobRuns() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// Blocks any job of family GRAPH_JOB in running() until the latch is released, so the
		// result job is held mid-run while the Refresh state is read.
		IJobChangeListener blocker = new JobChangeAdapter() {
			@Override
			public void running(IJobChangeEvent event) {
				if (event.getJob().belongsTo("GRAPH_JOB")) {
					try {
						release.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		Job.getJobManager().addJobChangeListener(blocker);
		GraphTranslateJob job = job(input("CALLS.graph", GRAPH));
		try {
			job.init();
			// Refresh shows up on the toolbar while the job is still held, and it is disabled
			// then.
			waitFor(() -> action(toolBar(), "Refresh") != null);
			flush();
			assertFalse(action(toolBar(), "Refresh").isEnabled());
		} finally {
			// The latch is released and the listener removed in finally, so a failed assertion
			// cannot leave jobs blocked.
			release.countDown();
			Job.getJobManager().removeJobChangeListener(blocker);
		}
		// Once the job has a result, Refresh and the view menu's Close are enabled again.
		waitFor(() -> job.getResult() != null);
		flush();
		assertTrue(action(toolBar(), "Refresh").isEnabled());
		assertTrue(action(view.getViewSite().getActionBars().getMenuManager(), "Close").isEnabled());
	}

	@Test
	public void backAndForwardGoThroughTheTabsSelectedBefore() throws Exception {
		PartInfo a = open(view, "A.graph", GRAPH);
		PartInfo b = open(view, "B.graph", GRAPH);
		IAction back = action(toolBar(), "Back");
		IAction forward = action(toolBar(), "Forward");
		// With B opened after A, back is enabled and forward is not; going back to A reverses
		// both.
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());
		back.run();
		assertSame(a.item, view.folder.getSelection());
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());
		forward.run();
		assertSame(b.item, view.folder.getSelection());
		assertFalse(forward.isEnabled());
	}

	@Test
	public void closeButtonClosesTheTabRunsItsCloseHookAndUnregistersItsGlobalActions() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		GraphInfo graphInfo = info.graphInfo;
		IActionBars bars = view.getViewSite().getActionBars();
		assertNotNull(bars.getGlobalActionHandler(ActionFactory.PRINT.getId()));
		// The close button's bounds are read from CTabItem's private closeRect. A left press and
		// release at its centre make the folder close the tab as a user click would.
		java.lang.reflect.Field field = CTabItem.class.getDeclaredField("closeRect");
		field.setAccessible(true);
		Rectangle close = (Rectangle) field.get(info.item);
		int x = close.x + close.width / 2;
		int y = close.y + close.height / 2;
		view.folder.notifyListeners(SWT.MouseDown, event(x, y, 1));
		view.folder.notifyListeners(SWT.MouseUp, event(x, y, 1));
		flush();
		assertEquals(0, view.folder.getItemCount());
		assertTrue(view.tabs.isEmpty());
		assertTrue(((TSSwingCanvas) graphInfo.getCanvasComponent()).getGraph().nodes().isEmpty(), "close hook ran");
		// Closing also removes the global Print handler and empties the Structure tree.
		assertNull(bars.getGlobalActionHandler(ActionFactory.PRINT.getId()));
		GraphInnerStructureView structure = (GraphInnerStructureView) page().findView(GraphInnerStructureView.class.getName());
		assertEquals(0, structure.treeViewer.getTree().getItemCount());
	}

	@Test
	public void folderMenuClosesTheTabTheOthersOrAll() throws Exception {
		open(view, "A.graph", GRAPH);
		open(view, "B.graph", GRAPH);
		PartInfo c = open(view, "C.graph", GRAPH);
		// Close Others keeps C, the tab opened last and so the selected one.
		menuItem("Close Others").notifyListeners(SWT.Selection, new Event());
		assertEquals(1, view.folder.getItemCount());
		assertSame(c.item, view.folder.getItem(0));
		open(view, "A.graph", GRAPH);
		// Close acts on the tab just reopened for A, leaving C.
		menuItem("Close").notifyListeners(SWT.Selection, new Event());
		assertEquals(1, view.folder.getItemCount());
		assertSame(c.item, view.folder.getItem(0));
		open(view, "B.graph", GRAPH);
		menuItem("Close All").notifyListeners(SWT.Selection, new Event());
		assertEquals(0, view.folder.getItemCount());
		assertTrue(view.tabs.isEmpty());
	}

	/** Right-clicks the folder and returns the item of its context menu. */
	private MenuItem menuItem(String text) {
		// A right-button press on the folder is followed by reading the menu from the shell. Show
		// builds its items, and setVisible(false) keeps the menu from staying open.
		view.folder.notifyListeners(SWT.MouseDown, event(5, 5, 3));
		Menu menu = view.getSite().getShell().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		menu.setVisible(false);
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				return item;
			}
		}
		throw new AssertionError(text + " not in the menu");
	}

	@Test
	public void closeTabJobClosesByIdAndClassElseByTitle() throws Exception {
		PartInfo a = open(view, "A.graph", GRAPH);
		PartInfo b = open(view, "B.graph", GRAPH);
		// The title none matches no tab, so A is closed by the class and id of its GraphInfo. The
		// second job gives only B's tab text as title.
		new CloseTabJob("none", a.graphInfo.getClass().getName(), a.graphInfo.getID()).schedule(100);
		waitFor(() -> view.folder.getItemCount() == 1);
		assertTrue(a.item.isDisposed());
		new CloseTabJob(b.item.getText(), null, null).schedule(100);
		waitFor(() -> view.folder.getItemCount() == 0);
	}

	@Test
	public void canceledResultJobClosesItsTab() throws Exception {
		IFile file = input("CALLS.graph", GRAPH);
		open(view, job(file));
		GraphTranslateJob again = job(file);
		// The second job on the same file is cancelled just before it runs, and the tab from the
		// first run then closes.
		IJobChangeListener canceler = new JobChangeAdapter() {
			@Override
			public void aboutToRun(IJobChangeEvent event) {
				if (event.getJob() == again) {
					again.cancel();
				}
			}
		};
		Job.getJobManager().addJobChangeListener(canceler);
		try {
			again.init();
			waitFor(() -> again.getResult() != null);
			flush();
		} finally {
			Job.getJobManager().removeJobChangeListener(canceler);
		}
		assertEquals(0, view.folder.getItemCount());
	}

	@Test
	public void draggingATabMovesItWithItsContentAndHistory() throws Exception {
		PartInfo a = open(view, "A.graph", GRAPH);
		PartInfo b = open(view, "B.graph", GRAPH);
		Control content = a.item.getControl();
		Rectangle from = a.item.getBounds();
		Rectangle to = b.item.getBounds();
		// DragDetect on A's tab and MouseUp near the right edge of B's tab drop A after B. The
		// moved tab keeps A's text, control and PartInfo and is selected, and back then leads to
		// B.
		view.folder.notifyListeners(SWT.DragDetect, event(from.x + 5, from.y + 5, 1));
		view.folder.notifyListeners(SWT.MouseUp, event(to.x + to.width - 2, to.y + 5, 1));
		assertEquals(2, view.folder.getItemCount());
		CTabItem moved = view.folder.getItem(1);
		assertSame(b.item, view.folder.getItem(0));
		assertEquals("A.graph (Call Graph)", moved.getText());
		assertSame(content, moved.getControl());
		assertSame(a, view.tabs.get(moved));
		assertSame(moved, view.folder.getSelection());
		IAction back = action(toolBar(), "Back");
		assertTrue(back.isEnabled());
		back.run();
		assertSame(b.item, view.folder.getSelection());
	}

	@Test
	public void legendActionShowsAndHidesTheLegendBesideTheCanvas() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		IAction legend = action(toolBar(), "Legend");
		// The checked state is set before run, as a toggle click on the toolbar would. Showing the
		// legend adds a Sash to the tab's control, and hiding it removes the Sash.
		legend.setChecked(true);
		legend.run();
		assertTrue(info.control.isLegendVisible());
		assertTrue(java.util.Arrays.stream(info.control.getChildren()).anyMatch(c -> c instanceof Sash));
		legend.setChecked(false);
		legend.run();
		assertFalse(info.control.isLegendVisible());
		assertFalse(java.util.Arrays.stream(info.control.getChildren()).anyMatch(c -> c instanceof Sash));
	}

	@Test
	public void globalPrintRunsTheSelectedResultsPrint() throws Exception {
		// A tab of another analysis is opened first, so Print has to act on the selected CALLS
		// tab.
		open(view, "A.graph", "analysis Other\nnode X program\n");
		open(view, "CALLS.graph", GRAPH);
		IAction print = view.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.PRINT.getId());
		assertTrue(print.isEnabled());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Print output goes to System.out, which is captured here and restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			print.run();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("edge SUB CUST reads"), printed.toString());
	}

	@Test
	public void changingAnInputMarksItsTab() throws Exception {
		open(view, "CALLS.graph", GRAPH);
		// Rewriting the input file marks the open tab with * once the change is seen, without
		// reopening the tab.
		input("CALLS.graph", GRAPH + "node MORE program\n");
		waitFor(() -> view.folder.getSelection().getText().startsWith("*"));
		assertEquals("*CALLS.graph (Call Graph)", view.folder.getSelection().getText());
	}

	@Test
	public void graphSelectionJobBecomesTheViewSelectionAndSelectsTheNodeInTheStructureTree() throws Exception {
		PartInfo info = open(view, "CALLS.graph", GRAPH);
		TSENode main = canvas(info).getGraph().findNode("MAIN");
		// The selection names MAIN through an id with one node segment.
		EZEntityID id = new EZEntityID();
		id.addSegment(new GraphNodeIDSegment(main));
		EZSelection selection = new EZSelection(id);
		new GraphSelectionJob(selection).schedule();
		GraphInnerStructureView structure = (GraphInnerStructureView) page().findView(GraphInnerStructureView.class.getName());
		waitFor(() -> structure.treeViewer.getTree().getSelectionCount() == 1);
		// The view hands back the very selection object the job carried, and selects MAIN in the
		// Structure tree.
		assertSame(selection, view.getSite().getSelectionProvider().getSelection());
		assertEquals("MAIN", structure.treeViewer.getTree().getSelection()[0].getText());
		assertTrue(view.getAdapter(IPropertySheetPage.class) instanceof TabbedPropertySheetPage);
	}

	@Test
	public void workbenchSelectionReachesTheResultsSelectionListener() throws Exception {
		IFile file = input("CALLS.graph", GRAPH);
		PartInfo info = open(view, job(file));
		ITextEditor editor = (ITextEditor) IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor");
		try {
			// Selecting UTIL's text, at its offset in the file, in a text editor on the input
			// makes the result select the UTIL node. The editor is closed without saving.
			editor.selectAndReveal(GRAPH.indexOf("UTIL"), "UTIL".length());
			TSENode util = canvas(info).getGraph().findNode("UTIL");
			waitFor(() -> util.isSelected());
		} finally {
			editor.close(false);
		}
	}

	@Test
	public void reportOpensAsATableInTheReportsViewOnly() throws Exception {
		ReportsView reports = show(ReportsView.class);
		// The report text has a header row and two data rows, giving two columns and two items,
		// with 20 in the second cell of the second item.
		PartInfo info = open(reports, "INV.report", "analysis Inventory\nProgram, Lines\nMAIN, 10\nSUB, 20\n");
		assertEquals("INV.report (Inventory)", reports.folder.getSelection().getText());
		Table table = (Table) info.graphInfo.getControl();
		assertEquals(2, table.getColumnCount());
		assertEquals(2, table.getItemCount());
		assertEquals("20", table.getItem(1).getText(1));
		// Nothing opens in the Graphs view for a report.
		assertEquals(0, view.folder.getItemCount());
	}
}

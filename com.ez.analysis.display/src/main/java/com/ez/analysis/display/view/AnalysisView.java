/*
 * Shows graph analysis results as tabs of one SWT tab folder inside a workbench view, keeping each
 * tab's state in a PartInfo held in two maps: infos, keyed by an EntityKey made of entity id and
 * graph info class name, and tabs, keyed by the tab item, with close hooks in a third map under
 * the same key. setGraphInfo queues a RefreshGraphInfo on the SWT thread, which either builds a
 * new tab or updates the existing one, then rebuilds the menu and toolbar, selects the tab and
 * calls the subclass doRefresh. All tabs share one embedded AWT frame with one Swing panel, and
 * refreshPanelWith swaps the current canvas into it on the Swing thread. Closing goes through
 * removeTabItem or unregisterTab, which drop the map entries, run the close hook and release
 * global action handlers that no other tab still offers. createPartControl must run first, since
 * it creates the folder, history manager, cursors and shared panel the other methods use.
 */
package com.ez.analysis.display.view;

import com.ez.analysis.display.AnalysisViewSelectionListener;
import com.ez.analysis.display.EZSelectionProvider;
import com.ez.analysis.display.Messages;
import com.ez.analysis.display.job.EZJobsListener;
import com.ez.analysis.display.listener.EZSelTabListener;
import com.ez.analysis.display.listener.EZTabListener;
import com.ez.analysis.display.listener.HistoryManager;
import com.ez.analysis.display.utils.AnalysisDisplayLogUtil;
import com.ez.analysis.display.utils.Utils;
import com.ez.internal.graphmodel.CloseHook;
import com.ez.internal.graphmodel.EZSelection;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.job.GraphTranslateJob;
import com.ez.workspace.change.DirtyStatus;
import com.ez.workspace.change.EZChangingManager;
import com.ez.workspace.change.IEZResourceChangedListener;
import com.ez.workspace.model.EZJobAdapterFactory;
import com.ez.workspace.model.EZWorkspace;
import com.tomsawyer.drawing.geometry.shared.TSConstRect;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic Eclipse view used to display graph based analysis results, each
 * result in its own {@link CTabItem}.
 * <ul>
 * <li>Navigation: back and forward between tabs</li>
 * <li>Add/remove tabs when opening/closing an analysis result</li>
 * <li>Give selection events to the Workbench Properties View so it can display
 * information</li>
 * <li>Dirty indicator in the tab name</li>
 * </ul>
 */
public abstract class AnalysisView extends ViewPart implements ITabbedPropertySheetPageContributor {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\u00a9 Copyright Example Corp. 2003, 2022.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	private static final Logger L = LoggerFactory.getLogger(AnalysisView.class);

	public List menuItems = new ArrayList();
	
	public List toolBarItems = new ArrayList();
	
	public List contextItems = new ArrayList();
	
	/** tab selection listener */
	private EZSelTabListener selTabListener = null;
	
	/** CTabFolder2 listener of the folder */
	private EZTabListener tabListener = null;
	
	/** job changes listener: notified when a job is created, or deleted, or there is a state change in an existing job */
	private IJobChangeListener jobListener = null;
	
	/** tabs listener: listens DragDetect, MouseUp, MouseMove, MouseEnter and MouseExit for
	 *  reordering tabs by drag and drop.*/
	private TabsListener listener = null;
	
	/** close folder listener: builds a right-click context menu with 3 options  */
	private MouseAdapter closeListener = null;
	
	/** removes the folder listeners when the folder is disposed */
	private FolderDisposeListener folderDisposeListener = null;
	
	/** selection provider of the view site */
	private EZSelectionProvider selProvider = new EZSelectionProvider();
	
	/** the tab folder: holds one tab per displayed result */
	protected CTabFolder folder = null;
	
	/** maps each result key (entity id and graph info class) to its {@link PartInfo} */
	private Map infos = new HashMap();
	
	/** maps each tab item to its {@link PartInfo} */
	protected Map tabs = new HashMap();
	
	/**
	 * Close hooks of the results, keyed by the same EntityKey as infos; a hook's closing() runs
	 * when its tab is unregistered or disposed, or when a new graph info with a different hook
	 * replaces the old one.
	 */
	private Map hooks = new HashMap();
	
	/**
	 * Represents the cursor of a drag and drop operation: the hand.
	 */
	private Cursor handCursor = null;
	
	/**
	 * Represents the cursor of a drag and drop operation: the arrow. 
	 */
	private Cursor arrowCursor = null;
	/**
	 * Tab history behind the back and forward toolbar actions; each new tab is registered here,
	 * closed tabs are deleted, and a drag reorder replaces the old item with its copy.
	 */
	private HistoryManager hm;
	
	/** listener notified of resource changes */
	private IEZResourceChangedListener modifyResourceListener;

	/** AWT frame embedded in the folder, hosting the Swing canvas */
	private Frame frame = null;
	
	/** Swing panel inside the frame holding the current canvas */
	private JPanel jPanel = null;
	
	/** SWT composite embedding the AWT frame */
	private Composite panel = null;
	
	/** selection listener */
	private AnalysisViewSelectionListener selectionListener;

	/** the filters view showing the filters of the selected tab */
	protected GraphFiltersView filtersView = null;

	/** keys of the registered global action handlers */
	private List handlerKeys = new ArrayList();

	/**
	 * Stores specific information for the represented {@link CTabItem}.
	 * 
	 */
	class PartInfo {
		public EZEntityID id;
		public CTabItem item;
		public ContentViewer viewer;
		/**
		 * Wrapper set as the tab's control; it holds the main area built from the result's control
		 * and, when present, a legend.
		 */
		public LegendComponent control;
		public boolean hasLegend;
		public List menuItems;
		public List toolBarItems;
		public MenuManager contextManager;
		public TSEOverviewComponent overviewComponent;
		/**
		 * Keeps the last non-null set of content providers a graph info offered; a later info
		 * returning null leaves the old set in place.
		 */
		public Set<StructureContentProvider> contentProviders;
		/**
		 * Swing component moved into the shared panel whenever this tab is shown; selectObject and
		 * centerRect cast it to the canvas type.
		 */
		public Component canvasComponent;
		/**
		 * Class name of the graph info; together with id it rebuilds the EntityKey used to find
		 * this entry in infos and hooks.
		 */
		public String className;
		@Deprecated
		public boolean hasLinkWithEditor = false;
		/**
		 * Maps an action id to the tab's action; GlobalActionHandler looks up the selected tab's
		 * entry here each time a global handler runs.
		 */
		public Map globalActions;
		public ISelectionListener selectionListener;
		public boolean enabled;
		public GraphFilterInfo graphFilterInfo;
		/**
		 * Graph info currently shown; RefreshGraphInfo compares a new info with it by identity to
		 * decide whether viewer, legend, actions and hook must be swapped.
		 */
		public GraphInfo graphInfo;
	}

	/**
	 * Creates the tab folder and hooks its listeners.
	 * UI thread
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Tabs sit at the bottom with close buttons; TabsListener reads SWT.TOP from this style to
		// choose the row where tab headers are hit-tested.
		folder = new CTabFolder(parent, SWT.MULTI | SWT.CLOSE | SWT.BOTTOM | SWT.BORDER | SWT.NO_REDRAW_RESIZE);

		folder.setMRUVisible(true);

		// The same five events drive drag and drop reordering, and FolderDisposeListener removes
		// exactly these five when the folder goes away.
		listener = new TabsListener();
		folder.addListener(SWT.DragDetect, listener);
		folder.addListener(SWT.MouseMove, listener);
		folder.addListener(SWT.MouseExit, listener);
		folder.addListener(SWT.MouseEnter, listener);
		folder.addListener(SWT.MouseUp, listener);

		closeListener = new CloseFolderListener();
		folder.addMouseListener(closeListener);

		// The history manager must exist before any tab is shown, because every toolbar rebuild
		// adds its back and forward actions.
		hm = new HistoryManager(this);
		hm.initActions(folder);

		selTabListener = new EZSelTabListener(this);
		folder.addSelectionListener(selTabListener);
		folder.addSelectionListener(hm);
		
		tabListener = new EZTabListener(this);
		folder.addCTabFolder2Listener(tabListener);

		// Selections passed to setSelection reach the workbench through this provider, and the
		// tabbed property page from getAdapter displays them.
		getSite().setSelectionProvider(selProvider);

		jobListener = new EZJobsListener(this);
		// The job listener is registered with the global job manager, so dispose must remove it
		// again.
		Job.getJobManager().addJobChangeListener(jobListener);

		folderDisposeListener = new FolderDisposeListener();
		folder.addDisposeListener(folderDisposeListener);

		// Both cursors are native resources created here and released in dispose.
		handCursor = new Cursor(folder.getDisplay(), SWT.CURSOR_HAND);
		arrowCursor = new Cursor(folder.getDisplay(), SWT.CURSOR_ARROW);

		// Subclass hook that runs after the listeners and cursors exist but before the shared
		// embedded frame is created.
		initElements();

		// Creates the embedded composite, AWT frame and Swing panel once; refreshPanelWith depends
		// on jPanel having been set here.
		frame = getFrame();
		selectionListener = new AnalysisViewSelectionListener(this);
		getSite().getPage().addSelectionListener(selectionListener);
		
		addChangingResourceListener();
	}

	/**
	 * Empty by default; subclasses prepare their own elements here during createPartControl.
	 */
	protected void initElements() {

	}

	@SuppressWarnings("unused")
	private void displayInitialGraphs() {
		// For every open editor whose input is a workspace file with a model entity id, looks up
		// the translate job for that model and calls init on it; when the workspace has no job
		// adapter factory, nothing runs.
		IWorkbenchPage page = getSite().getPage();
		IEditorReference[] editorRefs = page.getEditorReferences();
		IEditorPart part = null;
		IFile file = null;
		IEditorInput iei = null;
		EZWorkspace ws = EZWorkspace.getInstance();
		EZJobAdapterFactory jobFactory = (EZJobAdapterFactory) ws.getAdapter(EZJobAdapterFactory.class);
		EZEntityID modelID = null;
		if (jobFactory != null) {
			for (int i = 0; i < editorRefs.length; ++i) {
				part = editorRefs[i].getEditor(true);
				iei = ((EditorPart) part).getEditorInput();
				if (iei instanceof IFileEditorInput) {
					file = ((IFileEditorInput) iei).getFile();
				}

				if (file != null) {
					modelID = ws.getModelEntityID(file);
					if (modelID != null) {
						GraphTranslateJob job = jobFactory.getInstance(modelID);
						if (job != null) {
							job.init();
						} else {
							L.debug("AnalysisView : adapter null part: {}", part);
						}
					}
				}
			}
		}
	}

	
	/**
	 * Removes a tab with a specific {@link GraphInfo graph info}.
	 * 
	 * @param info
	 *            specific info of a tab
	 */
	public void close(final GraphInfo info) {
		// Looks up the tab by the result's id and graph info class name and removes it on the
		// display thread with syncExec, so the tab is gone when the call returns; the item is
		// unregistered before it is disposed.
		if (folder == null || info == null) {
			return;
		}

		final EZEntityID key = info.getID();
		// Same key shape that RefreshGraphInfo uses, so a result is only found through a graph
		// info of the same class as the one that created its tab.
		final EntityKey ezKey = new EntityKey(key, info.getClass().getName());
		final PartInfo pInfo = (PartInfo) infos.get(ezKey);
		if (pInfo != null) {
			if (pInfo.item != null) {
				final CTabItem item = pInfo.item;
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						removeTabItem(item);
						item.dispose();
					}
				});
			}
		} else {
			L.debug("could not find part info for {} graphInfo was not set.", ezKey);
		}
	}

	/***
	 * 
	 * @param info
	 *            the graph info to display
	 */
	public void setGraphInfo(final GraphInfo info, boolean enabled) {
		// Works in three steps: the canvas is swapped into the shared Swing panel,
		// RefreshGraphInfo is queued on the SWT thread to create or update the tab, and an
		// existing tab gets its enabled flag and a direct doRefresh. On a first display the entry
		// is normally still missing at the lookup, because the queued refresh has not run yet, so
		// only the debug line is logged and doRefresh happens later inside RefreshGraphInfo.
		if (folder == null) {
			return;
		}

		final EZEntityID key = info.getID();
		final EntityKey ezKey = new EntityKey(key, info.getClass().getName());

		Component cmp = info.getCanvasComponent();
		if (cmp != null) {
			refreshPanelWith(cmp);
		}
		RefreshGraphInfo refreshInfo = new RefreshGraphInfo();
		refreshInfo.ezKey = ezKey;
		refreshInfo.enabled = enabled;
		refreshInfo.info = info;
		Display.getDefault().asyncExec(refreshInfo);

		final PartInfo pInfo = (PartInfo) infos.get(ezKey);
		if (pInfo != null) {
			pInfo.enabled = enabled;
			doRefresh(pInfo);
		} else {
			L.debug("could not find part info for {} graphInfo was not set.", ezKey);
		}
	}

	/**
	 * Subclass hook called after a tab is created, refreshed or reselected; refreshDetailsFor can
	 * pass null when the item has no entry.
	 */
	protected abstract void doRefresh(PartInfo pInfo);

	/**
	 * Runnable wrapper that calls refreshStructTree with the PartInfo stored in pInfo before it is
	 * queued.
	 */
	class RefreshStructTree implements Runnable {
		PartInfo pInfo = null;

		/**
		 * From {@linkplain Runnable}
		 */
		@Override
		public void run() {
			refreshStructTree(pInfo);
		}
	}

	/**
	 * Runnable wrapper queued by refreshFilters(RefreshFilters, PartInfo), which sets pInfo just
	 * before queuing it.
	 */
	class RefreshFilters implements Runnable {
		PartInfo pInfo = null;

		/**
		 * From {@linkplain Runnable}
		 */
		@Override
		public void run() {
			refreshFilters(pInfo);
		}
	}

	/**
	 * Runs on the SWT thread; the caller fills ezKey, info and enabled before queuing it, and
	 * canvas is filled in by run itself.
	 */
	class RefreshGraphInfo implements Runnable {

		EntityKey ezKey = null;
		GraphInfo info = null;

		TSSwingCanvas canvas = null;
		
		boolean enabled;

		@Override
		public void run() {
			PartInfo pInfo = null;
			// The view may have been disposed between queuing and running.
			if (folder == null) {
				return;
			}
			Component cmp = info.getCanvasComponent();
			// Only a component of this canvas type gets the background repaint at the end of run.
			if (cmp instanceof TSSwingCanvas) {
				canvas = (TSSwingCanvas) cmp;
			}
			boolean inserted = false;
			Composite control = null;
			// A result with a Swing canvas is shown through the shared embedded panel; otherwise
			// the result's own SWT control becomes the main area.
			if (cmp != null)
				control = panel;
			else
				control = null;

			// First display of this key: builds the tab, its legend wrapper and its PartInfo and
			// registers them in both maps; inserted makes sure the history manager learns of the
			// item only once.
			if (!infos.containsKey(ezKey)) {
				final CTabItem item = new CTabItem(folder, SWT.NO_REDRAW_RESIZE);
				inserted = true;
				Image img = info.getImage();

				if ((img != null) && (!img.isDisposed())) {
					item.setImage(img);
				}

				ContentViewer viewer = info.getViewer();

				if (control == null) {
					control = info.getControl();
				}
				final LegendComponent lc = new LegendComponent(folder, SWT.NONE);
				final Composite mainControl = control;
				// The builder re-parents the chosen control into the composite the legend wrapper
				// provides, so the shared embedded panel moves into whichever tab is being built.
				lc.setMainAreaBuilder(new ComponentBuilderInterface() {
					@Override
					public Composite buildComponent(Composite parent) {
						mainControl.setParent(parent);
						return mainControl;
					}

					@Override
					public int getPercent() {
						return 0;
					}
				});
				if (info.hasLegend()) {
					lc.setLegend(info.getLegendControl());
				}
				item.setControl(lc);
				pInfo = new PartInfo();
				pInfo.id = info.getID();
				pInfo.className = info.getClass().getName();
				pInfo.item = item;
				pInfo.viewer = viewer;
				pInfo.control = lc;
				pInfo.hasLegend = info.hasLegend();
				pInfo.canvasComponent = cmp;
				pInfo.selectionListener = info.getSelectionListener();
				pInfo.graphFilterInfo = info.getGraphFilterInfo();
				pInfo.graphInfo = info;
				// Both maps must hold the same PartInfo, because close paths look it up by key
				// while tab events look it up by item.
				infos.put(ezKey, pInfo);
				tabs.put(item, pInfo);
				pInfo.globalActions = info.getGlobalActionsContributions();
				hookGlobalActions(pInfo);
				CloseHook hook = info.getCloseHook();
				if (hook != null) {
					hooks.put(ezKey, hook);
				}
			} else {
				// Existing tab: only when a different graph info object arrives are its viewer,
				// legend, selection listener, filters and global actions taken over.
				pInfo = (PartInfo) infos.get(ezKey);
				pInfo.enabled = enabled;
				if (pInfo.graphInfo != null && pInfo.graphInfo != info) {
					pInfo.viewer = info.getViewer();
					pInfo.hasLegend = info.hasLegend();
					pInfo.selectionListener = info.getSelectionListener();
					pInfo.graphFilterInfo = info.getGraphFilterInfo();
					pInfo.control.setLegend(info.getLegendControl());
					// The old action ids are released before the new ones are hooked, so an id
					// used by both is unregistered and registered again.
					unregisterGlobalActions(pInfo);

					pInfo.globalActions = info.getGlobalActionsContributions();
					hookGlobalActions(pInfo);

					CloseHook oldHook = (CloseHook) hooks.get(ezKey);
					CloseHook hook = info.getCloseHook();
					// The old graph info is retired only when both hooks exist and differ: its
					// adapter state passes to the new info, the old hook closes and the old info
					// is disposed; otherwise pInfo.graphInfo still refers to the old object.
					if ((oldHook != null) && (hook != null) && (oldHook != hook)) {
						GraphInfo cpy = pInfo.graphInfo;
						info.updateInfoAdapter(cpy);
						pInfo.graphInfo = info;
						// close old...
						L.trace("refreshTab(): before closing job {}", oldHook);
						L.trace("oldHook={}", oldHook);
						L.trace("newHook={}", hook);
						oldHook.closing();
						oldHook = null;
						if (hook != null) {
							hooks.put(ezKey, hook);
						}
						cpy.dispose();
						cpy = null;
					}
				}

				// With a viewer on both sides, the stored viewer takes the new content provider;
				// when a canvas is present the viewer itself is also swapped and the wrapper
				// refreshed.
				if ((pInfo.viewer != null) && (info.getViewer() != null)) {
					IContentProvider cp = info.getViewer().getContentProvider();

					if (cp != null) {
						pInfo.viewer.setContentProvider(cp);
					}
					if (cmp != null) {
						pInfo.canvasComponent = cmp;
						pInfo.viewer = info.getViewer();
						// Refresh waits for the legend: hasLegend true with isLegendAvailable
						// false gives false, so the wrapper is left until a later call brings the
						// legend.
						boolean refresh = (!info.hasLegend()) || info.isLegendAvailable();
						if (refresh) {
							// A visible legend is hidden, replaced and shown again so the wrapper
							// rebuilds it with the new legend control.
							if (pInfo.control.isLegendVisible()) {
								pInfo.control.setLegendVisible(false);
								pInfo.control.setLegend(info.getLegendControl());

								pInfo.control.setLegendVisible(true);
							}
							pInfo.control.refresh();
						}
						pInfo.item.setControl(pInfo.control);
					}
				} else {
					// Without viewers the main area is rebuilt; for a report the control of the
					// graph info stored in pInfo is kept instead of the new one, and the wrapper
					// is not refreshed.
					pInfo.canvasComponent = cmp;
					if (info.isReport()) {
						control = pInfo.graphInfo.getControl();
					} else {
						control = info.getControl();
					}
					final Composite mainControl = control;
					pInfo.control.setMainAreaBuilder(new ComponentBuilderInterface() {
						@Override
						public Composite buildComponent(Composite parent) {
							mainControl.setParent(parent);
							return mainControl;
						}

						@Override
						public int getPercent() {
							return 0;
						}
					});
					pInfo.item.setControl(pInfo.control);
					if (!info.isReport()) {
						pInfo.control.refresh();
					}
				}
			}
			// set name
			String tabName = computeTabNameOrTooltip(info, false);
			// if the tab name contains '&' then it will disappear so we must append a '&'
			if (tabName.contains("&")) {
				// replaceAll takes a regular expression, but '&' has no special meaning there, so
				// "A&B" becomes "A&&B" and is displayed as "A&B".
				tabName = tabName.replaceAll("&", "&&");
			}
			pInfo.item.setText(tabName);
			
			// set tooltip
			String tooltip = computeTabNameOrTooltip(info, true);
			// if the tooltip contains '&' then it will disappear so we must append a '&'
			if (tooltip.contains("&")) {
				tooltip = tooltip.replaceAll("&", "&&");
			}
			pInfo.item.setToolTipText(tooltip);
			
			// Menu and toolbar items are re-read from the info on every run, for new and existing
			// tabs alike, before the action bars are rebuilt.
			pInfo.menuItems = info.getMenuItems();
			pInfo.toolBarItems = info.getToolBarItems();

			Object overviewComponent = info.getOverviewComponent();
			if ((overviewComponent != null) && (overviewComponent instanceof TSEOverviewComponent)) {
				pInfo.overviewComponent = (TSEOverviewComponent) overviewComponent;
			}
			Set<StructureContentProvider> contentProvider = info.getContentProviders();
			if (contentProvider != null) {
				pInfo.contentProviders = contentProvider;
			}

			// Rebuilds the view's pull-down and toolbar for this tab, then selects it and scrolls
			// it into view.
			contributeToActionBars(pInfo, enabled);
			folder.setSelection(pInfo.item);
			folder.showItem(pInfo.item);
			if (inserted) {
				hm.registerItem(pInfo.item);
			}

			// Every registered global handler is disabled first, then the ones this tab offers are
			// enabled if enabled is true.
			refreshGlobalActionsEnablement(pInfo, enabled);
			doRefresh(pInfo);

			if (canvas != null) {
				// The repaint is handed to a SwingWorker, so it runs on a worker thread rather
				// than on the SWT thread.
				SwingWorker worker = new SwingWorker() {
					@Override
					protected Object doInBackground() throws Exception {
						canvas.repaint();
						return null;
					}
				};
				worker.execute();
			}
		}
	}
	
	/**
	 * Compute the tab name or tooltip depending on whether the computeTooltip parameter is <code>true</code> or not.
	 * 
	 * @param info the graph info
	 * @param computeTooltip <code>true</code> for computing the tooltip name and <code>false</code> for computing the
	 *  tab name
	 * @return the tooltip or tab name depending on the value of the computeTooltip
	 */
	private String computeTabNameOrTooltip(GraphInfo info, boolean computeTooltip) {
		// The tooltip falls back to the text when the info has none, only the tab name is
		// truncated, and both get the dirty decoration from the info's dirty status; null info
		// gives null. Example: text "Graph", tooltip null and computeTooltip true yield "Graph"
		// with the dirty decoration and no truncation.
		String result = null;

		// here we compute the tab's name
		if (info != null) {
			String text = info.getText();
			String tooltip = info.getTooltip();
			
			result = (computeTooltip && (tooltip != null) ? tooltip : text);
			
			if (!computeTooltip) {
				result = Utils.truncateTextIfNecessary(result);
			}
			DirtyStatus status = info.getDirty();
			result = Utils.computeDirtyText(result, status);
		}
		return result;
	}

	public void refreshDetailsFor(CTabItem item) {
		// Reshows the item's canvas and legend wrapper, rebuilds the action bars as enabled and
		// calls doRefresh; an item without an entry still reaches doRefresh, with null.
		PartInfo pInfo = (PartInfo) tabs.get(item);
		refreshItem(item);
		if (pInfo != null) {
			contributeToActionBars(pInfo, true);
		}
		doRefresh(pInfo);
	}

	public void removeTabItem(CTabItem item) {
		// Order: history entry first, then map entries, hook and global actions through
		// unregisterTab, then empty action bars, then the subclass cleanup with the removed
		// PartInfo; the callers in this class dispose the item afterwards.
		if (tabs.containsKey(item)) {
			hm.deleteItem(item);
			PartInfo pInfo = unregisterTab(item);
			resetActionBars();

			clearAtRemoveTabItem(item, pInfo);
		} else {
			L.debug("tab not found in <tabs>");
		}
	}

	/**
	 * Subclass hook run after the tab has left both maps; pInfo is the removed entry, or null if
	 * the item was unknown.
	 */
	protected abstract void clearAtRemoveTabItem(CTabItem item, PartInfo pInfo);

	protected void refreshOverviewFrame(PartInfo pInfo) {

	}

	public void refreshStructTree(PartInfo pInfo) {
	}

	public void refreshStructTree(RefreshStructTree refreshStructTree, PartInfo pInfo) {
	}

	public void removeTabItem(String itemTitle, String className, EZEntityID id) {
		// Runs on the display thread and waits; the title is used only when no tab is registered
		// for the id and class name.
		RemoveTabRunnable runn = new RemoveTabRunnable(itemTitle);
		runn.id = id;
		runn.clazzName = className;
		Display.getDefault().syncExec(runn);
	}

	private class RemoveTabRunnable implements Runnable {

		String title;
		public EZEntityID id;
		public String clazzName;

		public RemoveTabRunnable(String title) {
			this.title = title;
		}

		@Override
		public void run() {
			CTabItem searched = null;
			EntityKey ezKey = new EntityKey(id, clazzName);
			PartInfo pInfo = (PartInfo) infos.get(ezKey);
			if (pInfo != null) {
				searched = pInfo.item;
			}
			// Fallback search: the first tab whose text equals the title ignoring case; that text
			// is the one set by RefreshGraphInfo, with any dirty decoration and doubled '&', so
			// the title must match that form.
			if (searched == null) {
				CTabItem[] items = folder.getItems();
				for (int i = 0; i < items.length; ++i) {
					CTabItem item = items[i];
					L.debug("tab title: {}", item.getText());
					if (item.getText().equalsIgnoreCase(title)) {
						searched = item;
						L.debug("tab found!");
						break;
					}
				}
			}

			if (searched != null) {
				removeTabItem(searched);
				searched.dispose();
			} else {
				L.debug("tab with name: {} not found!", title);
			}
		}
	}

	public PartInfo unregisterTab(CTabItem item) {
		// Removes the entry from both maps, detaches the control from the item, closes and drops
		// the hook, and releases the global handlers that no remaining tab offers; the item is
		// neither disposed nor removed from history here. Returns null for an unknown item.
		PartInfo pInfo = null;
		if (tabs.containsKey(item)) {
			pInfo = (PartInfo) tabs.remove(item);
			EZEntityID id = pInfo.id;
			EntityKey key = new EntityKey(id, pInfo.className);
			infos.remove(key);
			item.setControl(null);
			CloseHook hook = (CloseHook) hooks.get(key);
			if (hook != null) {
				L.trace("unregisterTab(): before closing job {}", hook);
				hook.closing();
				hooks.remove(key);
			}
			unregisterGlobalActions(pInfo);
		}
		return pInfo;
	}

	public void disposeTabs() {
		// Works on a copy of the keys because entries are removed from tabs inside the loop;
		// unlike unregisterTab it leaves items and their controls untouched and clears each
		// entry's selection listener and id.
		Set tabsSet = tabs.keySet();
		PartInfo pInfo = null;
		if (tabsSet != null) {
			List tabList = new ArrayList(tabsSet);
			Iterator tIt = tabList.iterator();
			while (tIt.hasNext()) {
				pInfo = (PartInfo) tabs.remove(tIt.next());
				EZEntityID id = pInfo.id;
				EntityKey key = new EntityKey(id, pInfo.className);
				infos.remove(key);
				CloseHook hook = (CloseHook) hooks.get(key);
				if (hook != null) {
					L.trace("disposeTabs(): before closing job {}", hook);
					hook.closing();
					hooks.remove(key);
				}
				unregisterGlobalActions(pInfo);
				pInfo.selectionListener = null;
				pInfo.id = null;
			}
		}
	}

	private void resetActionBars() {
		// Empties both the view menu and the toolbar, back and forward included, and pushes the
		// change to the workbench.
		IActionBars bars = getViewSite().getActionBars();

		IMenuManager menuManager = bars.getMenuManager();
		IToolBarManager toolBarManager = bars.getToolBarManager();
		menuManager.removeAll();
		toolBarManager.removeAll();
		menuManager.update(true);
		toolBarManager.update(true);
		bars.updateActionBars();
	}

	public void contributeToActionBars(PartInfo info, boolean enabled) {
		// Full rebuild every time: clear, fill pull-down and toolbar from the tab's items, then
		// update both managers and the bars.
		resetActionBars();
		IActionBars bars = getViewSite().getActionBars();

		IMenuManager menuManager = bars.getMenuManager();
		IToolBarManager toolBarManager = bars.getToolBarManager();

		fillVariablePullDown(info, menuManager, enabled);
		fillVariableToolBar(info, toolBarManager, enabled);

		menuManager.update(true);
		toolBarManager.update(true);
		bars.updateActionBars();
	}

	private void fillVariablePullDown(PartInfo info, IMenuManager manager, boolean enabled) {
		// Disabling is one-way: with enabled false every action item is disabled, with true each
		// action keeps its state; the items are the objects held in PartInfo, so the change stays
		// on them.
		manager.removeAll();

		addLegendAction(info, manager, enabled);

		if (info.menuItems != null) {
			Iterator it = info.menuItems.iterator();
			while (it.hasNext()) {
				IContributionItem item = (IContributionItem) it.next();
				if (item instanceof ActionContributionItem) {
					IAction action = ((ActionContributionItem) item).getAction();
					if (!enabled) {
						action.setEnabled(false);
					}
				}

				manager.add(item);
			}
		}
	}

	private void fillVariableToolBar(PartInfo info, IToolBarManager manager, boolean enabled) {
		manager.removeAll();
		// Back and forward always lead the toolbar, followed by a separator, the legend action
		// slot and the tab's own items.
		manager.add(new ActionContributionItem(hm.getBackAction()));
		manager.add(new ActionContributionItem(hm.getForwardAction()));
		manager.add(new Separator());

		addLegendAction(info, manager, enabled);

		if ((info != null) && (info.toolBarItems != null)) {
			Iterator it = info.toolBarItems.iterator();
			while (it.hasNext()) {
				IContributionItem item = (IContributionItem) it.next();
				if (item instanceof ActionContributionItem) {
					IAction action = ((ActionContributionItem) item).getAction();
					if (!enabled) {
						action.setEnabled(false);
					}
				}

				manager.add(item);
			}
		}
	}

	/**
	 * Empty hook that subclasses fill to add a legend action; it is called once for the pull-down
	 * and once for the toolbar.
	 */
	protected void addLegendAction(PartInfo info, IContributionManager manager, boolean enabled) {

	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		folder.setFocus();
	}

	public CTabFolder getUserArea() {
		return folder;
	}

	public void setSelection(ISelection selection) {
		// Hands the selection to the site's selection provider on the display thread and waits for
		// it.
		L.debug("AnalysisView : setSelection : {}", selection);
		final ISelection ss = selection;
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				selProvider.setSelection(ss);
			}
		});
	}

	public abstract void setOverviewPart(GraphOverview overviewPart);

	public abstract void setStructurePart(GraphInnerStructureView structurePart);

	public abstract void setFiltersPart(GraphFiltersView filtersPart);

	protected void refreshFilters(RefreshFilters refreshFiltersRunnable, PartInfo info) {
		// Reuses the given runnable or creates one, sets its PartInfo and queues it, so the
		// filters view changes later on the SWT thread.
		if (refreshFiltersRunnable == null) {
			refreshFiltersRunnable = new RefreshFilters();
		}
		refreshFiltersRunnable.pInfo = info;
		Display.getDefault().asyncExec(refreshFiltersRunnable);
	}

	private void refreshFilters(PartInfo info) {
		// Updates the filters view only when it is the same instance the page currently finds
		// under the filters view id; null info clears its filters.
		if (filtersView != null && getSite().getPage().findView(GraphFiltersView.class.getName()) == filtersView) {
			filtersView.setFilters(info != null ? info.graphFilterInfo : null);
		}
	}

	@Override
	public void dispose() {
		// Order: the print handler is cleared, tabs are unregistered with their hooks closed, then
		// the folder is disposed and only afterwards are the maps cleared and cursors and global
		// listeners released.
		IActionBars bars = getViewSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.PRINT.getId(), null);

		disposeTabs();
		if (selectionListener != null) {
			getSite().getPage().removeSelectionListener(selectionListener);
			selectionListener = null;
		}

		if (!folder.isDisposed()) {
			folder.dispose();
		}

		folder = null;

		infos.clear();
		tabs.clear();
		hooks.clear();

		handCursor.dispose();
		arrowCursor.dispose();

		Job.getJobManager().removeJobChangeListener(jobListener);
		EZChangingManager.getManager().unregisterEZResourceModifiedListener(modifyResourceListener);

		super.dispose();
	}

	public void closeSelectedTab() {
		// Same path as close, applied to the selected item; does nothing when no tab is selected.
		CTabItem item = folder.getSelection();
		if (item != null) {
			removeTabItem(item);
			item.dispose();
		}
	}

	public void closeOtherTabs() {
		// Unlike removeTabItem this path skips resetActionBars and clearAtRemoveTabItem; the kept
		// tab is reshown afterwards through refreshItem.
		CTabItem selItem = folder.getSelection();
		CTabItem[] items = folder.getItems();
		for (int i = 0; i < items.length; ++i) {
			if (selItem != items[i]) {
				hm.deleteItem(items[i]);
				unregisterTab(items[i]);
				items[i].dispose();
			}
		}

		if (selItem != null) {
			refreshItem(selItem);
		}
	}

	protected void refreshItem(CTabItem item) {
		// Moves the tab's canvas into the shared panel, refreshes and reattaches its legend
		// wrapper and re-enables its global actions; items without an entry are ignored.
		PartInfo selInfo = (PartInfo) tabs.get(item);
		if (selInfo != null) {
			Component cmp = selInfo.canvasComponent;
			if (cmp != null) {
				refreshPanelWith(cmp);
			}

			selInfo.control.refresh();

			item.setControl(selInfo.control);
			refreshGlobalActionsEnablement(selInfo, true);

		}
	}

	private void refreshPanelWith(final Component cmp) {
		// Runs on the Swing thread because it changes Swing components; the panel holds one
		// component at a time, so the previous canvas is removed, and errors are logged instead of
		// reaching the event queue.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					jPanel.removeAll();
					jPanel.add(cmp, BorderLayout.CENTER);
					jPanel.validate();
				} catch (Throwable t) {
					L.error("refresh error", t);

				}

			}
		});
	}

	protected void closeAllTabs() {
		// Each item goes through history removal, unregisterTab and dispose; the action bars are
		// emptied once at the end.
		CTabItem[] items = folder.getItems();
		for (int i = 0; i < items.length; ++i) {
			hm.deleteItem(items[i]);
			unregisterTab(items[i]);
			items[i].dispose();
		}
		resetActionBars();

	}

	private class CloseFolderListener extends MouseAdapter {

		private MenuManager contextManager = null;
		private Action close = null;
		private Action closeOthers = null;
		private Action closeAll = null;
		
		public CloseFolderListener() {
			contextManager = new MenuManager();
			// The manager empties itself before each showing, so fillFolderContextMenu fills it
			// again every time.
			contextManager.setRemoveAllWhenShown(true);
			contextManager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager mgr) {
					fillFolderContextMenu(mgr);
				}
			});
		}

		public List getRightClickContributions() {
			// The three actions are created once and reused; the contribution items wrapping them
			// are new on each call.
			List contextItems = new ArrayList();

			// close item
			if (close == null) {
				close = new Action() {
					@Override
					public void run() {
						closeSelectedTab();
					}
				};
				close.setText(Messages.getString(AnalysisView.class, "btnClose"));
			}

			// close others item
			if (closeOthers == null) {
				closeOthers = new Action() {
					@Override
					public void run() {
						closeOtherTabs();
					}
				};
				closeOthers.setText(Messages.getString(AnalysisView.class, "btnCloseOthers"));
			}

			// close all item
			if (closeAll == null) {
				closeAll = new Action() {
					@Override
					public void run() {
						closeAllTabs();
					}
				};
				closeAll.setText(Messages.getString(AnalysisView.class, "btnCloseAll"));
			}

			contextItems.add(new ActionContributionItem(close));
			contextItems.add(new ActionContributionItem(closeOthers));
			contextItems.add(new ActionContributionItem(closeAll));

			return contextItems;
		}

		public void mouseDown(MouseEvent e) {
			// Button 3 is the right mouse button; the menu is set on the shell, not on the folder.
			if (e.button == 3) {
				Menu menu = contextManager.createContextMenu(getSite().getShell());
				getSite().getShell().setMenu(menu);
				menu.setVisible(true);
			}
		}

		private void fillFolderContextMenu(IMenuManager mgr) {
			// With no tabs open the menu stays empty.
			if (folder.getItemCount() > 0) {
				List contextItems = getRightClickContributions();

				if ((contextItems != null) && (contextItems.size() > 0)) {
					Iterator it = contextItems.iterator();
					while (it.hasNext()) {
						ContributionItem item = (ContributionItem) it.next();
						mgr.add(item);
					}
				}
			}
		}
	}

	private class TabsListener implements Listener {

		/**
		 * drag is true from a DragDetect on a tab until MouseUp; exitDrag remembers a drag that
		 * left the folder, so re-entering can resume it.
		 */
		boolean drag = false;
		boolean exitDrag = false;
		CTabItem dragItem;

		public void handleEvent(Event e) {
			Point p = new Point(e.x, e.y);
			int ypos = 0;
			// Hit tests use a row 2 pixels inside the edge where tabs are drawn, so the pointer's
			// own y does not matter; for a folder 300 high with bottom tabs the row is y = 298.
			if ((folder.getStyle() & SWT.TOP) > 0) {
				ypos = 2;
			} else {
				ypos = folder.getSize().y - 2;
			}

			switch (e.type) {
				case SWT.DragDetect: {
					CTabItem item = folder.getItem(p);
					if (item == null) {
						return;
					}
					drag = true;
					exitDrag = false;
					dragItem = item;
					folder.setCursor(handCursor);
					return;
				}

				case SWT.MouseMove: {
					if (!drag) {
						return;
					}
					CTabItem item = folder.getItem(new Point(p.x, ypos));
					if (item == null) {
						folder.setInsertMark(null, false);
						return;
					}
					Rectangle rect = item.getBounds();
					// The insert mark goes after the hovered tab when the pointer is past its
					// middle; a tab at x = 100 and width 80 with the pointer at 150 gives after =
					// true, since 150 > 140.
					boolean after = p.x > rect.x + rect.width / 2;
					folder.setInsertMark(item, after);
					return;
				}

				case SWT.MouseEnter:
					if (exitDrag) {
						exitDrag = false;
						// Re-entering resumes the drag only when the event reports a pressed
						// button.
						drag = e.button != 0;
					}
					break;

				case SWT.MouseExit:
					if (drag) {
						folder.setInsertMark(null, false);
						exitDrag = true;
						drag = false;
						break;
					}
					break;

				case SWT.MouseUp: {
					folder.setCursor(arrowCursor);
					if (!drag) {
						return;
					}
					CTabItem item = folder.getItem(new Point(p.x, ypos));
					// A drop beyond the tabs uses the last showing tab as target.
					if (item == null) {
						CTabItem[] items = folder.getItems();
						for (int i = items.length - 1; i >= 0; i--) {
							if (items[i].isShowing()) {
								item = items[i];
								break;
							}
						}
					}
					if (item != null) {
						Rectangle rect = item.getBounds();
						boolean after = p.x > rect.x + rect.width / 2;
						int index = folder.indexOf(item);
						// The tab is moved by recreating it at the target index and passing text,
						// image, control, history place and PartInfo to the new item before
						// disposing the dragged one; dropping onto the right half of the tab at
						// index 2 inserts at 3.
						int newindex = after ? index + 1 : index;
						newindex = Math.max(0, newindex);

						final CTabItem newItem = new CTabItem(folder, SWT.NONE, newindex);
						newItem.setText(dragItem.getText());
						newItem.setImage(dragItem.getImage());
						hm.replaceItem(dragItem, newItem);

						// tabs is rekeyed to the new item; infos keeps the same PartInfo, whose
						// item field now refers to the new item.
						PartInfo info = (PartInfo) tabs.remove(dragItem);
						info.item = newItem;
						tabs.put(newItem, info);

						newItem.setControl(dragItem.getControl());
						dragItem.setControl(null);
						dragItem.dispose();

						folder.setSelection(newItem);
						hm.registerItem(newItem);
						refreshDetailsFor(newItem);

					}
					exitDrag = false;
					dragItem = null;
					drag = false;

					break;
				}
			}
		}
	}

	private class FolderDisposeListener implements DisposeListener {

		/**
		 * From {@linkplain DisposeListener}.
		 */
		@Override
		public void widgetDisposed(DisposeEvent e) {
			AnalysisDisplayLogUtil.debug(Messages.getString(AnalysisView.class, "folder.disposed.msg"));

			// Removes exactly the listeners added in createPartControl.
			folder.removeListener(SWT.DragDetect, listener);
			folder.removeListener(SWT.MouseMove, listener);
			folder.removeListener(SWT.MouseExit, listener);
			folder.removeListener(SWT.MouseEnter, listener);
			folder.removeListener(SWT.MouseUp, listener);
			folder.removeMouseListener(closeListener);

		}
	}

	private class EntityKey {
		/**
		 * Identity of a displayed result: the entity id together with the graph info class name,
		 * so one entity can have one tab per graph info class.
		 */
		EZEntityID ezEntityID;
		String className;

		public EntityKey(EZEntityID ezEntityID, String className) {
			this.ezEntityID = ezEntityID;
			this.className = className;
		}

		public String getClassName() {
			return className;
		}

		public EZEntityID getEzEntityID() {
			return ezEntityID;
		}

		/**
		 * Constant hash: equality is decided by {@link #equals(Object)}.
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return 1;
		}

		/**
		 * From {@linkplain Object}.
		 */
		@Override
		public boolean equals(Object obj) {
			// Null fields equal only null fields; otherwise String and EZEntityID equality decide.
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			EntityKey other = (EntityKey) obj;
			if (className == null) {
				if (other.className != null) {
					return false;
				}
			} else if (!className.equals(other.className)) {
				return false;
			}
			if (ezEntityID == null) {
				if (other.ezEntityID != null) {
					return false;
				}
			} else if (!ezEntityID.equals(other.ezEntityID)) {
				return false;
			}
			return true;
		}

	}

	public boolean isLinkWithEditor() {
		return false;
	}

	/**
	 * Lazily creates the AWT frame embedded in the folder, holding the Swing panel.
	 */
	private Frame getFrame() {
		if (frame == null) {
			// The embedded composite is a child of the folder; RefreshGraphInfo hands it to each
			// canvas tab's legend wrapper, which re-parents it.
			panel = new Composite(folder, SWT.EMBEDDED);
			panel.setLayout(new FillLayout());
			frame = SWT_AWT.new_Frame(panel);
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			frame.add(jPanel);
		}

		return frame;
	}

	/**
	 * Selects the given object (or collection of objects) on the canvas of the selected tab and centers the view on
	 * it. For a node that cannot be selected, its parents are selected instead.
	 * 
	 * @param o a {@link TSEObject} or a collection of them
	 * @return the node that ended up selected, or <code>null</code>
	 */
	public TSENode selectObject(Object o) {
		TSENode ret = null;
		CTabItem item = getUserArea().getSelection();
		if (item != null) {
			PartInfo info = (PartInfo) tabs.get(item);
			if (info != null) {
				TSSwingCanvas canvas = (TSSwingCanvas) info.canvasComponent;
				if ((canvas != null) && (o != null)) {
					// Any previous selection on the canvas is cleared first.
					canvas.deselectAll(false);
					if (o instanceof Collection) {
						Collection<TSEObject> tmp = (Collection<TSEObject>) o;
						// Collections of 30 or more are logged and skipped; smaller ones are
						// selected without centering the view.
						if (tmp.size() < 30) {
							for (TSEObject obj : tmp) {
								canvas.selectObject(obj, true);
							}
						} else {
							L.info("too many edges to select ({}); selection ignored.", tmp.size());
						}
					} else {
						TSEObject obj = (TSEObject) o;
						canvas.selectObject(obj, true);
						TSConstRect bounds = obj.getBounds();
						if (obj instanceof TSENode) {
							TSENode node = (TSENode) obj;
							node.setAttribute("Selected_Border_Color", new TSEColor(0, 153, 255));
							TSENode parent = null;
							TSENode parentViaGraph = null;
							// When the node did not end up selected, the chain of PARENT
							// attributes is walked upward, selecting each ancestor and marking it
							// red until one ends up selected; bounds follow the last ancestor
							// tried.
							if (!node.isSelected()) {
								if (node.hasAttribute("PARENT")) {
									parent = (TSENode) node.getAttributeValue("PARENT");
									canvas.selectObject(parent, true);
									parent.setAttribute("Selected_Border_Color", TSEColor.red);
									bounds = parent.getBounds();
									while (!parent.isSelected() && parent.hasAttribute("PARENT")) {
										parent = (TSENode) parent.getAttributeValue("PARENT");
										canvas.selectObject(parent, true);
										parent.setAttribute("Selected_Border_Color", TSEColor.red);
										bounds = parent.getBounds();
									}
								}
								// If the PARENT chain gave no selected node, the owner graph's
								// PARENT node is tried, then that node's own PARENT chain.
								if ((parent != null) && parent.isSelected()) {
									ret = parent;
								} else if (node.getOwnerGraph().hasAttribute("PARENT")) {
									parentViaGraph = (TSENode) node.getOwnerGraph().getAttributeValue("PARENT");
									canvas.selectObject(parentViaGraph, true);
									parentViaGraph.setAttribute("Selected_Border_Color", TSEColor.red);
									if (parentViaGraph.isSelected()) {
										bounds = parentViaGraph.getBounds();
										ret = parentViaGraph;
									} else if (parentViaGraph.hasAttribute("PARENT")) {
										parent = (TSENode) parentViaGraph.getAttributeValue("PARENT");
										canvas.selectObject(parent, true);
										parent.setAttribute("Selected_Border_Color", TSEColor.red);
										bounds = parent.getBounds();
										while (!parent.isSelected() && parent.hasAttribute("PARENT")) {
											parent = (TSENode) parent.getAttributeValue("PARENT");
											canvas.selectObject(parent, true);
											parent.setAttribute("Selected_Border_Color", TSEColor.red);
											bounds = parent.getBounds();
										}
									}
								}
							} else {
								ret = node;
							}
							// When no bounds were found, the PARENTFORFIT node's bounds are used
							// if that attribute exists, otherwise the node's own.
							if (bounds == null) {
								if (node.hasAttribute("PARENTFORFIT")) {
									TSENode node4Center = (TSENode) node.getAttributeValue("PARENTFORFIT");
									bounds = node4Center.getBounds();
								} else {
									bounds = node.getBounds();
								}
							}
						}
						// a zero-sized rectangle cannot be centered, so give it a minimal extent
						if (bounds != null) {
							// Only one dimension is widened, width first: a rectangle from left 10
							// to right 10 becomes 10 to 10.01.
							if (bounds.getWidth() == 0.0) {
								bounds = new TSConstRect(bounds.getLeft(), bounds.getBottom(), bounds.getRight() + 0.01,
										bounds.getTop());
							} else if (bounds.getHeight() == 0.0) {
								bounds = new TSConstRect(bounds.getLeft(), bounds.getBottom(), bounds.getRight(),
										bounds.getTop() + 0.01);
							}
						}
						canvas.centerRectInCanvas(bounds, true);
					}
				}
			}
		}
		// The returned node gets the blue border; ancestors marked red keep red unless they are
		// the one returned.
		if (ret != null) {
			ret.setAttribute("Selected_Border_Color", new TSEColor(0, 153, 255));
		}
		return ret;
	}

	public void centerRect(TSConstRect rect) {
		// Null is rejected; with no selected tab, no entry or no canvas, nothing happens.
		if (rect == null) {
			throw new IllegalArgumentException();
		}
		CTabItem item = getUserArea().getSelection();
		if (item != null) {
			PartInfo info = (PartInfo) tabs.get(item);
			if (info != null) {
				TSSwingCanvas canvas = (TSSwingCanvas) info.canvasComponent;
				if (canvas != null) {
					canvas.centerRectInCanvas(rect, false);
				}
			}
		}
	}

	public List collectAdjacentNodes(List input) {
		// Every element of input must be a node; neighbours of all inputs are appended in order,
		// so a node adjacent to two inputs appears twice and inputs can appear as each other's
		// neighbours.
		TSENode node = null;
		List adjacentNodes = new ArrayList();
		Iterator nIt = input.iterator();
		while (nIt.hasNext()) {
			node = (TSENode) nIt.next();
			Iterator aIt = node.adjacentNodeIterator();
			while (aIt.hasNext()) {
				adjacentNodes.add(aIt.next());
			}
		}
		return adjacentNodes;
	}

	private void hookGlobalActions(PartInfo pInfo) {
		// For each action id of the tab, installs a GlobalActionHandler only if the bars have no
		// handler for that id yet; the handler dispatches to the selected tab when it runs, so one
		// handler per id serves all tabs, and handlerKeys records each id once.
		IActionBars bars = getViewSite().getActionBars();
		if (pInfo.globalActions != null) {

			Iterator kit = pInfo.globalActions.keySet().iterator();
			while (kit.hasNext()) {
				String key = (String) kit.next();

				if (bars.getGlobalActionHandler(key) == null) {
					L.debug("*********************  registering for {}", key);
					bars.setGlobalActionHandler(key, new GlobalActionHandler(key));
					if (!handlerKeys.contains(key)) {
						handlerKeys.add(key);
					}
				}
			}
		}
	}

	private void unregisterGlobalActions(PartInfo pInfo) {

		IActionBars bars = getViewSite().getActionBars();

		if (pInfo.globalActions != null) {
			Iterator kit = pInfo.globalActions.keySet().iterator();
			while (kit.hasNext()) {
				String key = (String) kit.next();
				boolean has = false;
				Iterator pit = tabs.values().iterator();
				while (pit.hasNext()) {
					PartInfo pi = (PartInfo) pit.next();
					if ((pi.globalActions != null) && (pi != pInfo)) {
						if (pi.globalActions.containsKey(key)) {
							has = true;
							break;
						}
					}
				}

				if (!has) {
					L.debug("*************** unregister for {}", key);

					if (bars != null) {
						IAction action = bars.getGlobalActionHandler(key);
						if (action != null) {
							action.setEnabled(false);
							bars.setGlobalActionHandler(key, null);
						}
					}
					handlerKeys.remove(key);
				}

			}
		}

	}

	private void refreshGlobalActionsEnablement(PartInfo pInfo, boolean enabled) {
		// Every id in handlerKeys is disabled, then this tab's ids are enabled when enabled is
		// true, so only the ids of the shown tab stay active.
		IActionBars bars = getViewSite().getActionBars();

		Iterator kit = handlerKeys.iterator();
		while (kit.hasNext()) {
			String key = (String) kit.next();
			IAction action = bars.getGlobalActionHandler(key);
			action.setEnabled(false);
		}
		if (enabled && (pInfo.globalActions != null)) {
			Iterator kit1 = pInfo.globalActions.keySet().iterator();
			while (kit1.hasNext()) {
				String key = (String) kit1.next();
				IAction action = bars.getGlobalActionHandler(key);
				action.setEnabled(true);
			}
		}
	}

	/**
	 * Forwards to the action the selected tab registered under this handler's id; if that tab
	 * lacks the id nothing is forwarded, and super.run is called in every case.
	 */
	class GlobalActionHandler extends Action {
		private String type;

		public GlobalActionHandler(String type) {
			this.type = type;
		}

		@Override
		public void run() {
			CTabItem item = folder.getSelection();
			if (item != null) {
				PartInfo selInfo = (PartInfo) tabs.get(item);
				L.debug("printing {}, {}", item.getText(), selInfo);
				if (selInfo != null) {
					IAction action = (IAction) selInfo.globalActions.get(type);
					L.debug("action:{}", action);
					if (action != null) {
						L.debug("run {} action", type);
						action.run();
					}
				}
			}
			super.run();
		}
	}

	/**
	 * From {@linkplain ITabbedPropertySheetPageContributor#getContributorId()}.
	 */
	@Override
	public String getContributorId() {
		// Return the registered property contributor id.
		return "ezselection.contributor"; //$NON-NLS-1$
	}

	/**
	 * From {@linkplain ViewPart#getAdapter(Class)}.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Each request builds a new tabbed property page; an EZSelection is wrapped in a
		// StructuredSelection before the page sees it, other selections pass through unchanged.
		if (adapter == IPropertySheetPage.class) {
			// Create propertySheetPage
			TabbedPropertySheetPage page = new TabbedPropertySheetPage(this) {
				@Override
				public void selectionChanged(IWorkbenchPart part, ISelection selection) {
					L.debug("---------analysisView selection: {}", selection);
					if (selection instanceof EZSelection) {
						super.selectionChanged(part, new StructuredSelection(selection));
					} else {
						super.selectionChanged(part, selection);
					}
				}
			};
			return page;
		}
		return super.getAdapter(adapter);
	}
	
	/**
	 * Adds a listener for model changes in resources.
	 */
	private void addChangingResourceListener() {
		// The listener is built with the infos map and registered with the changing manager;
		// dispose unregisters it.
		modifyResourceListener = new AnalysisViewResChangeListener(infos);
		EZChangingManager.getManager().registerEZResourceModifiedListener(modifyResourceListener);
	}

	/**
	 * Forwards the selection to the selection listener of every displayed result.
	 */
	public void notifySelection(IWorkbenchPart part, ISelection selection) {
		// Loops over a copy of the entries, so a callback that changes infos does not disturb the
		// loop; results without a selection listener are skipped.
		Collection<PartInfo> pInfos = new ArrayList(infos.values());
		for(PartInfo partInfo : pInfos){
			if(partInfo.selectionListener != null){
				partInfo.selectionListener.selectionChanged(part, selection);
			}
		}
	}
}

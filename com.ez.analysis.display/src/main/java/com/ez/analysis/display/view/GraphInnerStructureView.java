/*
 * Shows the inner structure of the graph in a companion GraphsView as a filterable tree, and lets
 * the user switch between several structure content providers with radio buttons on the view
 * toolbar. setContentProviders stores the provider set and picks the current provider: the only
 * one, else one flagged current, else one flagged default. refreshCurrentCP then binds that
 * provider's input, filter, sorter and label provider to the tree viewer. Tree selections go to
 * the graph view and to the provider's mouse hooks, and selectGraphNodeInTree goes the other way,
 * searching the tree for a graph node. An export action writes one comma-separated row per leaf of
 * the provider's tree to a file the user picks.
 */
package com.ez.analysis.display.view;

import com.ez.analysis.display.Activator;
import com.ez.analysis.display.EZSelectionProvider;
import com.ez.analysis.display.Messages;
import com.ez.analysis.display.job.StructureViewJob;
import com.ez.analysis.display.listener.ViewPartListener;
import com.ez.internal.graphmodel.EZSelection;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.Pair;
import com.ez.workspace.analysis.graph.model.ChangeObserver;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.InventoryPathUtils;
import com.ez.workspace.analysis.graph.model.NodeFilter;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.graph.model.StructureContentProviderAdapter;
import com.ez.workspace.analysis.job.SelectionJob;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Companion view for graph structures
 * 
 */
public class GraphInnerStructureView extends ViewPart implements GraphPartView, ITabbedPropertySheetPageContributor
{
	private static final Logger L = LoggerFactory.getLogger(GraphInnerStructureView.class);
	
	/**
	 * Used as the text of the toolbar actions, so only their images show, and as the name for a
	 * null label in NameSorter.
	 */
	private static final String EMPTY_STRING = "";

    public static final String COPYRIGHT =
    	"\n\nLicensed Materials - Property of Northwind\n" +
		"5737-B16\n" +
		"\u00A9 Copyright Northwind Ltd. 2003, 2016.\n" +        
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";    

    /**
     * The export action is added under this id so that refreshCurrentCP can find it again with
     * find on the toolbar manager.
     */
    private static final String EZ_EXPORT_ACTION_ID = "ez_export";
    
	/**
	 * Set once in createPartControl from the FilteredTree, so it is null until the control exists.
	 */
	public TreeViewer treeViewer = null;

	protected Text text;

	protected GraphInnerLabelProvider labelProvider;

	/**
	 * The selection listeners and the double-click action call this view directly, so
	 * setAnalysisView must run before the user can select anything in the tree.
	 */
	protected GraphsView analysisView;

	private Action doubleClickAction;

	/**
	 * Given to the current provider in refreshCurrentCP. contentsChanged may be called off the UI
	 * thread, so the filter refresh is posted with asyncExec. currentCP is checked again inside
	 * the runnable because resetState or clearAtCloseTab may clear it between posting and running.
	 */
	private ChangeObserver co = new ChangeObserver()
	{
		public void contentsChanged()
		{
			if (currentCP != null)
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						if (currentCP != null)
							refreshFilters(currentCP.getViewerFilter());
					}
				});
			}
		}
	};

	/**
	 * Installed whenever there is no current provider, so the viewer always has a content
	 * provider. It is assigned in createPartControl before resetState, which needs it.
	 */
	private ITreeContentProvider defaultCP = null;

	/**
	 * Registered as the site's selection provider in createPartControl; setSelection pushes
	 * selections into it.
	 */
	EZSelectionProvider sp = new EZSelectionProvider();

	/**
	 * Registered with the workbench page in createPartControl and removed again in dispose.
	 */
	private IPartListener2 partListener = null;
    /** Current registered content providers */
    Set<StructureContentProvider> contentProviders;
    
    /** Currently selected content provider */
    StructureContentProvider currentCP = null;
    /**
     * Alphabetical name sorter, used when the current content provider has no sorter of its own
     */
    private NameSorter nameSorter = new NameSorter();

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		// A single-column grid with no side margins lets the filtered tree take the whole width of
		// the view.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);

		// With a leading wildcard, typed text matches anywhere in a label. For example, "ode"
		// matches "Node", not just labels that start with the typed text.
		PatternFilter patternFilter = new PatternFilter();
		patternFilter.setIncludeLeadingWildcard(true);
		FilteredTree filter = new FilteredTree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL,
				patternFilter, true);
		filter.setInitialText(Messages.getString(GraphInnerStructureView.class, "initialTxt"));
		// Taking the viewer from the FilteredTree ties its text box and pattern filter to the same
		// tree that the providers fill.
		this.treeViewer = filter.getViewer();

		this.labelProvider = new GraphInnerLabelProvider();
		this.treeViewer.setLabelProvider(labelProvider);

		// JFace requires hash lookup to be switched on before an input is set; the input is set
		// later in refreshCurrentCP. Element lookup then goes through equals and hashCode of the
		// tree elements.
		this.treeViewer.setUseHashlookup(true);

		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		this.treeViewer.getControl().setLayoutData(layoutData);

		ColumnViewerToolTipSupport.enableFor(this.treeViewer);

		// makeActions must run before hookSingleDoubleClickActions, because the double-click
		// listener calls doubleClickAction.
		makeActions();
		hookSingleDoubleClickActions();
		hookContextMenu();
		hookListeners();
		createToolBar();

		// resetState below installs defaultCP in the viewer, so defaultCP is created before that
		// call.
		StructureViewJob strJob = new StructureViewJob(this);
		strJob.schedule();
        defaultCP = new DefaultTreeContentProvider();
		resetState();

		getSite().setSelectionProvider(sp);
		partListener = new ViewPartListener(this);
		getSite().getPage().addPartListener(partListener);
	}

    /**
     * Resets current view data - can be used if undesired content providers change
     * are coming up
     */
    public void resetState() {
        // Clearing contentProviders makes the next setContentProviders treat any set as new,
        // because equals with null is false. That call rebuilds the toolbar and picks a provider
        // again.
        this.currentCP = null;
        this.contentProviders = null;
        this.setViewerContentProvider(defaultCP, null);        

        // Emptying the toolbar removes both the provider radio buttons and the export action.
        IToolBarManager mgr = this.getViewSite().getActionBars().getToolBarManager();
        mgr.removeAll();
        mgr.update(true);
        this.getViewSite().getActionBars().updateActionBars();        
        
    }	
	
	/**
	 * Only NodeFilter instances are removed, so the FilteredTree's pattern filter stays in place
	 * while the provider's filter is swapped. A null filter just removes the old node filters.
	 */
	private void refreshFilters(ViewerFilter filter)
	{
		ViewerFilter[] filters = this.treeViewer.getFilters();
		for (ViewerFilter f : filters)
		{
			if (f instanceof NodeFilter)
				this.treeViewer.removeFilter(f);
		}
		if (filter != null)
			this.treeViewer.addFilter(filter);
	}

	private void setViewerContentProvider(ITreeContentProvider provider, ViewerFilter filter)
	{
		refreshFilters(filter);
		this.treeViewer.setContentProvider(provider);
	}

	private void colorize(TreeItem[] items)
	{
		for (TreeItem item : items)
		{
			item.setForeground(new Color(this.treeViewer.getControl().getDisplay(), 200, 0, 0));
		}
	}

	/**
	 * syncExec blocks the calling thread until the selection provider has been updated on the UI
	 * thread, so this method may be called from any thread.
	 */
	public void setSelection(ISelection selection)
	{
		final ISelection ss = selection;
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                sp.setSelection(ss);                
            }
        });		
	}

	protected void hookListeners()
	{

		// This is one of two selection listeners; the other, added in
		// hookSingleDoubleClickActions, also runs on every change. Because the tree is SWT.SINGLE,
		// the loop sees at most one element. Each element's selection object goes to the graph
		// view, and graph members that carry a PATH_TS_NODES attribute also get their path marked.
		this.treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				IStructuredSelection sel = (IStructuredSelection) GraphInnerStructureView.this.treeViewer.getSelection();
				Iterator i = sel.iterator();
				while (i.hasNext())
				{
					Object selected = i.next();
					if (selected instanceof GraphInnerElement)
					{
						GraphInnerElement gie = (GraphInnerElement) selected;
						Object member = gie.getSelection();
						GraphInnerStructureView.this.analysisView.selectObject(member);
						if (member != null && member instanceof TSGraphMember
								&& ((TSGraphMember) member).hasAttribute("PATH_TS_NODES"))
						{
							InventoryPathUtils.markPath((TSGraphMember) member);
						}

					}
				}

			}
		});
	}

	private void makeActions()
	{
		// On double-click, the graph member of the first selected element is selected and fitted
		// in the graph canvas. Elements that have no node do nothing, and the member is cast to
		// TSEObject.
		this.doubleClickAction = new Action() {
			public void run() {
				ISelection selection = GraphInnerStructureView.this.treeViewer.getSelection();
				Object obj = ((IStructuredSelection) selection).getFirstElement();
				if (obj instanceof GraphInnerElement)
				{
					GraphInnerElement gie = (GraphInnerElement) obj;
					TSGraphMember node = gie.getNode();
					if (node != null)
					{
						GraphInnerStructureView.this.analysisView.selectAndFitInCanvas((TSEObject) node);
					}
				}

			}
		};
	}

	private void hookSingleDoubleClickActions()
	{

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
		// The event's selection is handed over but ignored; setPropertiesViewer reads the viewer
		// selection itself.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				setPropertiesViewer(event.getSelection());
			}

			// A selected node runs the click action that the provider's mouse hook returns, if
			// there is one. Any other element, including one without a node, schedules a
			// SelectionJob with a new EZEntityID and an empty selection. The cast to
			// StructureContentProvider holds here because the default provider shows no rows, so
			// no GraphInnerElement can be selected while it is installed.
			private void setPropertiesViewer(ISelection selection)
			{
				selection = treeViewer.getSelection();
				Object objSel = ((IStructuredSelection) selection).getFirstElement();

				if (objSel != null && objSel instanceof GraphInnerElement)
				{
					GraphInnerElement gie = (GraphInnerElement) objSel;
					StructureContentProvider cp = (StructureContentProvider) treeViewer.getContentProvider();

					TSGraphMember member = gie.getNode();
					if (member != null && member instanceof TSENode)
					{
						TSENode tsNode = (TSENode) member;
						if (tsNode != null && cp.getMouseActionsHook() != null)
						{
							Action action = cp.getMouseActionsHook().getClickSelection(tsNode);
							if (action != null)
								action.run();
						}
					}
					else
					{
						EZEntityID id = new EZEntityID();

						SelectionJob selectJob = new SelectionJob(id);
						selectJob.setSelection(new StructuredSelection());
						selectJob.schedule();
					}
				}

			}
		});
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus()
	{
		// Focus requests can arrive before the control is created or after it is disposed; both
		// cases are ignored.
		if (this.treeViewer != null)
		{
			Control c = this.treeViewer.getControl();
			if (c != null && !c.isDisposed())
			{
				c.setFocus();
			}
		}
	}

	/**
	 * Rebuilt each time the menu opens. Elements without a member ask the mouse hook for
	 * contributions for the element itself, nodes for the node, and edges for the edge plus the
	 * element's context data. Only ContributionItem and IMenuManager entries are added; other
	 * entries are ignored. An element with children also gets an action that expands its whole
	 * subtree. The "additions" separator is always added last.
	 */
	private void fillContextMenu(IMenuManager manager)
	{
		ISelection sel = this.treeViewer.getSelection();
		Object objSel = ((IStructuredSelection) sel).getFirstElement();

		if (objSel != null && objSel instanceof GraphInnerElement)
		{
			GraphInnerElement gie = (GraphInnerElement) objSel;
			StructureContentProvider cp = (StructureContentProvider) this.treeViewer.getContentProvider();

			TSGraphMember member = gie.getNode();
			List actions = null;
			if (member == null)
			{
				actions = cp.getMouseActionsHook() != null ? cp.getMouseActionsHook().getRightClickContributions(gie)
						: null;
			}
			else if (member instanceof TSENode)
			{
				TSENode tsNode = (TSENode) member;
				if (tsNode != null && cp.getMouseActionsHook() != null)
				{
					actions = cp.getMouseActionsHook().getRightClickContributions(tsNode);
				}
			}
			else if (member instanceof TSEEdge)
			{
				TSEEdge tsEdge = (TSEEdge) member;
				if (tsEdge != null && cp.getMouseActionsHook() != null)
				{
					actions = cp.getMouseActionsHook().getRightClickContributions(tsEdge, gie.getContextData());
				}
			}
			if (actions != null)
			{
				for (Object objItem : actions) {
					if (objItem instanceof ContributionItem)
					{
						ContributionItem item = (ContributionItem) objItem;
						manager.add(item);
					}
					else if (objItem instanceof IMenuManager)
					{
						IMenuManager item = (IMenuManager) objItem;
						manager.add(item);
					}
				}
			}
			if (!gie.getElems().isEmpty())
			{
				Action expandRightClickAction = new Action()
				{
					public void run()
					{
						GraphInnerStructureView.this.treeViewer.expandToLevel(gie, AbstractTreeViewer.ALL_LEVELS);
					}
				};
				expandRightClickAction.setText(Messages.getString(GraphInnerStructureView.class, "expand.toDepth.text"));
				manager.add(expandRightClickAction);
			}
		}

		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}

	private void hookContextMenu()
	{
		// setRemoveAllWhenShown empties the menu before every menuAboutToShow, so fillContextMenu
		// always builds it from the current selection.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(this.treeViewer.getControl());
		this.treeViewer.getControl().setMenu(menu);

		// Registering the menu with the site lets other plug-ins add items to its "additions"
		// group.
		getSite().registerContextMenu(menuMgr, this.treeViewer);
	}

	/**
	 * @param analysisView
	 *            The analysisView to set.
	 */
	public void setAnalysisView(GraphsView analysisView)
	{
		this.analysisView = analysisView;
	}

	/**
	 * The reverse direction: the graph selects a node and the tree follows. A null node is
	 * ignored.
	 */
	public void selectGraphNodeInTree(TSENode node)
	{
		if (node == null)
			return;
		TreeItem treeItem = getTreeItemForTSNode(node);
		if (treeItem != null)
		{
			// Setting the selection on the SWT Tree directly sends no selection event, so the
			// viewer listeners that push selections to the graph view do not run and no loop back
			// starts. foundItem is reset because searchTreeItems stops as soon as it is non-null.
			this.treeViewer.getTree().setSelection(treeItem);
			foundItem = null;
		}
		else
		{
			// When no item matches, the tree selection is cleared so that it does not point at a
			// stale element; a disposed tree is left alone.
			Tree tree = treeViewer.getTree();
			if (!tree.isDisposed())
				this.treeViewer.getTree().deselectAll();
		}
	}

	private TreeItem getTreeItemForTSNode(TSENode node)
	{
		// The probe element takes its label from the TAG_VISIBLE_ONLY_GRAPHINVENTORY attribute
		// when present, else from the node text. Matching then goes through
		// GraphInnerElement.equals.
		String tag = node.getText();
		if (node.hasAttribute("TAG_VISIBLE_ONLY_GRAPHINVENTORY"))
		{
			tag = (String) node.getAttributeValue("TAG_VISIBLE_ONLY_GRAPHINVENTORY");
		}
		GraphInnerElement gie = new GraphInnerElement(tag, node);
		// A node may carry an ALTERNATIVENODE attribute; a tree item matching that node counts as
		// a hit too.
		final TSENode alternativeNode = (TSENode) node.getAttributeValue("ALTERNATIVENODE");
		GraphInnerElement alternativeGie = null;
		if (alternativeNode != null)
		{
			alternativeGie = new GraphInnerElement(alternativeNode.getText(), alternativeNode);
		}
		Tree treeWidget = this.treeViewer.getTree();

		if (!treeWidget.isDisposed())
		{
			TreeItem[] treeItems = treeWidget.getItems();
			searchTreeItems(treeItems, gie, alternativeGie);
		}
		// The result is the shared foundItem field that the search sets, not a local value.
		return foundItem;
	}

	/** Tree item found by the last search in {@link #searchTreeItems} */
	private TreeItem foundItem = null;

	/**
	 * Depth-first preorder over the item tree; each item's data is compared with gie, then with
	 * alternativeGie. A collapsed item is expanded one level so that its child TreeItems exist,
	 * searched, and collapsed again. For example, with collapsed A holding B and B as the target:
	 * A does not match, A is expanded, B matches and is stored, then A is collapsed, and the next
	 * loop turn returns at once.
	 */
	private void searchTreeItems(TreeItem[] input, GraphInnerElement gie, GraphInnerElement alternativeGie)
	{
		for (int i = 0; input != null && i < input.length; i++)
		{
			if (foundItem != null)
				return;
			Object obj = input[i].getData();
			if (gie.equals((GraphInnerElement) obj))
			{
				foundItem = input[i];
				return;
			}

			if ((alternativeGie != null) && alternativeGie.equals((GraphInnerElement) obj))
			{
				foundItem = input[i];
				return;
			}
			boolean expandedState = false;
			if (foundItem == null)
			{
				if (!(this.treeViewer.getExpandedState(obj)))
				{
					this.treeViewer.expandToLevel(obj, 1);
					expandedState = true;
				}
				searchTreeItems(input[i].getItems(), gie, alternativeGie);
			}
			if (expandedState)
				this.treeViewer.collapseToLevel(obj, 1);

		}
	}

    /**
     * Dummy content provider - does nothing, default when no other providers can be available but the view is still viewable
     */
    private class DefaultTreeContentProvider implements ITreeContentProvider {

        
        /**
         * Together with the empty array from getElements, these make the viewer show no rows at
         * all.
         */
        public Object[] getChildren(Object parentElement) {
            return null;
        }

        public Object getParent(Object element) {
            return null;
        }

        public boolean hasChildren(Object element) {
            return false;            
        }


        private Object[] o = new Object[] {};

        public Object[] getElements(Object inputElement) {
            return o;
        }

        public void dispose() {
        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
        
    }
    /**
     * Sorts elements alphabetically by their label text
     *
     */
    class NameSorter extends ViewerSorter
    {
        /**
         * Names come from the viewer's label provider when it is an ILabelProvider, and from
         * toString otherwise. A StyledCellLabelProvider is not an ILabelProvider, so that case
         * also falls back to toString. Null names compare as empty. The default-locale Collator
         * orders them by locale rules rather than by raw character codes.
         */
        @SuppressWarnings("unchecked")
        public int compare(Viewer viewer, Object e1, Object e2)
        {
            String name1;
            String name2;
            if (viewer != null && viewer instanceof ContentViewer) {
                IBaseLabelProvider prov = ((ContentViewer) viewer).getLabelProvider();
                if (prov instanceof ILabelProvider) {
                    ILabelProvider lprov = (ILabelProvider) prov;
                    name1 = lprov.getText(e1);
                    name2 = lprov.getText(e2);
                }
                else {
                    name1 = e1.toString();
                    name2 = e2.toString();
                }
            }
            else {
                name1 = e1.toString();
                name2 = e2.toString();
            }
            if (name1 == null)
                name1 = EMPTY_STRING;
            if (name2 == null)
                name2 = EMPTY_STRING;
            return Collator.getInstance().compare(name1, name2);
        }
    }

	public void dispose()
	{
		IWorkbenchPage page = getSite().getPage();
		// Removes the listener added in createPartControl before the part itself is torn down.
		page.removePartListener(partListener);
		super.dispose();
	}

	/**
	 * Disposes the current provider and forgets it, while the stored provider set is kept; a
	 * pending observer runnable then does nothing.
	 */
	public void clearAtCloseTab() {
		if (this.currentCP != null)
		{
			this.currentCP.dispose();
			this.currentCP = null;
		}		
	}	
	/**
	 * {@inheritDoc}
	 */
	public void setPart(GraphsView view)
	{
		// Registers this view as the structure part of the given graph view.
		view.setStructurePart(this);
	}	
	
	public String getContributorId()
	{
		// The tabbed property sheet looks up its tabs under this contributor id.
		return "ezselection.contributor";
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		// A new page is built on each request. An EZSelection is passed on as the only element of
		// a StructuredSelection; any other selection passes on unchanged.
		if (adapter == IPropertySheetPage.class)
		{
			TabbedPropertySheetPage page = new TabbedPropertySheetPage(this)
			{
				public void selectionChanged(IWorkbenchPart part, ISelection selection)
				{
					if (selection instanceof EZSelection)
					{
						super.selectionChanged(part, new StructuredSelection(selection));
					}
					else
					{
						super.selectionChanged(part, selection);
					}
				}
			};
			return page;
		}

		return super.getAdapter(adapter);

	}

    /**
     * Sets the viewers/providers for this structure view
     * @param contentProviders
     */
    public void setContentProviders(Set<StructureContentProvider> contentProviders)
    {        
        // The argument must not be null. Set.equals compares elements, so a new set with the same
        // providers takes the cheaper branch below, which only syncs the check marks and
        // refreshes.
        if (!contentProviders.equals(this.contentProviders))
        {
            // Copying into a TreeSet orders the providers by their natural order, which also
            // orders the toolbar buttons. It needs the providers to be Comparable.
            this.contentProviders = new TreeSet<StructureContentProvider>(contentProviders);
            this.currentCP = null;
            // if exactly 1 new content provider - just use one as the current content provider
            if (this.contentProviders.size() == 1) {
            	this.currentCP = this.contentProviders.iterator().next();
            	this.currentCP.setCurrent(true);
        	}
        	// find the current content provider
            for (Iterator iterator = this.contentProviders.iterator(); iterator.hasNext();) {
        		StructureContentProvider structContentProvider = (StructureContentProvider) iterator.next();
        		if (structContentProvider.isCurrent()) {
        			this.currentCP = structContentProvider;
        			break;
        		}
        	}
            if (currentCP == null) {
            	// use default content provider as the current content provider
                for (Iterator iterator = this.contentProviders.iterator(); iterator.hasNext();) {
            		StructureContentProvider structContentProvider = (StructureContentProvider) iterator.next();
            		if (structContentProvider.isDefault()) {
            			this.currentCP = structContentProvider;
            			break;
            		}
            	}
                // Every toolbar item is cast to ActionContributionItem here and below, so the
                // toolbar must hold only action items.
                if (currentCP != null) {
                    currentCP.setCurrent(true);
                    IToolBarManager mgr = this.getViewSite().getActionBars().getToolBarManager();
                    for (int i = 0; i < mgr.getItems().length; i++) {
                        ActionContributionItem item = (ActionContributionItem) mgr.getItems()[i];
                        item.getAction().setEnabled(true);
                    }
                }
            }            
            
            // The refresh runs before createToolBar, so the export action is added for the
            // provider that was just chosen.
            this.refreshCurrentCP(false);
            this.createToolBar();
            return;
        }
    	// update check box
		IToolBarManager mgr = this.getViewSite().getActionBars().getToolBarManager();            
        // For the same set, only the check mark of each radio button is re-synced to currentCP.
        for (int i = 0; i < mgr.getItems().length; i++) {
            ActionContributionItem item = (ActionContributionItem) mgr.getItems()[i];
            if ( item.getAction() instanceof ToolbarAction) {
            	final ToolbarAction ta = (ToolbarAction) item.getAction();
            	if (ta.provider == this.currentCP) {
            		ta.setChecked(true);
            	} else {
            		ta.setChecked(false);
            	}
            }
        }
        this.refreshCurrentCP(false);
    }
    
    /**
     * The toolbar is always cleared first. Radio buttons appear only for more than one provider,
     * since a single provider needs no switch. update(true) forces the rebuilt items to be shown.
     */
    private void createToolBar()
    {
        IToolBarManager mgr = this.getViewSite().getActionBars().getToolBarManager();
        if(contentProviders != null && contentProviders.size() > 1)
        {
            mgr.removeAll();            
            for (Iterator iterator = this.contentProviders.iterator(); iterator.hasNext();) {
                StructureContentProvider provider = (StructureContentProvider) iterator.next();
                ToolbarAction ta = new ToolbarAction(provider);
                mgr.add(ta);
            }            
        }
        else
        {
            mgr.removeAll();            
        }

        checkAndCreateExportAction(mgr);
                
        mgr.update(true);
        this.getViewSite().getActionBars().updateActionBars();
    }

    
    /**
     * Adds the export action when the current content provider supports export
     */
    private void checkAndCreateExportAction(IToolBarManager mgr)
    {
        // Adds the export button only when a current provider exists and reports that it supports
        // export.
        if (currentCP != null && currentCP.hasExport())
        {
            ToolbarExportAction exportAction = new ToolbarExportAction();
            exportAction.setId(EZ_EXPORT_ACTION_ID);
            mgr.add(exportAction);
            exportAction.setEnabled(true);
        }
    }
    
    private void refreshCurrentCP(boolean considerExport)
    {
    	// remove the sorter before setting the new input to the tree viewer
    	treeViewer.setSorter(null);

        // The observer is attached before the input is set, so content changes reported from then
        // on refresh this provider's filter.
        if (this.currentCP != null) {
        	this.currentCP.setChangeObserver(co);
        	this.treeViewer.setInput(currentCP.getInputTree());
        	this.setViewerContentProvider(currentCP, currentCP.getViewerFilter());
        } else {
        	this.setViewerContentProvider(defaultCP, null);
        }
        if (this.currentCP != null) {
        	// The current provider is cast to StructureContentProviderAdapter, so every provider
        	// used here must be one. With a string sorter flag, the provider's own sorter is used,
        	// or nameSorter if it returns none; without the flag, the tree stays unsorted because
        	// the sorter was cleared above.
        	if (((StructureContentProviderAdapter) this.currentCP).hasStringSorter()) {
        		final ViewerSorter srt = ((StructureContentProviderAdapter) this.currentCP).getSorter();
        		if (srt != null)
        		{
        			this.treeViewer.setSorter(srt);
        		}
        		else
        		{
        			this.treeViewer.setSorter(this.nameSorter);
        		}
        	} 
        	// set label provider
        	final StyledCellLabelProvider lblProv = ((StructureContentProviderAdapter) this.currentCP).getLabelProvider();

        	if (lblProv != null) {
        		// Changing the label provider refreshes the viewer, so it is only set when it
        		// actually differs.
        		if (this.treeViewer.getLabelProvider() != lblProv) {
        			this.treeViewer.setLabelProvider(lblProv);
        		}
        	} else {
        		if (this.treeViewer.getLabelProvider() != labelProvider) {
        			this.treeViewer.setLabelProvider(labelProvider);
        		}
        	}
        }
        // Only the toolbar switch passes true. The existing export button is enabled to match the
        // new provider, or one is added when the new provider supports export and there was none
        // before.
        if (considerExport) {
            IToolBarManager mgr = this.getViewSite().getActionBars().getToolBarManager();
            IContributionItem exportItm = mgr.find(EZ_EXPORT_ACTION_ID);
            if (exportItm != null)
            {
                ToolbarExportAction exportAction = (ToolbarExportAction) ((ActionContributionItem) exportItm).getAction();
                if (currentCP != null)
                {
                    exportAction.setEnabled(currentCP.hasExport());
                }
                else
                {
                    exportAction.setEnabled(false);
                }
            }
            else
            {                
                if (currentCP != null  && currentCP.hasExport())
                {
                    checkAndCreateExportAction(mgr);
                    mgr.update(true);                
                }
            }
        }
    }
    
/**
 * Toolbar action for switching between different graph inner structure content providers
 *  
 */
class ToolbarAction extends Action {
    
    StructureContentProvider provider;
    
    public ToolbarAction(StructureContentProvider provider) {
        // A radio-style action with empty text, so the button shows only the provider's image and
        // tooltip.
        super(GraphInnerStructureView.EMPTY_STRING, IAction.AS_RADIO_BUTTON);
        this.provider = provider;
        this.setChecked(this.provider.isCurrent());
    }
    
    
    
    
    public String getToolTipText() {
        return provider != null ? provider.getToolbarName() : GraphInnerStructureView.EMPTY_STRING;
    }




    /**
     * Runs this action
     */
    @Override
    public void run ()
    {
    	// Only the button that ends up checked acts. It makes its provider current and clears the
    	// current flag on every other button's provider. Each toolbar item is cast to Action.
    	if (this.isChecked()) {
    		this.provider.setCurrent(true);
    		currentCP = this.provider;
            IToolBarManager mgr = GraphInnerStructureView.this
                    .getViewSite().getActionBars().getToolBarManager();
    		for (int i = 0; i < mgr.getItems().length; i++) {
    			Action action = (Action) ((ActionContributionItem) mgr.getItems()[i]).getAction();
    			if (action instanceof ToolbarAction) {
    				final ToolbarAction ta = (ToolbarAction) action;
    				if (ta != this) {
    					ta.provider.setCurrent(false);
    				}
    			}
    		}
    		refreshCurrentCP(true);
    	}

    }
    
    @Override
    public ImageDescriptor getImageDescriptor ()
    {
        return this.provider.getToolbarImage();
    }
}

/**
 * An inner class, so it reads currentCP from the enclosing view at run time rather than holding
 * its own provider.
 */
class ToolbarExportAction extends Action
{   
    /**
     * Custom compare for group inventory purposes
     *
     */
    private class CustomComparator implements Comparator<List<String>>
    {
    	/**
    	 * Rows hold names deepest first, so index 0 is the leaf and index 1 its parent. Null rows
    	 * sort first, and one-name rows after all longer rows. Longer rows sort by parent, then by
    	 * leaf. For example, ["a","x"] before ["b","w"] compares "x" with "w" and returns
    	 * positive, so the row under "w" comes first.
    	 */
    	public int compare(List<String> l1, List<String> l2)
    	{
    		
    		if (l1 == null && l2 ==  null)
    			return 0;
    		if (l1 == null)
    			return -1;
    		else if (l2 == null)
    			return 1;
    		else {
    			if (l1.size() == 1 && l2.size() == 1)
    				return l1.get(0).compareTo(l2.get(0));
    			else if (l1.size() == 1)
    				return 1;
    			else if (l2.size() == 1)
    				return -1;

    			else
    			{
    				if (l1.get(1).compareTo(l2.get(1)) == 0)
    				{
    					return l1.get(0).compareTo(l2.get(0));
    				}
    				else
    				{
    					return l1.get(1).compareTo(l2.get(1));
    				}
    			}
    			
    		}
    	}
    	
    }
    
    
    /**
     * Rows of the inventory export, one list of element names per leaf path
     */
    private List<List<String>> exportList = new ArrayList<List<String>>();
    
    
	public ToolbarExportAction()
	{
		super(GraphInnerStructureView.EMPTY_STRING, AS_PUSH_BUTTON);
		this.setChecked(false);
	}
	
    public String getToolTipText()
    {
        String toolTip = Messages.getString(GraphInnerStructureView.class, "export.file.tooltip");
        return currentCP != null ? toolTip : GraphInnerStructureView.EMPTY_STRING;
    }	
	
	@Override
	public void run()
	{
	    L.debug("Export Graph Inventory action starts");
		// Cleared so that each export starts from an empty row list. If the input is not a
		// GraphInnerElement, the file dialog still opens and an empty file is written.
		this.exportList.clear();
		if(currentCP != null)
		{
		    Object tree = currentCP.getInputTree();
		    if (tree != null && tree instanceof GraphInnerElement)
		    {
		        GraphInnerElement root = (GraphInnerElement) tree;
		        parseChildren(root);
		    }
		
		    // Null means the dialog was cancelled, and then nothing is written.
		    String pathFile = this.getExportPath();
		    
            if (pathFile != null)
            {
                this.saveToFile(pathFile);
            }		    
		}
		L.debug("Export action finished execution");
	}


    /**
     * Search for valid graph tree paths, map them a pair of node/level, add them to the path list
     */
    private void parseChildren(GraphInnerElement root) {
        if (root != null)
        {
            // An explicit stack of (element, depth) pairs gives an iterative depth-first walk.
            // Children are pushed in order and so popped in reverse; saveToFile sorts the rows
            // afterwards. path holds the names from the current element up to the root, deepest
            // first.
            Stack<Pair<GraphInnerElement, Integer>> stack = new Stack<Pair<GraphInnerElement, Integer>>();
            LinkedList<String> path = new LinkedList<String>();
            Integer level = new Integer(0);
    
            // push root to stack
            stack.push(new Pair<GraphInnerElement, Integer>(root, level));
    
            while (!stack.isEmpty())
            {
                Pair<GraphInnerElement, Integer> node = stack.pop();
    
                // moving back up the tree: drop the deeper entries from the path
                while (level > node.getSecond())
                {
                    if (!path.isEmpty())
                    {
                        path.removeFirst();
                        level--;
                    }
                }
                
                String name = node.getFirst().getName();
                if (name != null)
                {
                    name = parseName(node.getFirst());
                }
                path.add(0, name); // a nameless element keeps its level in the path, and no column in the row
                
                level = node.getSecond();                
    
                // add elems
                List<GraphInnerElement> children = node.getFirst().getElems();
                if (children.isEmpty())
                {
                    // A root without children produces no row. After a leaf's row is copied, its
                    // own name is dropped so that a sibling at the same depth replaces it.
                    if (level > 0)
                    {
                        exportList.add(new ArrayList<String> (path)); // add a copy
                        exportList.get(exportList.size() - 1).removeAll(Collections.singleton(null));
                        path.removeFirst();
                    }
                }
                else
                {
                    for (GraphInnerElement child : children) {
                        stack.push(new Pair<GraphInnerElement, Integer>(child, level + 1));    
                    }
                }
    
            }
        }
    }

    /**
     * Removes any useless information from the element
     * 
     * @param graphInnerElement
     * 
     * @return favor name prior to any other information (removes parenthesis information if
     * only name present)
     */
    private String parseName(GraphInnerElement graphInnerElement)
    {
        // When the element's label equals its node's name, the label is kept whole. Otherwise the
        // text from the last "(" on is cut and the rest trimmed, so "PROG1 (batch)" becomes
        // "PROG1".
        String result = graphInnerElement.getName();
        
        if (graphInnerElement.getNode() != null)
        {
            String nodeName = (String) graphInnerElement.getNode().getName();
            if (nodeName != null && nodeName.equals(result))
            {
                return nodeName;
            }
        }
        
        if (result != null && result.lastIndexOf("(") >= 0)
        {
            int pos = result.lastIndexOf("(");
            result = result.substring(0, pos);
            result = result.trim();
        }
        return result;
        
    }
    
    /**
     * Write results to output
     * 
     * @param file
     */
    public void saveToFile(String file)
    {
    	final String SEPARATOR = ",";
    	
        FileWriter fWriter = null;
        try {
	            // The file is created or truncated even when there are no rows, leaving it empty.
	            fWriter = new FileWriter(file);
	            BufferedWriter br = new BufferedWriter(fWriter);
	            if (!exportList.isEmpty()) 
	            {
	            	// Each row is padded at the front with separators up to the longest row, so
	            	// roots line up in the last column. With a longest row of 3, ["X","R"] is
	            	// written as ",X,R". There is no line break after the last row.
	            	Collections.sort(this.exportList, new CustomComparator());
	            	final int maxListSize = this.getMaxListSize(this.exportList);
		            for (Iterator<List<String>>  it = exportList.iterator(); it.hasNext();) 
		            {
		            	List<String> list = it.next();
		            	if (list != null)
	            		{
		            		if (list.size() < maxListSize)
		            		{
		            			for (int i = list.size(); i < maxListSize;i++)
		            			{
		            				br.write(SEPARATOR);
		            			}
		            		}
			            	for (int i = 0; i < list.size(); i++)
			            	{
			                        	br.write(list.get(i));
			                        	if (i < list.size() -1)
			                        		br.write(SEPARATOR);
			            	}
			            	if (it.hasNext())
			            		br.newLine(); 
	            		}
		            	else
		            	{
		            		// A null row becomes an empty line of maxListSize-1 separators.
		            		for (int i = 0; i < maxListSize-1;i++)
	            			{
	            				br.write(SEPARATOR);
	            			}
		            		if (it.hasNext())
			                    {
			                        br.newLine();
			                    }	
		            	}
		            }
		            // The buffered writer is flushed here because the finally block closes only
		            // the underlying FileWriter.
		            br.flush();
	            }
	        } catch (Exception e) {
	        	// Any failure is logged and shown to the user in an error dialog instead of being
	        	// thrown.
	        	L.error("Error occurred when exporting file: {}", e.getMessage());
	        	MessageDialog.openError(GraphInnerStructureView.this.getViewSite().getShell(), Messages.getString(GraphInnerStructureView.class, "export.file.txt"), e.getMessage()); //$NON-NLS-1$
	        } finally {
	            try {
	                if (fWriter != null)
	                    fWriter.close();
	            } catch (IOException e) {
	                L.error("cannot save exported file ", e);
	            }
	        }
	
	    }

	    /**
		 * Get the max size of inventory lists (how many elements are on one row).
		 * The purpose of this is to compensate for 'holes' in the inventory tree.
		 */
		private int getMaxListSize(List<List<String>> exportList)
		{
			// For example, rows of sizes 2, 3 and 1 give 3; an empty list gives 0.
			int maxListSize = 0;
			for (List<String> list: exportList)
			{
		        if (list != null && list.size() > maxListSize)
					maxListSize = list.size();
			}
			return maxListSize;
		}

	    /**
     * Get the path where results will be exported
     */
    private String getExportPath()
    {
        String result = null; 
        String allFiles = "*.*";
        String csvExtension = "*.csv";
        // A save dialog that lists CSV files first; open returns null when the user cancels.
        FileDialog fDialog = new FileDialog( GraphInnerStructureView.this.getViewSite().getShell(), SWT.SAVE);
        fDialog.setFilterExtensions(new String[] { csvExtension, allFiles });
        fDialog.setText(Messages.getString(GraphInnerStructureView.class, "export.file.txt"));
        result = fDialog.open(); 
        
        return result;
    }



	
    public ImageDescriptor getImageDescriptor ()
    {
        ImageDescriptor descriptor = Activator.getImageDescriptor("icons/exportGraphInventory.png");
        
        return descriptor;
    }	
}
}

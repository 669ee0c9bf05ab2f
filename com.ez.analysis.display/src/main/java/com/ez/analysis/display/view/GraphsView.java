/*
 * Hosts graph tabs and keeps three companion views in step with the selected tab: an overview
 * whose AWT frame shows the tab's overview component, a structure view whose tree shows the tab's
 * content providers, and a filters view. The companions register through setOverviewPart,
 * setStructurePart and setFiltersPart, and each registration then refreshes that companion for the
 * current tab. Tab refresh, tab removal and closing all tabs push updates to every companion.
 * Swing work is queued with SwingUtilities.invokeLater and SWT work goes through Display.asyncExec
 * or syncExec. A legend action toggles the legend of the selected tab's control, and
 * selectAndFitInCanvas fits a graph object together with its neighbours.
 */
package com.ez.analysis.display.view;

import com.ez.analysis.display.Activator;
import com.ez.analysis.display.Messages;
import com.ez.analysis.display.utils.AnalysisDisplayLogUtil;
import com.ez.internal.graphmodel.EZSelection;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.gui.EZFitInCanvasCommand;
import com.ez.workspace.analysis.graph.model.GraphNodeIDSegment;
import com.ez.workspace.preferences.PreferenceUtils;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.interactive.command.TSCommandManager;
import com.tomsawyer.interactive.swing.TSSwingCanvas;

import java.awt.Frame;
import java.awt.Label;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphsView extends AnalysisView {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor 2003, 2018.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
    private static final Logger L = LoggerFactory.getLogger(GraphsView.class);

    /**
     * How many rounds of neighbour collection selectAndFitInCanvas runs; stays 2 unless the
     * constructor reads a value from preferences.
     */
    private int numberOfLinks = 2;


    /** the structure part to be associated with this overview */
    private GraphInnerStructureView structureView = null;


    /**
     * Legend toggle shared by all tabs; its checked state is synced to the selected tab in
     * addLegendAction and read back in toogleLegend.
     */
    private Action legendAction = null;

    /** the overview frame */
    protected Frame overviewFrame = null;
    /** the overview part */
    protected GraphOverview overviewPart = null;

    /**
     * Reusable runnable for setSelection; created on first use and given a new node before each
     * run.
     */
    private SelectInStructTree selectInStructTree = null;
    /** structure tree refresh task */
    protected AnalysisView.RefreshStructTree refreshStructTree = null;
    /** filters refresh thread */
    protected AnalysisView.RefreshFilters refreshFilters = null;
    private static final String LEGEND_TEXT = Messages.getString(GraphsView.class, "btnLegend");
    
    /**
     * Reads the zoom-levels preference, using the parsed default as fallback; a missing or
     * non-numeric default throws NumberFormatException, which is logged and leaves numberOfLinks
     * at 2.
     */
    public GraphsView() {
	IPreferencesService service = Platform.getPreferencesService();
	Object defZoomLevel = PreferenceUtils.getDefaultValue("levelsZoomPreference");

	try {
	    int defZoomNo = Integer.parseInt((String) defZoomLevel);
    	    numberOfLinks = service.getInt("com.ez.workspace", "levelsZoomPreference", defZoomNo, null);
	} catch (NumberFormatException nfe){
	    L.error("error on retrieving the zoomLevel number",nfe);
	}
    }

    /*
     * @see WorkbenchPart#createPartControl
     */
    @Override
    public void createPartControl(Composite parent) {
	super.createPartControl(parent);

	// show the overview view & structure view as soon as this view
	// is displayed
	IWorkbenchPage page = getSite().getPage();
	// Look up both companion views first so that only views not yet on the page are opened.
	IViewReference overviewRef = page.findViewReference("com.ez.analysis.display.view.GraphOverview");
	IViewReference innerRef = page.findViewReference("com.ez.analysis.display.view.GraphInnerStructureView");
	if (overviewRef == null) {
	    try {
		L.debug ("showing overview");
		page.showView("com.ez.analysis.display.view.GraphOverview");
	    } catch (Throwable pie) {
		L.error("could not show overview ", pie);
	    }
	}
	if (innerRef == null) {
	    try {
		L.debug ("showing innergraphview");
		page.showView("com.ez.analysis.display.view.GraphInnerStructureView");
	    } catch (Throwable pie) {
		L.error("could not show innergraphview ", pie);
	    }
	}
    }

    @Override
    protected void initElements() {
	// The action's run delegates to toogleLegend, so the action's checked state is what gets
	// applied to the selected tab.
	legendAction = new Action() {
		@Override
		public void run() {
		    toogleLegend();
		}
	    };
	ImageDescriptor id = Activator.getImageDescriptor("icons//legend.gif");
	legendAction.setImageDescriptor(id);
	legendAction.setText(LEGEND_TEXT);
	legendAction.setToolTipText(LEGEND_TEXT);
    }
    
    /**
     * Adds the legend toggle only for tabs that have a legend, and syncs its checked state with
     * whether that tab's control currently shows its legend.
     */
    protected void addLegendAction(PartInfo info, IContributionManager manager, boolean enabled) {
	if (info.hasLegend){
	    manager.add(new ActionContributionItem(legendAction));
	    legendAction.setChecked(info.control.isLegendVisible());
	    legendAction.setEnabled(enabled);
	}
    }
    
    /**
     * Applies the action's checked state to the legend of the selected tab's control, then gives
     * focus back to that control; nothing happens if no tab is selected or the tab has no legend.
     */
    private void toogleLegend() {
	CTabItem item = folder.getSelection();

	if (item != null) {
	    PartInfo selInfo = (PartInfo)tabs.get(item);
	    
	    if (selInfo!= null && selInfo.hasLegend) {
		// set legend
		selInfo.control.setLegendVisible(legendAction.isChecked());
		
		// reset focus
		selInfo.control.forceFocus();
	    }
	}
    }
    
    /**
     * @param pInfo
     */
    @Override
    protected void doRefresh(PartInfo pInfo) {
        // Refreshes all three companions for the given tab: overview frame, structure tree and
        // filters.
        refreshOverviewFrame(pInfo);
        refreshStructTree(refreshStructTree, pInfo);
        refreshFilters(refreshFilters, pInfo);
    }

    /**
     * @param pInfo
     */
    @Override
    protected void refreshOverviewFrame(PartInfo pInfo) {
        // refresh overview frame
        if (overviewFrame != null && pInfo != null) {
            // The overview frame is an AWT container, so it is emptied and refilled on the Swing
            // event thread; an empty Label fills it when the tab has no overview component, and
            // validate() lays out the new child.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    overviewFrame.removeAll();
                    if (pInfo.overviewComponent != null) {
                        overviewFrame.add(pInfo.overviewComponent);
                        pInfo.overviewComponent.repaint();
                    } else {
                        overviewFrame.add(new Label());
                    }
                    overviewFrame.validate();
                }
            });

        } else {
            // Reached when no overview part has registered yet or no tab info was given.
            L.debug("overview frame null (not created)");
            AnalysisDisplayLogUtil.debug(Messages.getString (GraphsView.class, "overview.notCreated.message"));
        }
    }

    /**
     * @param pInfo
     */
    @Override
    public void refreshStructTree(PartInfo pInfo) {
        // Three cases: an enabled tab with content providers loads them into the tree, a disabled
        // tab only resets the tree state, and missing info or providers empties the tree and
        // resets it; a disposed tree is left untouched.
        if (structureView != null) {
            if (structureView.treeViewer != null) {
                Tree structTree = structureView.treeViewer.getTree();
                if (!structTree.isDisposed()) {
                    if (pInfo != null && pInfo.contentProviders != null) {
                        if (pInfo.enabled) {
                            structureView.setContentProviders(pInfo.contentProviders);
                        } else {
                            structureView.resetState();
                        }
                    } else {
                        structTree.removeAll();
                        structureView.resetState();
                    }
                }

            } else {
                L.warn("tree viewer from Structure view is not created");
            }
        } else {
            L.warn("structure view is null in refreshTree");
        }
    }

    /**
     * @param refreshStructTree
     * @param pInfo
     */
    @Override
    public void refreshStructTree(RefreshStructTree refreshStructTree, PartInfo pInfo) {
        // A null task is replaced by a new one, so a call without a stored task still refreshes.
        if (refreshStructTree == null) {
            refreshStructTree = new RefreshStructTree();
        }
        // The tab info rides on the task object; if the same task is queued twice before running,
        // both runs see the later info.
        refreshStructTree.pInfo = pInfo;
        Display.getDefault().asyncExec(refreshStructTree);
    }

    @Override
    protected void clearAtRemoveTabItem(CTabItem item, PartInfo pInfo) {
        // Each companion is cleared before the tab's references are dropped, so the refreshes
        // still see this tab's info.
        if (pInfo.overviewComponent != null) {
            pInfo.overviewComponent.removeAll();
            refreshOverviewFrame(pInfo);
        }
        if (pInfo.contentProviders != null) {
            pInfo.contentProviders = null;
            refreshStructTree(refreshStructTree, pInfo);
        }
	
	if (pInfo.control!= null) {
	    pInfo.control.setLegend(null);
	}
	pInfo.selectionListener = null;
	
        // dispose of data and views info
        pInfo.id = null;
        // Filter info is nulled before refreshFilters so the filters view is refreshed with the
        // tab's filters already gone.
        pInfo.graphFilterInfo = null;
        refreshFilters(refreshFilters, pInfo);
        pInfo.graphInfo = null;
        // update view with the current selected page
        CTabItem selItem = folder.getSelection();
        // If another tab remains selected, its page, action bars and all three companions are
        // refreshed so they stop showing the removed tab.
        if (selItem != null && selItem != item) {
            AnalysisDisplayLogUtil.debug(Messages.getString (GraphsView.class, "refresh.log.message"));
            PartInfo selInfo = (PartInfo) tabs.get(selItem);
            refreshItem(selItem);
            contributeToActionBars(selInfo, true);
            refreshOverviewFrame(selInfo);
            refreshStructTree(refreshStructTree, selInfo);
            refreshFilters(refreshFilters, selInfo);
        }
    }

    @Override
    protected void closeAllTabs() {
        // Super closes the tabs first; then the overview frame is emptied on the Swing thread, the
        // structure tree reset and the filters refreshed with no tab.
        super.closeAllTabs();
        // erase components from structure and overview views
        if (overviewFrame != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    overviewFrame.removeAll();
                    overviewFrame.repaint();
                }
            });
        }
        if (structureView != null) {
            structureView.resetState();
        }
        refreshFilters(refreshFilters, null);
    }

    /**
     * Carries the node to select across the call to the SWT display thread.
     */
    class SelectInStructTree implements Runnable {
        TSENode node = null;
        public void run() {
            structureView.selectGraphNodeInTree(node);
        }
    }

    /**
     * Sets the overview part to the selected(current) tab item
     * 
     * @param overviewPart
     *            The overviewPart to set.
     */
    public void setOverviewPart(GraphOverview overviewPart) {
        // The frame is taken from the overview part so later refreshes can fill it directly.
        this.overviewPart = overviewPart;
        this.overviewFrame = overviewPart.overviewFrame;
        // update view with the current selected page
        CTabItem item = folder.getSelection();
        if (item != null) {
            PartInfo info = (PartInfo) tabs.get(item);
            // refresh the overview frame
            if (info != null) {
                refreshOverviewFrame(info);
            }
        }
    }

    @Override
    public void setSelection(ISelection selection) {
	// The structure view gets the selection too, whether or not it names a graph node.
	super.setSelection(selection);
	
        if (structureView != null) {
            structureView.setSelection(selection);
        }

	// Only a selection whose entity carries a graph-node segment leads to a tree selection;
	// syncExec blocks until the node is selected in the structure tree.
	if (selection instanceof EZSelection && structureView != null && structureView.treeViewer != null) {
	    // select the node in the tree
	    EZEntityID entityId = ((EZSelection)selection).getSelectedEntity();
	    
	    if (entityId != null) {
		GraphNodeIDSegment graphSG = (GraphNodeIDSegment) entityId.getSegment(GraphNodeIDSegment.class);

		if (graphSG != null) {
		    if (selectInStructTree == null) {
			selectInStructTree = new SelectInStructTree();
		    }
		    selectInStructTree.node = graphSG.getNode();
		    Display.getDefault().syncExec(selectInStructTree);
		}
	    }	
	}
    }

    /**
     * Sets the structure part to this view
     * 
     * @param structurePart
     *            The structurePart to set.
     */
    public void setStructurePart(GraphInnerStructureView structurePart) {
        // Links both ways: the structure view gets a back reference to this view, then its tree is
        // filled for the selected tab.
        structureView = structurePart;
        structurePart.setAnalysisView(this);
        // update the page with the current selected resource
        CTabItem item = folder.getSelection();
        if (item != null) {
            PartInfo info = (PartInfo) tabs.get(item);
            // refresh the structure tree
            if (info != null) {
                L.trace("-------------- refresh structure view------------------");
                refreshStructTree(refreshStructTree, info);
            }
        }
    }

    /**
     * Sets the filters part to this view and shows the filters of the selected tab in it
     * 
     * @param filtersPart
     *            The filtersPart to set.
     */
    @Override
    public void setFiltersPart(GraphFiltersView filtersPart) {
        filtersView = filtersPart;
        // Deferred to the display thread so the filters view shows the selected tab's filters
        // after it has finished registering.
        Display.getDefault().asyncExec(() -> refreshFilters(refreshFilters, (PartInfo) tabs.get(folder.getSelection())));
    }

    @Override
    public void dispose() {
        
        // Each companion view is hidden in its own try block, so a failure hiding the overview
        // still lets the structure view be hidden; references are nulled and super.dispose runs
        // last.
        if (overviewPart != null) {
            try {
                IWorkbenchPartSite ps = overviewPart.getSite();
                if (ps != null) {
                    IWorkbenchPage pg = ps.getPage();
                    if (pg != null) {
                        pg.hideView(overviewPart);
                    }
                }
            } catch (Throwable t) {
                L.warn("error while hiding overview", t);
            }
            overviewPart = null;
        }
        if (structureView != null) {
            try {
                IWorkbenchPartSite ps = structureView.getSite();
                if (ps != null) {
                    IWorkbenchPage pg = ps.getPage();
                    if (pg != null) {
                        pg.hideView(structureView);
                    }
                }
            } catch (Throwable t) {
                L.warn("error while hiding structureView", t);
            }
            structureView = null;
        }
        super.dispose();
    }
    
    /**
     * Deselects everything, selects obj through selectObject and fits the canvas to the selected
     * node plus the neighbours collected within numberOfLinks rounds; does nothing if no tab or
     * canvas is found.
     */
    public void selectAndFitInCanvas(TSEObject obj) {
	CTabItem item = getUserArea().getSelection();
	if (item != null) {
	    PartInfo info = (PartInfo) tabs.get(item);
	    if (info != null) {
		final TSSwingCanvas canvas = (TSSwingCanvas) info.canvasComponent;

		
        	if (canvas != null) {
        	    final EZFitInCanvasCommand fit = new EZFitInCanvasCommand(canvas);
        	    canvas.deselectAll(false);
        	    TSENode nodeSelected = selectObject(obj);
        	    // A red border marks a selected node that differs from obj; when obj is itself the
        	    // selected node, the border is set to blue further down.
        	    if (nodeSelected != null && obj != nodeSelected) {

        		nodeSelected.setAttribute("Selected_Border_Color", TSEColor.red);
        	    }

        	    List adjacentNodeList = new ArrayList();
        	    List inputNodes = new ArrayList();
        	    if (nodeSelected != null) {

        		final TSENode node = (TSENode) obj;
        		inputNodes.add(nodeSelected);
        		// Breadth-wise expansion: with numberOfLinks 2, round one collects the selected
        		// node's neighbours and round two collects their neighbours; a round returning
        		// nothing ends the loop early.
        		for (int i = 0; i < numberOfLinks; i++) {

        		    List ret = collectAdjacentNodes(inputNodes);
        		    if (ret.size() == 0) {
        			break;
        		    }
        		    adjacentNodeList.addAll(ret);
        		    inputNodes.clear();
        		    inputNodes.addAll(ret);
        		}

        		// When no neighbours were found, the node's PARENTFORFIT attribute value, if
        		// present, becomes the context the fit frames.
        		if (adjacentNodeList.size() == 0 && node.hasAttribute("PARENTFORFIT")) {
        		    adjacentNodeList.add(node.getAttributeValue("PARENTFORFIT"));
        		}

        		fit.setNode(nodeSelected);

        		fit.setParents(adjacentNodeList);

        		if (obj == nodeSelected) {
        			nodeSelected.setAttribute("Selected_Border_Color", new TSEColor(0, 153, 255));
        		}
        	    }
        	    // The fit command is transmitted through the canvas's command manager on the Swing
        	    // event thread; when no node was selected it carries no node or parents.
        	    SwingUtilities.invokeLater(new Runnable() {
        		public void run() {
        		    TSCommandManager mgr = canvas.getCommandManager();
        		    mgr.transmit(fit);
        		}
        	    });
        	}
	    }
	}
    }
}

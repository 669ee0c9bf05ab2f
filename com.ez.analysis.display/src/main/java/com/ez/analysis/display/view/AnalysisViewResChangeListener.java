package com.ez.analysis.display.view;

import com.ez.analysis.display.utils.Utils;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.change.DirtyStatus;
import com.ez.workspace.change.EZResourceModifiedEvent;
import com.ez.workspace.change.IEZResourceChangedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * When changes are done in workspace resources that are current used in some views of the display plugin
 * some actions should be done in order to keep the user informed about this change, showing some
 * symbols before the tabs. This listener does these functions,
 * when a change occur, we reformat the name of the tab.
 */
public class AnalysisViewResChangeListener implements IEZResourceChangedListener {

	/**
     * Copyright string
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Company\n\u00a9 Copyright Example Company\n\n";
	private static final char DIRTY_SYMBOL = '*';
	/**
	 * The map is kept by reference, not copied, so each event sees the tabs open at that moment.
	 * Its values are expected to be PartInfo.
	 */
	private Map infos;
    	
	/**
	 * The constructor of the listener, the infos map is a map of PartInfos extracted from 
	 * the <code>AnalysisView</code> class.
	 */
    public AnalysisViewResChangeListener(Map infos) {
		this.infos = infos;
	}
    
    /**
     * Handle a modified resource when the modification occur. Based on the type of the modification,
     * we have different notifications for the user.
     */
	public void resourceModified(EZResourceModifiedEvent event) {
		handleDirtyGraph(event);
	}
	
	/**
	 * Based on the dirty status and the current PartInfo object, place a mark just before the tab name.
	 */
	private void markAsDirtyTab(final AnalysisView.PartInfo partInfo, final DirtyStatus isDirty)	{
	 if(partInfo != null) {
	  // SWT widgets may only be touched on the UI thread, so the text change is queued there
	  // instead of done in the calling thread.
	  Display.getDefault().asyncExec(new Runnable() {    
	     public void run() {
	      final CTabItem item = partInfo.item;
	      // The tab can be closed between queueing and running, so disposal is checked inside the
	      // runnable.
	      if ((item != null) && !item.isDisposed()) {
	         String currentText = item.getText();
	            currentText = markAsDirtyText(currentText,isDirty);
	            // A null text leaves the tab untouched.
	            if(currentText != null){
	                item.setText(currentText);
	            }
	        }
	        
	    }
	   });
	  }
	}
	
	/**
	 * Based on the current text and the current status, put a mark before the tab name.
	 * @param text the current tab text
	 * @param dirty the dirty status
	 * @return the marked text
	 */
	private String markAsDirtyText(String text, DirtyStatus dirty) {
	   return Utils.computeDirtyText(text, dirty);
	}
	
	
	/**
	 * Based on the type of the received event, handle the dirty status of the graph, putting a mark before the tabs that 
	 * are using the changed resources.
	 * @param event the resource modification event
	 */
	private void handleDirtyGraph(EZResourceModifiedEvent event) {
		
		if(event != null){
			if(event.getResource() != null){
				IResource resource = event.getResource();
				if(resource != null){
					// build a set of affected resources
					List<IResource> resources = new ArrayList<IResource>();
					resources.add(resource);

					// get all information about the visible analyses
					Collection<AnalysisView.PartInfo> partInfos = new ArrayList<AnalysisView.PartInfo>(infos.values());

					// mark any affected analysis as dirty
					Iterator<AnalysisView.PartInfo> iterator = partInfos.iterator();
					while (iterator.hasNext()) {
						AnalysisView.PartInfo partInfo = iterator.next();
						if(partInfo!= null){
							GraphInfo graphInfo = partInfo.graphInfo;
							if(graphInfo != null){
								// The event type is both the status checked against the graph and
								// the mark placed on the tab.
								boolean haveToMarkResources = graphInfo.checkResourcesInAnalsysis(resources, event.getType());
								if (haveToMarkResources) {
									markAsDirtyTab(partInfo, event.getType());
								}
							}
						}
					}
				
				}
			}
		}
	}

	
}

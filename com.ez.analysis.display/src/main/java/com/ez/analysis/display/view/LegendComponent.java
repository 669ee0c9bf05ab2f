/*
 * Composite that shows a main area either alone in a FillLayout or, when a legend is visible, in a
 * FormLayout with the main area left of a draggable vertical sash and the legend to its right.
 * Builders supply both parts: setMainAreaBuilder must run before refresh or setLegendVisible,
 * which lay out the main area. setLegend only records a new builder and marks a rebuild; refresh
 * then discards the old sash and legend and rebuilds them if the legend was visible.
 */
package com.ez.analysis.display.view;

import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

public class LegendComponent extends Composite {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor 2003, 2022.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	private Composite all;
	private Composite main;
	private Composite legend;
	private ComponentBuilderInterface legendBuilder;
	private Sash sash;
	private Listener listener;
	/**
	 * Requested legend state; kept even when no legend builder is set, so a later refresh can
	 * restore it.
	 */
	boolean legendVisible = false;
	private FormData sashdata;
	/**
	 * Set by setLegend when the builder reference changes; refresh then clears the old legend
	 * before laying out again.
	 */
	boolean needRebuild = false;

	public LegendComponent(Composite parent, int style) {
			super(parent, style);
			
			all = this;			
			all.setLayout(new FillLayout());
	}

	public void setMainAreaBuilder(ComponentBuilderInterface mainBuilder){
    	// create main area
		main = mainBuilder.buildComponent(all);
	}
	
	public void refresh(){
		// need rebuild
		if (needRebuild){
			clear();
			// need to restore the legend
			if (legendVisible){
				setLegendVisible(legendVisible);
			}
		}
		
		// Reattaches the main area to this composite before the layout data is reset.
		main.setParent(all);
		
		if (legendVisible) {
			// need to reset the main window 
			FormData fData = new FormData();
			
			if (legendVisible) {
				fData.left = new FormAttachment(0, 0);
				fData.right = new FormAttachment(sash, 0);
				fData.top = new FormAttachment(0, 0);
				fData.bottom = new FormAttachment(100, 0);
			} 
			
			main.setLayoutData(fData);
		}
		// update the layout
		all.layout(true, true);
	}
	
	public void setLegend(ComponentBuilderInterface legendBuilder){
		// Compares references, so passing the same builder again does not force a rebuild.
		needRebuild = this.legendBuilder != legendBuilder;
		this.legendBuilder = legendBuilder;
	}
	
	public void setLegendVisible(boolean legendVisible){
		this.legendVisible = legendVisible;
		
		// Returns early when the legend is already shown, since the sash exists only while it is.
		if (legendVisible && sash != null){
			// nothing to change
			return;
		}
		
		if (legendBuilder != null){
			if (legendVisible){
			    all.setLayout(new FormLayout());
			
				// create sash
				sash = new Sash(all, SWT.VERTICAL | SWT.BORDER);
				sash.setVisible(false);
				// sash form data
				sashdata = new FormData();
			
				sashdata.top = new FormAttachment(0, 0);
				sashdata.bottom = new FormAttachment(100, 0);
				// The sash starts at 65% of the width unless the builder asks for a positive
				// percent below.
				sashdata.left = new FormAttachment(65, 0);
				sash.setLayoutData(sashdata);
			    
				// add the sash resize listener
				listener = new Listener(){
			    public void handleEvent(Event e) {	    			
			    	    Rectangle sashRect = sash.getBounds();
			    	    Rectangle shellRect = all.getClientArea();
			    	    // Clamps a drag so the sash stays 20 pixels from each edge; with a
			    	    // 500-pixel client width and a 3-pixel sash the limit is 477, so a drag to
			    	    // 490 lands at 477 and one to 5 lands at 20.
			    	    int right = shellRect.width - sashRect.width - 20;
			    	    e.x = Math.max(Math.min(e.x, right), 20);
			    	    if (e.x != sashRect.x)  {
			    	        // After a drag the sash is placed at an absolute pixel offset instead
			    	        // of a percentage.
			    	        sashdata.left = new FormAttachment(0, e.x);
			    	        all.layout();
			    	    }
			    	}
				};
				sash.addListener(SWT.Selection, listener);
				
				// reset the main window 
				FormData fData = new FormData();
				if (legendVisible) {
					fData.left = new FormAttachment(0, 0);
					fData.right = new FormAttachment(sash, 0);
					fData.top = new FormAttachment(0, 0);
					fData.bottom = new FormAttachment(100, 0);
				} 
				main.setLayoutData(fData);
				
				// create legend
		    	legend = legendBuilder.buildComponent(all);
				
		    	if (legendBuilder.getPercent() > 0){
	        		sashdata.left.numerator  = legendBuilder.getPercent();	       			 
	        	}
		    	
		    	// set legend layout
		    	FormData legendData = new FormData();        	
	        	
		    	legendData.left = new FormAttachment(sash, 0);
		    	legendData.right = new FormAttachment(100, 0);
		    	legendData.top = new FormAttachment(0, 0);
		    	legendData.bottom = new FormAttachment(100, 0);
		    	
		    	legend.setLayoutData(legendData);
	    				    	
		    	// Sash and legend are shown only after their layout data is attached.
		    	sash.setVisible(true);
		    	legend.setVisible(true);
			} else {
				// remove the sash & legend component
				clear();
			}
		} else {
			// Without a legend builder the main area fills the composite whatever the requested
			// state.
			all.setLayout(new FillLayout());
		}

		all.layout();
	}
	
	/**
	 * cleanup after building the legend component
	 */
	private void clear(){
		// The listener is removed before disposing the sash, and the legend's children are
		// disposed before the legend, returning to a FillLayout with only the main area.
		if (sash != null){
			sash.removeListener(SWT.Selection, listener);
			sash.dispose();
			sash = null;
		}
		
		if (legend != null){
			Control[] ctrls = legend.getChildren();
			for (Control ctrl : ctrls){
				if (ctrl != null){
					ctrl.dispose();
				}
			}
			legend.dispose();
			legend =null ;
		}
		all.setLayout(new FillLayout());
	}
	
	public boolean isLegendVisible(){
		return legendVisible;
	}
}

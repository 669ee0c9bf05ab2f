/*
 * Hosts the graph overview in an AWT frame embedded in an SWT composite through the SWT-AWT
 * bridge. createPartControl builds the frame, registers a part listener and schedules a job with
 * this view. setPart hands this view to the graph view as its overview part. dispose removes the
 * listener and releases both the frame and the composite.
 */
package com.ez.analysis.display.view;

import com.ez.analysis.display.job.GraphOverviewJob;
import com.ez.analysis.display.listener.ViewPartListener;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

/**
 * Displays the overview of the graph in an AWT frame
 * embedded in the view.
 * 
 * 
 */
public class GraphOverview extends ViewPart implements GraphPartView {

    /**
     * Copyright string
     */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Company\n\u00a9 Copyright Example Company\n\n";
	/**
	 * Exposed publicly. It is null until createPartControl runs and then holds one empty AWT
	 * panel.
	 */
	public Frame overviewFrame = null;
	Composite panel = null;
	private IPartListener2 partListener = null;

	@Override
	public void createPartControl(Composite parent)	{

		// SWT.EMBEDDED is required for SWT_AWT to create a frame inside this composite.
		panel = new Composite(parent, SWT.EMBEDDED);
		panel.setLayout(new FillLayout());
		overviewFrame = SWT_AWT.new_Frame(panel);
    	overviewFrame.add(new Panel());
		
		partListener = new ViewPartListener(this);
		this.getSite().getPage().addPartListener(partListener);
		
		GraphOverviewJob ovJob = new GraphOverviewJob(this);
		ovJob.schedule();
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
        // The listener added in createPartControl is removed first, so the page stops calling back
        // into a view that is being disposed.
        IWorkbenchPage page = this.getSite().getPage();
        page.removePartListener(partListener);
        // the AWT frame must be disposed on the AWT event thread
        EventQueue.invokeLater(new Runnable() {
            public void run() {
            	overviewFrame.dispose();
            }
        });
        // The SWT composite is disposed right away on the current thread, while the frame's
        // disposal is queued to run later on the AWT thread.
        panel.dispose();
		super.dispose();
	}

	@Override
	public void setPart(GraphsView view) {
		view.setOverviewPart(this);
	}

}

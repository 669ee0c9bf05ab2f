/*
 * Shows the filters of the current graph as check boxes that the user can toggle. A stack layout
 * switches between a placeholder label and a folder with two tabs. setFilters rebuilds the by-type
 * tab's check boxes from a GraphFilterInfo and brings the folder to the front, or shows the label
 * again when there are no filters. Each toggle, whether through the shared FilterSelection handler
 * or the meta-edge box, is written straight back into the stored filterInfo. The view also
 * schedules a job and registers a part listener with itself when its controls are created.
 */
package com.ez.analysis.display.view;

import com.ez.analysis.display.Messages;
import com.ez.analysis.display.job.FiltersViewJob;
import com.ez.analysis.display.listener.ViewPartListener;
import com.ez.workspace.analysis.graph.model.GraphFilter;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.part.ViewPart;

/**
 * View for graph filters : 
 * -tab with filter type selection
 * -tab with filter detail
 * 
 *
 */
public class GraphFiltersView extends ViewPart implements GraphPartView {

	/**
     * Copyright string
     */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Company\n\u00a9 Copyright Example Company\n\n";
	private GraphsView analysisView;
	private IPartListener2 partListener = null;
	private Label noFiltersLabel;
	private Composite filters;
	private StackLayout stackLayout = null;
	private Composite component = null;
	private Composite byTypePanel = null;
	private Composite typesPanel = null;
	private Composite byDetailPanel = null;
	/**
	 * Set only through setFilters. The selection handlers read this field when a click happens, so
	 * they act on the most recently supplied info.
	 */
	private GraphFilterInfo filterInfo = null;
	
	/**
	 * One handler instance is shared by every filter check box, which lets setFilters detach it
	 * from each old box before disposing that box.
	 */
	private FilterSelection selectionHandler = new FilterSelection();

	@Override
	public void createPartControl(Composite parent)	{
		component = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		// The stack layout shows only its topControl. The label stays on top until setFilters
		// receives at least one filter.
		component.setLayout(stackLayout);
		
		noFiltersLabel = new Label(component, SWT.NONE);
		noFiltersLabel.setText(Messages.getString(GraphFiltersView.class, "test.label.text"));
		stackLayout.topControl = noFiltersLabel;
		
		filters = new Composite(component, SWT.NONE);
		filters.setLayout(new FillLayout());

		// The folder lives inside the filters composite, so swapping the stack's top control hides
		// or shows both tabs together.
		CTabFolder folder = new CTabFolder(filters, SWT.BORDER);
		folder.setSimple(false);
		
		// first tab filters by type
		CTabItem item = new CTabItem(folder, SWT.NONE);
		item.setText(Messages.getString(GraphFiltersView.class, "item.text"));
		byTypePanel = new Composite(folder, SWT.NONE);
		FormLayout fl = new FormLayout();
		byTypePanel.setLayout(fl);
		item.setControl(byTypePanel);
		folder.setSelection(item);
		
	    Button showMeta = new Button(byTypePanel, SWT.CHECK);
	    showMeta.setText(Messages.getString(GraphFiltersView.class, "showMeta.button.text"));
	    showMeta.addSelectionListener(new SelectionAdapter() {
	    	@Override
	    	public void widgetSelected(SelectionEvent e) {
	    		// This box can only be seen while the filters composite is on top. setFilters
	    		// raises that composite only after storing a non-null info that has filters, so
	    		// filterInfo is set when this fires.
	    		filterInfo.setUseMetaEdges(((Button)e.getSource()).getSelection());
	    	}
	    });
		
		typesPanel = new Composite(byTypePanel, SWT.NONE);
		// Two columns hold one filter per row: the check box showing the filter's image, then a
		// label with its text.
		GridLayout gl = new GridLayout(2, false);
		typesPanel.setLayout(gl);
		

        // The form attachments pin the meta check box across the top. The types panel runs from
        // just below it to the bottom edge and to both sides.
        FormData fd = new FormData();
        fd.top = new FormAttachment(0);
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        showMeta.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(showMeta,0);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(100);
		typesPanel.setLayoutData(fd);
		// Placeholder content. setFilters disposes every child of typesPanel, this label included,
		// on its first call with filters.
		Label l = new Label(typesPanel, SWT.NONE);
		l.setText(Messages.getString(GraphFiltersView.class, "label.text"));	

		
		
		// second tab filters by detail
		CTabItem item2 = new CTabItem(folder, SWT.NONE);
		item2.setText(Messages.getString(GraphFiltersView.class, "filter.bydetail.item.text"));
		byDetailPanel = new Composite(folder, SWT.NONE);
		RowLayout rl = new RowLayout();
		byDetailPanel.setLayout(rl);
		item2.setControl(byDetailPanel);

		
		// The job and the part listener both receive this view. They are set up last, once every
		// widget they might reach has been created.
		FiltersViewJob filtersJob = new FiltersViewJob(this);
		filtersJob.schedule();

		partListener = new ViewPartListener(this);
		this.getSite().getPage().addPartListener(partListener);
	}

	@Override
	public void setPart(GraphsView view) {
		this.analysisView = view;
	}

	@Override
	public void setFocus() {
	}
	
	/**
	 * This touches SWT widgets, so it must run on the display thread. A null info, or one with an
	 * empty filter list, only shows the placeholder label and leaves the old check boxes in place.
	 * Otherwise the type tab is rebuilt from scratch; for example, three filters yield three rows,
	 * which is six children in typesPanel.
	 */
	public void setFilters(GraphFilterInfo filterInfo) {
		this.filterInfo = filterInfo;
		if (filterInfo == null || filterInfo.getFilters().size() == 0) {
			stackLayout.topControl = noFiltersLabel;
			component.layout();
		} else {
			// Old boxes are detached from the shared handler before disposal, so the handler is
			// not left registered on dead widgets.
			Control[] children = typesPanel.getChildren();
			for (Control c : children) {
				if (c instanceof Button) {
					((Button)c).removeSelectionListener(selectionHandler);
				}
				c.dispose();
			}
			for (GraphFilter gf : filterInfo.getFilters()) {
				Button b = new Button(typesPanel, SWT.CHECK);
				b.addSelectionListener(selectionHandler);
				b.setData(gf);
				// The initial checked state comes from the info's own record for this filter, not
				// from any earlier box.
				b.setSelection(filterInfo.getSelection(gf));
				Image image = gf.image;
				b.setImage(image);
				Label l = new Label(typesPanel, SWT.NONE);
				l.setText(gf.text);
			}
			// The rebuilt grid is laid out first. Then the folder is raised and the stack is laid
			// out again so the change becomes visible.
			typesPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			typesPanel.layout();
			stackLayout.topControl = filters;
			byDetailPanel.layout();
			component.layout();
		}
	}
	
	
	/**
	 * Reads the GraphFilter stored as widget data when the box was built, and passes its new
	 * checked state to the current filterInfo.
	 */
	class FilterSelection extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			GraphFilter gf = (GraphFilter)((Button)e.getSource()).getData();
			boolean b = ((Button)e.getSource()).getSelection();
			filterInfo.selectionChanged(gf, b);
		}
	}
	
}

package com.ez.analysis.display;

import com.ez.analysis.display.view.AnalysisView;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for selection events and forwards them to the view.
 */
public class AnalysisViewSelectionListener implements ISelectionListener {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(AnalysisViewSelectionListener.class);

	private AnalysisView view;

	/**
	 * Constructor
	 * 
	 * @param view the view on which the listener is registered
	 */
	public AnalysisViewSelectionListener(AnalysisView view) {
		// The view is not null-checked here; a null view only fails with a NullPointerException on
		// the first selection event.
		this.view = view;
	}

	/**
	 * Invoked by selection events
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

		// Nothing is filtered here: every event this listener receives goes to the view, with the
		// part and selection unchanged.
		view.notifySelection(part, selection);
	}

}

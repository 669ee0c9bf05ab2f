package com.ez.analysis.display.listener;

import com.ez.analysis.display.view.GraphPartView;
import com.ez.analysis.display.view.GraphsView;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Part listener of a companion view: hands a {@link GraphsView} that becomes active or visible to the companion.
 */
public class ViewPartListener implements IPartListener2 {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	private GraphPartView partView;

	/**
	 * Constructor
	 * 
	 * @param partView the companion view
	 */
	public ViewPartListener(GraphPartView partView) {
		this.partView = partView;
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		handOn(partRef);
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		handOn(partRef);
	}

	private void handOn(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof GraphsView) {
			partView.setPart((GraphsView) part);
		}
	}
}

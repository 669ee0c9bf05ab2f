package com.ez.analysis.display.listener;

import com.ez.analysis.display.view.AnalysisView;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

/**
 * CTabFolder2 listener of an {@link AnalysisView}: the close button of a tab removes the tab through the view.
 */
public class EZTabListener extends CTabFolder2Adapter {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	private AnalysisView view;

	/**
	 * Constructor
	 * 
	 * @param view The view into which this listener is installed
	 */
	public EZTabListener(AnalysisView view) {
		this.view = view;
	}

	@Override
	public void close(CTabFolderEvent event) {
		view.removeTabItem((CTabItem) event.item);
	}
}

package com.ez.analysis.display.listener;

import com.ez.analysis.display.view.AnalysisView;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Listens the select event on a {@link CTabItem} object. This listener is installed on the {@link CTabFolder} object. It refreshes
 * the Detail tab.
 */
public class EZSelTabListener implements SelectionListener {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	private AnalysisView view;

	/**
	 * Constructor
	 * 
	 * @param view The view into which this listener is installed
	 */
	public EZSelTabListener(AnalysisView view) {
		this.view = view;
	}

	/**
	 * Default selection, such as a double-click or Enter, is ignored; only a plain selection
	 * refreshes the details.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The cast assumes that the item is a CTabItem, and a different item type throws
		// ClassCastException. A null item is passed on as null.
		CTabItem tab = (CTabItem) e.item;
		view.refreshDetailsFor(tab);
	}
}

package com.ez.analysis.display.view;

/**
 * A companion view of the {@link GraphsView}, such as the overview, structure or filters view.
 */
public interface GraphPartView {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	/**
	 * Hands the graphs view to this companion.
	 * 
	 * @param view the graphs view
	 */
	void setPart(GraphsView view);
}

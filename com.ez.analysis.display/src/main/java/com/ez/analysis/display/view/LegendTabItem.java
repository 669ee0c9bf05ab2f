/*
 * Tab item that creates a legend component in the same tab folder, using the style given to the
 * tab.
 */
package com.ez.analysis.display.view;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

public class LegendTabItem extends CTabItem {

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	/**
	 * Created by the constructor and held for the tab's lifetime.
	 */
	private LegendComponent legendComponent = null;
	
	public LegendTabItem(CTabFolder parent, int style) {
		super(parent, style);
		
		legendComponent = new LegendComponent(parent, style);
	}
}

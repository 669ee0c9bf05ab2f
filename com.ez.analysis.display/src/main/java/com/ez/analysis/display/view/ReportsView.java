/*
 * ReportsView is an AnalysisView whose overview, structure and filter setters, refresh step and
 * tab-removal hook all have empty bodies, so parts handed to it are dropped and refreshes or
 * removed tabs change nothing here.
 */
package com.ez.analysis.display.view;

import org.eclipse.swt.custom.CTabItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportsView extends AnalysisView {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
    private static final Logger L = LoggerFactory.getLogger(ReportsView.class);

    /**
     * The part is discarded without calling the superclass setter.
     */
    @Override
    public void setOverviewPart(GraphOverview part) {
        // do nothing
    }

    @Override
    public void setStructurePart(GraphInnerStructureView structurePart) {
        // do nothing
    }

    @Override
    public void setFiltersPart(GraphFiltersView filtersPart) {
        // do nothing
    }

    /**
     * A refresh of this view does nothing, and the superclass refresh is not called.
     */
    @Override
    protected void doRefresh(PartInfo pInfo) {
        // do nothing
    }

    /**
     * A removed tab needs no cleanup here.
     */
    @Override
    protected void clearAtRemoveTabItem(CTabItem item, PartInfo pInfo) {
        // do nothing
    }
    
    

}

package com.ez.analysis.display.utils;

import com.ez.workspace.change.DirtyStatus;

/**
 * When the dirty status of analysis or graph elements have changed, we want to display a notification
 * message before the analysis tabs to notify that something has changed.
 * A set of static operations does this work.
 * 
 *
 */
public class Utils {
	
	/**
     * Copyright string
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Company\n\u00a9 Copyright Example Company\n\n";
    /**
     * Upper limit for the part before the last '('. A 20-char prefix keeps its first 17 chars plus
     * "...", so it ends up 20 chars long.
     */
    private static final Integer MAXIM_TAB_NAME_LENGHT = new Integer(17);

	/**
	 * Compute the dirty text based on the current text string and the new dirty status.
	 * Any existing mark is replaced by the symbol of the new status.
	 * @param text The text to be changed.
	 * @param dirty The new dirty status.
	 * @return Return the new changed name.
	 */
    public static String computeDirtyText(String text, DirtyStatus dirty)    {
        String result = text;
        // A null text or a null status returns the text unchanged. Only a null text yields null.
        if((dirty != null) && text != null)	{
            // The old mark is stripped first so that repeated status changes replace the mark
            // instead of stacking marks.
            text = removeExistingMark(text);
            StringBuffer sb = new StringBuffer();
            sb.append(dirty.getSymbol());
            sb.append(text);
            result  = sb.toString();
        }
        return result;
    }

    /**
     * Deletes the dirty status mark added before the name of the graph
     */
    private static String removeExistingMark(String text)    {
        String result = text;
        if(text != null)  {
            for(DirtyStatus status:DirtyStatus.values())  {
                String symbol = status.getSymbol(); 
                // A status with an empty symbol is skipped, because startsWith would match it for
                // any text.
                if(text.startsWith(symbol) && symbol.length() > 0) {
                    result = text.substring(symbol.length());
                    // stop searching, a single occurrence is possible
                    break;
                }
            }
        }
        return result;
    }
    
	/**
	 * Truncates the part of <code>text</code> before the last '(' if it is too long.
	 * @param text the tab text
	 * @return the possibly truncated text
	 */
	public static String truncateTextIfNecessary(String text) {
	    final StringBuffer buf = new StringBuffer();
	    // Only the last '(' splits the text, so the trailing parenthesised part is never
	    // shortened. Text without '(' is returned as is. Text must not be null. Example:
	    // "ABCDEFGHIJKLMNOPQRST(Impact)" becomes "ABCDEFGHIJKLMNOPQ...(Impact)".
	    int idx = text.lastIndexOf('(');
	    if (idx != -1) {
	        String inputs = text.substring(0, idx);
	        String analysisname = text.substring(idx);
	        if (inputs.length() > MAXIM_TAB_NAME_LENGHT.intValue()) {
	            inputs = inputs.substring(0, MAXIM_TAB_NAME_LENGHT.intValue()).concat("...");
	        }
	        buf.append(inputs).append(analysisname);
	    } else {
	        buf.append(text);
	    }
	    return buf.toString();
	}
	
}

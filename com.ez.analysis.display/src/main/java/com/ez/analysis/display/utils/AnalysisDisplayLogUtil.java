package com.ez.analysis.display.utils;

import com.ez.internal.utils.LogUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Is used to log the plugin errors/exceptions in the Error Log view
 * of the eclipse IDE;
 * Based on a constant each specific type of event is logged
 * 
 */

public class AnalysisDisplayLogUtil {
	
	/**
     * Copyright string
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Company\n\u00a9 Copyright Example Company\n\n";
    
	/**
	 * OK, DEBUG and INFO gate ok(), debug() and info(). All start false, so those messages are
	 * dropped until a caller sets the flag. warn() and err() always log.
	 */
	public static boolean DEBUG = false;
	public static boolean OK = false;
	public static boolean INFO = false;
	
	public static void log(int severity,int code,String msg,Throwable e)	{
		// The plugin id is the status source, so entries in the Error Log are attributed to this
		// plugin.
		IStatus status = new Status(severity,"com.ez.analysis.display",code,msg,e);
		LogUtil.displayErrorMessage(status, false);
	}	
	
	public static void ok(String s)	{
		if(OK) log(IStatus.OK,IStatus.OK,s,null);
	}
	
	public static void debug(String s)	{
		if(DEBUG) log(IStatus.INFO,1,s,null);
	}
	
	public static void info(String s)	{
		if(INFO) log(IStatus.INFO,2,s,null);
	}
		
	public static void warn(String s,Throwable e)	{
		log(IStatus.WARNING,3,s,e);
	}
	
	public static void err(String s,Throwable e)	{
		log(IStatus.ERROR,4,s,e);
	}
}

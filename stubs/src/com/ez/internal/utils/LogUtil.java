/*
 * Stand-in for the maker's com.ez.internal LogUtil: writes a status to the platform log (the Error Log view).
 * Not the maker's code.
 */
package com.ez.internal.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Logging to the platform log.
 */
public class LogUtil {

	/**
	 * Logs the status, and shows it in an error dialog when <code>showDialog</code> is set.
	 */
	public static void displayErrorMessage(IStatus status, boolean showDialog) {
		Platform.getLog(LogUtil.class).log(status);
		if (showDialog) {
			Display.getDefault().asyncExec(() -> ErrorDialog.openError(null, null, status.getMessage(), status));
		}
	}
}

/*
 * Holds one selection for the analysis views and passes each change to the registered listeners
 * synchronously, on the caller's thread. The selection starts as an empty structured selection, so
 * getSelection returns a non-null value before the first setSelection call.
 */
package com.ez.analysis.display;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection provider of the analysis views: keeps the selection it is given and tells its listeners.
 */
public class EZSelectionProvider implements ISelectionProvider {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	/**
	 * ListenerList skips a listener that is already registered, and iteration runs over a
	 * snapshot, so a listener may remove itself while being notified.
	 */
	private ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();

	private ISelection selection = StructuredSelection.EMPTY;

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Keeps the selection and notifies the listeners.
	 */
	@Override
	public void setSelection(ISelection selection) {
		// The selection is stored before notifying, so listeners calling getSelection see the new
		// value; setting an equal selection still fires an event.
		this.selection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}
}

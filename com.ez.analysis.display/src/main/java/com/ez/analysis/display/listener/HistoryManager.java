package com.ez.analysis.display.listener;

import com.ez.analysis.display.Activator;
import com.ez.analysis.display.Messages;
import com.ez.analysis.display.view.AnalysisView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * The History Manager. It is created for every {@link CTabFolder} object, so a {@link AnalysisView} has it's own history manager. The
 * history manager registers for it's owner {@link CTabFolder} object a {@link SelectionListener} which registers any selected tab
 * from the folder. It provides actions for navigating through the history, Back and Forward action.
 * 
 */
public class HistoryManager implements SelectionListener {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
			"\u00A9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	/**
	 * Entries are CTabItem objects. The same item may appear more than once, but registerItem and
	 * deleteItem never leave it twice in a row.
	 */
	private List history = new ArrayList(); // list of registered tabs
	private Action backAction = null;
	private Action forwardAction = null;
	/**
	 * Index into history. It is -1 only when deleteItem has emptied the history.
	 */
	private int current = 0; // current position in history
	private AnalysisView view;

	/**
	 * Constructor
	 * 
	 * @param view The view on which this history manager is registered
	 */
	public HistoryManager(AnalysisView view) {
		this.view = view;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Fires only on user selection. CTabFolder.setSelection called from code sends no event,
		// so Back, Forward and programmatic selections do not pass through here.
		registerItem((CTabItem) e.item);
	}

	/**
	 * Registers this item as the current item. When regitering a new item, any item after it will be discarded. As an example, supose
	 * that manager has a history of tab1, tab2 tab3, tab4 and current pointer is on tab2. When navigating back, the current position will
	 * move to tab1, but history still has tab1 - tab4, with the current pointer on tab1. When registering now a new item (tab99) to the
	 * history, all items from tab2 to tab4 will be discarded and history will contain tab1 and tab99. It's current pointer will be
	 * pointing to tab99.
	 * 
	 * 
	 * @param item
	 */
	public void registerItem(CTabItem item) {

		// Drops the forward part of the history: with [A,B,C,D] and current at 1, C and D are
		// removed.
		for (int i = history.size() - 1; i > current; i--) {
			history.remove(i);
		}

		int size = history.size();
		// Re-selecting the last entry does not store it again, so [A,B] plus B stays [A,B].
		if (size == 0 || history.get(size - 1).equals(item) == false) {
			history.add(item);
		}
		size = history.size();
		if (size > 0) {
			current = size - 1;
		}

		// Requires initActions to have run, because both actions are null before that.
		setActionsEnablement();
	}

	/**
	 * Deletes a tab item from history list.
	 * 
	 * @param item the tab item
	 */
	public void deleteItem(CTabItem item) {
		int pos = history.indexOf(item);
		if (pos != -1) {
			// Example: removing B from [A,B,A,C] gives [A,A,C], and the loop below folds that to
			// [A,C].
			history.removeAll(Collections.singleton(item));
			for (int i = history.size() - 1; i > 0; i--) {
				if (history.get(i).equals(history.get(i - 1))) {
					history.remove(i); // the tabs beside the deleted one were the same
				}
			}
		}
		// After a delete, the pointer always moves to the last entry. On an empty history it
		// becomes -1, which disables both actions.
		current = history.size() - 1;
		setActionsEnablement();
	}

	/**
	 * Puts a tab item in the place of another one in the history list, as when a tab is moved.
	 * 
	 * @param item the tab item
	 * @param newItem the tab item that takes its place
	 */
	public void replaceItem(CTabItem item, CTabItem newItem) {
		int pos = history.indexOf(item);
		if (pos != -1) {
			// Only the first occurrence is replaced. current stays valid because the list size
			// does not change.
			history.set(pos, newItem);
		}
	}

	private void setActionsEnablement() {

		int size = history.size();
		if (current > 0) {
			backAction.setEnabled(true);
		} else {
			backAction.setEnabled(false);
		}

		if (current < size - 1) {
			forwardAction.setEnabled(true);
		} else {
			forwardAction.setEnabled(false);
		}
	}

	/**
	 * Retrieves the back tab item.
	 * 
	 * @return - the back tab item
	 */
	public CTabItem getBackItem() {
		return current > 0 ? (CTabItem) history.get(current - 1) : null;
	}

	/**
	 * Retrieves the forward tab item.
	 * 
	 * @return - the forward tab item
	 */
	public CTabItem getForwardItem() {
		return current < history.size() - 1 ? (CTabItem) history.get(current + 1) : null;
	}

	public Action getBackAction() {
		return backAction;
	}

	public Action getForwardAction() {
		return forwardAction;
	}

	/**
	 * Initializes the back and forward action for history navigation. Also sets the enablement of the actions
	 * 
	 * @param folder The folder for which the history action were created
	 */
	public void initActions(final CTabFolder folder) {

		forwardAction = new Action() {
			@Override
			public void run() {
				CTabItem forwardItem = getForwardItem();
				if (forwardItem != null) {
					// setSelection sends no selection event, so the history is not truncated here
					// and the pointer has to be moved by hand below.
					folder.setSelection(forwardItem);
					view.refreshDetailsFor(forwardItem);
					current++;
					setActionsEnablement();
				}
			}
		};
		forwardAction.setText(Messages.getString(HistoryManager.class, "txtFw")); //$NON-NLS-1$
		forwardAction.setToolTipText(Messages.getString(HistoryManager.class, "txtFw")); //$NON-NLS-1$
		ImageDescriptor id = Activator.getImageDescriptor("icons//forward.gif"); //$NON-NLS-1$
		forwardAction.setImageDescriptor(id);
		forwardAction.setEnabled(false);

		backAction = new Action() {
			@Override
			public void run() {
				CTabItem backItem = getBackItem();
				if (backItem != null) {
					folder.setSelection(backItem);
					view.refreshDetailsFor(backItem);
					current--;
					setActionsEnablement();
				}
			}
		};
		backAction.setText(Messages.getString(HistoryManager.class, "txtBack")); //$NON-NLS-1$
		backAction.setToolTipText(Messages.getString(HistoryManager.class, "txtBack")); //$NON-NLS-1$
		id = Activator.getImageDescriptor("icons//back.gif"); //$NON-NLS-1$
		backAction.setImageDescriptor(id);
		backAction.setEnabled(false);
	}
}

/*
 * Checks the tab history of HistoryManager against a real SWT CTabFolder holding three tabs.
 * Registering a tab adds a step, and registering the same tab twice in a row adds none. Deleting a
 * tab removes only that tab. The back and forward actions are enabled just when a back or forward
 * item exists. Each test gets a new shell, folder, tabs and history, and disposing the shell
 * afterwards also disposes the folder and tabs inside it.
 */
package com.ez.analysis.display.listener;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of the tab history: registering, deleting, and the bounds of back and forward.
 */
public class HistoryManagerTest {

	private Shell shell;
	private CTabItem a;
	private CTabItem b;
	private CTabItem c;
	private HistoryManager history;

	@BeforeEach
	public void createTabs() {
		shell = new Shell(Display.getCurrent());
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		a = new CTabItem(folder, SWT.NONE);
		b = new CTabItem(folder, SWT.NONE);
		c = new CTabItem(folder, SWT.NONE);
		// The history is built with null and given the folder only through initActions, which runs
		// before any test reads getBackAction or getForwardAction.
		history = new HistoryManager(null);
		history.initActions(folder);
	}

	@AfterEach
	public void disposeTabs() {
		shell.dispose();
	}

	@Test
	public void backAndForwardStopAtTheEndsOfTheHistory() {
		// A new history has nothing on either side.
		assertNull(history.getBackItem());
		assertNull(history.getForwardItem());
		history.registerItem(a);
		history.registerItem(a);
		assertNull(history.getBackItem(), "the same tab twice is one step");
		assertFalse(history.getBackAction().isEnabled());
		history.registerItem(b);
		// Once b follows a, b is current with a behind it and nothing ahead, so only back is
		// enabled.
		assertSame(a, history.getBackItem());
		assertNull(history.getForwardItem());
		assertTrue(history.getBackAction().isEnabled());
		assertFalse(history.getForwardAction().isEnabled());
	}

	@Test
	public void registeringDropsTheTabsAfterTheCurrentOne() {
		history.registerItem(a);
		history.registerItem(b);
		history.registerItem(c);
		// With a, b and c registered, c is current; deleting c leaves b current with a behind it.
		history.deleteItem(c);
		assertSame(a, history.getBackItem());
		// Registering c again puts it right after b, so back is b and nothing is forward.
		history.registerItem(c);
		assertSame(b, history.getBackItem());
		assertNull(history.getForwardItem());
	}

	@Test
	public void deletingATabDropsOnlyThatTab() {
		history.registerItem(a);
		history.registerItem(b);
		history.registerItem(c);
		// Deleting b from the middle leaves a behind the current c and nothing ahead.
		history.deleteItem(b);
		assertSame(a, history.getBackItem());
		assertNull(history.getForwardItem());
		// Deleting a as well leaves c with no history, so back turns disabled.
		history.deleteItem(a);
		assertNull(history.getBackItem());
		assertFalse(history.getBackAction().isEnabled());
	}
}

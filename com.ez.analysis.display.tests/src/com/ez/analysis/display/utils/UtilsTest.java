/*
 * Checks two Utils helpers for tab text. computeDirtyText puts one status mark in front of a title
 * and swaps any mark already there. truncateTextIfNecessary shortens only a long name before the
 * last parenthesised part.
 */
package com.ez.analysis.display.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ez.workspace.change.DirtyStatus;

import org.junit.jupiter.api.Test;

/**
 * The rules of the tab text: dirty mark and truncation.
 */
public class UtilsTest {

	@Test
	public void dirtyTextPutsTheStatusSymbolInFrontReplacingAnEarlierOne() {
		assertEquals("*A.graph (Call Graph)", Utils.computeDirtyText("A.graph (Call Graph)", DirtyStatus.CHANGED));
		// An earlier mark is replaced rather than stacked: REMOVED turns the leading * into !.
		assertEquals("!A.graph (Call Graph)", Utils.computeDirtyText("*A.graph (Call Graph)", DirtyStatus.REMOVED));
		assertEquals("A.graph (Call Graph)", Utils.computeDirtyText("A.graph (Call Graph)", DirtyStatus.NOT_DIRTY));
		// With a null status, the text comes back as it was, mark included.
		assertEquals("*A.graph", Utils.computeDirtyText("*A.graph", null));
	}

	@Test
	public void truncationCutsOnlyTheLongPartBeforeTheLastParenthesis() {
		// The long name is cut, and the ellipsis is put straight before the parenthesis, dropping
		// the space. A short name, or a text with no parenthesis even when long, stays whole.
		assertEquals("A_VERY_LONG_INPUT...(Call Graph)", Utils.truncateTextIfNecessary("A_VERY_LONG_INPUT_NAME.graph (Call Graph)"));
		assertEquals("SHORT.graph (Graph)", Utils.truncateTextIfNecessary("SHORT.graph (Graph)"));
		assertEquals("A_VERY_LONG_INPUT_NAME.graph", Utils.truncateTextIfNecessary("A_VERY_LONG_INPUT_NAME.graph"));
	}
}

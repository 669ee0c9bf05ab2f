/* Stand-in for Tom Sawyer Perspectives' TSCommandManager: runs commands against a canvas. Not the vendor's code. */
package com.tomsawyer.interactive.command;

import java.awt.Component;

/**
 * Runs commands and repaints the canvas afterwards.
 */
public class TSCommandManager {

	private final Component canvas;

	/** Creates a manager for this canvas. */
	public TSCommandManager(Component canvas) {
		this.canvas = canvas;
	}

	/** Runs the command, then repaints the canvas. */
	public void transmit(TSCommand command) {
		command.doAction();
		if (canvas != null) {
			canvas.repaint();
		}
	}
}

/* Stand-in for Tom Sawyer Perspectives' TSCommand: an action carried out by the command manager. Not the vendor's code. */
package com.tomsawyer.interactive.command;

/**
 * A command that the command manager carries out.
 */
public interface TSCommand {

	/** Carries out the command. */
	void doAction();
}

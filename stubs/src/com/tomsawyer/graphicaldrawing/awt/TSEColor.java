/* Stand-in for Tom Sawyer Perspectives' TSEColor: a colour value for drawing attributes. Not the vendor's code. */
package com.tomsawyer.graphicaldrawing.awt;

import java.awt.Color;

/**
 * A colour used in drawing attributes.
 */
public class TSEColor {

	/** Pure red. */
	public static final TSEColor red = new TSEColor(255, 0, 0);

	private final Color color;

	/** Creates a colour from red, green and blue components (0-255). */
	public TSEColor(int r, int g, int b) {
		this.color = new Color(r, g, b);
	}

	/** Returns the AWT colour. */
	public Color getColor() {
		return color;
	}
}

/* Stand-in for Tom Sawyer Perspectives' TSEObject: a drawable graph member that can be selected and hidden. Not the vendor's code. */
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.drawing.geometry.shared.TSConstRect;
import com.tomsawyer.graph.TSGraphMember;

/**
 * A drawable graph member with bounds, a selection state and a visibility.
 */
public abstract class TSEObject extends TSGraphMember {

	private volatile boolean selected;
	private volatile boolean visible = true;

	/** Returns the bounds in graph coordinates. */
	public abstract TSConstRect getBounds();

	/** Tells whether the object is selected. */
	public boolean isSelected() {
		return selected;
	}

	/** Sets whether the object is selected. */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Tells whether the object is visible (default true). */
	public boolean isVisible() {
		return visible;
	}

	/** Sets whether the object is visible. */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Returns the name as text, or "" when there is none. */
	public String getText() {
		Object name = getName();
		return name == null ? "" : String.valueOf(name);
	}
}

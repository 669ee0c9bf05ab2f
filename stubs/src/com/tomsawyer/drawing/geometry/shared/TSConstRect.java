/* Stand-in for Tom Sawyer Perspectives' TSConstRect: an immutable rectangle. Not the vendor's code. */
package com.tomsawyer.drawing.geometry.shared;

/**
 * An immutable rectangle; "bottom" is the smaller y and "top" the larger y.
 */
public class TSConstRect {

	private final double left;
	private final double bottom;
	private final double right;
	private final double top;

	/** Creates a rectangle from its four edges. */
	public TSConstRect(double left, double bottom, double right, double top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	/** Returns the smallest x. */
	public double getLeft() {
		return left;
	}

	/** Returns the smaller y. */
	public double getBottom() {
		return bottom;
	}

	/** Returns the largest x. */
	public double getRight() {
		return right;
	}

	/** Returns the larger y. */
	public double getTop() {
		return top;
	}

	/** Returns right minus left. */
	public double getWidth() {
		return right - left;
	}

	/** Returns top minus bottom. */
	public double getHeight() {
		return top - bottom;
	}

	/** Returns the x of the center. */
	public double getCenterX() {
		return (left + right) / 2;
	}

	/** Returns the y of the center. */
	public double getCenterY() {
		return (bottom + top) / 2;
	}

	/** Returns the smallest rectangle holding this one and the other (this when other is null). */
	public TSConstRect union(TSConstRect other) {
		if (other == null) {
			return this;
		}
		return new TSConstRect(Math.min(left, other.left), Math.min(bottom, other.bottom),
				Math.max(right, other.right), Math.max(top, other.top));
	}
}

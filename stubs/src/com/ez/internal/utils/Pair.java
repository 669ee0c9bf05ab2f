/*
 * Stand-in for the maker's com.ez.internal Pair: two values. Not the maker's code.
 */
package com.ez.internal.utils;

/**
 * An immutable pair of values.
 */
public class Pair<F, S> {

	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}

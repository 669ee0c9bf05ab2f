/*
 * Stand-in for the maker's com.ez.internal EZSelection: a selection naming one entity of the model.
 * Not the maker's code.
 */
package com.ez.internal.graphmodel;

import com.ez.internal.id.EZEntityID;

import org.eclipse.jface.viewers.ISelection;

/**
 * The selection of one model entity, by its id.
 */
public class EZSelection implements ISelection {

	private final EZEntityID selectedEntity;

	public EZSelection(EZEntityID selectedEntity) {
		this.selectedEntity = selectedEntity;
	}

	public EZEntityID getSelectedEntity() {
		return selectedEntity;
	}

	@Override
	public boolean isEmpty() {
		return selectedEntity == null;
	}

	@Override
	public String toString() {
		return String.valueOf(selectedEntity);
	}
}

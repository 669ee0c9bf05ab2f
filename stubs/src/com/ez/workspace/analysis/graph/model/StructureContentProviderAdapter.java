/*
 * Stand-in for the maker's com.ez.workspace StructureContentProviderAdapter: the common part of the structure
 * content providers. Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.ez.workspace.Activator;
import com.ez.workspace.analysis.graph.gui.MouseActionsHook;

import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A provider of a tree of {@link GraphInnerElement}s, sorted by name, drawn by the view's own label provider.
 */
public abstract class StructureContentProviderAdapter implements StructureContentProvider {

	/** counts the providers made, so that each run of a result has its own */
	private static final AtomicLong RUNS = new AtomicLong();

	private final String name;
	private final String result;
	private final String imagePath;
	private final boolean isDefault;
	private final boolean export;
	private final MouseActionsHook hook;
	private final NodeFilter filter = new NodeFilter();
	private boolean current;
	private ChangeObserver observer;

	protected StructureContentProviderAdapter(String name, String result, String imagePath, boolean isDefault,
			boolean export, MouseActionsHook hook, GraphFilterInfo filterInfo) {
		this.name = name;
		this.result = result + '#' + RUNS.incrementAndGet();
		this.imagePath = imagePath;
		this.isDefault = isDefault;
		this.export = export;
		this.hook = hook;
		filterInfo.addChangeObserver(() -> {
			if (observer != null) {
				observer.contentsChanged();
			}
		});
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof GraphInnerElement ? ((GraphInnerElement) parentElement).getElems().toArray()
				: new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof GraphInnerElement ? ((GraphInnerElement) element).getContextData() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	@Override
	public boolean isCurrent() {
		return current;
	}

	@Override
	public void setCurrent(boolean current) {
		this.current = current;
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public ViewerFilter getViewerFilter() {
		return filter;
	}

	@Override
	public void setChangeObserver(ChangeObserver observer) {
		this.observer = observer;
	}

	@Override
	public boolean hasExport() {
		return export;
	}

	@Override
	public String getToolbarName() {
		return name;
	}

	@Override
	public ImageDescriptor getToolbarImage() {
		return Activator.getImageDescriptor(imagePath);
	}

	@Override
	public MouseActionsHook getMouseActionsHook() {
		return hook;
	}

	/**
	 * Orders by name, then by the result shown and its run, so that the providers of two results, or of two runs of
	 * one result, are different.
	 */
	@Override
	public int compareTo(StructureContentProvider other) {
		int byName = name.compareTo(other.getToolbarName());
		return byName != 0 ? byName : result.compareTo(((StructureContentProviderAdapter) other).result);
	}

	/**
	 * @return whether the view sorts the tree by the elements' text
	 */
	public boolean hasStringSorter() {
		return true;
	}

	/**
	 * @return a sorter of the provider's own, or <code>null</code> for the view's name sorter
	 */
	public ViewerSorter getSorter() {
		return null;
	}

	/**
	 * @return a label provider of the provider's own, or <code>null</code> for the view's
	 */
	public StyledCellLabelProvider getLabelProvider() {
		return null;
	}
}

/*
 * Stand-in for the maker's com.ez.workspace EZChangingManager: turns the workspace's resource-change events into
 * EZResourceModifiedEvents for its listeners. Not the maker's code.
 */
package com.ez.workspace.change;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Tells its listeners of every file of the workspace whose content changed ({@link DirtyStatus#CHANGED}) or that was
 * removed ({@link DirtyStatus#REMOVED}).
 */
public class EZChangingManager implements IResourceChangeListener {

	private static EZChangingManager manager;

	private final List<IEZResourceChangedListener> listeners = new CopyOnWriteArrayList<IEZResourceChangedListener>();

	/**
	 * @return the manager, listening to the workspace from its first use on
	 */
	public static synchronized EZChangingManager getManager() {
		if (manager == null) {
			manager = new EZChangingManager();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(manager, IResourceChangeEvent.POST_CHANGE);
		}
		return manager;
	}

	public void registerEZResourceModifiedListener(IEZResourceChangedListener listener) {
		listeners.add(listener);
	}

	public void unregisterEZResourceModifiedListener(IEZResourceChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			event.getDelta().accept(delta -> {
				DirtyStatus status = null;
				if (delta.getKind() == IResourceDelta.REMOVED) {
					status = DirtyStatus.REMOVED;
				} else if (delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
					status = DirtyStatus.CHANGED;
				}
				if (status != null && delta.getResource().getType() == IResource.FILE) {
					for (IEZResourceChangedListener listener : listeners) {
						listener.resourceModified(new EZResourceModifiedEvent(delta.getResource(), status));
					}
				}
				return true;
			});
		} catch (CoreException e) {
			ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
		}
	}
}

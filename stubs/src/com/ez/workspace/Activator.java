/*
 * Stand-in for the activator of the maker's com.ez.workspace plug-in: this bundle's images. Not the maker's code.
 */
package com.ez.workspace;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the stand-ins' bundle.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ez.stubs"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the descriptor of the image at <code>path</code> in this bundle
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @return the shared image at <code>path</code> in this bundle; the registry disposes it
	 */
	public static synchronized Image getImage(String path) {
		if (plugin.getImageRegistry().get(path) == null) {
			plugin.getImageRegistry().put(path, getImageDescriptor(path));
		}
		return plugin.getImageRegistry().get(path);
	}
}

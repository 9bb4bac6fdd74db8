package edu.welrivex.loui.common.dct;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "edu.welrivex.loui.common.dct";
	
	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set only after the superclass has started, so getDefault() does
		// not hand out a plug-in that is still starting.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault() returns null once stopping has
		// begun.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Returns null before start() and after stop().
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Retrieve an array of URL objects for the entries at a path in this bundle.
	 *
	 * @param sPath string representation of a path within this bundle.
	 * Resource lookup is done via the unix path separator '/'.
	 *
	 * @return an array of URL objects, one per entry found
	 */
	public static URL[] getURLsFromPath(String sPath) {
		// Both URL lookups resolve this plug-in's own bundle through its ID, so paths are relative
		// to the bundle root.
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID); 
		Path path = new Path(sPath);
		return FileLocator.findEntries(bundle, path, null);
	}

	/**
	 * Retrieve a URL object for one file in this bundle.
	 *
	 * @param sPath string representation of a path within this bundle.
	 * Resource lookup is done via the unix path separator '/'.
	 *
	 * @return a URL object for the file found (null if none found).
	 */
	public static URL getURLFromPath(String sPath) {
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID); 
		Path path = new Path(sPath);
		return FileLocator.find(bundle, path, null);
	}
}

package edu.welrivex.loui.imager;

import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin
{
    private static final Logger logger = Logger.getLogger( Activator.class );

    /** The plug-in ID; ImageView looks the bundle up by this name. */
    public static final String PLUGIN_ID = "edu.welrivex.loui.imager"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    @Override
    public void start(BundleContext context) throws Exception
    {
        if( logger.isTraceEnabled() )
        {
            logger.trace( "start(BundleContext) - start" );
        }

        // Base initialisation runs before the shared instance is published, so getDefault() never
        // hands out a half-started plug-in.
        super.start( context );
        plugin = this;

        if( logger.isTraceEnabled() )
        {
            logger.trace( "start(BundleContext) - end" );
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        if( logger.isTraceEnabled() )
        {
            logger.trace( "stop(BundleContext) - start" );
        }

        // Cleared before the base shutdown, so getDefault() returns null while and after the
        // plug-in stops.
        plugin = null;
        super.stop( context );

        if( logger.isTraceEnabled() )
        {
            logger.trace( "stop(BundleContext) - end" );
        }
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance, null before start() and after stop()
     */
    public static Activator getDefault()
    {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path
     * 
     * @param path the path, e.g. "/icons/lowell_logo_tiny.gif" or "/pics/placeholder.png"
     * @return the image descriptor, null if the bundle or the file is not found
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        if( logger.isTraceEnabled() )
        {
            logger.trace( "getImageDescriptor(String path=" + path + ") - start" );
        }

        // The path is resolved inside this plug-in's bundle, not the caller's.
        ImageDescriptor returnImageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin( PLUGIN_ID, path );
        if( logger.isTraceEnabled() )
        {
            logger.trace( "getImageDescriptor(String) - end" );
        }
        return returnImageDescriptor;
    }

    /**
     * Retrieve the URLs of all entries at a path in this bundle.
     *
     * @param sPath path within this bundle, '/' separated
     * @return one URL per entry found, null if none
     */
    public static URL[] getURLsFromPath(String sPath)
    {
        Bundle bundle = Platform.getBundle( Activator.PLUGIN_ID );
        Path path = new Path( sPath );
        // The null map means no override variables are supplied.
        URL[] fileURLs = FileLocator.findEntries( bundle, path, null );

        return fileURLs;
    }

    /**
     * Retrieve the URL of one file in this bundle.
     *
     * @param sPath path within this bundle, '/' separated
     * @return the URL of the file, null if it is not in the bundle
     */
    public static URL getURLFromPath(String sPath)
    {
        Bundle bundle = Platform.getBundle( Activator.PLUGIN_ID );
        Path path = new Path( sPath );
        URL fileURL = FileLocator.find( bundle, path, null );

        return fileURL;
    }
}

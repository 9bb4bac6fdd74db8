/*
 * Tracks the single running instance of this plug-in and offers static lookups for images and
 * files packed inside its bundle. start publishes the instance after the superclass has started,
 * and stop clears it before the superclass stops, so getDefault returns null outside that window.
 * The lookup helpers resolve paths against the bundle named by PLUGIN_ID.
 */
package edu.welrivex.loui.common;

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
    /**
     * Each trace message is guarded by isTraceEnabled, so when tracing is off the calls cost only
     * the level check.
     */
    private static final Logger logger = Logger.getLogger( Activator.class );

    /** The plug-in ID */
    public static final String PLUGIN_ID = "edu.welrivex.loui.common"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    @Override
    public void start(BundleContext context) throws Exception
    {
        if( logger.isTraceEnabled() )
        {
            logger.trace( "start(BundleContext) - start" );
        }

        super.start( context );
        // Set only after super.start returns, so a start that throws leaves no instance visible.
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

        // Cleared first, so callers stop getting this instance while the superclass shuts down.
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
     * @return the shared instance
     */
    public static Activator getDefault()
    {
        if( logger.isTraceEnabled() )
        {
            logger.trace( "getDefault() - start" );
        }

        if( logger.isTraceEnabled() )
        {
            logger.trace( "getDefault() - end" );
        }

        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path
     * 
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        if( logger.isTraceEnabled() )
        {
            logger.trace( "getImageDescriptor(String) - start" );
        }

        ImageDescriptor returnImageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin( PLUGIN_ID, path );
        if( logger.isTraceEnabled() )
        {
            logger.trace( "getImageDescriptor(String) - end" );
        }
        return returnImageDescriptor;
    }

    public static URL[] getURLsFromPath(String sPath)
    {
        Bundle bundle = Platform.getBundle( Activator.PLUGIN_ID );
        Path path = new Path( sPath );
        // Collects every matching entry, whereas getURLFromPath keeps only the first; the null map
        // adds no path variable overrides.
        return FileLocator.findEntries( bundle, path, null );
    }

    public static URL getURLFromPath(String sPath)
    {
        Bundle bundle = Platform.getBundle( Activator.PLUGIN_ID );
        Path path = new Path( sPath );
        return FileLocator.find( bundle, path, null );
    }
}

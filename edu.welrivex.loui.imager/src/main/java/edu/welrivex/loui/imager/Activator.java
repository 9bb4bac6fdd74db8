package edu.welrivex.loui.imager;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin
{
    private static final Logger logger = Logger.getLogger( Activator.class );

    /** The plug-in ID; ImageView looks the bundle up by this name. */
    public static final String PLUGIN_ID = "edu.welrivex.loui.imager"; //$NON-NLS-1$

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
}

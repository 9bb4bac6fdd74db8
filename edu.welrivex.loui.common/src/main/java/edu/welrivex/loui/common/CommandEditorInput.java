package edu.welrivex.loui.common;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Provides input for the Command editor (input for multiple entry isn't really
 * needed--just a single entry), but needs to pass Eclipse input validation
 * rules.
 *
 * @see IEditorInput
 */
public class CommandEditorInput
    implements
    IEditorInput {
    private final static Logger logger = Logger.getLogger( CommandEditorInput.class );

    /**
     * Returns whether the editor input exists. This method is primarily used to
     * determine if the editor input should appear in the "File Most Recently Used"
     * menu. An input element only appears in this menu if this method returns
     * true.
     * @return boolean indicating whether the file exists
     */
    @Override
    public boolean exists() {
        if( logger.isTraceEnabled() ) {
            logger.trace( "exists() - start" ); //$NON-NLS-1$
        }

        // Always return false as no match on file required
        final boolean returnboolean = false;
        if( logger.isTraceEnabled() ) {
            logger.trace( "exists() - end" ); //$NON-NLS-1$
        }
        return returnboolean;
    }

    /**
     * No adapter types are offered, so every getAdapter() request gets null.
     */
    @Override
    @SuppressWarnings( {
        "rawtypes"
    } )
    public Object getAdapter(Class adapter) {
        if( logger.isTraceEnabled() ) {
            logger.trace( "getAdapter(Class) - start" ); //$NON-NLS-1$
        }

        if( logger.isTraceEnabled() ) {
            logger.trace( "getAdapter(Class) - end" ); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Returns the image descriptor for this input element.
     * @return the image descriptor
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        if( logger.isTraceEnabled() ) {
            logger.trace( "getImageDescriptor() - start" ); //$NON-NLS-1$
        }

        if( logger.isTraceEnabled() ) {
            logger.trace( "getImageDescriptor() - end" ); //$NON-NLS-1$
        }
        // No image is supplied, so nothing from this input decorates the editor.
        return null;
    }

    /**
     * Returns a human-readable string which will be used to represent the object.
     * @return the string name of the input element
     */
    @Override
    public String getName() {
        if( logger.isTraceEnabled() ) {
            logger.trace( "getName() - start" ); //$NON-NLS-1$
        }

        if( logger.isTraceEnabled() ) {
            logger.trace( "getName() - end" ); //$NON-NLS-1$
        }
        // A fixed name, so every instance of this input looks the same to the user.
        return "Command Input"; //$NON-NLS-1$
    }

    /**
     * Returns the IPersistableElement that may be used by an
     * IPersistableElementFactory to recreate this object during a workbench
     * restart.
     * @return the object which can be persisted. Returns null if the input object
     *         cannot be persisted
     */
    @Override
    public IPersistableElement getPersistable() {
        if( logger.isTraceEnabled() ) {
            logger.trace( "getPersistable() - start" ); //$NON-NLS-1$
        }

        if( logger.isTraceEnabled() ) {
            logger.trace( "getPersistable() - end" ); //$NON-NLS-1$
        }
        // Null means the workbench cannot recreate this input, so the Command Editor is not
        // restored after a restart.
        return null;
    }

    /**
     * Returns a human-readable string used for tool tips.
     * @return the tool tip string for this input element
     */
    @Override
    public String getToolTipText() {
        if( logger.isTraceEnabled() ) {
            logger.trace( "getToolTipText() - start" ); //$NON-NLS-1$
        }

        if( logger.isTraceEnabled() ) {
            logger.trace( "getToolTipText() - end" ); //$NON-NLS-1$
        }
        // A fixed tool tip shared by every instance.
        return "Window to enter commands interactively."; //$NON-NLS-1$
    }
}

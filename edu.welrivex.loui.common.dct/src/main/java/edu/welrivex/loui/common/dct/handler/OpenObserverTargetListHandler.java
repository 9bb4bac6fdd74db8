package edu.welrivex.loui.common.dct.handler;

import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.loui.common.dct.Activator;
import edu.welrivex.loui.common.dct.views.ObserverTargetListView;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler that opens Observer target list views. If no target list
 * file is specified as a command parameter, the user picks one or more files
 * in a file dialog. Otherwise, one of the standard files provided with this
 * plugin is loaded.
 */
public class OpenObserverTargetListHandler extends AbstractHandler implements IHandler {
    private static final Logger logger = Logger.getLogger(OpenObserverTargetListHandler.class);

    /**
     * 
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (logger.isTraceEnabled()) {
            logger.trace("execute(ExecutionEvent event=" + event + ") - start");
        }

        // Retrieve the standard target list file name from the command's
        // parameter
        String standardFilename = event.getParameter("edu.welrivex.lig.observer.targetlist.standardFile");

        if (standardFilename != null) {
            try {
                // If any targetlistview views already exist, compute this
                // Observer TargetListView instance's id by finding the highest
                // id used thus far and adding 1.
                int secondaryId = -1;
                IViewReference[] viewReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
                for (int i = 0; i < viewReferences.length; i++) {
                    if ("edu.welrivex.loui.common.views.ObserverTargetList".equals(viewReferences[i].getId())) {
                        // Secondary ids must be numeric. A null or non-numeric id makes parseInt
                        // throw NumberFormatException, which aborts opening this view.
                        secondaryId = Math.max(secondaryId, Integer.parseInt(viewReferences[i].getSecondaryId()));
                    }
                }

                ObserverTargetListView view = (ObserverTargetListView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
                        "edu.welrivex.loui.common.views.ObserverTargetList", Integer.toString(++secondaryId), IWorkbenchPage.VIEW_ACTIVATE);

                // toFileURL turns the bundle entry into a file-system URL, and getFile() yields
                // the path that the view reads.
                String filename = FileLocator.toFileURL(Activator.getURLFromPath(standardFilename)).getFile();
                view.setInfile(filename);
                view.setPartName(new File(filename).getName());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (PartInitException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Create the filename dialog
            FileDialog dialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.MULTI);

            dialog.setFilterPath(null);
            dialog.setFilterNames(new String[] { "Target List Files (*.tls)", "All Files (*.*)" });
            dialog.setFilterExtensions(new String[] { "*.tls", "*.*" });

	            // open() returns null on cancel. getFileNames() gives bare names relative to
	            // getFilterPath(), so each full path is rebuilt below.
	            String filename = dialog.open();
	            if (filename != null) {
	                try {
	                    String[] fileNames = dialog.getFileNames();
	                    for (String name : fileNames) {
	                        // If any target list views already exist, compute
	                        // this view instance's id by finding the highest
	                        // id used thus far and adding 1.
	                        int secondaryId = -1;
	                        // The ids are rescanned for every file, so views opened earlier in
	                        // this loop are counted. With an existing maximum of 1, two files get
	                        // 2 and 3.
	                        IViewReference[] viewReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
	                        for (int i = 0; i < viewReferences.length; i++) {
	                            if ("edu.welrivex.loui.common.views.ObserverTargetList".equals(viewReferences[i].getId())) {
	                                // Unlike the standard-file branch, a NumberFormatException
	                                // here is not caught and leaves execute().
	                                secondaryId = Math.max(secondaryId, Integer.parseInt(viewReferences[i].getSecondaryId()));
	                            }
	                        }
	
	                        ObserverTargetListView view = (ObserverTargetListView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
	                                "edu.welrivex.loui.common.views.ObserverTargetList", Integer.toString(++secondaryId), IWorkbenchPage.VIEW_ACTIVATE);
	                        filename = dialog.getFilterPath() + ApplicationConstants.FILE_SEPARATOR + name;
	                        view.setInfile(filename);
	                        view.setPartName(new File(filename).getName());
	                    }
	                } catch (PartInitException e) {
	                    // One PartInitException stops the remaining selected files from being
	                    // opened.
	                    logger.error("execute(ExecutionEvent event=" + event + ")", e);
	                }
            }
        }

        Object returnObject = null;
        if (logger.isTraceEnabled()) {
            logger.trace("execute(ExecutionEvent) - end - return value=" + returnObject);
        }
        return returnObject;
    }
}

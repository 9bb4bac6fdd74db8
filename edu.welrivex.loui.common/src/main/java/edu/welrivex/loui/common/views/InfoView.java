/*
 * Builds an SWT view that shows live exposure progress and storage details, edits the image path
 * and observer fields, and picks alert sounds. A static initializer reads storage defaults from
 * the instrument configuration once per class load. createPartControl turns those defaults into a
 * template StorageConfig and keeps an editable copy in `storage`. It also builds the widgets and
 * registers five message listeners under the class name; dispose removes them under the same
 * topics and key. Incoming messages update shared fields: `infoStruct` is replaced and the storage
 * summary rebuilt, the progress counters are set, `ccdPercentAngle` is set, and the static LOIS
 * flags change. The widgets and the sound handlers read those fields.
 */
package edu.welrivex.loui.common.views;

import com.gtranslate.Audio;
import com.gtranslate.Translator;

import edu.welrivex.lig.common.model.FilterWheel;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.HelperUtilities;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.common.CustomSoundDialog;
import edu.welrivex.loui.common.model.InfoStructure;
import edu.welrivex.loui.common.model.SoundTypes;
import edu.welrivex.loui.common.model.StorageConfig;
import edu.welrivex.loui.common.utils.DisplayUtilities;
import edu.welrivex.loui.common.utils.SoundUtilities;
import edu.welrivex.loui.common.widgets.ProgressBarPercentage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Message;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * LOIS Readout/Info View:
 * [Displays state of storage info during image run, ccd readout info and progress bar]
 */
public class InfoView extends ViewPart {
    /**
     * Outer-class logger; each nested listener class declares its own `logger` field, which
     * shadows this one inside that class.
     */
    private static final Logger logger = Logger.getLogger(InfoView.class);

    /**
     * Only sets the tooltip on the view title: two lines joined by ApplicationConstants.CR.
     */
    public InfoView() {
        StringBuilder sb = new StringBuilder();

        sb.append("Current Image File and Path, Exposure Progress Bar & Audio, Set Storage Path")
                .append(ApplicationConstants.CR);
        sb.append("Note: Does NOT display current LOIS values");

        this.setTitleToolTip(sb.toString());

    }

    public static final String ID = "edu.welrivex.loui.common.views.Info";

    /**
     * User interface components.
     */
    private Composite cMain, cDisplay, cEdit, cProgress;
    /**
     * Summary area whose children are all disposed and recreated by displayStorageInfo each time a
     * storage report arrives.
     */
    private Composite cStorage;
    private PGroup cSound;

    private Composite cCCDReadout;
    /**
     * Fill angle in degrees for the CCD readout dial. MsgListenerCCDReadout writes it and the
     * dial's paint listener reads it; negative values fill clockwise.
     */
    private int ccdPercentAngle;

    /**
     * Recreated on every displayStorageInfo call, so these fields always point at the most
     * recently built widgets.
     */
    private Composite cStorageInfo, cStorageDisk, cStorageDiskReport, cStorageDiskView;

    private ProgressBarPercentage progressBar;
    /**
     * In each combo, index 0 is "None" and the last index is "Custom Sound" (see getSoundList);
     * the selection handlers depend on both positions.
     */
    private Combo soundFileReadoutCombo, soundFileExposureCombo, soundFileSeriesCombo, soundFileBlockedExposureCombo;

    // == Progress Bar User Message Related
    // ==========================================================
    float exposureTime;
    /**
     * Set from each progress-bar message. exposureNum is one-based, because the message's NUMBER
     * is zero-based and is incremented. The CCD readout listener treats exposureNum ==
     * numExposures as the end of a series.
     */
    int numExposures;
    int exposureNum;

    // == Structure/XML Related
    // ==============================================================
    private InfoStructure infoStruct;

    // == Sound/Spell Related
    // ============================================================
    String soundFileReadout = null,
        soundFileExposure = null,
        soundFileSeries = null,
        soundFileBlockedExposure = null;
    InputStream soundStreamReadout = null,
        soundStreamExposure = null,
        soundStreamSeries = null,
        soundStreamBlockedExposure = null;

    // == Storage/Observer Related
    // ========================================================
    private Composite cObserverEdit;
    private Text observerText, observerAffiliationText;
    private PGroup cStorageEdit;
    private Text imageNumberText, pathText;
    private Button directoryDateExtensionCheck, fitsExtensionCheck, dashNumCheck;
    private Text rootFilenameText;
    /**
     * UT date label computed with the noon rule. It is appended to the root filename and the
     * default path, and the date-extension checkbox searches for it in the path.
     */
    private String todayUT;
    /**
     * `storage` is the working copy that every edit field writes into and that the Set and Apply
     * buttons send. `defaultStorage` is the template that both Reset buttons copy from; it is
     * never edited directly.
     */
    private StorageConfig storage, defaultStorage;

    /**
     * Display formatting constants
     */
    private static final int SINGLE_TEXT_LAYOUT_VERTICAL_SPACING = 1;

    /**
     * Instrument configuration loaded when the class is initialized.
     */
    private static String basePath, instrumentIdPath, telescopeIdPath, rootFilenamePrefix, dashNumber;
    /**
     * Filled by the static initializer below and only read afterwards; shared by every instance of
     * the view.
     */
    private static boolean rootFilenameDate, dateNoonRule;

    static {
        // Storage Init Registers
        // =======================================================
        String instrumentId = JmsUtilities.getInstrumentId();

        // -- Instrument Config File
        String prefix = "storage-config.";
        // Scopes the keys per instrument. With instrument id "cam1" the path key is
        // "cam1.storage-config.path"; with a null id it is just "storage-config.path".
        if (instrumentId != null) {
            prefix = instrumentId + "." + prefix;
        }

        // -- Load instrument specific config.xml detail storage configuration
        // details
        XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();

        // "/tmp" is used when the key is absent.
        basePath = config.getString(prefix + "path", "/tmp");
        // A trailing separator is removed so that appending one separator per component cannot
        // double it; with a "/" separator, "/data/" becomes "/data".
        if (basePath.endsWith(ApplicationConstants.FILE_SEPARATOR)) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }

        telescopeIdPath = config.getString(prefix + "telescope-id", "dct");

        instrumentIdPath = config.getString(prefix + "instrument-id", "inst_id");

        // With no filename-abbr key, the root filename prefix falls back to the instrument-id path
        // value.
        rootFilenamePrefix = config.getString(prefix + "filename-abbr", instrumentIdPath);

        rootFilenameDate = config.getBoolean(prefix + "root-filename-date", false);

        // Kept as a string and later compared against "on" to set the dash checkbox; any other
        // value leaves it unchecked.
        dashNumber = config.getString(prefix + "dash-number", "off");

        dateNoonRule = config.getBoolean(prefix + "date-noon-rule", true);
    }

    /**
     * Static flags shared by all instances. loisRunning and loisInitialized come from the last
     * lois_status result and are cleared after most "Check Status" handling. progressThreadRunning
     * stops the progress thread. readoutInProgress makes the start-of-readout text and sound fire
     * once per readout.
     */
    private static boolean loisRunning = false;
    private static boolean loisInitialized = false;
    private static boolean progressThreadRunning = false;
    // Internal flag for state of readout
    private static boolean readoutInProgress = false;

    /**
     * Setup listeners and controls for display and interaction with data.
     */
    @Override
    public void createPartControl(Composite parent) {

        if (logger.isTraceEnabled()) {
            logger.trace("createPartControl(Composite) - start");
        }

        // == Setup Listeners ===============================================
        // -- Listeners
        Messenger.addInternalMessageListener("loisCameraReportProgressBar",
                new MsgListenerProgressBar(),
                this.getClass().getName());

        Messenger.addInternalMessageListener("loisStorageReport",
                new MsgListenerStorage(),
                this.getClass().getName());

        Messenger.addDistributedMessageListener("loisInitializationResult",
                new MsgListenerInitResult(),
                this.getClass().getName(),
                true);

        Messenger.addInternalMessageListener("loisCCDReadout",
                new MsgListenerCCDReadout(),
                this.getClass().getName());

        Messenger.addInternalMessageListener("loisBlockedExposure",
                new MsgListenerBlockedExposure(),
                this.getClass().getName());

        // Get Labels
        Map<String, String> tooltipInfoMap = HelperUtilities.getTooltipsContent(JmsUtilities.getInstrumentId());
        Map<String, String> labelInfoMap = HelperUtilities.getLabelsContent(JmsUtilities.getInstrumentId());

        // Initialize LOIS storage structure
        infoStruct = new InfoStructure();

        // Setup Storage Variables
        todayUT = HelperUtilities.getStoreConfigUTLabel(dateNoonRule);

        // -- Directory Defaults
        StringBuilder rootFilename = new StringBuilder();

        // The root filename is the trimmed prefix plus, when the date option is set, the UT label
        // appended with no separator. For example, prefix "abc" gives "abc" followed directly by
        // todayUT.
        if (rootFilenamePrefix.trim().length() > 0) {
            rootFilename.append(rootFilenamePrefix.trim());
        }

        if (rootFilenameDate) {
            rootFilename.append(todayUT);
        }

        defaultStorage = new StorageConfig(rootFilename.toString());

        // Joins base, telescope id, instrument id and UT label with separators, e.g. "/data" +
        // "dct" + "inst_id" + todayUT gives "/data/dct/inst_id/<todayUT>".
        StringBuilder path = new StringBuilder();

        path.append(basePath).append(ApplicationConstants.FILE_SEPARATOR);
        path.append(telescopeIdPath).append(ApplicationConstants.FILE_SEPARATOR);
        path.append(instrumentIdPath).append(ApplicationConstants.FILE_SEPARATOR);
        path.append(todayUT);

        // Collapses runs of slashes left when a config value starts or ends with one, e.g.
        // "/data//dct" becomes "/data/dct".
        defaultStorage.setPath(path.toString().replaceAll("/+", "/"));
        defaultStorage.setDashnum(dashNumber);

        // The copy constructor keeps edits to `storage` out of `defaultStorage`, so a Reset can
        // start again from the template.
        storage = new StorageConfig(defaultStorage);

        // -- Setup Listeners
        Listener resetListener = new Listener() // resetListener
        {
            @Override
            public void handleEvent(Event e) {

                if (logger.isTraceEnabled()) {
                    logger.trace("handleEvent(Event) - start");
                }

                storage = new StorageConfig(defaultStorage);
                observerText.setText(storage.getObservers());
                observerAffiliationText.setText(storage.getAffil());
                pathText.setText(storage.getPath());
                rootFilenameText.setText(storage.getFilename());
                imageNumberText.setText(storage.getImageno());
                fitsExtensionCheck.setSelection(storage.getFitsext().equals("on"));
                dashNumCheck.setSelection(storage.getDashnum().equals("on"));
                cStorageEdit.setText("Image Path: " + storage.getFullFileName());

                if (logger.isTraceEnabled()) {
                    logger.trace("handleEvent(Event) - end");
                }
            }
        };

        // == Setup Display ===============================================
        // -- Set size layout hints
        int columns = 50;
        // Measures the parent's font: widthHint is 50 average characters and heightHint is one
        // line height. The GC holds a native resource, so it is disposed once measuring is done.
        final GC gc = new GC(parent);
        FontMetrics fm = gc.getFontMetrics();
        final int widthHint = columns * fm.getAverageCharWidth();
        final int heightHint = fm.getHeight();
        gc.dispose();

        // -- Create the main display scroll pane
        final ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sc.setLayout(new GridLayout());

        // -- Create the main display container
        cMain = new Composite(sc, SWT.NONE);
        cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        cMain.setLayout(new GridLayout());

        // -- Add it to the scroll pane
        sc.setContent(cMain);

        // == Dashboard Display
        // ===============================================================
        // -- Create main display
        cDisplay = new Composite(cMain, SWT.BORDER);
        cDisplay.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cDisplay.setLayout(new GridLayout());

        // -- Progress Bar Area
        cProgress = new Composite(cDisplay, SWT.NONE);
        cProgress.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cProgress.setLayout(new GridLayout(1, false));

        // -- Set the default progress
        progressBar = new ProgressBarPercentage(cProgress, SWT.SMOOTH);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Gives the bar at least three text lines of height.
        gd.minimumHeight = heightHint * 3;
        progressBar.setLayoutData(gd);
        // Range 0..100 matches the progress thread, which steps its index from 0 through 99.
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);

        // progressBar presentation and behaviour
        // configurations occur on run of exposure or series.
        // see MessageListenerForRCP MsgListenerProgressBar

        // -- Storage Info Dashboard (shows current settings and storage info)
        cStorage = new Composite(cDisplay, SWT.NONE);
        cStorage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cStorage.setLayout(new GridLayout(3, false));

        // Redraw storage info into storage composite
        displayStorageInfo();

        // == Editor Controls
        // ===================================================================
        // -- Setup the main editing container
        cEdit = new Composite(cMain, SWT.BORDER);
        cEdit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        cEdit.setLayout(new GridLayout());

        // -- LOIS Button(s) Plot
        Composite cButtons = new Composite(cEdit, SWT.NONE);
        cButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

        // Go to storage button
        final Button goStorage = new Button(cButtons, SWT.PUSH);

        goStorage.setText("&Set Standard Image Path && Observer");

        StringBuilder sb = new StringBuilder();
        sb.append("Send Commands To Lois - Check LOIS Log to See If Successful").append(ApplicationConstants.CR);
        sb.append("This will use the standard data path,").append(ApplicationConstants.CR);
        sb.append("and set next img seq # after the current written.");

        DefaultToolTip toolTip = new DefaultToolTip(goStorage);
        toolTip.setText(sb.toString());
        toolTip.setShift(new Point(5, 10));

        // Reset storage button
        final Button resetStorage = new Button(cButtons, SWT.PUSH);
        resetStorage.setText("&Reset");
        resetStorage.setToolTipText("Clear fields");

        // Layout buttons
        FormLayout form = new FormLayout();
        form.marginHeight = 4;
        form.marginWidth = 4;
        cButtons.setLayout(form);

        // Form attachments place the Set button against the Reset button, and pin Reset to the
        // right edge (100%).
        FormData fData = new FormData();
        fData.top = new FormAttachment(cMain, 4);
        fData.right = new FormAttachment(resetStorage, 4);
        goStorage.setLayoutData(fData);
        fData = new FormData();
        fData.top = new FormAttachment(cMain, 4);
        fData.right = new FormAttachment(100);
        resetStorage.setLayoutData(fData);

        goStorage.addListener(SWT.Selection, new Listener() // goStorage
        {
            @Override
            public void handleEvent(Event e) {
                // Sends the command string first, then publishes the storage XML on
                // loisStorageReport. If toXml fails, the command has already gone out and the
                // error is only logged.
                String str = storage.commandString(true);
                if (logger.isTraceEnabled()) {
                    logger.trace("createPartControl(Composite) - storage: " + storage);
                }
                Messenger.sendDistributedMessage("loisCommand", str, true);
                try {
                    Messenger.sendDistributedMessage("loisStorageReport", storage.toXml(), true);
                } catch (Exception e1) {
                    logger.error("handleEvent(Event)", e1);
                }
            } // end of handleEvent
        });

        resetStorage.addListener(SWT.Selection, resetListener);

        // -- Editable Storage and Observer Info Displays
        String label = null;

        // Two-column grid: right-aligned label, then text field.
        cObserverEdit = new Composite(cEdit, SWT.NONE);
        cObserverEdit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout singleTextLayout2 = new GridLayout(2, false);
        singleTextLayout2.verticalSpacing = SINGLE_TEXT_LAYOUT_VERTICAL_SPACING;
        cObserverEdit.setLayout(singleTextLayout2);

        // Observer
        label = "Observer Name: ";
        Label l = new Label(cObserverEdit, SWT.NONE);
        l.setText(label);
        l.setLayoutData(DisplayUtilities.rightGDH());

        observerText = new Text(cObserverEdit, SWT.BORDER);
        observerText.setLayoutData(DisplayUtilities.leftGDH(widthHint));
        observerText.setText(storage.getObservers());
        // Copies the trimmed text into storage on every change, so storage always matches the
        // field. Observer edits do not refresh the group title.
        observerText.addListener(SWT.Modify, new Listener() // listener
        {
            @Override
            public void handleEvent(Event e) {
                storage.setObservers(observerText.getText().trim());
            }
        });

        // Affiliation
        label = "Observer Affiliation: ";
        l = new Label(cObserverEdit, SWT.NONE);
        l.setText(label);
        l.setLayoutData(DisplayUtilities.rightGDH());

        observerAffiliationText = new Text(cObserverEdit, SWT.BORDER);
        observerAffiliationText.setLayoutData(DisplayUtilities.leftGDH(widthHint));
        observerAffiliationText.setText(storage.getAffil());
        observerAffiliationText.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event e) {
                storage.setAffil(observerAffiliationText.getText().trim());
            }
        });

        // gap
        label = " ";
        l = new Label(cEdit, SWT.NONE);
        l.setText(label);
        l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        // -- Storage Config Info Display
        cStorageEdit = new PGroup(cEdit, SWT.SMOOTH);
        cStorageEdit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cStorageEdit.setLayout(singleTextLayout2);
        cStorageEdit.setText("Set Custom Image Path");
        cStorageEdit.setStrategy(new FormGroupStrategy());

        // Same button layout and handler pattern as the upper pair, inside the collapsible group.
        Composite cButtonsLower = new Composite(cStorageEdit, SWT.NONE);
        cButtonsLower.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

        // Go to storage button
        final Button goStorageLower = new Button(cButtonsLower, SWT.PUSH);

        goStorageLower.setText("&Apply");

        sb = new StringBuilder();
        sb.append("Send Commands To Lois - Check LOIS Log to See If Successful").append(ApplicationConstants.CR);
        sb.append("This will use all the indicated  fields for data path,").append(ApplicationConstants.CR);
        sb.append("image seq # and format options.");

        DefaultToolTip toolTipLower = new DefaultToolTip(goStorageLower);
        toolTipLower.setText(sb.toString());
        toolTipLower.setShift(new Point(5, 10));

        // Reset storage button
        final Button resetStorageLower = new Button(cButtonsLower, SWT.PUSH);
        resetStorageLower.setText("&Reset");
        resetStorageLower.setToolTipText("Clear fields");

        // Layout buttons
        FormLayout formLower = new FormLayout();
        formLower.marginHeight = 4;
        formLower.marginWidth = 4;
        cButtonsLower.setLayout(formLower);

        FormData fDataLower = new FormData();
        fDataLower.top = new FormAttachment(cMain, 4);
        fDataLower.right = new FormAttachment(resetStorageLower, 4);
        goStorageLower.setLayoutData(fDataLower);
        fDataLower = new FormData();
        fDataLower.top = new FormAttachment(cMain, 4);
        fDataLower.right = new FormAttachment(100);
        resetStorageLower.setLayoutData(fDataLower);

        goStorageLower.addListener(SWT.Selection, new Listener() // goStorageLower
        {
            @Override
            public void handleEvent(Event e) {
                // false selects the other command form of StorageConfig; the rest of the handler
                // matches the upper Set button.
                String str = storage.commandString(false);
                if (logger.isTraceEnabled()) {
                    logger.trace("createPartControl(Composite) - storage: " + storage);
                }
                Messenger.sendDistributedMessage("loisCommand", str, true);
                try {
                    Messenger.sendDistributedMessage("loisStorageReport", storage.toXml(), true);
                } catch (Exception e1) {
                    logger.error("handleEvent(Event)", e1);
                }
            } // end of handleEvent
        });

        resetStorageLower.addListener(SWT.Selection, resetListener);

        // path

        l = new Label(cStorageEdit, SWT.NONE);
        l.setText("LOIS/Remote Directory Path: ");
        l.setLayoutData(DisplayUtilities.rightGDH());

        pathText = new Text(cStorageEdit, SWT.BORDER);
        pathText.setLayoutData(DisplayUtilities.leftGDH(widthHint));
        pathText.setText(storage.getPath());
        pathText.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // The path field is the only source of storage's path, and the date checkbox
                // handler also edits through it.
                storage.setPath(pathText.getText().trim());
                cStorageEdit.setText("Image Path: " + storage.getFullFileName());
            }
        });

        // root filename
        l = new Label(cStorageEdit, SWT.NONE);
        l.setText("Root Filename: ");
        l.setLayoutData(DisplayUtilities.rightGDH());

        rootFilenameText = new Text(cStorageEdit, SWT.BORDER);
        rootFilenameText.setLayoutData(DisplayUtilities.leftGDH(widthHint));
        rootFilenameText.setText(storage.getFilename());
        rootFilenameText.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event e) {
                storage.setFilename(rootFilenameText.getText().trim());
                cStorageEdit.setText("Image Path: " + storage.getFullFileName());
            }
        });

        // starting image #
        l = new Label(cStorageEdit, SWT.NONE);
        l.setText("Initial Image Number: ");
        l.setLayoutData(DisplayUtilities.rightGDH());

        imageNumberText = new Text(cStorageEdit, SWT.BORDER);
        imageNumberText.setLayoutData(DisplayUtilities.leftGDH(widthHint));
        imageNumberText.setText(storage.getImageno().toString());

        imageNumberText.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Stored as trimmed text with no numeric check here; the title is refreshed from
                // whatever StorageConfig builds from it.
                storage.setImageno(imageNumberText.getText().trim());
                cStorageEdit.setText("Image Path: " + storage.getFullFileName());
            }
        });

        // Directory path date extension
        l = new Label(cStorageEdit, SWT.NONE);
        l.setText("");
        l.setLayoutData(DisplayUtilities.rightGDH());

        directoryDateExtensionCheck = new Button(cStorageEdit, SWT.CHECK);
        directoryDateExtensionCheck.setText("Directory Path Date Extension");
        directoryDateExtensionCheck.setLayoutData(DisplayUtilities.leftGDH(widthHint));
        // Starts checked without reading storage, which matches a default path that already ends
        // in todayUT.
        directoryDateExtensionCheck.setSelection(true);

        directoryDateExtensionCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Checked and todayUT missing: appends separator plus todayUT. Unchecked and
                // todayUT present: cuts one character before its first occurrence, which drops the
                // preceding separator, e.g. "/data/dct/inst_id/<todayUT>" becomes
                // "/data/dct/inst_id".
                if (directoryDateExtensionCheck.getSelection()) {
                    if (!storage.getPath().contains(todayUT)) {
                        pathText.setText(storage.getPath() + ApplicationConstants.FILE_SEPARATOR + todayUT);
                    }
                } else {
                    if (storage.getPath().contains(todayUT)) {
                        pathText.setText(storage.getPath().substring(0, (storage.getPath().indexOf(todayUT) - 1)));
                    } else {
                        pathText.setText(storage.getPath());
                    }
                }
                // pathText.setText above has already run the Modify listener; this repeats the
                // store and the title refresh so the "unchanged" branches produce the same result.
                storage.setPath(pathText.getText().trim());
                cStorageEdit.setText("Image Path: " + storage.getFullFileName());
            }
        });

        // Fits Extension
        l = new Label(cStorageEdit, SWT.NONE);
        l.setText("");
        l.setLayoutData(DisplayUtilities.rightGDH());

        fitsExtensionCheck = new Button(cStorageEdit, SWT.CHECK);
        fitsExtensionCheck.setText("Fits Extension");
        fitsExtensionCheck.setLayoutData(DisplayUtilities.leftGDH(widthHint));
        fitsExtensionCheck.setSelection(storage.getFitsext().equals("on"));

        fitsExtensionCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Stores the strings "on"/"off", the same values the initial selection is compared
                // against.
                storage.setFitsext(fitsExtensionCheck.getSelection() ? "on" : "off");
                cStorageEdit.setText("Image Path: " + storage.getFullFileName());
            }
        });

        // dash between imagenumbers

        l = new Label(cStorageEdit, SWT.NONE);
        l.setText("");
        l.setLayoutData(DisplayUtilities.rightGDH());

        dashNumCheck = new Button(cStorageEdit, SWT.CHECK);
        dashNumCheck.setText("Use Dashes for Image Number");
        dashNumCheck.setLayoutData(DisplayUtilities.leftGDH(widthHint));
        dashNumCheck.setSelection(storage.getDashnum().equals("on"));
        dashNumCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same "on"/"off" convention as the FITS extension flag.
                storage.setDashnum(dashNumCheck.getSelection() ? "on" : "off");
                cStorageEdit.setText("Image Path: " + storage.getFullFileName());
            }
        });
        // Expanded while the layout is measured; see the end of this method.
        cStorageEdit.setExpanded(true);

        // -- Sounds to associate with various events
        cSound = new PGroup(cEdit, SWT.SMOOTH);
        cSound.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout singleTextLayout3 = new GridLayout(3, false);
        // Negative spacing pulls the label/combo/button rows closer together.
        singleTextLayout3.verticalSpacing = -5;
        cSound.setLayout(singleTextLayout3);
        cSound.setText("Sound Effects");
        cSound.setStrategy(new FormGroupStrategy());

        // readout
        l = new Label(cSound, SWT.NONE);
        l.setText(DisplayUtilities.getLabelText("ReadoutSound", labelInfoMap));
        l.setLayoutData(DisplayUtilities.rightGDH());
        DisplayUtilities.setDefaultTooltip(l, "ReadoutSound", tooltipInfoMap);

        // Read-only drop-down filled with "None", the .mp3 names found in the bundle folder, then
        // "Custom Sound".
        soundFileReadoutCombo = new Combo(cSound, SWT.DROP_DOWN | SWT.READ_ONLY);
        soundFileReadoutCombo.setItems(getSoundList("sound/readout"));
        soundFileReadoutCombo.select(0);
        soundFileReadoutCombo.setLayoutData(DisplayUtilities.leftGDH());
        soundFileReadoutCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Index 0 clears the file, so nothing plays. The last index opens the custom
                // dialog and stores its file path, or null if the dialog is cancelled or
                // generation fails. Any other index stores a bundle-relative path, e.g.
                // "sound/readout/" plus the chosen name.
                if (soundFileReadoutCombo.getSelectionIndex() == 0) {
                    soundFileReadout = null;
                } else if (soundFileReadoutCombo.getSelectionIndex() == soundFileReadoutCombo.getItemCount() - 1) {
                    soundFileReadout = generateCustomSoundFile(SoundTypes.Readout);
                } else {
                    soundFileReadout = "sound/readout/" + soundFileReadoutCombo.getText();
                }
            }
        });

        final Button soundReadoutTest = new Button(cSound, SWT.PUSH);
        soundReadoutTest.setText("Test Sound");
        soundReadoutTest.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Nothing plays while "None" is selected or after custom generation returned null.
                if (soundFileReadout != null)
                {
                    SoundUtilities.playAlertSoundMP3(soundFileReadout);
                }
            }
        });

        // exposure
        l = new Label(cSound, SWT.NONE);
        l.setText(DisplayUtilities.getLabelText("ExposureSound", labelInfoMap));
        l.setLayoutData(DisplayUtilities.rightGDH());
        DisplayUtilities.setDefaultTooltip(l, "ExposureSound", tooltipInfoMap);

        // Same selection rules as the readout combo, with the "sound/exposure/" folder and the
        // Exposure custom type.
        soundFileExposureCombo = new Combo(cSound, SWT.DROP_DOWN | SWT.READ_ONLY);
        soundFileExposureCombo.setItems(getSoundList("sound/exposure"));
        soundFileExposureCombo.select(0);
        soundFileExposureCombo.setLayoutData(DisplayUtilities.leftGDH());
        soundFileExposureCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (soundFileExposureCombo.getSelectionIndex() == 0) {
                    soundFileExposure = null;
                } else if (soundFileExposureCombo.getSelectionIndex() == soundFileExposureCombo.getItemCount() - 1) {
                    soundFileExposure = generateCustomSoundFile(SoundTypes.Exposure);
                } else {
                    soundFileExposure = "sound/exposure/" + soundFileExposureCombo.getText();
                }
            }
        });

        final Button soundExposureTest = new Button(cSound, SWT.PUSH);
        soundExposureTest.setText("Test Sound");
        soundExposureTest.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                SoundUtilities.playAlertSoundMP3(soundFileExposure);
            }
        });

        // series
        l = new Label(cSound, SWT.NONE);
        l.setText(DisplayUtilities.getLabelText("SeriesSound", labelInfoMap));
        l.setLayoutData(DisplayUtilities.rightGDH());
        DisplayUtilities.setDefaultTooltip(l, "SeriesSound", tooltipInfoMap);

        // Same selection rules, for the sound played when the last exposure of a series finishes.
        soundFileSeriesCombo = new Combo(cSound, SWT.DROP_DOWN | SWT.READ_ONLY);
        soundFileSeriesCombo.setItems(getSoundList("sound/series"));
        soundFileSeriesCombo.select(0);
        soundFileSeriesCombo.setLayoutData(DisplayUtilities.leftGDH());
        soundFileSeriesCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (soundFileSeriesCombo.getSelectionIndex() == 0) {
                    soundFileSeries = null;
                } else if (soundFileSeriesCombo.getSelectionIndex() == soundFileSeriesCombo.getItemCount() - 1) {
                    soundFileSeries = generateCustomSoundFile(SoundTypes.Series);
                } else {
                    soundFileSeries = "sound/series/" + soundFileSeriesCombo.getText();
                }
            }
        });

        final Button soundSeriesTest = new Button(cSound, SWT.PUSH);
        soundSeriesTest.setText("Test Sound");
        soundSeriesTest.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                SoundUtilities.playAlertSoundMP3(soundFileSeries);
            }
        });

        // blocked exposure
        l = new Label(cSound, SWT.NONE);
        l.setText(DisplayUtilities.getLabelText("BlockedExposureSound", labelInfoMap));
        l.setLayoutData(DisplayUtilities.rightGDH());
        DisplayUtilities.setDefaultTooltip(l, "BlockedExposureSound", tooltipInfoMap);

        // Same selection rules; MsgListenerBlockedExposure plays this sound when a "true" message
        // arrives.
        soundFileBlockedExposureCombo = new Combo(cSound, SWT.DROP_DOWN | SWT.READ_ONLY);
        soundFileBlockedExposureCombo.setItems(getSoundList("sound/blockedExposure"));
        soundFileBlockedExposureCombo.select(0);
        soundFileBlockedExposureCombo.setLayoutData(DisplayUtilities.leftGDH());
        soundFileBlockedExposureCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (soundFileBlockedExposureCombo.getSelectionIndex() == 0) {
                    soundFileBlockedExposure = null;
                } else if (soundFileBlockedExposureCombo.getSelectionIndex() == soundFileBlockedExposureCombo.getItemCount() - 1) {
                    soundFileBlockedExposure = generateCustomSoundFile(SoundTypes.BlockedExposure);
                } else {
                    soundFileBlockedExposure = "sound/blockedExposure/" + soundFileBlockedExposureCombo.getText();
                }
            }
        });

        final Button soundBlockedExposureTest = new Button(cSound, SWT.PUSH);
        soundBlockedExposureTest.setText("Test Sound");
        soundBlockedExposureTest.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                SoundUtilities.playAlertSoundMP3(soundFileBlockedExposure);
            }
        });

        cSound.setExpanded(true);

        // == Finalize the view
        // ========================================================
        // Display the control set accordingly to the scroll panel
        sc.setMinSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        cStorageEdit.setExpanded(false);
        cSound.setExpanded(false);

        if (logger.isTraceEnabled()) {
            logger.trace("createPartControl(Composite) - end");
        }
    }

    /**
     * MsgListenerStorage which is a MessageListenerForRCP.
     */
    public class MsgListenerStorage extends MessageListenerForRCP {
        private final Logger logger = Logger.getLogger(MsgListenerStorage.class);

        public MsgListenerStorage() {
            super();
        }

        @Override
        public void run() {
            if (logger.isTraceEnabled()) {
                logger.trace("run() - start");
            }

            // Takes the oldest message from the queue inherited from MessageListenerForRCP.
            Message msg = message.removeFirst();
            try {
                // Load requested structure xml and run up display.
                Serializer serializer = new Persister();

                // The Simple XML Persister builds a new InfoStructure from the message text. If
                // parsing fails, the exception skips the rebuild, so the old structure and widgets
                // stay and the error is logged.
                infoStruct = serializer.read(InfoStructure.class, getMessageString(msg));

                // Dispose controls
                for (Control c : cStorage.getChildren()) {
                    c.dispose();
                }

                // Display default or loaded values
                displayStorageInfo();
                // Lays out cStorage again so the newly created children get sizes and positions.
                cStorage.layout();
            } catch (Exception e) {
                logger.error("run()", e);
            }

            if (logger.isTraceEnabled()) {
                logger.trace("run() - end");
            }
        }
    }

    /**
     * MsgListenerCCDReadout which is a MessageListenerForRCP.
     */
    private class MsgListenerCCDReadout extends MessageListenerForRCP {
        private final Logger logger = Logger.getLogger(MsgListenerCCDReadout.class);

        public MsgListenerCCDReadout() {
            super();
        }

        @Override
        public void run() {
            if (logger.isTraceEnabled()) {
                logger.trace("run() - start");
            }
            
            Message msg = message.removeFirst();
            String msgString = getMessageString(msg);
            
            if (logger.isDebugEnabled())
            {
            	logger.debug(LoggerUtilities.generateBrokerReceiveLogMessage(getTopic(msg), msgString));
            }

            // The message is a readout percentage. The angle is -round(pct*360/100): 25.0 gives
            // -90, which the dial fills clockwise from 12 o'clock as a quarter circle.
            float num = Float.parseFloat(msgString);
            ccdPercentAngle = -1 * Math.round(num * 360 / 100);
            cCCDReadout.redraw();

            // The first non-zero percentage while no readout is marked starts a readout. The test
            // is textual, so only the exact trimmed text "0.0" counts as zero.
            if (! readoutInProgress && ! msgString.trim().equals("0.0"))
            {
            	// Last exposure of a series, e.g. NUMBER 4 and TOTAL 5 give exposureNum 5 ==
            	// numExposures 5: series text, an automation log message and the series sound.
            	// Otherwise the exposure text and sound are used.
            	if (exposureNum == numExposures)
            	{
					// The widget is updated through asyncExec on the display thread. The disposed
					// check covers the view closing before the runnable executes.
					progressBar.getDisplay().asyncExec(new Runnable()
					{
						public void run()
						{
							if (progressBar.isDisposed())
							{
								return;
							}
							
							progressBar.displayText("Series Complete, Readout Starting...", false);
						}
					});
            		
            		Messenger.sendInternalMessage("automationLogInfo", HelperUtilities.generateNameValueInfo("COMPLETED_ACTION", "EXPOSURE"));
            		
            		if (logger.isDebugEnabled())
            		{
            			logger.debug(LoggerUtilities.generateBrokerSendLogMessage("automationLogInfo", HelperUtilities.generateNameValueInfo("COMPLETED_ACTION", "EXPOSURE")));
            		}            		

            		SoundUtilities.playAlertSoundMP3(soundFileSeries);
            	}
            	else
            	{
					progressBar.getDisplay().asyncExec(new Runnable()
					{
						public void run()
						{
							if (progressBar.isDisposed())
							{
								return;
							}
							
							progressBar.displayText("Exposure Complete, Readout Starting...", false);
						}
					});
            		
            		SoundUtilities.playAlertSoundMP3(soundFileExposure);
            	}
            	
            	// Set after the start branch so later percentages of the same readout skip it.
            	readoutInProgress = true;
            }
            
            // Exactly "100.0" ends the readout: the flag is cleared so the next readout triggers
            // the start branch again. If the first non-zero value is already "100.0", both
            // branches run in the same call.
            if (msgString.trim().equals("100.0"))
            {
            	readoutInProgress = false;
            	
				progressBar.getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						if (progressBar.isDisposed())
						{
							return;
						}
						
						progressBar.displayText("Readout is Complete.", false);
					}
				});

				SoundUtilities.playAlertSoundMP3(soundFileReadout);
            }
            
            if (logger.isTraceEnabled()) {
                logger.trace("run() - end");
            }
        }
    }

    /**
     * MsgListenerBlockedExposure which is a MessageListenerForRCP.
     */
    private class MsgListenerBlockedExposure extends MessageListenerForRCP {
        private final Logger logger = Logger.getLogger(MsgListenerBlockedExposure.class);

        public MsgListenerBlockedExposure() {
            super();
        }

        @Override
        public void run() {
            if (logger.isTraceEnabled()) {
                logger.trace("run() - start");
            }

            Message msg = message.removeFirst();

            String msgString = getMessageString(msg);

            // parseBoolean is true only for "true" in any letter case; any other text plays
            // nothing.
            boolean blocked = Boolean.parseBoolean(msgString);

            if (blocked)
            {
                SoundUtilities.playAlertSoundMP3(soundFileBlockedExposure);
            }

            if (logger.isTraceEnabled()) {
                logger.trace("run() - end");
            }
        }
    }

    /**
     * MsgListenerProgressBar which is a MessageListener.
     */
    public class MsgListenerProgressBar extends MessageListenerForRCP {
        private final Logger logger = Logger.getLogger(MsgListenerProgressBar.class);

        public MsgListenerProgressBar() {
            super();
        }

        @Override
        public void run() {
            Message msg = message.removeFirst();

            // Any text other than exactly "ABORT" starts a new timed run. "ABORT" only clears the
            // flag, and the running thread checks it before each step.
            if (!getMessageString(msg).equals("ABORT")) {
                // progress bar thread
            	progressThreadRunning = true;

                // Progress bar config variables
                Map<String, String> exposureParamMap = HelperUtilities.parseParameterMapBySpace(getMessageString(msg));

                Set<String> keys = exposureParamMap.keySet();
                for (String key : keys) {
                    if ("TIME".equals(key)) {
                        exposureTime = Float.parseFloat(exposureParamMap.get(key)) / 1000; // convert
                        // milliseconds
                        // to
                        // seconds
                    }
                    if ("NUMBER".equals(key)) {
                        exposureNum = Integer.parseInt(exposureParamMap.get(key)) + 1;
                    }
                    if ("TOTAL".equals(key)) {
                        numExposures = Integer.parseInt(exposureParamMap.get(key));
                    }
                }
                // Each of the 100 steps takes 1/100 of the exposure. TIME 30000 gives 30.0 s and
                // 300 ms per step. TIME 20 gives round(0.2) = 0, raised to the 1 ms minimum.
                final int sleepTime = Math.max(1, Math.round((1000 * exposureTime) / 100));

                // progress bar config
                progressBar.setExposureTime(exposureTime);
                progressBar.setNumExposures(numExposures);
                progressBar.setExposureNum(exposureNum);

                if (logger.isTraceEnabled()) {
                    logger.trace("run() - int maximum=100");
                }
                // Runs off the UI thread and sleeps between steps; it changes the widget only
                // through asyncExec.
                new Thread() {
                    @Override
                    public void run() {
                        // A one-element array lets the inner runnable see the loop index. The
                        // runnable reads it when it executes, so it shows the loop's value at that
                        // moment rather than at queue time.
                        for (final int[] i = new int[1]; i[0] < 100; i[0]++) {
                        	if (! progressThreadRunning) // this here in case an exposure is cancelled
                        	{
                        		// Tell the progress bar thread to quit
                        		break;
                        	}
                        	
                        	try {
                            	Thread.sleep(sleepTime);
                            } catch (Throwable e) {
                                // ignore
                            }

                            // Stops the thread entirely, without the final text, once the display
                            // is gone.
                            if (progressBar.getDisplay().isDisposed())
                            {
                            	// Display is gone, nothing left to update
                            	return;
                            }
                            
                            progressBar.getDisplay().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar.isDisposed()) {
                                        return;
                                    }
                                    progressBar.setSelection(i[0]);
                                }
                            });
                        }
                        
                        // Reached both when the loop finishes and after an ABORT break.
                        progressBar.getDisplay().asyncExec(new Runnable()
						{
							public void run()
							{
								if (progressBar.isDisposed())
								{
	                        		return;
	                        	}
	                        	
	                        	progressBar.displayText(" - Closing Shutter", true);
	                        }
						});
                    
                    }

                }.start();

            }
            else
            {
        		// Tell the progress bar thread to quit
            	progressThreadRunning = false;
            }
        }
    }

    /**
     * MsgListenerInitResult which is a MessageListener.
     */
    public class MsgListenerInitResult extends MessageListenerForRCP {
        private final Logger logger = Logger.getLogger(MsgListenerInitResult.class);

        public MsgListenerInitResult() {
            super();
        }

        @Override
        public void run() {
            Message msg = message.removeFirst();

            String msgString = getMessageString(msg);

            // Status check requested, act on the last known LOIS state
            if (msgString.contains("Check Status")) {
                if (!loisRunning) {
                    // Not running: shows an error and broadcasts "Reset Counts" on the same topic.
                    // This listener ignores that message, since it neither contains "Check Status"
                    // nor starts with "lois_status any".
                    DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(), null, "LOIS is not running.");

                    String command = "Reset Counts";

                    Messenger.sendDistributedMessage("loisInitializationResult", command, true);

                    if (logger.isInfoEnabled())
                    {
                        logger.info(LoggerUtilities.generateBrokerSendLogMessage("loisInitializationResult", command));
                    }
                } else if (loisRunning && loisInitialized) {
                    MessageDialog.openWarning(PlatformUI.getWorkbench().getDisplay().getActiveShell(), null, "LOIS is up and already initialized.");
                    loisRunning = false;
                    loisInitialized = false;
                } else if (loisRunning && !loisInitialized) {
                    // Running but not initialized: sends one command per filter wheel with a
                    // one-based index (1, 2, …), then the startup script command.
                    loisRunning = false;
                    loisInitialized = false;

                    // Send a command for each filter wheel
                    List<FilterWheel> filterWheels = HelperUtilities.getFilterWheelList(JmsUtilities.getInstrumentId());
                    int ind = 0;
                    for (FilterWheel fw : filterWheels) {
                        ind++;
                        String filterMessage = fw.generateLoisCommand(ind);
                        Messenger.sendDistributedMessage("loisCommand", filterMessage, true);

                        if (logger.isInfoEnabled())
                        {
                            logger.info(LoggerUtilities.generateBrokerSendLogMessage("loisCommand", filterMessage));
                        }
                    }

                    StringBuilder sb = new StringBuilder();

                    sb.append("source go.tcl");

                    Messenger.sendDistributedMessage("loisCommand", sb.toString(), true);

                    if (logger.isInfoEnabled())
                    {
                        logger.info(LoggerUtilities.generateBrokerSendLogMessage("loisCommand", sb.toString()));
                    }
                }
            } else {
                // lois_status result
                if (msgString.startsWith("lois_status any")) {
                    String patternStr = "\\^\\^";
                    String[] fields = msgString.split(patternStr, 4);

                    if ("0".equals(fields[1])) {
                        loisRunning = true;
                        loisInitialized = true;
                    } else if ("1".equals(fields[1])) {
                        loisRunning = true;
                        loisInitialized = false;
                    }
                }
            }
        }
    }

    @Override
    public void setFocus() {
        // Does nothing
    }

    @Override
    public void dispose() {
        // Removes exactly the topics and key registered in createPartControl, including the
        // distributed flag true, before the part itself is disposed.
        Messenger.removeInternalMessageListener("loisCameraReportProgressBar", this.getClass().getName());
        Messenger.removeInternalMessageListener("loisStorageReport", this.getClass().getName());
        Messenger.removeInternalMessageListener("loisCCDReadout", this.getClass().getName());
        Messenger.removeInternalMessageListener("loisBlockedExposure", this.getClass().getName());
        Messenger.removeDistributedMessageListener("loisInitializationResult", this.getClass().getName(), true);
        super.dispose();
    }

    private void displayStorageInfo() {
        if (logger.isTraceEnabled()) {
            logger.trace("displayStorageInfo() - start");
        }

        // Summary font is the current font scaled by 1.2 and bold, e.g. height 10 becomes 12.
        FontData fd = cStorage.getFont().getFontData()[0];
        Font medFont = new Font(cStorage.getDisplay(), fd.getName(), Math.round(fd.getHeight() * 1.2f), SWT.BOLD);

        cStorageInfo = new Composite(cStorage, SWT.NONE);
        cStorageInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        cStorageInfo.setLayout(new GridLayout(2, false));

        Label lbl = new Label(cStorageInfo, SWT.NONE);
        lbl.setText("Observer: ");
        lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        lbl.setFont(medFont);

        Label txt = new Label(cStorageInfo, SWT.NONE);
        // Null observers show "---". A non-null affiliation is appended in parentheses, e.g.
        // observers "Team" and affiliation "Lab" give "Team (Lab)".
        String obs = infoStruct.getObservers() == null ? "---" : infoStruct.getObservers().trim();
        obs = obs
                + (infoStruct.getObsaffil() == null ? "" : new StringBuilder(" (").append(infoStruct.getObsaffil().trim())
                        .append(")").toString());
        // SWT labels treat "&" as a mnemonic marker; doubling it shows a literal ampersand.
        txt.setText(obs.replaceAll("&", "&&"));
        txt.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        txt.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
        txt.setAlignment(SWT.LEFT);
        txt.setFont(medFont);

        lbl = new Label(cStorageInfo, SWT.NONE);
        lbl.setText("Path: ");
        lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        lbl.setFont(medFont);

        txt = new Label(cStorageInfo, SWT.NONE);
        txt.setText(infoStruct.getPath() == null ? "---" : infoStruct.getPath());
        txt.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        txt.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
        txt.setFont(medFont);

        lbl = new Label(cStorageInfo, SWT.NONE);
        lbl.setText("File Name:");
        lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        lbl.setFont(medFont);

        txt = new Label(cStorageInfo, SWT.NONE);
        txt.setText(infoStruct.getFullFileName());
        txt.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        txt.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
        txt.setFont(medFont);

        // Third column of cStorage's grid. Its 30-pixel width hint fits the 25-pixel dial drawn at
        // offset 2.
        cCCDReadout = new Composite(cStorage, SWT.NONE);

        GridData gd = new GridData(SWT.END, SWT.FILL, false, false);
        gd.widthHint = 30;

        cCCDReadout.setLayoutData(gd);

        cCCDReadout.setLayout(new GridLayout(1, false));

        cCCDReadout.addPaintListener(new PaintListener() // setup ccdPercentAngle
        {
            @Override
            public void paintControl(PaintEvent event) {
                if (logger.isTraceEnabled()) {
                    logger.trace("paintControl(PaintEvent) - start");
                }

                final int offset = 2;
                final int width = 25;

                event.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_CYAN));
                event.gc.setLineWidth(1);
                event.gc.drawOval(offset, offset, width, width);
                event.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_CYAN));
                // Starts at 90 degrees (12 o'clock). The negative ccdPercentAngle makes SWT fill
                // clockwise; 0 fills nothing.
                event.gc.fillArc(offset, offset, width, width, 90, ccdPercentAngle);

                if (logger.isTraceEnabled()) {
                    logger.trace("paintControl(PaintEvent) - end");
                }
            }
        });

        // == Disk History Display ===============================================
        // -- Storage allocation indicator
        cStorageDisk = new Composite(cStorage, SWT.NONE);
        // Spans all three columns of cStorage, so the disk report sits on its own row below the
        // info and dial.
        cStorageDisk.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        cStorageDisk.setLayout(new GridLayout(2, false));

        cStorageDiskReport = new Composite(cStorageDisk, SWT.NONE);
        cStorageDiskReport.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout singleTextLayout = new GridLayout(2, false);
        singleTextLayout.verticalSpacing = SINGLE_TEXT_LAYOUT_VERTICAL_SPACING;
        cStorageDiskReport.setLayout(singleTextLayout);

        lbl = new Label(cStorageDiskReport, SWT.NONE);
        lbl.setText("Total: ");
        lbl.setLayoutData(DisplayUtilities.rightGDH());

        txt = new Label(cStorageDiskReport, SWT.NONE);
        txt.setText(infoStruct.getDiskTotalForDisplay());
        txt.setLayoutData(DisplayUtilities.rightGDH());
        txt.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));

        lbl = new Label(cStorageDiskReport, SWT.NONE);
        lbl.setText("Used: ");
        lbl.setLayoutData(DisplayUtilities.rightGDH());

        txt = new Label(cStorageDiskReport, SWT.NONE);
        txt.setText(infoStruct.getDiskUsedForDisplay());
        txt.setLayoutData(DisplayUtilities.rightGDH());
        txt.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));

        lbl = new Label(cStorageDiskReport, SWT.NONE);
        lbl.setText("Available: ");
        lbl.setLayoutData(DisplayUtilities.rightGDH());

        txt = new Label(cStorageDiskReport, SWT.NONE);
        txt.setText(infoStruct.getDiskAvailForDisplay());
        txt.setLayoutData(DisplayUtilities.rightGDH());
        txt.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));

        cStorageDiskView = new Composite(cStorageDisk, SWT.NONE);
        cStorageDiskView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cStorageDiskView.setLayout(new GridLayout(1, false));

        cStorageDiskView.addPaintListener(new PaintListener() // setup disk
                                                              // usedAngle
        {
            @Override
            public void paintControl(PaintEvent event) {
                if (logger.isTraceEnabled()) {
                    logger.trace("paintControl(PaintEvent) - start");
                }

                final int offset = 5;
                final int width = 40;

                event.gc.setLineWidth(2);
                event.gc.drawOval(offset, offset, width, width);
                event.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                // Used fraction of 360 degrees, e.g. 250 used of 1000 total gives 90. It is filled
                // counter-clockwise from 3 o'clock. With both values zero the division is NaN,
                // which Math.round turns into 0.
                int usedAngle = new Long(Math.round((infoStruct.getDiskUsed().doubleValue()
                        / infoStruct.getDiskTotal().doubleValue() * 360.0))).intValue();
                event.gc.fillArc(offset, offset, width, width, 0, usedAngle);

                if (logger.isTraceEnabled()) {
                    logger.trace("paintControl(PaintEvent) - end");
                }
            }
        });

        if (logger.isTraceEnabled()) {
            logger.trace("displayStorageInfo() - end");
        }
    }

    /**
     * Provides a list of all of the sounds to display to the user.
     * 
     * @param path Bundle path of the sound folder
     * @return Names of the sound files, with "None" first and "Custom Sound" last.
     */
    private String[] getSoundList(String path) {

        // Non-recursive search for *.mp3 directly in the given bundle folder; findEntries returns
        // null when nothing matches.
        Enumeration entries = Platform.getBundle("edu.welrivex.loui.common").findEntries(path, "*.mp3", false);

        List<String> soundList = new ArrayList<String>();
        if (entries != null) {
            while (entries.hasMoreElements()) {
                URL entry = (URL) entries.nextElement();
                try {
                    entry = FileLocator.resolve(entry);

                    // Keeps the text after the last separator of the resolved URL, e.g.
                    // ".../sound/readout/x.mp3" gives "x.mp3".
                    String fileName = entry.toString().substring(entry.toString().lastIndexOf(ApplicationConstants.FILE_SEPARATOR) + 1);
                    if (fileName.trim().length() > 0) {
                        soundList.add(fileName);
                    }
                } catch (IOException e) {
                    logger.error("getSoundList(String)", e);
                }
            }
        }
        // The fixed first and last entries give the combos' index 0 and last-index meanings. An
        // empty folder yields just "None" and "Custom Sound".
        soundList.add(0, "None");
        soundList.add(soundList.size(), "Custom Sound");

        return soundList.toArray(new String[soundList.size()]);
    }
    
    /**
     * Opens the custom sound dialog; on OK it translates the text, writes the spoken audio to an
     * .mp3 file and returns that path. It returns null on cancel or on a file or I/O error.
     */
    private String generateCustomSoundFile(SoundTypes type)
    {
    	String soundFile = null;
    	
        // The dialog is parented to the readout combo's shell for every sound type.
        CustomSoundDialog dia = new CustomSoundDialog(soundFileReadoutCombo.getShell());
        if (dia.open() == Dialog.OK)
        {
        	String soundText = dia.getSoundText();
        	String soundLanguage = dia.getSoundLanguage();

        	
        	if (logger.isInfoEnabled())
			{
        		logger.info("generateCustomSoundFile(String) - Custom Sound Elected: " + soundText);
        	}


			try
			{
				Audio audio = Audio.getInstance();
				Translator translate = Translator.getInstance();
				// Translates the text from "en" into the chosen language, then fetches spoken
				// audio of the result in that language through the gtranslate classes.
				String translatedText = translate.translate(soundText,"en",soundLanguage);
				InputStream sound = audio.getAudio(translatedText, soundLanguage);
				DataInputStream read = new DataInputStream(sound);

				// Absolute file in the platform location named by type, e.g.
				// ".../customReadoutSound.mp3"; a new custom sound of the same type overwrites it.
				soundFile = Platform.getLocation().toString() + "/custom" + type.toString() + "Sound.mp3";
				
				OutputStream outstream = new FileOutputStream(new File(soundFile));

				byte[] buffer = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((len = read.read(buffer)) > 0)
				{
					outstream.write(buffer, 0, len);
				}

				outstream.close();
				
				return soundFile;
			} catch (FileNotFoundException e)
			{
				logger.error("generateCustomSoundFile(String)", e);
			} catch (IOException e)
			{
				logger.error("generateCustomSoundFile(String)", e);
			}
        }
        
        return soundFile;
    }
}

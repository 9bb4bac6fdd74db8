/*
 * An Eclipse view that shows telescope facility status as a scrolling grid of labelled text rows
 * and keeps those rows current from five message topics. createPartControl registers the listeners
 * and builds a default FacilitySummary. It reads each of that summary's fields by reflection into
 * a row, passing the shared labels map to every row it adds. The AOS, mount-dome, occultation and
 * LMI listeners only store formatted values in fields of the view. The TCS listener rebuilds the
 * summary from each status message, copies those stored values in, and rewrites the text and
 * colour of every row found in labels, so values from the other topics appear only on the next TCS
 * message. dispose removes the listeners using the same topic names and class name.
 */
package edu.welrivex.loui.common.dct.views;

import TCSDataDefinitions.TCSPublicStatus.M1CoverStateTypes;
import TCSDataDefinitions.TCSPublicStatus.MountGuideModeTypes;
import TCSDataDefinitions.TCSPublicStatus.TCSTcsStatus;

import WFSDataDefinitions.WFSPubData.AOSDataPacket;

import edu.welrivex.lig.common.dct.model.FacilitySummary;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.DateTimeMatcher;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class FacilitySummaryView extends ViewPart {

    private static final Logger logger = Logger.getLogger(FacilitySummaryView.class);

    public static final String ID = "edu.welrivex.loui.common.views.facilitySummary";

    /**
     * Outer container filling the view; it holds only the scroller below.
     */
    private Composite cMain;

    private ScrolledComposite sc;
    /**
     * Grid that holds every label/value row; it is the scroller's content.
     */
    private Composite cPublicStatus;
    /**
     * Latest summary; it starts as a default instance and is replaced whole on each TCS message.
     */
    private FacilitySummary facSum;

    /**
     * Values cached from the non-TCS topics; they stay null (or false) until their topic first
     * delivers, and each rebuilt summary takes them from here.
     */
    private String totalFocusOffset;
    private String mountDomeAzDiff;
    private boolean occultationWarning;
    private String lmiCurrentFilters;

    /**
     * Built once in createPartControl and iterated in the same way both when rows are created and
     * when the TCS listener updates them.
     */
    private Map<String, String> fieldLabelMap;
    /**
     * Filter indices for the two LMI slots; each LMI message overwrites one slot and both are
     * turned into names together.
     */
    private int[] lmiFilters = { 1, 1 };

    /**
     * Text widgets by field name, which the TCS listener uses to find the row to update; it is
     * handed to every displayRow call.
     */
    private Map<String, Text> labels = new Hashtable<String, Text>();
    /**
     * Message counters are only incremented and logged, including in the warnings written when a
     * message fails to parse.
     */
    private int numTCSMessages = 0;
    private int numAOSMessages = 0;

    /**
     * Construction does nothing but log; all widgets and listeners are set up in
     * createPartControl.
     */
    public FacilitySummaryView() {
        if (logger.isDebugEnabled()) {
            logger.debug("FacilitySummaryView() - start");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("FacilitySummaryView() - end");
        }
    }

    @Override
    public void createPartControl(Composite parent) {
        if (logger.isDebugEnabled()) {
            logger.debug("createPartControl(Composite) - start");
        }

        // Each listener is registered under this class's name, and dispose must remove it with the
        // same topic string and name.
        Messenger.addDistributedMessageListener("TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSTcsStatusSV",
                new MsgListenerDCT(), getClass().getName(), false);
        Messenger.addDistributedMessageListener("AOS.AOSPubDataSV.AOSDataPacket", new MsgListenerAOS(),
                getClass().getName(), false);
        Messenger.addDistributedMessageListener("DCS.DCSPubDataSV.MountDomeAzimuthDifference",
                new MsgListenerMountDomeAzDiff(), getClass().getName(), false);
        Messenger.addDistributedMessageListener("DCS.DCSPubDataSV.OccultationWarning",
                new MsgListenerOccultationWarning(), getClass().getName(), false);
        Messenger.addDistributedMessageListener("lmiInformation", new MsgListenerInfoLMI(), getClass()
                .getName(), false);

        // A default summary supplies the initial row values, and any of its fields that are null
        // show as "---".
        facSum = new FacilitySummary();
        // The map's keys must be field names declared on FacilitySummary, because each key is
        // looked up with getDeclaredField below.
        fieldLabelMap = getFieldLabels(facSum);
        
        cMain = new Composite(parent, SWT.NONE);
        cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        cMain.setLayout(new GridLayout(1, false));
        
        // Both expand flags plus setMinSize at the end make the scroller stretch the grid to fill
        // the view and show scrollbars once the view is smaller than the grid.
        sc = new ScrolledComposite(cMain, SWT.V_SCROLL | SWT.H_SCROLL);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        sc.setLayout(new GridLayout());
        
        cPublicStatus = new Composite(sc, SWT.NONE);
        sc.setContent(cPublicStatus);
        cPublicStatus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Four columns are set for the rows that DisplayUtilities.displayRow lays out, with tight
        // 1-pixel vertical spacing.
        GridLayout singleTextLayoutCamera = new GridLayout(4, false);
        singleTextLayoutCamera.verticalSpacing = 1;
        cPublicStatus.setLayout(singleTextLayoutCamera);
        
        for (Iterator<Map.Entry<String, String>> it = fieldLabelMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            try {
                // getDeclaredField sees only fields declared on FacilitySummary itself. An unknown
                // key throws NoSuchFieldException, which is logged, and that key gets no row.
                Field field = facSum.getClass().getDeclaredField(entry.getKey());
                field.setAccessible(true);

                if (field.get(facSum) == null) {
                    DisplayUtilities.displayRow(cPublicStatus, entry.getKey(), entry.getValue(), "---", labels);
                } else {
                    DisplayUtilities.displayRow(cPublicStatus, entry.getKey(), entry.getValue(), field.get(facSum).toString(),
                            labels);
                }
            } catch (NoSuchFieldException e) {
                logger.error("createPartControl(Composite)", e);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                logger.error("createPartControl(Composite)", e);
                e.printStackTrace();
            } catch (Exception e) {
                logger.error("createPartControl(Composite)", e);
                e.printStackTrace();
            }
        }
        
        // Measured after every row is added, so the scroller's minimum size covers the whole grid.
        sc.setMinSize(cPublicStatus.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        
        if (logger.isDebugEnabled()) {
            logger.debug("createPartControl(Composite) - end");
        }
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void dispose() {
        if (logger.isDebugEnabled()) {
            logger.debug("dispose() - start");
        }

        // Topic strings here must match those used in createPartControl exactly, or the listener
        // stays registered after the view closes.
        Messenger.removeDistributedMessageListener("TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSTcsStatusSV",
                FacilitySummaryView.class.getName(), false);
        Messenger.removeDistributedMessageListener("AOS.AOSPubDataSV.AOSDataPacket", FacilitySummaryView.class.getName(),
                false);
        Messenger.removeDistributedMessageListener("DCS.DCSPubDataSV.MountDomeAzimuthDifference", FacilitySummaryView.class
                .getName(), false);
        Messenger.removeDistributedMessageListener("DCS.DCSPubDataSV.OccultationWarning",
                FacilitySummaryView.class.getName(), false);
        Messenger.removeDistributedMessageListener("lmiInformation", FacilitySummaryView.class.getName(), false);

        // Listeners are removed before the widgets are released by super.dispose.
        super.dispose();

        if (logger.isDebugEnabled()) {
            logger.debug("dispose() - end");
        }
    }

    /**
     * <p>
     * A string describing attributes of an object field which are used for displaying the object's field in a GUI element
     * (such as a {@link Text} element). An example for {@link FacilitySummary#targetName}: "Target Name|weight=SWT.BOLD|size=1.5"
     * would translate to the following GUI rendering where "Target Name" is displayed in a bold typeface.
     * Immediately to the right of "Target Name" is the current value of
     * {@link TCSTcsStatus#targetName}.
     * 
     * <pre>    Target Name &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp Ursae Majoris</pre>
     * 
     * </p>
     * 
     * @param status
     *            FacilitySummary object
     * @return map of field names to their display attributes
     */
    private Map<String, String> getFieldLabels(FacilitySummary status) {
        if (logger.isDebugEnabled()) {
            logger.debug("getFieldLabels(FacilitySummary) - start");
        }

        // The base map comes first, and the puts below override it key by key. A key set to null
        // keeps no description text, yet it is still iterated over when rows are built.
        Map<String, String> map = DisplayUtilities.getBaseFieldLabels(status);

        map.put("state", null);
        map.put("health", null);
        map.put("heartbeat", null);

        // Example: "UTC" is the row's label, and each "|key=value" after it adjusts the label or
        // the value text separately, here bold weight at sizes 1.5 and 1.75 with dark red value
        // text.
        map.put("sUtc", "UTC|label-weight=SWT.BOLD|text-weight=SWT.BOLD|label-size=1.5|text-size=1.75|text-color=SWT.COLOR_DARK_RED");
        map.put("sLst", "LST|label-weight=SWT.BOLD|text-weight=SWT.BOLD|label-size=1.5|text-size=1.75|text-color=SWT.COLOR_DARK_RED");
        map.put("jd", "Julian Date|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2");
        map.put("targetName", "Target Name|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("currentHA", "Hour Angle|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("demandRA", "Demand α|weight=SWT.BOLD|size=1.75|text-color=SWT.COLOR_DARK_CYAN");
        map.put("demandDec", "Demand δ|weight=SWT.BOLD|size=1.75|text-color=SWT.COLOR_DARK_CYAN");
        map.put("currentRA", "Current α|weight=SWT.BOLD|size=1.75|text-color=SWT.COLOR_DARK_GREEN");
        map.put("currentDec", "Current δ|weight=SWT.BOLD|size=1.75|text-color=SWT.COLOR_DARK_GREEN");
        map.put("demandAz", "Demand Azimuth (°)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("demandEl", "Demand Elevation (°)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("currentAz", "Current Azimuth (°)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("currentEl", "Current Elevation (°)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("demandRotPA", "Demand Rotator PA|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2");
        map.put("currentRotPA", "Current Rotator PA|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2");
        map.put("currentRotIPA", "Current Rotator IPA|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2");
        map.put("currentRotIAA", "Current Rotator IAA|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2");
        map.put("azCurrentWrap", "Azimuth Current Wrap|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2");
        map.put("rotCurrentWrap", "Rotator Current Wrap|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2");
        map.put("azError", null);
        map.put("elError", null);
        map.put("currentZd", "Zenith Distance (°)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        // Entries with only a label and no "|" attributes leave styling to whatever
        // DisplayUtilities.displayRow uses by default.
        map.put("inBlindSpot", "In Blind Spot");
        map.put("elZenithLimit", "Elevation Zenith Limit");
        map.put("currentTimeToUnobservable", "Target Time To Set (minutes)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("currentTimeToObservable", null);
        map.put("timeToRotlim", "Time To Rotator Limit (minutes)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("timeToAzlim", "Time To Azimuth Limit (minutes)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("mountDomeAzDiff", "Mount Dome Azimuth Difference (°)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("occultationWarning", "Dome Occultation Warning|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5|newline=true");
        map.put("timeToBlindSpot", "Time To Blind Spot (minutes)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("timeToBlindSpotExit", "Time To Blind Spot Exit (minutes)");
        map.put("sunDistance", "Sun Distance (°)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2");
        map.put("sunProximity", null);
        map.put("moonDistance", "Moon Distance (°)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2|newline=true");
        map.put("moonProximity", null);
        map.put("inPosition", null);
        map.put("m1CoverState", "Mirror Cover|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("mountGuideMode", "Guide Mode|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("accessMode", null);
        map.put("currentParAngle", "Current Parallactic Angle (°)|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.2");
        map.put("airmass", "Air Mass|label-weight=SWT.BOLD|text-weight=SWT.ITALIC|size=1.5");
        map.put("rotatorFrame", null);
        map.put("targetFrame", null);
        map.put("externalTargetCfgCmdPreviewIsTrue", "External Target Command Preview|newline=true");
        map.put("lst", null);
        map.put("utc", null);
        map.put("mountTemperature", null);
        // These two rows get their values from the AOS and LMI topics, not from the TCS status.
        map.put("totalFocusOffset", "Focus Offset (μm)|label-weight=SWT.BOLD|text-weight=SWT.BOLD|label-size=1.5|text-size=1.75");
        map.put("lmiCurrentFilters",
                "Current LMI Filters|label-weight=SWT.BOLD|text-weight=SWT.BOLD|label-size=1.5|text-size=1.75");

        if (logger.isDebugEnabled()) {
            logger.debug("getFieldLabels(FacilitySummary) - end");
        }

        return map;
    }

    /**
     * Handles each TCS status message. It rebuilds the summary and refreshes every row, so it is
     * the only path by which any row changes after creation. SWT requires setText, setForeground
     * and Display.getCurrent to run on the UI thread.
     */
    public class MsgListenerDCT extends MessageListenerForRCP {
    
        private final Logger logger = Logger.getLogger(MsgListenerDCT.class);
    
        public void run() {
            // Takes the oldest queued message from the inherited queue.
            Message msg = message.removeFirst();
    
            // Time rows (minutes) below this limit and not negative turn red. Example: 7.5 gives
            // red, 12 gives dark blue, and -1 shows "Never Reaches Limit".
            final double timeLimit = 10.0;
    
            numTCSMessages++;
            if (logger.isDebugEnabled()) {
                logger.debug("run() - int numTCSMessages=" + numTCSMessages);
            }
    
            try {
                // A new Simple XML Persister is built per message, with a DateTimeMatcher for
                // date/time values and an indent of 2.
                Serializer s = new Persister(new DateTimeMatcher(), new Format(2));
                TCSTcsStatus tcsPublicStatus = s.read(TCSTcsStatus.class, getMessageString(msg));
    
                // The four cached values are copied into the new summary so they survive the
                // rebuild.
                facSum = new FacilitySummary(tcsPublicStatus);
                facSum.setTotalFocusOffset(totalFocusOffset);
                facSum.setMountDomeAzDiff(mountDomeAzDiff);
                facSum.setOccultationWarning(occultationWarning);
                facSum.setLmiCurrentFilters(lmiCurrentFilters);
    
                for (Iterator<Map.Entry<String, String>> it = fieldLabelMap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, String> entry = it.next();
                    // Only keys that received a widget when the view was built are updated.
                    if (labels.get(entry.getKey()) != null) {
                        try {
                            Field field = facSum.getClass().getDeclaredField(entry.getKey());
                            field.setAccessible(true);
    
                            if (field.get(facSum) == null) {
                                // A null value changes only the text; the row's colour is left as
                                // it was.
                                labels.get(entry.getKey()).setText("---");
                            } else {
                                // The text is set before any colouring. If a later parse throws,
                                // the new text stays and only the colour is skipped.
                                labels.get(entry.getKey()).setText(field.get(facSum).toString());
    
                                if (entry.getKey().equals("mountGuideMode")) {
                                    // The mode is compared by its toString: NoTrack is red,
                                    // OpenLoop is magenta, and any other mode is dark blue.
                                    if (field.get(facSum).toString().equals(MountGuideModeTypes.NoTrack.toString())) {
                                        labels.get(entry.getKey()).setForeground(
                                                Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                                    } else if (field.get(facSum).toString().equals(MountGuideModeTypes.OpenLoop.toString())) {
                                        labels.get(entry.getKey()).setForeground(
                                                Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA));
                                    } else {
                                        labels.get(entry.getKey()).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
                                    }
                                } else if (entry.getKey().equals("m1CoverState")) {
                                    // Closed is red, PartiallyOpen is magenta, and any other cover
                                    // state is dark blue.
                                    if (field.get(facSum).toString().equals(M1CoverStateTypes.Closed.toString())) {
                                        labels.get(entry.getKey()).setForeground(
                                                Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                                    } else if (field.get(facSum).toString().equals(M1CoverStateTypes.PartiallyOpen.toString())) {
                                        labels.get(entry.getKey()).setForeground(
                                                Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA));
                                    } else {
                                        labels.get(entry.getKey()).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
                                    }
                                } else if (entry.getKey().equals("currentTimeToUnobservable")
                                        || entry.getKey().equals("timeToBlindSpot") || entry.getKey().equals("timeToRotlim")
                                        || entry.getKey().equals("timeToAzlim")) {
                                    // The field's string form is parsed as a double. A non-numeric
                                    // value throws and is logged by the catch below, leaving only
                                    // the text updated.
                                    if ((Double.parseDouble(field.get(facSum).toString()) < timeLimit)
                                            && (Double.parseDouble(field.get(facSum).toString()) >= 0)) {
                                        labels
                                                .get(entry.getKey())
                                                .setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                                    } else if (Double.parseDouble(field.get(facSum).toString()) < 0) {
                                        // A negative time replaces the number with text and leaves
                                        // the colour as it was before.
                                        labels.get(entry.getKey()).setText("Never Reaches Limit");
                                    } else {
                                        labels.get(entry.getKey()).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
                                    }
                                } else if (entry.getKey().equals("sunDistance")) {
                                    // Colour follows the summary's sun-proximity flag, not the
                                    // distance value shown.
                                    if (facSum.isSunProximity()) {
                                        labels.get(entry.getKey()).setForeground(
                                                Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                                    } else {
                                        labels.get(entry.getKey()).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
                                    }
                                } else if (entry.getKey().equals("moonDistance")) {
                                    // Colour follows the summary's moon-proximity flag, not the
                                    // distance value shown.
                                    if (facSum.isMoonProximity()) {
                                        labels.get(entry.getKey()).setForeground(
                                                Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                                    } else {
                                        labels.get(entry.getKey()).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
                                    }
                                } else if (entry.getKey().equals("occultationWarning")) {
                                    // Colour follows the cached warning copied in above, so it
                                    // changes only when a TCS message arrives after the DCS
                                    // warning.
                                    if (facSum.isOccultationWarning()) {
                                        labels.get(entry.getKey()).setForeground(
                                                Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                                    } else {
                                        labels.get(entry.getKey()).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
                                    }
                                }
                            }
                        } catch (NoSuchFieldException e) {
                            logger.error("run()", e);
                        } catch (IllegalAccessException e) {
                            logger.error("run()", e);
                        } catch (Exception e) {
                            logger.error("run()", e);
                        }
                    }
                }
            } catch (Exception e) {
                // A failed parse or rebuild lands here before any row is touched, so the whole
                // view keeps its previous values.
                logger.warn("Number of TCS messages received so far: " + numTCSMessages);
                logger.error("run()", e);
            }
        }
    }

    /**
     * Keeps only the total focus offset from each AOS data packet; it never touches widgets
     * itself.
     */
    private class MsgListenerAOS extends MessageListenerForRCP {

        private final Logger logger = Logger.getLogger(MsgListenerAOS.class);

        public void run() {
            if (logger.isTraceEnabled()) {
                logger.trace("run() - start");
            }

            Message msg = message.removeFirst();

            numAOSMessages++;
            if (logger.isDebugEnabled()) {
                logger.debug("run() - int numAOSMessages=" + numAOSMessages);
            }

            try {
                Serializer s = new Persister(new DateTimeMatcher(), new Format(2));
                AOSDataPacket aosData = s.read(AOSDataPacket.class, getMessageString(msg));
                
                // The offset is scaled by 1,000,000 to match the row's μm label, e.g. 2.5E-5
                // becomes 25 before formatting with the minute formatter.
                totalFocusOffset = ApplicationConstants.minuteFormatter.format(aosData.getTotalFocusOffset().doubleValue() * 1000000);
            } catch (Exception e) {
                // On failure the previous formatted offset is kept.
                logger.warn("Number of AOS messages received so far: " + numAOSMessages);
                logger.error("run()", e);
            }

            if (logger.isTraceEnabled()) {
                logger.trace("run() - end");
            }
        }
    }

    /**
     * Caches the mount-dome azimuth difference, formatted as an angle, for the next TCS rebuild.
     */
    private class MsgListenerMountDomeAzDiff extends MessageListenerForRCP {

        private final Logger logger = Logger.getLogger(MsgListenerMountDomeAzDiff.class);

        public void run() {
            if (logger.isTraceEnabled()) {
                logger.trace("run() - start");
            }

            Message msg = message.removeFirst();
            
            // If the payload is not a number, parseDouble throws before the assignment, so the
            // previous value stays.
            mountDomeAzDiff = ApplicationConstants.angleFormatter.format(Double.parseDouble(getMessageString(msg)));

            if (logger.isTraceEnabled()) {
                logger.trace("run() - end");
            }
        }
    }

    /**
     * Caches the dome occultation flag for the next TCS rebuild.
     */
    private class MsgListenerOccultationWarning extends MessageListenerForRCP {

        private final Logger logger = Logger.getLogger(MsgListenerOccultationWarning.class);

        public void run() {
            if (logger.isTraceEnabled()) {
                logger.trace("run() - start");
            }

            Message msg = message.removeFirst();
            // parseBoolean yields true only for "true" in any letter case; every other payload,
            // null included, yields false.
            occultationWarning = Boolean.parseBoolean(getMessageString(msg));

            if (logger.isTraceEnabled()) {
                logger.trace("run() - end");
            }
        }
    }

    /**
     * Has no logger field of its own, so the logging below goes to the view's static logger.
     */
    private class MsgListenerInfoLMI extends MessageListenerForRCP {
        public void run() {
	    Message msg = message.removeFirst();
	    String buff = getMessageString(msg);

	    if (logger.isInfoEnabled())
		logger.info(LoggerUtilities.generateBrokerReceiveLogMessage(getTopic(msg), buff));

	    // The messages have the form "NAME = VALUE"
	    String key = buff.trim().split("=")[0].trim();
	    // Requires at least one "=" in the payload. Example: "LMI_CURRENT_FILTER0 = 3" gives key
	    // "LMI_CURRENT_FILTER0" and value "3", and any text after a second "=" is dropped.
	    String value = buff.trim().split("=")[1].trim();

	    // Keys without this text are logged above but otherwise ignored.
	    if (key.contains("LMI_CURRENT_FILTER")) {
		// A name ending in '0' sets the first filter, any other the second
		if (key.charAt(key.length()-1) == '0') {
		    // Continuing the example, lmiFilters goes from {1, 1} to {3, 1}.
		    lmiFilters[0] = Integer.parseInt(value);
		} else {
		    lmiFilters[1] = Integer.parseInt(value);
		} 
		// The name string is rebuilt from both slots on every filter message and reaches the view
		// on the next TCS message.
		lmiCurrentFilters = HelperUtilities.generateLMIFilterNames(lmiFilters);
	    }
        }
    }

}

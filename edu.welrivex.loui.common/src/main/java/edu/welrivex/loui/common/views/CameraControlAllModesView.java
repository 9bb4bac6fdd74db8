/*
 * Builds an Eclipse view that edits camera exposure settings with one tab per camera mode, and
 * sends them as text commands on the distributed "loisCommand" channel. A static block reads the
 * camera configuration XML once per class load. createPartControl then takes the mode names and
 * starting values from the first observation configuration and builds parallel per-mode widget
 * lists, whose Modify listeners write into a per-mode CameraControl list. Go and Test turn an
 * entry into a command string, and resetFields reloads the entries from the configuration chosen
 * in the combo and pushes them back into the widgets. Below the tabs, two collapsible groups send
 * subframe definitions and analysis commands.
 */
package edu.welrivex.loui.common.views;

import com.richclientgui.toolbox.validation.LoggingErrorMessageHandler;
import com.richclientgui.toolbox.validation.ValidatingField;
import com.richclientgui.toolbox.validation.ValidationToolkit;
import com.richclientgui.toolbox.validation.converter.FloatStringConverter;
import com.richclientgui.toolbox.validation.converter.IntegerStringConverter;
import com.richclientgui.toolbox.validation.string.StringValidationToolkit;
import com.richclientgui.toolbox.validation.validator.IFieldValidator;
import com.richclientgui.toolbox.validation.validator.RangedNumberFieldValidator;
import com.richclientgui.toolbox.validation.validator.StrictRangedNumberFieldValidator;

import edu.welrivex.loui.common.ApplicationKeys;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.HelperUtilities;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.common.Activator;
import edu.welrivex.loui.common.model.AnalysisBox;
import edu.welrivex.loui.common.model.CameraConfiguration;
import edu.welrivex.loui.common.model.CameraControl;
import edu.welrivex.loui.common.model.ObservationConfiguration;
import edu.welrivex.loui.common.utils.DisplayUtilities;
import edu.welrivex.loui.common.utils.NumberUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Camera control display.
 * This view has all of the camera modes in a single view, displayed via tabs.
 */
public class CameraControlAllModesView extends ViewPart {
	private final static Logger logger = Logger.getLogger(CameraControlAllModesView.class);

	/**
	 * ID to use when invoking this view.
	 * For example, the following code should put this view on the screen:
	 * <code>
	 * 	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	 *  IWorkbenchPage page = window.getActivePage();
	 *  page.showView(CameraControlAllModesView.ID);
	 * </code>
	 */
	public static final String ID = "edu.welrivex.loui.common.views.CameraControlAllModes";
	
	/**
	 * Shared reference reused for every label this class creates, so it only holds the label
	 * created most recently; each label is configured right after creation and never looked up
	 * through this field later.
	 */
	private Label l;
	/**
	 * Top-level composite in a one-column grid. It stacks the configuration bar, the scrolled tab
	 * area, the subframe group and the analysis group in that order, and its computed size sets
	 * the scroll minimum at the end of createPartControl.
	 */
	private Composite cMain;
	/**
	 * Scrolls the tab folder. Its minimum size is recomputed after each tab is built and once more
	 * from cMain at the end, so scroll bars appear instead of fields being clipped when the view
	 * is small.
	 */
	private ScrolledComposite sc;
	private Composite cObsConfig;
	/**
	 * Lists observation configuration names in the same order as cameraConfig.getConfigList(), so
	 * resetFields and the save handler use its selection index directly as an index into that
	 * list.
	 */
	private Combo obsConfigCombo;
	/**
	 * ca holds the two rows of analysis fields: ca1 with fields built once, and ca2, whose
	 * children are disposed and rebuilt whenever the analysis action changes.
	 */
	private Composite ca1, ca2, ca;
	private TabFolder tf;

	private Composite cFindButtons;

	/**
	 * Mode names taken from the first configuration's CameraControl entries. Index i here is the
	 * tab index, and also the index into camera, into every per-mode widget list and into the
	 * limit arrays in createPartControl.
	 */
	private String [] modes;
	/**
	 * Each per-mode list below holds one entry per tab at the same index. The first loop in
	 * createPartControl fills them so that List.set can replace entries in the second loop, and
	 * resetFields reads them by the index of camera.
	 */
	private List<Composite> cModes = new ArrayList<Composite>();
	private List<Composite> cButtons = new ArrayList<Composite>();
	private List<Combo> commandCombo = new ArrayList<Combo>();
	private List<Text> objectTitleText = new ArrayList<Text>();
	private List<CCombo> numExposuresCombo = new ArrayList<CCombo>();
	private List<Combo> frameTypeCombo = new ArrayList<Combo>();
	private List<Text> fitsCommentText1 = new ArrayList<Text>();
	private List<Text> fitsCommentText2 = new ArrayList<Text>();
	private List<Combo> ampCombo = new ArrayList<Combo>();
	private List<Text> numDotsText = new ArrayList<Text>();
	private List<Text> dotSizeText = new ArrayList<Text>();
	private List<Combo> triggerCombo = new ArrayList<Combo>();
	private List<Combo> subModeCombo = new ArrayList<Combo>();
	
	/**
	 * Toolkits that wrap widgets in validating fields converting text to Integer, Float or String.
	 * They are created in createPartControl before any field, and displayAnalysisBoxRow and
	 * displayAnalysisPhotRow reuse them each time ca2 is rebuilt.
	 */
	private ValidationToolkit<Integer> intValToolkit = null;
	private ValidationToolkit<Float> floatValToolkit = null;
	private ValidationToolkit<String> stringValToolkit = null;
	private List<ValidatingField<String>> subframeText = new ArrayList<ValidatingField<String> >();
	private List<ValidatingField<Integer>> numRowsBinText = new ArrayList<ValidatingField<Integer> >();
	private List<ValidatingField<Integer>> numColumnsBinText = new ArrayList<ValidatingField<Integer> >();
	private List<ValidatingField<Integer> > overScanText = new ArrayList<ValidatingField<Integer> >();
	private List<ValidatingField<Float>> exposureTimeText = new ArrayList<ValidatingField<Float> >();
	private List<ValidatingField<Integer> > numExposuresComboField = new ArrayList<ValidatingField<Integer> >();
	private List<ValidatingField<Float> > intervalTimeText = new ArrayList<ValidatingField<Float> >();

	/**
	 * Working CameraControl objects, one per mode, which the widget listeners write into and Go or
	 * Test turn into commands. Listeners look this field up on each event, so when resetFields
	 * replaces the list the same listeners write to the new entries.
	 */
	private List<CameraControl> camera = new ArrayList<CameraControl>();

	/**
	 * Number of rows in the SubFrame Definition group; the five arrays below hold one field per
	 * row, indexed by the row's subIndex.
	 */
	private final int NUM_SUBFRAMES = 5;
	private ValidatingField<Integer> [] subNumberText =  new ValidatingField[NUM_SUBFRAMES];
	private ValidatingField<Integer> [] xpixText =   new ValidatingField[NUM_SUBFRAMES];
	private ValidatingField<Integer> [] ypixText =   new ValidatingField[NUM_SUBFRAMES];
	private ValidatingField<Integer> [] xsizeText =  new ValidatingField[NUM_SUBFRAMES];
	private ValidatingField<Integer> [] ysizeText =  new ValidatingField[NUM_SUBFRAMES];

	/**
	 * Analysis settings edited by the analysis group and turned into a command by Do Analysis.
	 * Taken from the first configuration, or built with defaults when that configuration has none.
	 */
	private AnalysisBox aBox;
	private Combo actionAnalysisCombo;
	private ValidatingField<Integer> xcAnalysisText;
	private ValidatingField<Integer> ycAnalysisText;
	private ValidatingField<Integer> xsizeAnalysisText;
	private ValidatingField<Integer> ysizeAnalysisText;
	private ValidatingField<Integer> sizeAnalysisText;
	private ValidatingField<Float> gainAnalysisText;
	private ValidatingField<Integer> radiusAnalysisText;
	private ValidatingField<Integer> skyiAnalysisText;
	private ValidatingField<Integer> skyoAnalysisText;
	private Text outputAnalysisText;
	private Button trackAnalysisCheck;
	private Button centerRefAnalysisCheck;

	// For widget size.
	private int widthHintInput;
	private int widthHintLabel;
	private int widthHintSub;
	private int heightHint;
	
	// cameraNumberColumns is the overall width of the camera frame in pixels.
	private int cameraNumberColumns;
	// cameraNumberRows is the overall height of the camera frame in pixels.
	private int cameraNumberRows;
	/**
	 * Static, so every instance of this view shares it. The static block loads it once, Load
	 * Configuration replaces it, and Save Configuration writes it out whole.
	 */
	private static CameraConfiguration cameraConfig;
	private static ObservationConfiguration obsConfig;
	/**
	 * Set when the static load fails; createPartControl then returns before building any widget,
	 * which leaves the view empty.
	 */
	private static boolean initError = false;

	static {
		// Runs once when the class is loaded, before any view instance exists. The file name comes
		// from the key "cameraConfigurationFile" through JmsUtilities. Any read or parse failure
		// is logged, reported in an error dialog that shows the absolute path that was looked for,
		// and recorded in initError.
		Serializer serializer = new Persister();
		File source = new File(JmsUtilities.getConfigurationFilename("cameraConfigurationFile"));

		try {
			cameraConfig = serializer.read(CameraConfiguration.class, source);
		} catch (Exception e) {
			logger.error("static initializer", e);
			StringBuilder sb = new StringBuilder();
			sb.append("Camera Configuration File is missing.");
			sb.append(ApplicationConstants.CR);
			sb.append("Looking for: ");
			sb.append(source.getAbsolutePath());
			DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(), "File Not Found", sb.toString());
			initError = true;
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		if(logger.isTraceEnabled())logger.trace("createPartControl(Composite) - start");

		//If we got an error on static init, we don't want to attempt to continue.
		if (initError) {
			System.err.println("--> Init Error");
			return;
		}

		// cameraNumberColumns is the overall width of the camera frame in pixels.
		cameraNumberColumns = cameraConfig.getCols();
		// cameraNumberRows is the overall height of the camera frame in pixels.
		cameraNumberRows = cameraConfig.getRows();
		
		// Compile the list of modes based on first configuration.
		List<String> modeList = new ArrayList<String>(); 
		// Modes come only from configuration 0, so the tab count and order are fixed for the life
		// of the view. Any configuration selected or loaded later is matched to the tabs by
		// position, so its camera entries must be in the same order.
		for(CameraControl cc : cameraConfig.getConfigList().get(0).getCamera()) {
			modeList.add(cc.getMode());
		}
		modes = modeList.toArray(new String[0]);
		
		// Set the values for the various GridData widths.
		int inputTextColumns = 15;
		int labelTextColumns = 30;
		int subTextColumns = 5;
		// Width hints are character counts scaled by the font's average character width, so fields
		// fit their text in any font. For example, an average width of 7 px gives 105 px inputs,
		// 210 px labels and 35 px subframe fields, and a 16 px line height gives a heightHint of
		// 19 once the cast truncates 19.2. The GC is created only to read the metrics and is
		// disposed at once, because it holds a native resource.
		GC gc = new GC(parent);
		FontMetrics fm = gc.getFontMetrics();
		widthHintInput = inputTextColumns * fm.getAverageCharWidth();
		widthHintLabel = labelTextColumns * fm.getAverageCharWidth();
		widthHintSub = subTextColumns * fm.getAverageCharWidth();
		heightHint = (int) (fm.getHeight() * 1.2);
		gc.dispose();

		// Top level layout.
		cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cMain.setLayout(new GridLayout(1, false));

		// Configuration bar: a five-column grid that holds the title label, the configuration
		// combo and the Set, Load and Save buttons in that order.
		cObsConfig = new Composite(cMain, SWT.NONE);
		cObsConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		cObsConfig.setLayout(new GridLayout(5, false));

		l = new Label(cObsConfig, SWT.NONE);
		l.setText("Observation Configuration: ");
		l.setFont(JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT));
		l.setLayoutData(DisplayUtilities.rightGD());
		l.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));

		obsConfigCombo = new Combo(cObsConfig, SWT.READ_ONLY);
		// Items follow getConfigList() order. Selecting item 0 matches the configuration that the
		// tabs and the camera list are built from below.
		String [] configItems = new String[cameraConfig.getConfigList().size()];
		int configIndex = 0;
		for (ObservationConfiguration obsConfig : cameraConfig.getConfigList()) {
			configItems[configIndex++] = obsConfig.getName();
		}
		obsConfigCombo.setItems(configItems);
		obsConfigCombo.select(0);
		obsConfigCombo.setLayoutData(DisplayUtilities.leftGD());

		// Sets the camera configuration parameters to the function chosen on the left
		Button configSetButton = new Button(cObsConfig, SWT.PUSH);
		configSetButton.setLayoutData(DisplayUtilities.leftGD());
		configSetButton.setText("Set");
		configSetButton.setToolTipText("Sets the camera configuration parameters to the function chosen on the left."
			);
		// Set rebuilds camera from the configuration selected in the combo and refreshes every tab
		// through resetFields.
		configSetButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");
				resetFields();
				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
			}
		});

		// Loads observation configuration parameters from a user specified XML file
		Button configLoadButton = new Button(cObsConfig, SWT.PUSH);
		configLoadButton.setLayoutData(DisplayUtilities.rightGD());
		configLoadButton.setText("Load Configuration");
		configLoadButton.setToolTipText("Loads observation configuration parameters from a user specified XML file."
				);
		configLoadButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

				// Load replaces the static cameraConfig with the chosen file and then calls
				// resetFields, which reads the configuration at the combo's current index.
				// Cancelling the dialog returns before anything changes.
				FileDialog dialog = new FileDialog(cObsConfig.getShell(), SWT.PUSH);
				dialog.setFilterNames(new String[] {"XML Files", "All Files (*.*)"});
				dialog.setFilterExtensions(new String[] {"*.xml", "*.*"});
				String fileName = dialog.open();
				// The dialog returns null when it is cancelled.
				if (fileName == null) {
					return;
				}
				File source = new File(fileName);

				Serializer serializer = new Persister();
				// If reading fails, the assignment never completes, so cameraConfig keeps its
				// previous value and resetFields still runs against it.
				try {
					cameraConfig = serializer.read(CameraConfiguration.class, source);
				} catch (Exception ex) {
					logger.error("static initializer", ex);
					ex.printStackTrace();
				}
				resetFields();
				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
			}
		});

		// Saves the current observation configuration parameters in a user specified file
		Button configSaveButton = new Button(cObsConfig, SWT.PUSH);
		configSaveButton.setLayoutData(DisplayUtilities.leftGD());
		configSaveButton.setText("Save Configuration");
		configSaveButton.setToolTipText("Saves the current observation configuration parameters in a user specified file."
				);
		configSaveButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - Inside the userSaveButton button");
					logger.trace("handleEvent(Event) - Save location: " + Platform.getStateLocation(Platform.getBundle("edu.welrivex.loui.common")));
				}

				// The save dialog opens in the plug-in's state location and proposes the name
				// observationConfiguration.xml.
				FileDialog dialog = new FileDialog(cObsConfig.getShell(),SWT.SAVE);
				dialog.setFilterPath(Platform.getStateLocation(Platform.getBundle("edu.welrivex.loui.common")).toString());
				dialog.setFileName("observationConfiguration.xml");

				String saveFile = dialog.open();

				if (logger.isTraceEnabled()) logger.trace("handleEvent(Event) - Save to: " + saveFile);

				// Get current object from the GUI
				obsConfig = cameraConfig.getConfigList().get(obsConfigCombo.getSelectionIndex());
				// The working camera list is put into the selected configuration before
				// serializing. The file therefore holds the edited values for that configuration
				// and the stored values for all the others.
				obsConfig.setCamera(camera);

				BufferedWriter out = null;
				try {
					// The finally block closes the writer whether writing succeeded or not. out
					// stays null when the FileWriter could not be opened, hence the null check
					// before close.
					out = new BufferedWriter(new FileWriter(saveFile));
					out.write(cameraConfig.toXml());
				} catch (IOException ioe) {
					logger.error("handleEvent(Event)", ioe);
				} catch (Exception ex) {
					logger.error("handleEvent(Event)", ex);
				} finally {
					try {
						if (out != null)
							out.close();
					} catch (IOException ioe) {
						logger.error("handleEvent(Event)", ioe);
					}
				}

				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
			}
		});
		
		// The tab folder is the scrolled content. The expand flags let it stretch to fill the
		// viewport, and scroll bars appear only below the minimum size set later.
		sc = new ScrolledComposite(cMain, SWT.V_SCROLL | SWT.H_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		sc.setLayout(new GridLayout());

		tf = new TabFolder(sc, SWT.BORDER);
		sc.setContent(tf);
		
		// One tab item per mode, created in the second loop.
		TabItem [] items = new TabItem[modes.length];
		
		// The three toolkits are built before the first loop because every validating field below
		// comes from them. Each one logs validation errors through LoggingErrorMessageHandler and
		// places its decorations at the position and margin given by ApplicationKeys.
		intValToolkit = new ValidationToolkit<Integer>(new IntegerStringConverter(), ApplicationKeys.VALIDATOR_DECORATOR_POSITION, ApplicationKeys.VALIDATOR_DECORATOR_MARGIN_WIDTH, true);
		intValToolkit.setDefaultErrorMessageHandler(new LoggingErrorMessageHandler());
		stringValToolkit = new StringValidationToolkit(ApplicationKeys.VALIDATOR_DECORATOR_POSITION, ApplicationKeys.VALIDATOR_DECORATOR_MARGIN_WIDTH, true);
		stringValToolkit.setDefaultErrorMessageHandler(new LoggingErrorMessageHandler());
		floatValToolkit = new ValidationToolkit<Float>(new FloatStringConverter(), ApplicationKeys.VALIDATOR_DECORATOR_POSITION, ApplicationKeys.VALIDATOR_DECORATOR_MARGIN_WIDTH, true);
		floatValToolkit.setDefaultErrorMessageHandler(new LoggingErrorMessageHandler());

		// The limit arrays are indexed by mode index, so they cover at most six modes in
		// configuration 0. For tab 0, an exposure of 400 s passes (maximum 3600) but warns (over
		// 300), while 4000 s fails. Tab 1 allows intervals from 0.1 s up to Float.MAX_VALUE and up
		// to 10000 exposures, and warns above 1 exposure.
		Float [] exposureTimeMinLimit = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
		Float [] exposureTimeMaxLimit = { 3600.0f, 120.0f, 100.0f, 100.0f, 2.0f, 100.0f};
		Float [] exposureTimeWarnLimit = { 300.0f, 20.0f, 30.0f, 30.0f, 0.2f, 30.0f};
		Float [] intervalTimeMinLimit = { 0.0f, 0.1f, 0.0f, 0.0f, 0.0f, 0.0f };
		Float [] intervalTimeMaxLimit = { 3600.0f, Float.MAX_VALUE, 100.0f, 100.0f, 2.0f, 100.0f};
		Float [] intervalTimeWarnLimit = { 300.0f, 100.0f, 30.0f, 30.0f, 0.2f, 30.0f};

		Integer [] numExposuresMinLimit = { 1, 1, 1, 1, 1, 1};
		Integer [] numExposuresMaxLimit = { 200, 10000, 50, 50, 50, 50};
		Integer [] numExposuresWarnLimit = { 50, 1, 3, 3, 3, 3};

		// Get the first observation configuration parameters.
		camera = new ArrayList<CameraControl>();
		// camera starts as new CameraControl objects built from configuration 0's entries. Widget
		// edits go to these objects, and Save puts the list back into the selected configuration.
		for(CameraControl cc : cameraConfig.getConfigList().get(0).getCamera()) {
			camera.add(new CameraControl(cc));
		}

		// Fill the widget lists with one entry per mode; the entries are replaced below.
		for(int I=0; I < modes.length; I++) {
			// A final copy of the loop counter, so the anonymous validators and listeners can
			// capture it; each one keeps the index of its own tab.
			final int i = I;

			// These first-loop entries give every index a widget. Some tabs never replace certain
			// entries: subModeCombo outside occul, numDotsText outside sdots, fdots, strips and
			// occul, dotSizeText outside sdots and fdots, and intervalTimeText in single. Those
			// tabs keep this entry, so resetFields and the trigger listener always find a widget
			// at every index.
			cModes.add(new Composite(tf, SWT.NONE));
			cButtons.add(new Composite(cModes.get(i), SWT.NONE));
			commandCombo.add(new Combo(cModes.get(i), SWT.READ_ONLY));
			objectTitleText.add(new Text(cModes.get(i), SWT.BORDER));
			numExposuresCombo.add(new CCombo(cModes.get(i), SWT.DROP_DOWN | SWT.BORDER));
			// Uses the same limits as the validator built in the second loop. The
			// number-of-exposures field starts at 1, while the time, binning, overscan and
			// subframe fields start at the first configuration's values for this mode.
			numExposuresComboField.add(intValToolkit.createField(numExposuresCombo.get(i), new RangedNumberFieldValidator<Integer>(numExposuresMinLimit[i], numExposuresMaxLimit[i]) {
				@Override
				public String getErrorMessage() {
					return "Number of Exposures should be an integer between " + numExposuresMinLimit[i] + " & " + numExposuresMaxLimit[i];
				}
				@Override
				public String getWarningMessage() {
					return "Number of Exposures should preferably be an integer <= " + numExposuresWarnLimit[i];
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents > numExposuresWarnLimit[i])
						return true;
					else
						return false;
				}		
			}, false, 1));
			exposureTimeText.add(floatValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Float>(exposureTimeMinLimit[i], exposureTimeMaxLimit[i]) {
				@Override
				public String getErrorMessage() {
					return "Exposure Time should be a float between " + exposureTimeMinLimit[i] + " & " + exposureTimeMaxLimit[i];
				}
				@Override
				public String getWarningMessage() {
					return "Exposure Time should preferably be a float <= " + exposureTimeWarnLimit[i];
				}
				@Override
				public boolean warningExist(Float contents) {
					if (contents > exposureTimeWarnLimit[i])
						return true;
					else
						return false;
				}		
			}, false, camera.get(i).getEtime()));
			frameTypeCombo.add(new Combo(cModes.get(i), SWT.READ_ONLY));
			fitsCommentText1.add(new Text(cModes.get(i), SWT.BORDER));
			fitsCommentText2.add(new Text(cModes.get(i), SWT.BORDER));
			ampCombo.add(new Combo(cModes.get(i), SWT.READ_ONLY));
			subframeText.add(stringValToolkit.createTextField(cModes.get(i), new IFieldValidator<String>() {
				
				public String getErrorMessage() {
					return "Must be an integer or a comma separated list of integers between 0 & 20";
				}
				
				public String getWarningMessage() {
					return null;
				}
				
				// Same rule as the subframe validator built in the second loop: the pattern must
				// match and every listed number must lie between 0 and 20.
				public boolean isValid(String contents) {
					boolean result = false;
					String patternStr = "^([0-9]+)$|^([0-9]*)+(,[0-9]+)+$";	
					// Modes after the first two allow only a single integer.
					if (i > 1) {
						patternStr = "^([0-9]+)$";	
					}
					Pattern pattern = Pattern.compile(patternStr);
					Matcher matcher = pattern.matcher(contents);
					if (matcher.find()) {
						result = true;
						StringTokenizer st = new StringTokenizer(contents,",");
						while (st.hasMoreTokens()) {
							int j =  Integer.parseInt(st.nextToken());
							 if ((j < 0 ) || (j > 20)) {
								result = false;
								break;
							 }
						}
					}
					return result;
				}
				
				public boolean warningExist(String contents) {
					return false;
				}
			}, true, camera.get(i).getSub()));
			numDotsText.add(new Text(cModes.get(i), SWT.BORDER));
			dotSizeText.add(new Text(cModes.get(i), SWT.BORDER));
			numRowsBinText.add(intValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Integer>(1, 10) {
				@Override
				public String getErrorMessage() {
					return "Binning factor should be an integer between 1 & 10";
				}
				@Override
				public String getWarningMessage() {
					return "Binning factor should preferably be an integer <= 5";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents > 5)
						return true;
					else
						return false;
				}		
			}, false, camera.get(i).getRbin()));
			numColumnsBinText.add(intValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Integer>(1, 10) {
				@Override
				public String getErrorMessage() {
					return "Binning factor should be an integer between 1 & 10";
				}
				@Override
				public String getWarningMessage() {
					return "Binning factor should preferably be an integer <= 5";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents > 5)
						return true;
					else
						return false;
				}		
			}, false, camera.get(i).getCbin()));
			overScanText.add(intValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Integer>(0, 100) {
				@Override
				public String getErrorMessage() {
					return "Over Scan should be an integer between 0 & 100";
				}
				@Override
				public String getWarningMessage() {
					return "Over Scan should preferably be an integer <= 50";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents > 50)
						return true;
					else
						return false;
				}		
			}, false, camera.get(i).getOscan()));
			intervalTimeText.add(floatValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Float>(intervalTimeMinLimit[i], intervalTimeMaxLimit[i]) {
				@Override
				public String getErrorMessage() {
					return "Interval Time should be a float between " + intervalTimeMinLimit[i] + " & " + intervalTimeMaxLimit[i];
				}
				@Override
				public String getWarningMessage() {
					return "Interval Time should preferably be a float <= " + intervalTimeWarnLimit[i];
				}
				@Override
				public boolean warningExist(Float contents) {
					if (contents > intervalTimeWarnLimit[i])
						return true;
					else
						return false;
				}		
			}, false, camera.get(i).getItime()));
			triggerCombo.add(new Combo(cModes.get(i), SWT.READ_ONLY));
			subModeCombo.add(new Combo(cModes.get(i), SWT.READ_ONLY));
		}
		
		for(int I=0; I < modes.length; I++) {							
			final int i = I;

			// Tabs are added in mode order, so a tab's position equals its mode index.
			items[i] = new TabItem(tf, SWT.BORDER);
			items[i].setText(modes[i]);

			// Replaces the first-loop composite with the one shown in the tab. This tab's widgets
			// are created on it in display order and fill a four-column grid row by row, two
			// label-and-field pairs per row.
			cModes.set(i, new Composite(tf, SWT.NONE)); 
			cModes.get(i).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// Four columns: label, input, label, input. Zero vertical spacing keeps the many rows
			// compact.
			GridLayout singleTextLayout = new GridLayout(4, false); 
			singleTextLayout.verticalSpacing = 0;
			cModes.get(i).setLayout(singleTextLayout);
			items[i].setControl(cModes.get(i));

			// Go clears the test flag on this tab's CameraControl before asking it for its command
			// string, then sends the string on the loisCommand channel. Every command in this
			// class is sent with true as the third argument.
			Listener goListener = new Listener() {
				public void handleEvent(Event e) {

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setTest(Boolean.FALSE);
					String str = camera.get(i).commandString();

					if(logger.isTraceEnabled())logger.trace("createPartControl(Composite) - camera.get(I): " + camera.get(i));

					Messenger.sendDistributedMessage("loisCommand", str, true);

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			};

			// Same as Go but with the test flag set. Per the button's tooltip, the image goes to
			// test.fits and overwrites the previous test image.
			Listener testListener = new Listener() {
				public void handleEvent(Event e) {

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setTest(Boolean.TRUE);
					String str = camera.get(i).commandString();

					if(logger.isTraceEnabled())logger.trace("createPartControl(Composite) - camera.get(I): " + camera.get(i));

					Messenger.sendDistributedMessage("loisCommand", str, true);

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			};

			// Stop running series.
			Listener stopSeriesListener = new Listener() {
				// Sends a fixed command instead of commandString(). It also clears the test flag,
				// so the next command built from this entry is a real run unless Test sets the
				// flag again.
				public void handleEvent(Event e) {

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setTest(Boolean.FALSE);
					Messenger.sendDistributedMessage("loisCommand", "nstop -asyn", true);

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			};

			// Stop exposure.
			Listener abortListener = new Listener() {
				// Also a fixed command, sent regardless of the tab's settings, with the test flag
				// cleared the same way.
				public void handleEvent(Event e) {

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setTest(Boolean.FALSE);
					Messenger.sendDistributedMessage("loisCommand", "abexp -asyn", true);

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			};

			Listener resetListener = new Listener() {
				public void handleEvent(Event e) {

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					resetFields();

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			};

			// Built for every tab but attached only on the find tab, where the Stop & Save and
			// Stop buttons are created.
			Listener findStopSaveListener = new Listener() {
				public void handleEvent(Event e) {

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					Messenger.sendDistributedMessage("loisCommand", "cam_stop save", true);

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			};

			Listener findStopListener = new Listener() {
				public void handleEvent(Event e) {

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					Messenger.sendDistributedMessage("loisCommand", "cam_stop", true);

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			};

			// The button bar spans all four grid columns and sits above this tab's fields.
			cButtons.set(i, new Composite(cModes.get(i), SWT.NONE)); 
			cButtons.get(i).setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));

			Button test = new Button(cButtons.get(i), SWT.PUSH);
			test.setText("&Test");
			test.setToolTipText("Takes an image and stores it in \"test.fits\".\n" + 
				"This will override the previous test image.");

			Button go = new Button(cButtons.get(i), SWT.PUSH);
			go.setText("&Go");
			go.setImage(Activator.getImageDescriptor("/icons/tips.png").createImage());

			Button pause = new Button(cButtons.get(i), SWT.PUSH);
			pause.setText("&Pause");
			pause.setEnabled(false);
			pause.setImage(Activator.getImageDescriptor("/icons/transparent.png").createImage());

			Button stopSeries = new Button(cButtons.get(i), SWT.PUSH);
			stopSeries.setText("&Stop Series");
			stopSeries.setImage(Activator.getImageDescriptor("/icons/process-stop.png").createImage());
			stopSeries.setToolTipText("Stops the Series.");

			Button abort = new Button(cButtons.get(i), SWT.PUSH);
			abort.setText("&Abort");
			abort.setImage(Activator.getImageDescriptor("/icons/Critical.png").createImage());
			abort.setEnabled(true);

			Button reset = new Button(cButtons.get(i), SWT.PUSH);
			reset.setText("&Reset");
			reset.setImage(Activator.getImageDescriptor("/icons/transparent.png").createImage());

			// FormLayout places the buttons. Test is attached to the left edge and Reset to the
			// right edge (100%). Go, Pause, Stop Series and Abort each have their right side
			// attached to the button after them, so they line up right to left from Reset.
			FormLayout form = new FormLayout();
			form.marginHeight = 4;
			form.marginWidth = 4;

			cButtons.get(i).setLayout(form);

			// Test.
			FormData fData = new FormData();
			fData.top = new FormAttachment(cModes.get(i), 4);
			fData.left = new FormAttachment(0);
			test.setLayoutData(fData);

			// Go.
			fData = new FormData();
			fData.top = new FormAttachment(cModes.get(i), 4);
			fData.right = new FormAttachment(pause, 4);
			go.setLayoutData(fData);

			// Pause.
			fData = new FormData();
			fData.top = new FormAttachment(cModes.get(i), 4);
			fData.right = new FormAttachment(stopSeries, 4);
			pause.setLayoutData(fData);

			// Stop.
			fData = new FormData();
			fData.top = new FormAttachment(cModes.get(i), 4);
			fData.right = new FormAttachment(abort, 4);
			stopSeries.setLayoutData(fData);

			// Abort.
			fData = new FormData();
			fData.top = new FormAttachment(cModes.get(i), 4);
			fData.right = new FormAttachment(reset, 4);
			abort.setLayoutData(fData);

			// Reset.
			fData = new FormData();
			fData.top = new FormAttachment(cModes.get(i), 4);
			fData.right = new FormAttachment(100);
			reset.setLayoutData(fData);

			// Add listeners.
			test.addListener(SWT.Selection, testListener);
			go.addListener(SWT.Selection, goListener);	
			stopSeries.addListener(SWT.Selection, stopSeriesListener);
			reset.addListener(SWT.Selection, resetListener);
			abort.addListener(SWT.Selection, abortListener);

			// Four empty labels form the first row. Their width hints set the label columns to
			// widthHintLabel and the input columns to widthHintInput, which fixes the column
			// widths for every row below.
			l = new Label(cModes.get(i), SWT.NONE);
			l.setLayoutData(DisplayUtilities.rightGDH(widthHintLabel));
			l = new Label(cModes.get(i), SWT.NONE);
			l.setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			l = new Label(cModes.get(i), SWT.NONE);
			l.setLayoutData(DisplayUtilities.rightGDH(widthHintLabel));
			l = new Label(cModes.get(i), SWT.NONE);
			l.setLayoutData(DisplayUtilities.leftGDH(widthHintInput));

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Command: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			// Preselects the item equal to the entry's command and stays on the first item when
			// none matches.
			commandCombo.set(i,  new Combo(cModes.get(i), SWT.READ_ONLY));
			String [] commandItems = { "start", "config" };
			commandCombo.get(i).setItems(commandItems);
			commandCombo.get(i).select(0);
			for (int k=0; k < commandItems.length; k++) {
				if (camera.get(i).getCommand().equals(commandItems[k])) {
					commandCombo.get(i).select(k);
				}
			}
			commandCombo.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			// Added after the preselection above, which already chose the item equal to the
			// entry's command, so the combo and the entry agree from the start.
			commandCombo.get(i).addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setCommand(commandCombo.get(i).getText().trim());
	
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			// Two blank cells finish the row, so Amplifier starts on a new row.
			new Label(cModes.get(i), SWT.NONE);
			new Label(cModes.get(i), SWT.NONE);

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Amplifier: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			// Defaults to L, R and LR, replaced by the configuration's amplifier list when it has
			// one. The first item is preselected whatever the entry's setamp holds, until
			// resetFields sets the text.
			ampCombo.set(i,  new Combo(cModes.get(i), SWT.READ_ONLY));
			String [] ampItems = { "L", "R", "LR" };
			if (cameraConfig.getAmplifierList() != null) {
				ampItems = cameraConfig.getAmplifierList().toArray(new String[cameraConfig.getAmplifierList().size()]);
			}
			ampCombo.get(i).setItems(ampItems);
			ampCombo.get(i).select(0);
			ampCombo.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			ampCombo.get(i).addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					// An empty selection stores null in setamp instead of an empty string.
					if (ampCombo.get(i).getText().trim().length() == 0) {
						camera.get(i).setSetamp(null);
					} else {
						camera.get(i).setSetamp(ampCombo.get(i).getText().trim());
					}

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );
			
			// Only the occul tab gets a Sub Mode combo. Other tabs fill the same two cells with
			// blank labels, so the grid stays aligned.
			if ("occul".equals(modes[i])) {
				l = new Label(cModes.get(i), SWT.NONE);
				l.setText("Sub Mode: ");
				l.setLayoutData(DisplayUtilities.rightGDH());

				subModeCombo.set(i, new Combo(cModes.get(i), SWT.READ_ONLY));
				String [] subModeItems = { "basic", "pipeline", "fast" };
				subModeCombo.get(i).setItems(subModeItems);
				subModeCombo.get(i).select(0);
				subModeCombo.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
				subModeCombo.get(i).addListener(SWT.Modify, new Listener() {
					public void handleEvent(Event e) {
						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

						// Only send the submode if something other than basic.
						if("basic".equals(subModeCombo.get(i).getText().trim())) {
							camera.get(i).setSubMode(null);
						}
						else {
							camera.get(i).setSubMode(subModeCombo.get(i).getText().trim());
						}

						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
					}
				} );
			} else {
				new Label(cModes.get(i), SWT.NONE);
				new Label(cModes.get(i), SWT.NONE);
			}
			
			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Subframe: ");
			l.setLayoutData(DisplayUtilities.rightGDH());
			
			subframeText.set(i, stringValToolkit.createTextField(cModes.get(i), new IFieldValidator<String>() {
				
				public String getErrorMessage() {
					return "Must be an integer or a comma separated list of integers between 0 & 20";
				}
				
				public String getWarningMessage() {
					return null;
				}
				
				// A value passes when it matches the pattern and every comma-separated number lies
				// between 0 and 20. Tabs 0 and 1 accept a single number or a list, so "3" and
				// "1,2,5" pass, while "25" matches the pattern but fails the range. Later tabs
				// accept only a single number, so "1,2" fails there.
				public boolean isValid(String contents) {
					boolean result = false;
					String patternStr = "^([0-9]+)$|^([0-9]*)+(,[0-9]+)+$";	
					// Modes after the first two allow only a single integer.
					if (i > 1) {
						patternStr = "^([0-9]+)$";	
					}
					Pattern pattern = Pattern.compile(patternStr);
					Matcher matcher = pattern.matcher(contents);
					if (matcher.find()) {
						result = true;
						StringTokenizer st = new StringTokenizer(contents,",");
						while (st.hasMoreTokens()) {
							int j =  Integer.parseInt(st.nextToken());
							 if ((j < 0 ) || (j > 20)) {
								result = false;
								break;
							 }
						}
					}
					return result;
				}
				
				public boolean warningExist(String contents) {
					return false;
				}
			}, true, camera.get(i).getSub()));
			subframeText.get(i).getControl().setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			// Each edit stores the trimmed text. Clearing the field stores "0" rather than an
			// empty string, so the entry always holds some subframe value.
			subframeText.get(i).getControl().addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					// Set the subframe if the user typed something.
					if((subframeText.get(i).getContents().trim()).length() > 0) {
						camera.get(i).setSub(subframeText.get(i).getContents().trim());
					}
					else {
						camera.get(i).setSub("0");
					}

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			// Added blank columns to fit with text modes below. 
			new Label(cModes.get(i), SWT.NONE);
			new Label(cModes.get(i), SWT.NONE);

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Rows per Bin: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			// Rows and columns per bin follow the same rule: 1 to 10 passes and above 5 warns. So
			// 7 passes with a warning and 11 is rejected.
			numRowsBinText.set(i, intValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Integer>(1, 10) {
				@Override
				public String getErrorMessage() {
					return "Binning factor should be an integer between 1 & 10";
				}
				@Override
				public String getWarningMessage() {
					return "Binning factor should preferably be an integer <= 5";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents > 5)
						return true;
					else
						return false;
				}		
			}, false, camera.get(i).getRbin()));
			numRowsBinText.get(i).getControl().setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			numRowsBinText.get(i).getControl().addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setRbin(numRowsBinText.get(i).getContents());

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Columns per Bin: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			numColumnsBinText.set(i, intValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Integer>(1, 10) {
				@Override
				public String getErrorMessage() {
					return "Binning factor should be an integer between 1 & 10";
				}
				@Override
				public String getWarningMessage() {
					return "Binning factor should preferably be an integer <= 5";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents > 5)
						return true;
					else
						return false;
				}		
			}, false, camera.get(i).getCbin()));
			numColumnsBinText.get(i).getControl().setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			numColumnsBinText.get(i).setContents(camera.get(i).getCbin());
			numColumnsBinText.get(i).getControl().addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setCbin(numColumnsBinText.get(i).getContents());

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			});

			// The sdots and fdots tabs get Number of Dots, stored as iframes, and Dot Size, stored
			// as srows. The two pairs fill one whole row, so no blank labels are needed.
			if ("sdots".equals(modes[i]) || "fdots".equals(modes[i])) {
				l = new Label(cModes.get(i), SWT.NONE);
				l.setText("Number of Dots: ");
				l.setLayoutData(DisplayUtilities.rightGDH());

				numDotsText.set(i,  new Text(cModes.get(i), SWT.BORDER));
				numDotsText.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
				numDotsText.get(i).addListener(SWT.Modify, new Listener() {
					public void handleEvent(Event e) {
						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

						// NumberUtilities.parseInteger turns the trimmed text into the Integer
						// passed to setIframes.
						camera.get(i).setIframes(NumberUtilities.parseInteger(numDotsText.get(i).getText().trim()));

						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
					}
				} );

				l = new Label(cModes.get(i), SWT.NONE);
				l.setText("Dot Size: ");
				l.setLayoutData(DisplayUtilities.rightGDH());

				dotSizeText.set(i,  new Text(cModes.get(i), SWT.BORDER));
				dotSizeText.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
				dotSizeText.get(i).addListener(SWT.Modify, new Listener() {
					public void handleEvent(Event e) {
						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

						camera.get(i).setSrows(NumberUtilities.parseInteger(dotSizeText.get(i).getText().trim()));

						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
					}
				} );
			}

			// strips mode
			if ("strips".equals(modes[i])) {
				// The strips tab reuses numDotsText for Number of Rows, also stored as iframes,
				// and pads the row with two blank cells.
				l = new Label(cModes.get(i), SWT.NONE);
				l.setText("Number of Rows: ");
				l.setLayoutData(DisplayUtilities.rightGDH());

				numDotsText.set(i,  new Text(cModes.get(i), SWT.BORDER));
				numDotsText.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
				numDotsText.get(i).addListener(SWT.Modify, new Listener() {
					public void handleEvent(Event e) {
						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

						camera.get(i).setIframes(NumberUtilities.parseInteger(numDotsText.get(i).getText().trim()));

						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
					}
				} );

				new Label(cModes.get(i), SWT.NONE);
				new Label(cModes.get(i), SWT.NONE);
			}

			// occul mode
			if ("occul".equals(modes[i])) {
				// The occul tab reuses numDotsText again, labelled Number of Frames. Whatever its
				// label, numDotsText always feeds iframes.
				l = new Label(cModes.get(i), SWT.NONE);
				l.setText("Number of Frames: ");
				l.setLayoutData(DisplayUtilities.rightGDH());

				numDotsText.set(i,  new Text(cModes.get(i), SWT.BORDER));
				numDotsText.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
				numDotsText.get(i).addListener(SWT.Modify, new Listener() {
					public void handleEvent(Event e) {
						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

						camera.get(i).setIframes(NumberUtilities.parseInteger(numDotsText.get(i).getText().trim()));

						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
					}
				} );

				new Label(cModes.get(i), SWT.NONE);
				new Label(cModes.get(i), SWT.NONE);
			}

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Over Scan: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			// Over Scan accepts 0 to 100 and warns above 50; for example, 60 passes with a
			// warning.
			overScanText.set(i, intValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Integer>(0, 100) {
				@Override
				public String getErrorMessage() {
					return "Over Scan should be an integer between 0 & 100";
				}
				@Override
				public String getWarningMessage() {
					return "Over Scan should preferably be an integer <= 50";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents > 50)
						return true;
					else
						return false;
				}		
			}, false, camera.get(i).getOscan()));
			overScanText.get(i).getControl().setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			overScanText.get(i).getControl().addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setOscan(overScanText.get(i).getContents());

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			});

			// Added blank columns to fit with text modes below. 
			new Label(cModes.get(i), SWT.NONE);
			new Label(cModes.get(i), SWT.NONE);

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Trigger Type: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			// Preselects the item equal to the entry's trigger, otherwise hard.
			triggerCombo.set(i,  new Combo(cModes.get(i), SWT.READ_ONLY));
			String [] triggerItems = { "hard", "soft" };
			triggerCombo.get(i).setItems(triggerItems);
			triggerCombo.get(i).select(0);
			for (int k=0; k < triggerItems.length; k++) {
				if (camera.get(i).getTrigger().equals(triggerItems[k])) {
					triggerCombo.get(i).select(k);
				}
			}
			triggerCombo.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			triggerCombo.get(i).addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					if (triggerCombo.get(i).getText().trim().length() == 0) {
						camera.get(i).setTrigger(null);
					} else {
						camera.get(i).setTrigger(triggerCombo.get(i).getText().trim());
					}

					// Except on the single and find tabs, a trigger change swaps which time field
					// is active. With hard, the exposure value moves into the interval field and
					// the exposure field is disabled; with soft, the reverse. For example, etime
					// 5.0 and itime null under hard become itime 5.0 and etime null, leaving only
					// one time set on the entry.
					if (!"single".equals(modes[i]) && !"find".equals(modes[i])) {
						if ("hard".equals(triggerCombo.get(i).getText().trim())) {
							intervalTimeText.get(i).getControl().setEnabled(true);
							intervalTimeText.get(i).setContents(camera.get(i).getEtime());
							exposureTimeText.get(i).getControl().setEnabled(false);
							camera.get(i).setItime(camera.get(i).getEtime());
							camera.get(i).setEtime(null);
						} else if ("soft".equals(triggerCombo.get(i).getText().trim())) {
							exposureTimeText.get(i).getControl().setEnabled(true);
							exposureTimeText.get(i).setContents(camera.get(i).getItime());
							intervalTimeText.get(i).getControl().setEnabled(false);
							camera.get(i).setEtime(camera.get(i).getItime());
							camera.get(i).setItime(null);
						}
					}

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			new Label(cModes.get(i), SWT.NONE);
			new Label(cModes.get(i), SWT.NONE);

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Exposure Time (s): ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			// Exposure limits come from the arrays above by mode index; a value over the warn
			// limit still passes but shows a warning.
			exposureTimeText.set(i, floatValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Float>(exposureTimeMinLimit[i], exposureTimeMaxLimit[i]) {
				@Override
				public String getErrorMessage() {
					return "Exposure Time should be a float between " + exposureTimeMinLimit[i] + " & " + exposureTimeMaxLimit[i];
				}
				@Override
				public String getWarningMessage() {
					return "Exposure Time should preferably be a float <= " + exposureTimeWarnLimit[i];
				}
				@Override
				public boolean warningExist(Float contents) {
					if (contents > exposureTimeWarnLimit[i])
						return true;
					else
						return false;
				}		
			}, false, camera.get(i).getEtime()));
			exposureTimeText.get(i).getControl().setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			exposureTimeText.get(i).setContents(camera.get(i).getEtime());
			exposureTimeText.get(i).getControl().setEnabled(true);
			exposureTimeText.get(i).getControl().addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setEtime(exposureTimeText.get(i).getContents());

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			// Every tab except single gets the Integration Interval field. Single fills those
			// cells with blank labels, and its intervalTimeText entry remains the one from the
			// first loop.
			if (!"single".equals(modes[i])) {
				l = new Label(cModes.get(i), SWT.NONE);
				l.setText("Integration Interval (s): ");
				l.setLayoutData(DisplayUtilities.rightGDH());

				intervalTimeText.set(i, floatValToolkit.createTextField(cModes.get(i), new StrictRangedNumberFieldValidator<Float>(intervalTimeMinLimit[i], intervalTimeMaxLimit[i]) {
					@Override
					public String getErrorMessage() {
						return "Interval Time should be a float between " + intervalTimeMinLimit[i] + " & " + intervalTimeMaxLimit[i];
					}
					@Override
					public String getWarningMessage() {
						return "Interval Time should preferably be a float <= " + intervalTimeWarnLimit[i];
					}
					@Override
					public boolean warningExist(Float contents) {
						if (contents > intervalTimeWarnLimit[i])
							return true;
						else
							return false;
					}		
				}, false, camera.get(i).getItime()));
				intervalTimeText.get(i).getControl().setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
				intervalTimeText.get(i).setContents(camera.get(i).getItime());
				intervalTimeText.get(i).getControl().addListener(SWT.Modify, new Listener() {
					public void handleEvent(Event e) {
						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

						camera.get(i).setItime(intervalTimeText.get(i).getContents());

						if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
					}
				});
			
				// The initial swap runs here, not next to the trigger combo, because both time
				// fields must exist first. It follows the same rules as the trigger listener, so
				// an entry loaded with a hard trigger starts with its exposure value in the
				// interval field.
				if ("hard".equals(triggerCombo.get(i).getText().trim())) {
					intervalTimeText.get(i).getControl().setEnabled(true);
					intervalTimeText.get(i).setContents(camera.get(i).getEtime());
					exposureTimeText.get(i).getControl().setEnabled(false);
					camera.get(i).setItime(camera.get(i).getEtime());
					camera.get(i).setEtime(null);
				} else if ("soft".equals(triggerCombo.get(i).getText().trim())) {
					exposureTimeText.get(i).getControl().setEnabled(true);
					exposureTimeText.get(i).setContents(camera.get(i).getItime());
					intervalTimeText.get(i).getControl().setEnabled(false);
					camera.get(i).setEtime(camera.get(i).getItime());
					camera.get(i).setItime(null);
				}
			} else {
				new Label(cModes.get(i), SWT.NONE);
				new Label(cModes.get(i), SWT.NONE);
			}

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Number of Exposures: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			// An editable drop-down, so values missing from the list, such as 150, can be typed. A
			// visible item count of 15 shows all 15 presets without scrolling, and the first
			// preset, 1, is preselected.
			numExposuresCombo.set(i, new CCombo(cModes.get(i), SWT.DROP_DOWN | SWT.BORDER));
			String [] numExposuresItems = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "20", "30", "40", "50", "100" };
			numExposuresCombo.get(i).setItems(numExposuresItems);
			numExposuresCombo.get(i).select(0);
			numExposuresCombo.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput, heightHint));
			numExposuresCombo.get(i).setVisibleItemCount(15);
			// Stores the parsed number on every text change. The validating field that wraps the
			// same CCombo is created afterwards and checks the text against this tab's limits.
			numExposuresCombo.get(i).addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setNexp(NumberUtilities.parseInteger(numExposuresCombo.get(i).getText().trim()));

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );
			// For tab 0 the limits are 1 to 200 with a warning above 50, so 100 passes with a
			// warning and 300 is rejected.
			numExposuresComboField.set(i, intValToolkit.createField(numExposuresCombo.get(i), new RangedNumberFieldValidator<Integer>(numExposuresMinLimit[i], numExposuresMaxLimit[i]) {
				@Override
				public String getErrorMessage() {
					return "Number of Exposures should be an integer between " + numExposuresMinLimit[i] + " & " + numExposuresMaxLimit[i];
				}
				@Override
				public String getWarningMessage() {
					return "Number of Exposures should preferably be an integer <= " + numExposuresWarnLimit[i];
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents > numExposuresWarnLimit[i])
						return true;
					else
						return false;
				}		
			}, false, 1));

			// Added blank columns to fit with text modes below. 
			new Label(cModes.get(i), SWT.NONE);
			new Label(cModes.get(i), SWT.NONE);

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Frame Type: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			frameTypeCombo.set(i,  new Combo(cModes.get(i), SWT.READ_ONLY));
			// Frame types come from HelperUtilities.getFrameTypeList(). The item equal to the
			// entry's frame is preselected, otherwise the first.
			List<String> frameTypes = HelperUtilities.getFrameTypeList();
			String [] frameTypeItems = frameTypes.toArray(new String [frameTypes.size()]);
			frameTypeCombo.get(i).setItems(frameTypeItems);
			frameTypeCombo.get(i).select(0);
			for (int k=0; k < frameTypeItems.length; ++k) {
				if (camera.get(i).getFrame().equals(frameTypeItems[k])) {
					frameTypeCombo.get(i).select(k);
				}
			}
			frameTypeCombo.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			frameTypeCombo.get(i).addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setFrame(frameTypeCombo.get(i).getText().trim());

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("Object Title: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			objectTitleText.set(i,  new Text(cModes.get(i), SWT.BORDER));
			objectTitleText.get(i).setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
			// The title and both FITS comments accept at most 72 characters of input.
			objectTitleText.get(i).setTextLimit(72);
			objectTitleText.get(i).addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setTitle(objectTitleText.get(i).getText().trim());

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("FITS Comment 1: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			fitsCommentText1.set(i,  new Text(cModes.get(i), SWT.BORDER));
			fitsCommentText1.get(i).setTextLimit(72);
			// The comments span the three remaining columns of the row, so they are wider than the
			// other inputs.
			fitsCommentText1.get(i).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
			fitsCommentText1.get(i).addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setComment1(fitsCommentText1.get(i).getText().trim());

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			l = new Label(cModes.get(i), SWT.NONE);
			l.setText("FITS Comment 2: ");
			l.setLayoutData(DisplayUtilities.rightGDH());

			fitsCommentText2.set(i,  new Text(cModes.get(i), SWT.BORDER));
			fitsCommentText2.get(i).setTextLimit(72);
			fitsCommentText2.get(i).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
			fitsCommentText2.get(i).addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					camera.get(i).setComment2(fitsCommentText2.get(i).getText().trim());

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			// Find mode button creation
			if ("find".equals(modes[i])) {
				// Only the find tab gets this second button bar. It spans all four columns below
				// the fields, with Stop at the right edge and Stop & Save attached to its left.
				cFindButtons = new Composite(cModes.get(i), SWT.NONE); 
				cFindButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

				Button findStopSave = new Button(cFindButtons, SWT.PUSH);
				findStopSave.setText("&Stop && Save");

				Button findStop = new Button(cFindButtons, SWT.PUSH);
				findStop.setText("&Stop");

				FormLayout findForm = new FormLayout();
				findForm.marginHeight = 4;
				findForm.marginWidth = 4;
				cFindButtons.setLayout(findForm);

				// Stop & Save.
				FormData fDataFind = new FormData();
				fDataFind.top = new FormAttachment(cModes.get(i), 4);
				fDataFind.right = new FormAttachment(findStop, 4);
				findStopSave.setLayoutData(fDataFind);

				// Stop.
				fDataFind = new FormData();
				fDataFind.top = new FormAttachment(cModes.get(i), 4);
				fDataFind.right = new FormAttachment(100);
				findStop.setLayoutData(fDataFind);

				// Add listeners.
				findStopSave.addListener(SWT.Selection, findStopSaveListener);
				findStop.addListener(SWT.Selection, findStopListener);
			}

			// Recompute the minimum size of the parent each time a tab is added.
			sc.setMinSize(tf.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}

		// Thirteen columns make one row per subframe: the Define button plus six label-and-field
		// pairs (Num, xp, yp, xs, ys, note).
		PGroup gSub = new PGroup(cMain, SWT.SMOOTH);
		gSub.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		GridLayout layout = new GridLayout(13, false);
		layout.horizontalSpacing = 3;
		gSub.setLayout(layout);
		gSub.setText("SubFrame Definition");
		gSub.setStrategy(new FormGroupStrategy());

		for (int I=0; I<NUM_SUBFRAMES; I++) {
			final int subIndex = I;

			Button subButton = new Button(gSub, SWT.PUSH);
			subButton.setText("&Define");
			subButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
			// Define builds and sends one subframe command from its own row, for example "subframe
			// sub=2 xpix=100 ypix=50 xsize=200 ysize=200 config". If getContents() throws
			// NumberFormatException, the error is logged and a dialog is shown. Nothing is sent in
			// that case, because the send is the last step in the try block.
			subButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

					StringBuilder sb = new StringBuilder();
					sb.append("subframe");
					try {
						sb.append(" sub=").append(subNumberText[subIndex].getContents());
						sb.append(" xpix=").append(xpixText[subIndex].getContents());
						sb.append(" ypix=").append(ypixText[subIndex].getContents());
						sb.append(" xsize=").append(xsizeText[subIndex].getContents());
						sb.append(" ysize=").append(ysizeText[subIndex].getContents());
						sb.append(" config");
						Messenger.sendDistributedMessage("loisCommand", sb.toString(), true);
					} catch (NumberFormatException nfe) {
						logger.error("handleEvent(Event)", nfe);
						DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(), 
							"Subframe Definition Problem", "One of the input parameters was not a valid integer.");
					}

					if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
				}
			} );

			l = new Label(gSub, SWT.RIGHT);
			l.setText("Num:");
			l.setLayoutData(DisplayUtilities.rightGD());

			// Subframe numbers run from 1 to 20. Each row starts numbered subIndex + 1, so the
			// five rows show 1 to 5 until edited.
			subNumberText[subIndex] = intValToolkit.createTextField(gSub, new StrictRangedNumberFieldValidator<Integer>(1, 20) {
				@Override
				public String getErrorMessage() {
					return "Subframe number should be an integer between 1 & 20";
				}
				@Override
				public String getWarningMessage() {
					return null;
				}
				@Override
				public boolean warningExist(Integer contents) {
					return false;
				}		
			}, true, null);
			subNumberText[subIndex].getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));
			subNumberText[subIndex].setContents(subIndex + 1);

			// Start positions may reach up to 20 pixels short of the frame edge and warn below 20;
			// with 2048 columns, xpix accepts 1 to 2028. The size fields below accept up to the
			// full frame dimension and warn under 50.
			int xpixMaxLimit = cameraNumberColumns - 20;
			l = new Label(gSub, SWT.RIGHT);
			l.setText("  xp:");
			l.setLayoutData(DisplayUtilities.rightGD());
			xpixText[subIndex] = intValToolkit.createTextField(gSub, new StrictRangedNumberFieldValidator<Integer>(1, xpixMaxLimit) {
				@Override
				public String getErrorMessage() {
					return "xpix should be an integer between 1 & " + xpixMaxLimit;
				}
				@Override
				public String getWarningMessage() {
					return "ypix should preferably be > 20";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents < 20)
						return true;
					else
						return false;
				}		
			}, false, null);
			xpixText[subIndex].getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));

			int ypixMaxLimit = cameraNumberRows - 20;
			l = new Label(gSub, SWT.RIGHT);
			l.setText("  yp:");
			l.setLayoutData(DisplayUtilities.rightGD());
			ypixText[subIndex] = intValToolkit.createTextField(gSub, new StrictRangedNumberFieldValidator<Integer>(1, ypixMaxLimit) {
				@Override
				public String getErrorMessage() {
					return "ypix number should be an integer between 1 & " + ypixMaxLimit;
				}
				@Override
				public String getWarningMessage() {
					return "ypix should preferably be > 20";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents < 20)
						return true;
					else
						return false;
				}		
			}, false, null);
			ypixText[subIndex].getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));

			l = new Label(gSub, SWT.RIGHT);
			l.setText("  xs:");
			l.setLayoutData(DisplayUtilities.rightGD());
			xsizeText[subIndex] = intValToolkit.createTextField(gSub, new StrictRangedNumberFieldValidator<Integer>(1, cameraNumberColumns) {
				@Override
				public String getErrorMessage() {
					return "xsize should be an integer between 1 & " + cameraNumberColumns;
				}
				@Override
				public String getWarningMessage() {
					return "xsize should preferably be > 50";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents < 50)
						return true;
					else
						return false;
				}		
			}, false, null);
			xsizeText[subIndex].getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));

			l = new Label(gSub, SWT.RIGHT);
			l.setText("  ys:");
			l.setLayoutData(DisplayUtilities.rightGD());
			ysizeText[subIndex] = intValToolkit.createTextField(gSub, new StrictRangedNumberFieldValidator<Integer>(1, cameraNumberRows) {
				@Override
				public String getErrorMessage() {
					return "ysize should be an integer between 1 & " + cameraNumberRows;
				}
				@Override
				public String getWarningMessage() {
					return "ysize should preferably be > 50";
				}
				@Override
				public boolean warningExist(Integer contents) {
					if (contents < 50)
						return true;
					else
						return false;
				}		
			}, false, null);
			ysizeText[subIndex].getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));

			l = new Label(gSub, SWT.RIGHT);
			l.setText("  note:");
			l.setLayoutData(DisplayUtilities.rightGD());

			Text noteText = new Text(gSub, SWT.BORDER);
			noteText.setLayoutData(DisplayUtilities.fillGD());
		}

		gSub.setExpanded(true);

		// Use the analysis box of the first configuration, or a default one.
		aBox = cameraConfig.getConfigList().get(0).getaBox();
		if (aBox == null) {
			aBox = new AnalysisBox(new String[] { "box", "phot" }, 0, 0, 0, 200, 200, 200, 7, 10, 14, 1.0f, null, false, true);
		}

		PGroup gAnalysis = new PGroup(cMain, SWT.SMOOTH);
		gAnalysis.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		// Three columns: the Do Analysis button, the action combo, and ca, which holds the two
		// rows of fields.
		GridLayout aLayout = new GridLayout(3, false);
		aLayout.horizontalSpacing = 0; aLayout.verticalSpacing = 0;
		gAnalysis.setLayout(aLayout);
		gAnalysis.setText("Analysis Definition");
		gAnalysis.setStrategy(new FormGroupStrategy());

		Button analysisButton = new Button(gAnalysis, SWT.PUSH);
		analysisButton.setText("Do Analysis");
		analysisButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		analysisButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

				// Sends aBox's command string as it stands. The field listeners keep aBox updated
				// on every edit, so nothing is read from the widgets here.
				Messenger.sendDistributedMessage("loisCommand", aBox.commandString(), true);

				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
			}
		} );

		actionAnalysisCombo = new Combo(gAnalysis, SWT.READ_ONLY);
		// The action items come from aBox.getCommandMode(). The selection listener treats index 0
		// as the box row and any other index as the phot row.
		String [] actionItems = aBox.getCommandMode();
		actionAnalysisCombo.setItems(actionItems);
		actionAnalysisCombo.select(aBox.getCommandChoice());
		actionAnalysisCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		actionAnalysisCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - start");

				aBox.setCommandChoice(actionAnalysisCombo.getSelectionIndex());

				// Changing the action disposes every widget in ca2 and rebuilds it. The fields in
				// ca1 and the values in aBox are kept, and the rebuilt fields start from aBox's
				// current values.
				Control [] children = ca2.getChildren();
				for(Control c : children) {
					c.dispose();
				}
				ca2.update(); ca2.pack();

				if (actionAnalysisCombo.getSelectionIndex() == 0) {
					displayAnalysisBoxRow();
				} else {
					displayAnalysisPhotRow();
				}

				ca2.update(); ca2.pack(); cMain.update();

				if(logger.isTraceEnabled())logger.trace("handleEvent(Event) - end");
			}
		} );

		ca = new Composite(gAnalysis, SWT.BORDER); 
		ca.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		GridLayout a0Layout = new GridLayout(1, false);
		a0Layout.horizontalSpacing = 0;
		a0Layout.verticalSpacing = 0;
		ca.setLayout(a0Layout);

		ca1 = new Composite(ca, SWT.NONE); 
		ca1.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		// Eight columns: the xc and yc label-and-field pairs, the two checkboxes, and the output
		// pair.
		GridLayout a1Layout = new GridLayout(8, false);
		a1Layout.horizontalSpacing = 0; 
		a1Layout.verticalSpacing = 0;

		ca1.setLayout(a1Layout);

		// The centre limits stop 20 pixels short of the frame; with 1024 rows, yc accepts 0 to
		// 1004.
		int xcMaxLimit = cameraNumberColumns - 20;
		l = new Label(ca1, SWT.RIGHT);
		l.setText("xc:");
		l.setLayoutData(DisplayUtilities.rightGDH());
		xcAnalysisText = intValToolkit.createTextField(ca1, new StrictRangedNumberFieldValidator<Integer>(0, xcMaxLimit) {
			@Override
			public String getErrorMessage() {
				return "xc should be an integer between 0 & " + xcMaxLimit;
			}
			@Override
			public String getWarningMessage() {
				return null;
			}
			@Override
			public boolean warningExist(Integer contents) {
				return false;
			}		
		}, false, aBox.getXc());
		xcAnalysisText.getControl().setLayoutData(DisplayUtilities.leftGDH(widthHintSub));
		xcAnalysisText.getControl().addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setXc(xcAnalysisText.getContents());
			}
		} );

		int ycMaxLimit = cameraNumberRows - 20;
		l = new Label(ca1, SWT.RIGHT);
		l.setText("yc:");
		l.setLayoutData(DisplayUtilities.rightGDH());
		ycAnalysisText = intValToolkit.createTextField(ca1, new StrictRangedNumberFieldValidator<Integer>(0, ycMaxLimit) {
			@Override
			public String getErrorMessage() {
				return "yc should be an integer between 0 & " + ycMaxLimit;
			}
			@Override
			public String getWarningMessage() {
				return null;
			}
			@Override
			public boolean warningExist(Integer contents) {
				return false;
			}		
		}, false, aBox.getYc());
		ycAnalysisText.getControl().setLayoutData(DisplayUtilities.leftGDH(widthHintSub));
		ycAnalysisText.getControl().addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setYc(ycAnalysisText.getContents());
			}
		} );

		trackAnalysisCheck = new Button(ca1, SWT.CHECK); 
		trackAnalysisCheck.setText("track");
		trackAnalysisCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		trackAnalysisCheck.setSelection(aBox.isTrack());
		// Each click copies the checkbox state into aBox, as the text listeners do for their
		// fields.
		trackAnalysisCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				aBox.setTrack(trackAnalysisCheck.getSelection());
			}
		});

		centerRefAnalysisCheck = new Button(ca1, SWT.CHECK);
		centerRefAnalysisCheck.setText("centerref");
		centerRefAnalysisCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		centerRefAnalysisCheck.setSelection(aBox.isCenterref());
		centerRefAnalysisCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				aBox.setCenterref(centerRefAnalysisCheck.getSelection());
			}
		});

		l = new Label(ca1, SWT.RIGHT);
		l.setText("output:");
		l.setLayoutData(DisplayUtilities.rightGDH());
		outputAnalysisText = new Text(ca1, SWT.SINGLE);
		outputAnalysisText.setLayoutData(DisplayUtilities.leftGDH(widthHintInput));
		outputAnalysisText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setOutput(outputAnalysisText.getText().trim());
			}
		} );

		ca2 = new Composite(ca, SWT.NONE); 
		ca2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		// Ten columns fit the phot row's five label-and-field pairs. The box row uses four cells
		// plus a filler label that spans the other six.
		GridLayout a2Layout = new GridLayout(10, false);
		a2Layout.horizontalSpacing = 0; 
		a2Layout.verticalSpacing = 0;
		ca2.setLayout(a2Layout);

		displayAnalysisBoxRow();

		// Both groups are expanded while the minimum scroll size is measured, so that size
		// includes their contents. They are then collapsed for display.
		gAnalysis.setExpanded(true);

		sc.setMinSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		gSub.setExpanded(false);
		gAnalysis.setExpanded(false);

		if(logger.isTraceEnabled())logger.trace("createPartControl(Composite) - end");
	}

	/**
	 * Empty: no widget asks for focus when the view is activated.
	 */
	public void setFocus() {
	}
	
	/**
	 * Produce the second row of widgets on the screen based on the current choice in the combo box.
	 */
	private void displayAnalysisBoxRow() {
		// Builds the xsize and ysize fields in ca2, taking their values from aBox and writing
		// edits back to it. Sizes run from 3 up to 20 pixels short of the frame and warn below 10;
		// with 2048 columns, xsize accepts 3 to 2028.
		int xsizeMaxLimit = cameraNumberColumns - 20;
		l = new Label(ca2, SWT.RIGHT);
		l.setText("  xsize:");
		l.setLayoutData(DisplayUtilities.rightGD());
		xsizeAnalysisText = intValToolkit.createTextField(ca2, new StrictRangedNumberFieldValidator<Integer>(3, xsizeMaxLimit) {
			@Override
			public String getErrorMessage() {
				return "xsize should be an integer between 3 & " + xsizeMaxLimit;
			}
			@Override
			public String getWarningMessage() {
				return "xsize should preferably be an integer < 10";
			}
			@Override
			public boolean warningExist(Integer contents) {
				if (contents < 10)
					return true;
				else
					return false;
			}		
		}, false, aBox.getXsize());
		xsizeAnalysisText.getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));
		xsizeAnalysisText.getControl().addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setXsize(xsizeAnalysisText.getContents());
			}
		} );

		int ysizeMaxLimit = cameraNumberRows - 20;
		l = new Label(ca2, SWT.RIGHT);
		l.setText("  ysize:");
		l.setLayoutData(DisplayUtilities.rightGD());
		ysizeAnalysisText = intValToolkit.createTextField(ca2, new StrictRangedNumberFieldValidator<Integer>(3, ysizeMaxLimit) {
			@Override
			public String getErrorMessage() {
				return "ysize should be an integer between 3 & " + ysizeMaxLimit;
			}
			@Override
			public String getWarningMessage() {
				return "ysize should preferably be an integer < 10";
			}
			@Override
			public boolean warningExist(Integer contents) {
				if (contents < 10)
					return true;
				else
					return false;
			}		
		}, false, aBox.getYsize());
		ysizeAnalysisText.getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));
		ysizeAnalysisText.getControl().addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setYsize(ysizeAnalysisText.getContents());
			}
		} );

		// An empty label spanning the remaining six of ca2's ten columns, so the two pairs sit at
		// the left.
		l = new Label(ca2, SWT.NONE);
		l.setText("");
		l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1));
	}

	/**
	 * Produce the second row of widgets on the screen based on the current choice in the combo box.
	 */
	private void displayAnalysisPhotRow() {
		// Use the smaller of the rows or columns as the limit.
		int sizeMaxLimit = Math.min(cameraNumberColumns, cameraNumberRows) - 20;
		// With 2048 columns and 1024 rows the size limit is 1004, and any size below 20 warns.
		l = new Label(ca2, SWT.RIGHT);
		l.setText("  size:");
		l.setLayoutData(DisplayUtilities.rightGD());
		sizeAnalysisText = intValToolkit.createTextField(ca2, new StrictRangedNumberFieldValidator<Integer>(2, sizeMaxLimit) {
			@Override
			public String getErrorMessage() {
				return "size should be an integer between 2 & " + sizeMaxLimit;
			}
			@Override
			public String getWarningMessage() {
				return "size should preferably be an integer < 20";
			}
			@Override
			public boolean warningExist(Integer contents) {
				if (contents < 20)
					return true;
				else
					return false;
			}		
		}, false, aBox.getSize());
		sizeAnalysisText.getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));
		sizeAnalysisText.getControl().addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setSize(sizeAnalysisText.getContents());
			}
		} );

		l = new Label(ca2, SWT.RIGHT);
		l.setText("  gain:");
		l.setLayoutData(DisplayUtilities.rightGD());
		// Gain accepts 1.0 to 10.0, radius 3 to 30 and both sky radii 5 to 35, none of them with a
		// warning.
		gainAnalysisText = floatValToolkit.createTextField(ca2, new StrictRangedNumberFieldValidator<Float>((float) 1.0, (float) 10.0) {
			@Override
			public String getErrorMessage() {
				return "gain should be a float between 1.0 & 10.0";
			}
			@Override
			public String getWarningMessage() {
				return null;
			}
			@Override
			public boolean warningExist(Float contents) {
				return false;
			}		
		}, false, aBox.getGain());
		gainAnalysisText.getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));
		gainAnalysisText.getControl().addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setGain(gainAnalysisText.getContents());
			}
		} );

		int radiusMaxLimit = 30;
		l = new Label(ca2, SWT.RIGHT);
		l.setText("  radius:");
		l.setLayoutData(DisplayUtilities.rightGD());
		radiusAnalysisText = intValToolkit.createTextField(ca2, new StrictRangedNumberFieldValidator<Integer>(3, radiusMaxLimit) {
			@Override
			public String getErrorMessage() {
				return "radius should be an integer between 3 & " + radiusMaxLimit;
			}
			@Override
			public String getWarningMessage() {
				return null;
			}
			@Override
			public boolean warningExist(Integer contents) {
				return false;
			}		
		}, false, aBox.getRadius());
		radiusAnalysisText.getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));
		radiusAnalysisText.getControl().addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setRadius(radiusAnalysisText.getContents());
			}
		} );

		int skyiMaxLimit = 35;
		l = new Label(ca2, SWT.RIGHT);
		l.setText("  sky_i:");
		l.setLayoutData(DisplayUtilities.rightGD());
		skyiAnalysisText = intValToolkit.createTextField(ca2, new StrictRangedNumberFieldValidator<Integer>(5, skyiMaxLimit) {
			@Override
			public String getErrorMessage() {
				return "sky_i should be an integer between 5 & " + skyiMaxLimit;
			}
			@Override
			public String getWarningMessage() {
				return null;
			}
			@Override
			public boolean warningExist(Integer contents) {
				return false;
			}		
		}, false, aBox.getSky_i());
		skyiAnalysisText.getControl().setLayoutData(DisplayUtilities.leftGD(widthHintSub));
		skyiAnalysisText.getControl().addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setSky_i(skyiAnalysisText.getContents());
			}
		} );

		int skyoMaxLimit = 35;
		l = new Label(ca2, SWT.RIGHT);
		l.setText("  sky_o:");
		l.setLayoutData(DisplayUtilities.rightGD());
		skyoAnalysisText = intValToolkit.createTextField(ca2, new StrictRangedNumberFieldValidator<Integer>(5, skyoMaxLimit) {
			@Override
			public String getErrorMessage() {
				return "sky_o should be an integer between 5 & " + skyoMaxLimit;
			}
			@Override
			public String getWarningMessage() {
				return null;
			}
			@Override
			public boolean warningExist(Integer contents) {
				return false;
			}		
		}, false, aBox.getSky_o());
		skyoAnalysisText.getControl().setLayoutData(DisplayUtilities.leftGDH(widthHintSub));
		skyoAnalysisText.getControl().addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				aBox.setSky_o(skyoAnalysisText.getContents());
			}
		} );
	}

	/**
	 * Reset the fields based on the existing configuration parameters.
	 */
	private void resetFields() {
		// Get current object from the GUI
		obsConfig = cameraConfig.getConfigList().get(obsConfigCombo.getSelectionIndex());

		// Rebuilds camera from new entries made from the selected configuration. Listeners read
		// this field on each event, so from now on they write to the new entries.
		camera = new ArrayList<CameraControl>();
		for(CameraControl cc : obsConfig.getCamera()) {
			camera.add(new CameraControl(cc));
		}	
		
		// Loops over the selected configuration's entries, so that configuration must not have
		// more entries than there are tabs from configuration 0. A null value leaves its widget
		// unchanged.
		for(int i = 0; i < camera.size(); i++) {
			if (camera.get(i).getCommand() != null) {
				// Setting text here goes through the same Modify listeners as typing, which write
				// the value back into the new entry. A read-only combo ignores text that is not
				// one of its items.
				commandCombo.get(i).setText(camera.get(i).getCommand());
			}

			if (camera.get(i).getSetamp() != null) {
				ampCombo.get(i).setText(camera.get(i).getSetamp());
			}

			if (camera.get(i).getSubMode() != null) {
				subModeCombo.get(i).setText(camera.get(i).getSubMode());
			}

			if (camera.get(i).getSub() != null) {
				subframeText.get(i).setContents(camera.get(i).getSub());
			}

			if (camera.get(i).getRbin() != null) {
				numRowsBinText.get(i).setContents(camera.get(i).getRbin());
			}

			if (camera.get(i).getCbin() != null) {
				numColumnsBinText.get(i).setContents(camera.get(i).getCbin());
			}

			// numDotsText and dotSizeText have an entry at every index, including those left from
			// the first loop, so iframes and srows are written even for tabs that show no such
			// field.
			if (camera.get(i).getIframes() != null) {
				numDotsText.get(i).setText(camera.get(i).getIframes().toString());
			}
			
			if (camera.get(i).getSrows() != null) {
				dotSizeText.get(i).setText(camera.get(i).getSrows().toString());
			}
			
			if (camera.get(i).getOscan() != null) {
				overScanText.get(i).setContents(camera.get(i).getOscan());
			}
			
			if (camera.get(i).getTrigger() != null) {
				triggerCombo.get(i).setText(camera.get(i).getTrigger());
			}
			
			// The times are set after the trigger, so any swap the trigger listener made is
			// followed by the stored etime and itime being written into their fields.
			if (camera.get(i).getEtime() != null) {
				exposureTimeText.get(i).setContents(camera.get(i).getEtime());
			}
			
			if (camera.get(i).getItime() != null) {
				intervalTimeText.get(i).setContents(camera.get(i).getItime());
			}
			
			if (camera.get(i).getNexp() != null) {
				numExposuresCombo.get(i).setText(camera.get(i).getNexp().toString());
			}
			
			if (camera.get(i).getFrame() != null) {
				frameTypeCombo.get(i).setText(camera.get(i).getFrame());
			}
			
			if (camera.get(i).getTitle() != null) {
				objectTitleText.get(i).setText(camera.get(i).getTitle());
			}
			
			if (camera.get(i).getComment1() != null) {
				fitsCommentText1.get(i).setText(camera.get(i).getComment1());
			}
			
			if (camera.get(i).getComment2() != null) {
				fitsCommentText2.get(i).setText(camera.get(i).getComment2());
			}
		}

	}
}

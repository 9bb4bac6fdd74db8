/*
 * Builds an Eclipse view with one group per OMS card, and within it a row for each axis whose
 * function contains "FM" or "IC". Each row shows a live position readout, a position field and
 * buttons that send stage commands as XML on the distributed "joeStage" topic. The static block
 * loads the card list once, when the class loads; createPartControl then registers the message
 * listeners and builds the widgets. Rows from all cards share one running row index, which selects
 * a row's composite, text field and min/max limits from parallel lists. Incoming "joeStageResult"
 * and "joeStageReadoutStatus" messages update the labels held in axisLabelMap, and dispose
 * unregisters the listeners by class name.
 */
package edu.welrivex.loui.common.dct.views;

import edu.welrivex.lig.common.dct.model.GwavesGenericCommand;
import edu.welrivex.lig.common.dct.model.GwavesStageCommand;
import edu.welrivex.lig.common.dct.model.OMSCard;
import edu.welrivex.lig.common.dct.model.OMSCardAxis;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.dct.utils.OMSCardUtilities;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.DateTimeConverter;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.dct.Activator;
import edu.welrivex.loui.common.dct.StageReadoutListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.joda.time.DateTime;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;

public class FoldMirrorInstrumentCoverView extends ViewPart {
		
	private static final Logger logger = Logger.getLogger(FoldMirrorInstrumentCoverView.class);

	public static final String ID = "edu.welrivex.loui.common.dct.views.FoldMirrorInstrumentCover";

	/**
	 * Built in createPartControl over a registry that binds DateTime to DateTimeConverter.
	 */
	Serializer serializer;
	NumberFormat formatter = new DecimalFormat("#0.000");
	/**
	 * Gets one false entry per card each time the controls are built.
	 */
	private List<Boolean> softwareLimit = new ArrayList<Boolean>();
	/**
	 * One bordered row composite per FM/IC axis, looked up by the running row index fmIndex.
	 */
	private List<Composite> fmc = new ArrayList<Composite>();
	/**
	 * Position text field of each row, indexed by the same row index as fmc.
	 */
	private List<Text> tfm = new ArrayList<Text>();
	/**
	 * Static lower limits per row, appended as rows are built; the Move handler clamps typed
	 * positions between this and fmMaxValue at the same index.
	 */
	private static List<Float> fmMinValue = new ArrayList<Float>();
	private static List<Float> fmMaxValue = new ArrayList<Float>();	
	
	/**
	 * Appended after the move and velocity commands in the extend sequence, and after the axis
	 * name in the close sequence.
	 */
	private static final String MIRROR_EXTEND_COMMAND = "HM; ";
	
	/**
	 * Set once in the static block from the card list size; it bounds the loop that builds card
	 * groups.
	 */
	private static int numOMSCards;
	private static List<OMSCard> omsCardList = new ArrayList<OMSCard>();
	/**
	 * Maps each card name to its position in omsCardList; with duplicate names the later card's
	 * index wins.
	 */
	private static Map<String,Integer> cardNameIndex = new HashMap<String,Integer>();
	/**
	 * For each card, only the axes whose function contains "FM" or "IC"; filled before the widgets
	 * so the row loop can read it.
	 */
	private Map<OMSCard,List<OMSCardAxis>> cardFoldMirrorListMap = new HashMap<OMSCard,List<OMSCardAxis>>();
	/**
	 * Axis to position-label map, filled as rows are built and read by both message listeners to
	 * show readouts.
	 */
	private Map<OMSCardAxis,Label> axisLabelMap = new HashMap<OMSCardAxis,Label>();
	
	/**
	* Creates the controls of this view.
	*/
	@Override
	public void createPartControl(Composite parent) {
		if (logger.isTraceEnabled()) {
			logger.debug("createPartControl(Composite parent="+parent+") - start");
		}
		
		// The readout listener gets the map object itself, so labels put into it later in this
		// method are visible to it.
		Messenger.addDistributedMessageListener("joeStageResult", new MsgListenerStageResultCommand(), this.getClass().getName(), false);
		Messenger.addDistributedMessageListener("joeStageReadoutStatus", new StageReadoutListener(axisLabelMap), this.getClass().getName(), false);
		
		Registry registry = new Registry();
       	Strategy strategy = new RegistryStrategy(registry);
       	// The DateTime binding is made after the Persister is built, but it goes into the same
       	// registry object the strategy holds.
       	serializer = new Persister(strategy, new Format(2));
        try {
        	// A failed binding is only logged; the view is still built.
        	registry.bind(DateTime.class, DateTimeConverter.class);
        } catch (Exception ex) {
        	logger.error("createPartControl(Composite parent="+parent+")", ex);
            ex.printStackTrace();
        }
		
		for (OMSCard card: omsCardList) {
			List<OMSCardAxis> poAxisList = new ArrayList<OMSCardAxis>();
			for (OMSCardAxis axis: card.getAxisList()) {
				// A substring test, so any function text containing "FM" or "IC" anywhere
				// qualifies.
				if (axis.getFunction().contains("FM") || axis.getFunction().contains("IC")) {
					poAxisList.add(axis);
				}
			}	
			cardFoldMirrorListMap.put(card,poAxisList);
		}

		ScrolledComposite sc = new ScrolledComposite(parent,SWT.H_SCROLL|SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		sc.setLayout(new GridLayout());
		
		Composite cMain = new Composite(sc,SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cMain.setLayout(new GridLayout());
		// The scrolled composite shows cMain, and its minimum size is set at the end, once all
		// rows exist.
		sc.setContent(cMain);
		// Starts at -1 and is incremented before each row, so the first row is 0. It is not reset
		// per card: if card 0 has two rows (0 and 1), card 1's first row is 2.
		int j = -1;
		
		for (int i=0; i<numOMSCards; i++) {
			
			softwareLimit.add(false);
			// Final copy of the loop index so the button listeners below can capture it.
			final int cardIndex = i;
			
			Group gTop = new Group(cMain,SWT.NONE);
			gTop.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
			// Three columns hold the card name and two buttons; each axis row below spans four
			// columns.
			gTop.setLayout(new GridLayout(3,false));
			
			Label lbl = new Label(gTop, SWT.LEFT);
			lbl.setText(omsCardList.get(cardIndex).getDisplayName());
			lbl.setFont(JFaceResources.getHeaderFont());
			lbl.setForeground(JFaceColors.getBannerForeground(Display.getCurrent()));
			lbl.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
	
			Button initAllAxes = new Button(gTop,SWT.PUSH);
			initAllAxes.setText("&Initialize All Axes");
			initAllAxes.setToolTipText("Sends the initialize commands for all axes on this card.");
			initAllAxes.setLayoutData(new GridData(SWT.END,SWT.CENTER,true,false));
			initAllAxes.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event e="+e+") - start");
					}
					// Initializes every axis on the card, not only FM/IC axes. Each send has its
					// own try, so a failure on one axis does not stop the rest.
					for (OMSCardAxis axis: omsCardList.get(cardIndex).getAxisList()) {
						try {
							GwavesStageCommand stageCommand = new GwavesStageCommand();
							stageCommand.setAxis(axis);
							stageCommand.setCommand(axis.getInitCommand());
							Messenger.sendDistributedMessage("joeStage", stageCommand.toXml(), false);
							if (logger.isDebugEnabled()) {
								logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeStage",stageCommand.toXml()));
							}
						} catch (Exception ex) {
							logger.error("handleEvent(Event e="+e+")", ex);
							ex.printStackTrace();
						}
					}
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event) - end");
					}
				}
			});

			Button killCommands = new Button(gTop,SWT.PUSH);
			killCommands.setText("&Kill All Commands");
			killCommands.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
			killCommands.setImage(Activator.getImageDescriptor("/icons/process-stop.png").createImage());
			killCommands.setToolTipText("Kills All the Active Commands.");
			killCommands.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false));
			
			killCommands.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event e="+e+") - start");
					}
					
					try {
						// The kill command is addressed through the card's first axis. A card with
						// no axes throws here, and the catch logs it.
						OMSCardAxis axis = omsCardList.get(cardIndex).getAxisList().get(0);
						GwavesGenericCommand stageCommand = new GwavesGenericCommand();
						stageCommand.setAxis(axis);
						stageCommand.setCommand("KL;");
						Messenger.sendDistributedMessage("joeStage", stageCommand.toXml(), false);
						if (logger.isDebugEnabled()) {
							logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeStage",stageCommand.toXml()));
						}
					} catch (Exception ex) {
						logger.error("handleEvent(Event e="+e+")", ex);
						ex.printStackTrace();
					}
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event) - end");
					}
				}
			});
			
			for (final OMSCardAxis axis: cardFoldMirrorListMap.get(omsCardList.get(cardIndex))) {
				
				j++;
				final int fmIndex = j;
				// Seven columns per row: function, description, readout, Move button, text field,
				// In/Extend (or Close) and Home (or Open).
				fmc.add(new Composite(gTop,SWT.BORDER));
				fmc.get(fmIndex).setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,4,1));
				fmc.get(fmIndex).setLayout(new GridLayout(7,false));
				
				fmMinValue.add(axis.getMinValue());
				fmMaxValue.add(axis.getMaxValue());
	
				Label lf = new Label(fmc.get(fmIndex), SWT.LEFT);
				lf.setText(axis.getFunction());
				lf.setFont(JFaceResources.getHeaderFont());
				lf.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
				GridData gdAxisFunction = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
				// Width hints throughout are the font's average character width times a character
				// count, here ten characters.
				gdAxisFunction.widthHint = 10 * FigureUtilities.getFontMetrics(lf.getFont()).getAverageCharWidth();
				lf.setLayoutData(gdAxisFunction);
	
				lf = new Label(fmc.get(fmIndex), SWT.LEFT);
				lf.setText(axis.getDescription());
				lf.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
				GridData gdDescription = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
				gdDescription.widthHint = 40 * FigureUtilities.getFontMetrics(lf.getFont()).getAverageCharWidth();
				lf.setLayoutData(gdDescription);
				
				final Label fmMotorPositionLabel = new Label(fmc.get(fmIndex), SWT.LEFT);
				// Shows "???" until a readout message writes the position.
				fmMotorPositionLabel.setText("???");
				fmMotorPositionLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_CYAN));
				final GridData gdMotorPosition = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
				gdMotorPosition.widthHint = 40 * FigureUtilities.getFontMetrics(fmMotorPositionLabel.getFont()).getAverageCharWidth();
				fmMotorPositionLabel.setLayoutData(gdMotorPosition);
				axisLabelMap.put(axis, fmMotorPositionLabel);
	
				final Button bfmm = new Button(fmc.get(fmIndex),SWT.PUSH);
				bfmm.setText("Move (mm)");
				final GridData gdButtonMove = new GridData(SWT.END,SWT.CENTER,true,false);
				gdButtonMove.widthHint = 15 * FigureUtilities.getFontMetrics(bfmm.getFont()).getAverageCharWidth();
				bfmm.setLayoutData(gdButtonMove);
				// IC axes hide and disable Move; their text field is hidden too, further down.
				if (axis.getFunction().contains("IC")) {
					bfmm.setEnabled(false);
					bfmm.setVisible(false);
				}
				
				bfmm.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event e) {
						if (logger.isTraceEnabled()) {
							logger.trace("handleEvent(Event e="+e+") - start");
						}

						// Parses the typed value and clamps it to the row's limits, then writes
						// the result back. Example: limits 0 to 25 and input 30 give 25.0 in the
						// field.
						float mirrorPosition = Float.parseFloat(tfm.get(fmIndex).getText().trim());
						mirrorPosition = Math.min(fmMaxValue.get(fmIndex),mirrorPosition);
						mirrorPosition = Math.max(fmMinValue.get(fmIndex),mirrorPosition);
						tfm.get(fmIndex).setText(Float.toString(mirrorPosition));
						
						// send command to move linear actuator to specific position
						GwavesStageCommand stageCommand = new GwavesStageCommand();
						stageCommand.setAxis(axis);
						// Converts the clamped millimetres to motor steps. Example: 12.5 with
						// conversion factor 2000 gives 25000 steps.
						int steps = Math.round(Float.parseFloat(tfm.get(fmIndex).getText().trim()) * axis.getConversionFactor());
						stageCommand.composeCommand(steps, false);
						try {
							Messenger.sendDistributedMessage("joeStage", stageCommand.toXml(), false);
							if (logger.isDebugEnabled()) {
								logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeStage",stageCommand.toXml()));
							}
						} catch (Exception ex) {
							logger.error("handleEvent(Event e="+e+")", ex);
							ex.printStackTrace();
						}
						if (logger.isTraceEnabled()) {
							logger.trace("handleEvent(Event) - end");
						}
					}
				});
				
				tfm.add(new Text(fmc.get(fmIndex),SWT.NONE));
				GridData gdTextMove = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
				// Digits in the integer part of the maximum plus five characters. Example: max 250
				// gives log10 2.39, truncated to 2, so 3 digits and 8 columns; max 0.5 gives (int)
				// -0.30 = 0, so 6 columns.
				final int columns = ((int) Math.log10((fmMaxValue.get(fmIndex))) +1) + 5;
				gdTextMove.widthHint = columns * FigureUtilities.getFontMetrics(tfm.get(fmIndex).getFont()).getAverageCharWidth();
				tfm.get(fmIndex).setLayoutData(gdTextMove);
				// Each field starts at the axis minimum.
				tfm.get(fmIndex).setText(Float.toString(fmMinValue.get(fmIndex)));
				if (axis.getFunction().contains("IC")) {
					tfm.get(fmIndex).setEnabled(false);
					tfm.get(fmIndex).setVisible(false);
				}
	
				final Button bfmli = new Button(fmc.get(fmIndex),SWT.PUSH);
				bfmli.setText("In/Extend");
				// IC axes reuse this button as Close and take the other branch of its handler.
				if (axis.getFunction().contains("IC")) bfmli.setText("Close");
				final GridData gdButtonIn = new GridData(SWT.END,SWT.CENTER,true,false);
				gdButtonIn.widthHint = 15 * FigureUtilities.getFontMetrics(lf.getFont()).getAverageCharWidth();
				bfmli.setLayoutData(gdButtonIn);
				bfmli.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event e) {
						if (logger.isTraceEnabled()) {
							logger.trace("handleEvent(Event e="+e+") - start");
						}

						try {
							
		                	GwavesStageCommand stageCommand = new GwavesStageCommand();
		                	stageCommand.setAxis(axis);
		                	// Collects several controller commands so they go out in one message.
		                	StringBuilder sb = new StringBuilder();
		                	// A function that contains "IC" takes the close branch, matching the
		                	// Close label. Any other function gets the extend sequence.
		                	if (!axis.getFunction().contains("IC")) {
		                		
		    					// send command for mirror to move to 95% of its maximum value
		    					stageCommand.composeCommand(Math.round(axis.getMaxValue() * 0.95f * axis.getConversionFactor()),false);
		    					// Example: max 20 and conversion factor 1000 give round(20 × 0.95
		    					// × 1000) = 19000 steps. The composed move text goes first in the
		    					// string.
		    					sb.append(stageCommand.getCommand());
		    					
		    					// set the velocity 10% of normal
		    					sb.append("VL").append(Math.round(stageCommand.getAxis().getVelocity() * 0.1f)).append("; ");

		    					sb.append(MIRROR_EXTEND_COMMAND);
		    					stageCommand.setCommand(sb.toString());
		    					Messenger.sendDistributedMessage("joeStage", stageCommand.toXml(), false);
		    					if (logger.isDebugEnabled()) {
		    						logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeStage",stageCommand.toXml()));
		    					}                		
		    					// set the velocity back to normal with initialise command
		    					stageCommand.setCommand(axis.getInitCommand());
		    					Messenger.sendDistributedMessage("joeStage", stageCommand.toXml(), false);
		    					if (logger.isDebugEnabled()) {
		    						logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeStage",stageCommand.toXml()));
		    					}
		                		
		                	} else {
		                		
		                		// For IC axes the message is just the axis name followed by HM.
		                		sb.append(axis.getName()).append("; ");
		    					sb.append(MIRROR_EXTEND_COMMAND);
		    					stageCommand.setCommand(sb.toString());
		    					Messenger.sendDistributedMessage("joeStage", stageCommand.toXml(), false);
		    					if (logger.isDebugEnabled()) {
		    						logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeStage",stageCommand.toXml()));
		    					}     		                		
		                	}
	
		                } catch (Exception ex) {
		                	logger.error("handleEvent(Event e="+e+")", ex);
		                    ex.printStackTrace();
		                }
						// Set after the catch, so the field reads "In Limit" even if a send
						// failed.
						tfm.get(fmIndex).setText("In Limit");
						if (logger.isTraceEnabled()) {
							logger.trace("handleEvent(Event) - end");
						}
					}
				});
	
				final Button bfmh = new Button(fmc.get(fmIndex),SWT.PUSH);
				bfmh.setText("Home");
				bfmh.setToolTipText("Out/Retract");
				if (axis.getFunction().contains("IC")) {
					bfmh.setText("Open");
					bfmh.setToolTipText(null);
				}
				final GridData gdButtonHome = new GridData(SWT.CENTER,SWT.CENTER,false,false);
				gdButtonHome.widthHint = 15 * FigureUtilities.getFontMetrics(lf.getFont()).getAverageCharWidth();
				bfmh.setLayoutData(gdButtonHome);
				bfmh.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event e) {
						if (logger.isTraceEnabled()) {
							logger.trace("handleEvent(Event e="+e+") - start");
						}
	                	
						// Final so the background thread below can reuse it.
						final GwavesStageCommand stageCommand = new GwavesStageCommand();
						stageCommand.setAxis(axis);
	                	
						// Announces HOME for this axis function on the "joeCommand" topic before
						// any stage command is sent.
						String msg = edu.welrivex.lig.common.utils.HelperUtilities.generateNameValueInfo("HOME", stageCommand.getAxis().getFunction());
						Messenger.sendDistributedMessage("joeCommand", msg, false);

						if (logger.isInfoEnabled()) {
							logger.info(LoggerUtilities.generateBrokerSendLogMessage("joeCommand", msg));
						}
						
						// Runs off the UI thread. It waits 100 ms, then sends the init command and
						// then the home command. An interrupt during the wait is ignored and both
						// sends still run.
						new Thread(new Runnable() {
								
							public void run() {
	                	    		
	                	    		try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
	
								try {
									stageCommand.setCommand(axis.getInitCommand());
									Messenger.sendDistributedMessage("joeStage",stageCommand.toXml(), false);
									if (logger.isDebugEnabled()) {
				                		logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeStage",stageCommand.toXml()));
									}
	
									stageCommand.setCommand(axis.getHomeCommand());
									Messenger.sendDistributedMessage("joeStage",stageCommand.toXml(),false);
									if (logger.isDebugEnabled()) {
				                		logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeStage",stageCommand.toXml()));
									}
								} catch (Exception ex) {
									logger.error("handleEvent()", ex);
								}
	                	    	}	                	    		
	                	    }).start();
						// Set at once, before the background thread has sent anything.
						tfm.get(fmIndex).setText("Home");
						if (logger.isTraceEnabled()) {
							logger.trace("handleEvent(Event) - end");
						}
					}
				});
	
			}
			
			// Separators go only between card groups, not after the last one.
			if (i != numOMSCards-1) {
				Label separator = new Label(cMain, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.CENTER);
		        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		        gd.heightHint = 20;
		        separator.setLayoutData(gd);
			}
			
		}
		
		// Computed after every row is added, so the scrollbars match the full content size.
		sc.setMinSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		if (logger.isTraceEnabled()) {
			logger.trace("createPartControl(Composite) - end");
		}
	}
    	    
	/**
	 * Turns stage result messages into readout text for the FM/IC position labels.
	 */
	private class MsgListenerStageResultCommand extends MessageListenerForRCP {
		
		public void run() {

			// Each run takes the oldest message from the inherited queue.
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			// The card is found by the message text before the first space, which is the card
			// address.
			OMSCard card = OMSCardUtilities.findCardByAddress(omsCardList, msgString.substring(0,msgString.indexOf(' ')));
			// only do stuff if card exists, ack msg isn't sent and short stage command line specified
			if (card != null &&  !msgString.contains("Oregon Micro Systems") &&
				 !msgString.contains("SocketServerSimulator Response") && msgString.endsWith(",0")){
	
				// split the card address from the command result
				int idx = msgString.indexOf(" ");
				String commandResult = msgString.substring(idx+1);
				String fullAddress = msgString.substring(0,idx);
				String pattern = "[\\s,]+"; // one or more whitespace or comma
				// Example: "120,0,-40,0,0" splits into five values. Any count other than five is
				// logged and ignored.
				String[] params = commandResult.split(pattern);
				if (params.length != 5) {
					if (logger.isDebugEnabled()) {
						logger.debug("Wrong number of parameters in RP command result");
					}
					return;
				}
				for(int i = 0; i < params.length; i++) {
					// The value at position i belongs to the axis named AXIS_NAMES[i] on the same
					// card address. Axes without a label here (non-FM/IC) are skipped.
					OMSCardAxis axis = OMSCardUtilities.findAxisByAddressAndName(omsCardList, fullAddress,ApplicationConstants.AXIS_NAMES[i]);
					if (axis != null) {
						if (axisLabelMap.get(axis) != null) {							
							StringBuilder sb = new StringBuilder();
							sb.append(params[i]).append(" (");

							// The axis unit string is the DecimalFormat pattern. Example: raw
							// 2500, motor scale 1000 and pattern "0.000" give "2500 (2.500) - ",
							// followed by the message time.
							NumberFormat fm = new DecimalFormat(axis.getUnit());
							sb.append(fm.format(Double.parseDouble(params[i]) / axis.getMotorScale())).append(") - ");
							try {
								// If the JMS timestamp can't be read, the trace is printed and the
								// label is set without the time.
								sb.append(ApplicationConstants.READOUT_TIME_FORMATTER.print(new DateTime(msg.getJMSTimestamp())));
							} catch (JMSException e) {
								e.printStackTrace();
							}
							axisLabelMap.get(axis).setText(sb.toString());
						}
					}
				}
			}
		}

	}

	/**
	 * The view sets no focus of its own.
	 */
	public void setFocus() {
	}
	
	public void dispose() {
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - start");
		}
		// Listeners are removed under this class name, the same name used when they were
		// registered.
		Messenger.removeDistributedMessageListener("joeStageResult", this.getClass().getName(), false);
		Messenger.removeDistributedMessageListener("joeStage", this.getClass().getName(), false);
		Messenger.removeDistributedMessageListener("joeStageReadoutStatus", this.getClass().getName(), false);
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - end");
		}
	}
	
	static {
		// Runs once when the class loads, so every view instance uses the same card list and
		// count.
		omsCardList = HelperUtilities.getOmsCardList("OMS");
		numOMSCards = omsCardList.size();
		for (int i=0; i<numOMSCards; i++) {
			cardNameIndex.put(omsCardList.get(i).getName(), i);
		}
	}	
}

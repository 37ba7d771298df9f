/*
 * Builds and runs an applet viewer for one TraceEventDataV4 record. init reads the configuration
 * fields, so every setter must be called before it. It loads vehicle images, builds an
 * acceleration grapher and a velocity grapher from integrated copies of the same three sample
 * sets, and lays out the header, the charts and the controls. After that, the listener callbacks
 * keep the two graphers on the same time span and track the latest drag selection. They also
 * recompute delta-V, peak G and the rho/theta/phi values, which go to the on-screen fields, the
 * visualizations and, once a selection finishes, the page's setDeltaV JavaScript function.
 */
package com.ixmedex.viewer;

import com.ixmedex.io.ChannelName;
import com.ixmedex.io.Constants;
import com.ixmedex.io.SampleSet;
import com.ixmedex.io.SampleSetA;
import com.ixmedex.io.SampleSetB;
import com.ixmedex.io.SampleSetC;
import com.ixmedex.io.TraceEventDataV4;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.BoxLayout;

import netscape.javascript.JSObject;

public class TraceViewerV4 implements ActionListener, SelectionListener, ViewableListener,
		ItemListener {
	/**
	 * Pairs a selected window with the grapher it was dragged on, so zooming can give that grapher
	 * the full window and the other grapher only the time span.
	 */
	static class Selection {
		final Grapher grapher;
		final DataWindow window;

		Selection(Grapher g, DataWindow w) {
			grapher = g;
			window = w;
		}

		/**
		 * Validity comes entirely from the window; actionPerformed uses it to decide whether
		 * Selection Zoom can be re-enabled after a reset.
		 */
		boolean isValid() {
			return window.isValid();
		}
	}

	/**
	 * Both fonts are Arial at 10 points; the bold one is used only for the header line.
	 */
	private static final Font BOLD_FONT = new Font("Arial", Font.BOLD, 10);
	private static final Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, 10);
	private static final DecimalFormat DELTAV_FORMAT = new DecimalFormat("###0.000");

	private static final String DRAG_CHOICE_PAN = "Pan";
	private static final String DRAG_CHOICE_SELECT = "Select";

	/**
	 * Separator placed between the date, sample-count and time-range parts of the header: a middle
	 * dot with a space on each side.
	 */
	private static final String HEAD_SPACE = " " + '\u00b7' + " ";

	private static final long serialVersionUID = -8371657379954006359L;

	/**
	 * Only the exact label "Pan" maps to TRANSLATE; any other string, including "Select" or null,
	 * falls back to CROPANDZOOM.
	 */
	private static Grapher.DragType parseDragType(String itemString) {
		if (DRAG_CHOICE_PAN.equals(itemString)) {
			return Grapher.DragType.TRANSLATE;
		}
		return Grapher.DragType.CROPANDZOOM;
	}

	public static Font getDefaultFont() {
		return DEFAULT_FONT;
	}

	/**
	 * Inverse of parseDragType for preselecting the Choice. CROPANDZOOM and TIME_SELECTION both
	 * show as "Select", so TIME_SELECTION read back through the Choice becomes CROPANDZOOM. Any
	 * other drag type throws.
	 */
	private static String toString(Grapher.DragType dragType) {
		switch (dragType) {
		case CROPANDZOOM:
		case TIME_SELECTION:
			return DRAG_CHOICE_SELECT;
		case TRANSLATE:
			return DRAG_CHOICE_PAN;
		default:
			throw new RuntimeException("invalid drag type " + dragType.name());
		}
	}

	/**
	 * Matching is exact and case-sensitive, so "SUV", an unknown value or a null parameter all
	 * return def.
	 */
	public static VehicleType parseType(String string, VehicleType def) {
		if ("bus".equals(string)) {
			return VehicleType.BUS;
		} else if ("sedan".equals(string)) {
			return VehicleType.SEDAN;
		} else if ("crate".equals(string)) {
			return VehicleType.CRATE;
		} else if ("fia".equals(string)) {
			return VehicleType.FIA;
		} else if ("suv".equals(string)) {
			return VehicleType.SUV;
		} else {
			return def;
		}
	}

	/**
	 * Builds a relative image path from a vehicle prefix and a perspective suffix. For example,
	 * SEDAN with SHOW_TOP gives "asip/images/visualization/sedan_top.jpg". An enum value without a
	 * case adds nothing to the path. Both arguments must be non-null because the log line calls
	 * toString on them.
	 */
	public static String visualizationImagePath(VehicleType viewType, ShowPerspective showPerspective) {
		StringBuilder buf = new StringBuilder();
		buf.append("asip/images/visualization/");
		// Writes the chosen type and perspective to standard error on every call.
		System.err.printf("viewType: %s, showPerspective: %s\r\n", viewType.toString(), showPerspective.toString());
		switch (viewType) {
		case SEDAN:
			buf.append("sedan_");
			break;
		case SUV:
			buf.append("suv_");
			break;
		case CRATE:
			buf.append("crate_");
			break;
		case FIA:
			buf.append("fia_");
			break;
		case BUS:
			buf.append("bus_");
			break;
		default:
			break;
		}

		switch (showPerspective) {
		case SHOW_TOP:
			buf.append("top.jpg");
			break;
		case SHOW_SIDE:
			buf.append("side.jpg");
			break;
		case SHOW_FRONT:
			buf.append("front.jpg");
			break;
		default:
			break;
		}
		return buf.toString();
	}

	/**
	 * Host applet; supplies the code base, parameters and image loading in init, and the page
	 * window for LiveConnect calls in calculateValues.
	 */
	private Applet applet;

	private Grapher accelerationGrapher;

	private Panel bottomComponent;

	private CardLayout cardLayout;

	private Panel cardPanel;

	/**
	 * Passed to both graphers only inside init; changing it afterwards does not reach them.
	 */
	private boolean certified = false;

	/**
	 * Card shown first when componentToShow is null; the setter keeps it non-null.
	 */
	private ChartTypeID componentToInitiallyShow = ChartTypeID.LINEAR_ACCELERATION;

	/**
	 * Null means all three panels are built into a card layout with a toggle; any other value
	 * shows just that one panel, and cardLayout stays null.
	 */
	private ChartTypeID componentToShow;

	/**
	 * Used only to preselect the Choice in init; later choices go straight to the graphers and
	 * leave this field unchanged.
	 */
	private Grapher.DragType dragType = Grapher.DragType.CROPANDZOOM;

	private Choice dragTypeChoice;

	/**
	 * Initial state of the checkbox and graphers; the checkbox handler does not write back here.
	 */
	private boolean showSampleStarts = false;
	private final boolean showIncrements = true;

	private Checkbox showSampleStartsCheckbox;

	private boolean showCalculations = true;
	private boolean showControls = true;
	private boolean showHeader = true;

	/**
	 * The time selection panel is always built, and this flag only sets its visibility.
	 */
	private boolean showTimeSelectionPanel;
	/**
	 * The ±Double.MAX_VALUE sentinels mean unset, and init then falls back to the record's own
	 * time range for that end.
	 */
	private double startBoundingTime = -Double.MAX_VALUE;
	private double endBoundingTime = Double.MAX_VALUE;

	/**
	 * When the start and end selection times are equal (both 0 by default), init sets no initial
	 * selection.
	 */
	private double startSelectionTime = 0;

	private double endSelectionTime = 0;
	/**
	 * init overwrites both viewable times with -0.1 and 0.8, so values set before init are lost;
	 * afterwards viewableChanged keeps them in step with the graphers.
	 */
	private double startViewableTime = -Double.MAX_VALUE;

	private double endViewableTime = Double.MAX_VALUE;

	/**
	 * When true, delta-V values are converted to mph before display, and the flag is also passed
	 * to both visualizations.
	 */
	private boolean englishUnits;
	/**
	 * Windows captured in init and restored by Reset Zoom.
	 */
	private DataWindow initialAccelerationViewWindow;
	private DataWindow initialVelocityViewWindow;
	private Panel ourPanel;
	private TraceEventDataV4 ourRecord;

	private Button resetZoomButton;
	private Button zoomInOnSelectionButton;
	/**
	 * Latest selection from either grapher, replaced at the start and again at the finish of each
	 * drag.
	 */
	private Selection selection;
	private Image sideImage;
	private Image topImage;

	/**
	 * Index 0 holds the start, 1 the end and 2 the range of the span used for calculations.
	 */
	private final TextField[] valueFieldCalculationsTime = new TextField[3];
	private final TextField[] valueFieldDeltaV = new TextField[ChannelName.values().length];
	private final TextField[] valueFieldPeakG = new TextField[ChannelName.values().length];
	private final TextField[] valueFieldRtp = new TextField[3];
	/**
	 * Same index layout as the calculation fields, but shows the raw drag selection.
	 */
	private final TextField[] valueFieldSelectedTime = new TextField[3];

	private Grapher velocityGrapher;
	private VisualizationV4 visualizationTop;
	private VisualizationV4 visualizationSide;

	/**
	 * Handles the two zoom buttons directly; every other action is treated as a chart-toggle
	 * command.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == resetZoomButton) {
			resetZoomButton.setEnabled(false);

			// The field is copied to a local so the null check and the validity check see the same
			// Selection.
			Selection select = selection;
			zoomInOnSelectionButton.setEnabled(select != null && select.isValid());

			accelerationGrapher.setViewableWindow(initialAccelerationViewWindow);
			accelerationGrapher.repaint();

			velocityGrapher.setViewableWindow(initialVelocityViewWindow);
			velocityGrapher.repaint();
		} else if (source == zoomInOnSelectionButton) {
			// The button is disabled before the null check, so a click with no selection only
			// disables it.
			zoomInOnSelectionButton.setEnabled(false);

			Selection currentSelection = selection;
			if (currentSelection == null)
				return;

			DataWindow oldWindow = accelerationGrapher.getViewableWindow();
			// The grapher the selection was dragged on takes the whole window, including its value
			// range. The other keeps its own value range and takes only the time span. For
			// example, a drag on acceleration over 0.02 to 0.05 s gives velocity 0.02 to 0.05 s
			// with its current min and max.
			DataWindow newWindow = (currentSelection.grapher == accelerationGrapher) ? currentSelection.window
					: new DataWindow(
							currentSelection.window.getStartTime(),
							currentSelection.window.getEndTime(),
							oldWindow.getMinValue(),
							oldWindow.getMaxValue());
			accelerationGrapher.setViewableWindow(newWindow);
			accelerationGrapher.repaint();

			DataWindow velocityOldWindow = velocityGrapher.getViewableWindow();
			DataWindow velocityNewWindow = (currentSelection.grapher == velocityGrapher) ? currentSelection.window
					: new DataWindow(
							currentSelection.window.getStartTime(),
							currentSelection.window.getEndTime(),
							velocityOldWindow.getMinValue(),
							velocityOldWindow.getMaxValue());
			velocityGrapher.setViewableWindow(velocityNewWindow);
			velocityGrapher.repaint();

			resetZoomButton.setEnabled(true);
		} else {
			// cardLayout and cardPanel exist only when init ran with componentToShow null.
			// Commands that findByName does not match are ignored, and card names must equal these
			// command strings.
			if ((cardLayout != null) && (cardPanel != null)) {
				String command = e.getActionCommand();
				ChartTypeID selected = ChartTypeID.findByName(command);
				if (selected != null) {
					cardLayout.show(cardPanel, command);
					cardLayout.invalidateLayout(cardPanel);
				}
			}
		}
	}

	/**
	 * Always writes the time fields first, so they update even with no record. It then sums
	 * per-channel results over [startTime, endTime], keeps only the three crash axes, derives rho,
	 * theta and phi from their delta-V, and pushes the axis delta-V values to any visualization.
	 * With updateForm it also sends a formatted summary to the page.
	 */
	private void calculateValues(double startTime, double endTime, boolean updateForm) {
		valueFieldCalculationsTime[0].setText(Grapher.formatTime(startTime));
		valueFieldCalculationsTime[1].setText(Grapher.formatTime(endTime));
		valueFieldCalculationsTime[2].setText(Grapher.formatTime(endTime - startTime));

		TraceEventDataV4 record = ourRecord;
		if (record == null)
			return;

		double xCrashDeltaV = 0;
		double yCrashDeltaV = 0;
		double zCrashDeltaV = 0;

		double peakGX = 0;
		double peakGY = 0;
		double peakGZ = 0;

		for (ChannelName channelName : ChannelName.values()) {
			// converts m/s to mph when English units are selected
			double deltaV = record.calculateDeltaV(channelName, startTime, endTime) *
					(this.englishUnits ? Constants.MPS_TO_MPH : 1);
			double peakG = record.calculatePeakG(channelName, startTime, endTime);

			// Channels other than CRASH_X, CRASH_Y and CRASH_Z are computed but dropped here.
			switch (channelName) {
			case CRASH_X:
				xCrashDeltaV = deltaV;
				peakGX = peakG;
				break;
			case CRASH_Y:
				yCrashDeltaV = deltaV;
				peakGY = peakG;
				break;
			case CRASH_Z:
				zCrashDeltaV = deltaV;
				peakGZ = peakG;
			default:
				break;
			}
		}

		// Theta uses only the X and Y delta-V, while phi combines Z with the rho just computed, so
		// rho must come first.
		double rho = record.calculateRho(xCrashDeltaV, yCrashDeltaV, zCrashDeltaV);
		double theta = record.calculateTheta(xCrashDeltaV, yCrashDeltaV);
		double phi = record.calculatePhi(zCrashDeltaV, rho);

		// The visualizations exist only if init built the visualization panel, so these calls are
		// skipped otherwise.
		if (visualizationTop != null) {
			visualizationTop.setXCrashDeltaV(xCrashDeltaV);
			visualizationTop.setYCrashDeltaV(yCrashDeltaV);
			visualizationTop.setZCrashDeltaV(zCrashDeltaV);
		}

		if (visualizationSide != null) {
			visualizationSide.setXCrashDeltaV(xCrashDeltaV);
			visualizationSide.setYCrashDeltaV(yCrashDeltaV);
			visualizationSide.setZCrashDeltaV(zCrashDeltaV);
		}

		if (updateForm) {
			// Positional contract with the page script. Slots 0 to 1 hold the times, 2 to 4 the
			// X/Y/Z delta-V, 5 to 7 rho, theta and phi, and 8 to 10 peak G. Slots 11 to 16 are
			// sent as "0.000" and slot 17 as "false". Each number is formatted with three
			// decimals.
			String[] args = new String[18];
			DecimalFormat df = new DecimalFormat("0.000");
			args[0] = df.format(startTime);
			args[1] = df.format(endTime);
			args[2] = df.format(xCrashDeltaV);
			args[3] = df.format(yCrashDeltaV);
			args[4] = df.format(zCrashDeltaV);
			args[5] = df.format(rho);
			args[6] = df.format(theta);
			args[7] = df.format(phi);
			args[8] = df.format(peakGX);
			args[9] = df.format(peakGY);
			args[10] = df.format(peakGZ);
			args[11] = df.format(0);
			args[12] = df.format(0);
			args[13] = df.format(0);
			args[14] = df.format(0);
			args[15] = df.format(0);
			args[16] = df.format(0);
			args[17] = "false";

			try {
				// Calls the page window's setDeltaV function through LiveConnect with the 18
				// strings.
				JSObject.getWindow(applet).call("setDeltaV", args);

			} catch (Exception e) {
				// On failure it tries to show the error as a browser alert through a javascript:
				// URL; if that URL cannot be formed it returns silently.
				String msg = "live connect failed: " + e.getMessage();
				try {
					URL url = new URL("javascript:alert(\"" + msg + "\");");
					applet.getAppletContext().showDocument(url);
				} catch (MalformedURLException e2) {
					return;
				}
			}
		}
	}

	/**
	 * Wraps a grapher in a BorderLayout panel. The colour key sits on top, the y-axis label is
	 * rotated to read bottom to top on the left, and the unrotated x-axis label sits below.
	 */
	private Panel createGrapherPanel(Grapher grapher, String yAxisLabel, String xAxisLabel) {
		Panel topLegend = new Panel(new HorizontalLayout());

		Panel legendElement = new Panel(new FlowLayout());
		legendElement.add(new RotatedLabel("Key: "));
		topLegend.add(legendElement);

		// One key entry per channel: a 10 by 4 swatch in the colour the grapher uses for that
		// channel, followed by the channel's name.
		for (ChannelName channelName : ChannelName.values()) {
			Panel channelLegendElement = new Panel(new FlowLayout());

			Color color = grapher.getColor(channelName);
			Canvas canvas = new Canvas();
			canvas.setBackground(color);
			canvas.setSize(10, 4);
			channelLegendElement.add(canvas);

			String text = channelName.getName();
			Component label = new RotatedLabel(text);
			channelLegendElement.add(label);

			topLegend.add(channelLegendElement);
		}

		// 3π/2 radians turns the y-axis label a quarter turn so it fits the west edge.
		RotatedLabel west = new RotatedLabel(yAxisLabel, 3.0 * Math.PI / 2.0);
		RotatedLabel south = new RotatedLabel(xAxisLabel, 0);

		Panel panel = new Panel();
		panel.setLayout(new BorderLayout());
		panel.add(topLegend, BorderLayout.NORTH);
		panel.add(west, BorderLayout.WEST);
		panel.add(grapher, BorderLayout.CENTER);
		panel.add(south, BorderLayout.SOUTH);

		return panel;
	}

	public ChartTypeID getComponentToInitiallyShow() {
		return componentToInitiallyShow;
	}

	public ChartTypeID getComponentToShow() {
		return componentToShow;
	}

	public double getEndBoundingTime() {
		return endBoundingTime;
	}

	public double getEndViewableTime() {
		return endViewableTime;
	}

	public Image getSideImage() {
		return sideImage;
	}

	public double getStartBoundingTime() {
		return startBoundingTime;
	}

	public double getStartViewableTime() {
		return startViewableTime;
	}

	public Image getTopImage() {
		return topImage;
	}

	/**
	 * Builds the whole UI into ourPanel, so it should run once, after all setters. It needs a
	 * non-null record with all three sample sets, and the applet's code base and context. Images
	 * are loaded before the visualizations that need them. The calculation fields are filled at
	 * the end with the initial selection, without calling the page.
	 */
	public void init(Panel ourPanel, final TraceEventDataV4 record, Applet applet) {
		ourPanel.setFont(getDefaultFont());
		this.applet = applet;
		URL codeBase = applet.getCodeBase();

		String visualizationType = applet.getParameter("visualization_type");

		// The visualization_type applet parameter picks the vehicle images; a missing or unknown
		// value falls back to SEDAN.
		VehicleType viewType = parseType(visualizationType, VehicleType.SEDAN);

		topImage = null;

		// Images are loaded only when the visualization panel will be built, using the same
		// condition as further down.
		if ((componentToShow == null) || (componentToShow == ChartTypeID.VISUALIZATION)) {
			try {
				String topImageFilename = visualizationImagePath(viewType, ShowPerspective.SHOW_TOP);
				// Looks for the image on the classpath first (the leading slash resolves from its
				// root) and otherwise resolves it against the applet's code base.
				URL url = (applet.getClass().getResource("/" + topImageFilename) != null) ?
						applet.getClass().getResource("/" + topImageFilename) :
						new URL(codeBase, topImageFilename);
				topImage = applet.getAppletContext().getImage(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		sideImage = null;
		if ((componentToShow == null) || (componentToShow == ChartTypeID.VISUALIZATION)) {
			try {
				String sideImageFilename = visualizationImagePath(viewType, ShowPerspective.SHOW_SIDE);
				URL url = (applet.getClass().getResource("/" + sideImageFilename) != null) ?
						applet.getClass().getResource("/" + sideImageFilename) :
						new URL(codeBase, sideImageFilename);
				sideImage = applet.getAppletContext().getImage(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		this.ourPanel = ourPanel;

		ourRecord = record;

		SampleSetA accelerationDataA = record.getPreTriggerDataA();
		SampleSetB accelerationDataB = record.getPreTriggerDataB();
		SampleSetC accelerationDataEvent = record.getEventData();

		StringBuilder buf = new StringBuilder();

		Date date = record.getDate();

		// A parsed date is shown as short date and time labelled UTC; otherwise the record's raw
		// time string is shown instead.
		if (date != null) {
			buf.append("Event Date: ");
			DateFormat dateFmt = DateFormat.getDateInstance(DateFormat.SHORT);
			buf.append(dateFmt.format(date));
			buf.append(" ");
			DateFormat timeFmt = DateFormat.getTimeInstance(DateFormat.SHORT);
			buf.append(timeFmt.format(date));
			buf.append(" UTC");
		} else {
			String time = record.getTime();
			buf.append("Raw Date: ");
			buf.append(time);
		}
		// Header example: "# Sample Points: N (a@rHz, b@rHz, c@rHz)" lists the record total, then
		// each of the two pre-trigger sets and the event set with its sampling rate.
		buf.append(HEAD_SPACE);
		buf.append("# Sample Points: ");
		buf.append(record.getNumSamples());
		buf.append(" (");
		buf.append(accelerationDataA.getNumSamples());
		buf.append("@");
		buf.append(accelerationDataA.getSamplingRate());
		buf.append("Hz, ");
		buf.append(accelerationDataB.getNumSamples());
		buf.append("@");
		buf.append(accelerationDataB.getSamplingRate());
		buf.append("Hz, ");
		buf.append(accelerationDataEvent.getNumSamples());
		buf.append("@");
		buf.append(accelerationDataEvent.getSamplingRate());
		buf.append("Hz)");
		buf.append(HEAD_SPACE);
		// Index 0 is the start and 1 the end of the record; they also serve as the fallback
		// bounding times below.
		double[] timeRange = record.getTimeRange();
		buf.append("Time (s): ");
		buf.append(Grapher.formatTime(timeRange[0]));
		buf.append(" to ");
		buf.append(Grapher.formatTime(timeRange[1]));
		buf.append(" (total ");
		buf.append(Grapher.formatTime(timeRange[1] - timeRange[0]));
		buf.append(")");

		Component headerComponent = new RotatedLabel(buf.toString(), 1);
		headerComponent.setFont(BOLD_FONT);

		accelerationGrapher = new Grapher(this, this);
		accelerationGrapher.setCertified(certified);
		accelerationGrapher.setShowValueIncrements(showIncrements);

		velocityGrapher = new Grapher(this, this);
		velocityGrapher.setCertified(certified);
		velocityGrapher.setShowValueIncrements(showIncrements);

		// Each segment is added at its own start time. The velocity sets are chained: set A is
		// integrated from null, B from A's velocity set, and the event set from B's.
		double startTime = record.getPreTriggerStartTimeA();
		accelerationGrapher.addSampleSet(accelerationDataA, startTime);
		SampleSet velocityDataA = accelerationDataA.createIntegratedSet(null);
		velocityGrapher.addSampleSet(velocityDataA, startTime);

		startTime = record.getPreTriggerStartTimeB();
		accelerationGrapher.addSampleSet(accelerationDataB, startTime);
		SampleSet velocityDataB = accelerationDataB.createIntegratedSet(velocityDataA);
		velocityGrapher.addSampleSet(velocityDataB, startTime);

		startTime = record.getEventStartTime();
		accelerationGrapher.addSampleSet(accelerationDataEvent, startTime);
		velocityGrapher.addSampleSet(accelerationDataEvent.createIntegratedSet(velocityDataB), startTime);

		// Each bounding end falls back to the record's range only if it still holds its ±MAX_VALUE
		// sentinel.
		double ourStartBoundingTime = startBoundingTime;
		double ourEndBoundingTime = endBoundingTime;
		double boundingStartTime = (ourStartBoundingTime != -Double.MAX_VALUE) ? ourStartBoundingTime
				: timeRange[0];
		double boundingEndTime = (ourEndBoundingTime != Double.MAX_VALUE) ? ourEndBoundingTime
				: timeRange[1];

		startViewableTime = -0.1;
		endViewableTime = 0.8;

		// Makes the value range symmetric about zero using the larger absolute bound of the
		// grapher's current bounding window. For example, -12 to 30 becomes -30 to 30.
		DataWindow oldBoundingWindow = accelerationGrapher.getBoundingWindow();
		double absMax = Math.abs(oldBoundingWindow.getMaxValue());
		double absMin = Math.abs(oldBoundingWindow.getMinValue());
		double max = Math.max(absMax, absMin);

		accelerationGrapher.setBoundingWindow(new DataWindow(boundingStartTime, boundingEndTime, -max,
				max));

		initialAccelerationViewWindow = new DataWindow(startViewableTime, endViewableTime, -max,
				max);

		accelerationGrapher.setViewableWindow(initialAccelerationViewWindow);
		accelerationGrapher.setShowSampleStarts(showSampleStarts);

		// Applies an initial selection only when set to a non-empty span; it takes its value range
		// from the initial view window.
		if (startSelectionTime != endSelectionTime) {
			accelerationGrapher.setSelectionWindow(new DataWindow(startSelectionTime,
					endSelectionTime, initialAccelerationViewWindow.getMinValue(),
					initialAccelerationViewWindow.getMaxValue()));
		}

		// Velocity gets the same symmetric treatment, with its own magnitude.
		DataWindow oldVelocityBoundingWindow = velocityGrapher.getBoundingWindow();
		double velocityAbsMax = Math.abs(oldVelocityBoundingWindow.getMaxValue());
		double velocityAbsMin = Math.abs(oldVelocityBoundingWindow.getMinValue());
		double velocityMax = Math.max(velocityAbsMax, velocityAbsMin);

		velocityGrapher.setBoundingWindow(new DataWindow(
				boundingStartTime, boundingEndTime, -velocityMax, velocityMax));

		initialVelocityViewWindow = new DataWindow(startViewableTime, endViewableTime, -velocityMax,
				velocityMax);

		velocityGrapher.setViewableWindow(initialVelocityViewWindow);
		velocityGrapher.setShowSampleStarts(showSampleStarts);

		Panel accelerationPanel = createGrapherPanel(accelerationGrapher, "Linear Acceleration (g)",
				"Time (sec)");
		Panel velocityPanel = createGrapherPanel(velocityGrapher, "Linear Velocity (m/s)",
				"Time (sec)");

		Panel visualizationPanel = new Panel();

		if ((componentToShow == null) || (componentToShow == ChartTypeID.VISUALIZATION)) {
			visualizationPanel.setLayout(new GridLayout(2, 1));

			visualizationTop = new VisualizationV4(topImage, ShowPerspective.SHOW_TOP,
					englishUnits);

			// waitForAll blocks until the tracked image finishes loading or fails, so the
			// visualization has the image before the panel is laid out.
			MediaTracker topImageMediaTracker = new MediaTracker(visualizationTop);
			topImageMediaTracker.addImage(topImage, 0);

			try {
				topImageMediaTracker.waitForAll();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			visualizationPanel.add(visualizationTop);

			visualizationSide = new VisualizationV4(sideImage, ShowPerspective.SHOW_SIDE,
					englishUnits);

			MediaTracker sideImageMediaTracker = new MediaTracker(visualizationSide);
			sideImageMediaTracker.addImage(sideImage, 0);

			try {
				sideImageMediaTracker.waitForAll();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			visualizationPanel.add(visualizationSide);
		}

		Panel timeSelectionPanel = new Panel();
		timeSelectionPanel.setLayout(new GridLayout(1, 4));

		Label selectionTimeSpanLabel = new Label("Selection Time Span (s)...", Label.CENTER);
		timeSelectionPanel.add(selectionTimeSpanLabel);

		Panel startPanel = new Panel();
		startPanel.setLayout(new GridLayout(1, 2));

		Label startLabel = new Label("Start:", Label.RIGHT);
		startPanel.add(startLabel);

		valueFieldSelectedTime[0] = new TextField(8);
		startPanel.add(valueFieldSelectedTime[0]);

		timeSelectionPanel.add(startPanel);

		Panel endPanel = new Panel();
		endPanel.setLayout(new GridLayout(1, 2));

		Label endLabel = new Label("End:", Label.RIGHT);
		endPanel.add(endLabel);

		valueFieldSelectedTime[1] = new TextField(8);
		endPanel.add(valueFieldSelectedTime[1]);

		timeSelectionPanel.add(endPanel);

		Panel rangePanel = new Panel();
		rangePanel.setLayout(new GridLayout(1, 2));

		Label rangeLabel = new Label("Range:", Label.RIGHT);
		rangePanel.add(rangeLabel);

		valueFieldSelectedTime[2] = new TextField(8);
		rangePanel.add(valueFieldSelectedTime[2]);

		timeSelectionPanel.add(rangePanel);
		// The panel is always built and added to the controls; the flag only hides or shows it.
		timeSelectionPanel.setVisible(showTimeSelectionPanel);

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());

		// Both zoom buttons start disabled. A finished selection enables Selection Zoom, and any
		// view change enables Reset Zoom.
		zoomInOnSelectionButton = new Button("Selection Zoom");
		zoomInOnSelectionButton.setEnabled(false);
		zoomInOnSelectionButton.addActionListener(this);
		buttonPanel.add(zoomInOnSelectionButton);

		resetZoomButton = new Button("Reset Zoom");
		resetZoomButton.setEnabled(false);
		resetZoomButton.addActionListener(this);
		buttonPanel.add(resetZoomButton);

		Label label = new Label("Drag Action:");
		buttonPanel.add(label);

		dragTypeChoice = new Choice();
		dragTypeChoice.add(DRAG_CHOICE_SELECT);
		dragTypeChoice.add(DRAG_CHOICE_PAN);
		// Preselects the label matching the configured drag type; changes then arrive in
		// itemStateChanged.
		dragTypeChoice.select(toString(dragType));
		dragTypeChoice.addItemListener(this);
		buttonPanel.add(dragTypeChoice);

		showSampleStartsCheckbox = new Checkbox("Show Sample Starts", showSampleStarts);
		showSampleStartsCheckbox.addItemListener(this);
		buttonPanel.add(showSampleStartsCheckbox);

		Panel calculationTimePanel = new Panel();
		calculationTimePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 4));

		Label calculationTimeSpanLabel = new Label("Calculations Time Span (s)", Label.RIGHT);
		calculationTimePanel.add(calculationTimeSpanLabel);

		{
			Panel timePanel = new Panel();
			timePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 4));

			Label timeLabel = new Label("Start:", Label.RIGHT);
			timePanel.add(timeLabel);

			valueFieldCalculationsTime[0] = new TextField(6);
			timePanel.add(valueFieldCalculationsTime[0]);

			calculationTimePanel.add(timePanel);
		}

		{
			Panel timePanel = new Panel();
			timePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 4));

			Label timeLabel = new Label("End:", Label.RIGHT);
			timePanel.add(timeLabel);

			valueFieldCalculationsTime[1] = new TextField(6);
			timePanel.add(valueFieldCalculationsTime[1]);

			calculationTimePanel.add(timePanel);
		}

		{
			Panel timePanel = new Panel();
			timePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 4));

			Label timeLabel = new Label("Range:", Label.RIGHT);
			timePanel.add(timeLabel);

			valueFieldCalculationsTime[2] = new TextField(6);
			timePanel.add(valueFieldCalculationsTime[2]);

			calculationTimePanel.add(timePanel);
		}
		// As with the time selection panel, showCalculations only controls visibility.
		calculationTimePanel.setVisible(showCalculations);

		Panel centerComponent;
		// With no fixed component, the toggle's action events drive actionPerformed, which
		// switches cards. The card names come from ChartTypeID.toString() and must match the
		// commands the toggle sends.
		if (componentToShow == null) {
			Panel togglePanel = new Panel();
			togglePanel.setLayout(new BorderLayout(0, 5));

			ChartType toggle = new ChartType("");
			toggle.addActionListener(this);
			togglePanel.add(toggle, BorderLayout.NORTH);

			cardLayout = new CardLayout();
			cardPanel = new Panel(cardLayout);
			cardPanel.add(ChartTypeID.LINEAR_ACCELERATION.toString(), accelerationPanel);
			cardPanel.add(ChartTypeID.LINEAR_VELOCITY.toString(), velocityPanel);
			cardPanel.add(ChartTypeID.VISUALIZATION.toString(), visualizationPanel);

			cardLayout.show(cardPanel, componentToInitiallyShow.toString());

			togglePanel.add(cardPanel, BorderLayout.CENTER);

			centerComponent = togglePanel;
		} else {
			switch (componentToShow) {
			case LINEAR_ACCELERATION:
				centerComponent = accelerationPanel;
				break;
			case LINEAR_VELOCITY:
				centerComponent = velocityPanel;
				break;
			case VISUALIZATION:
				centerComponent = visualizationPanel;
				break;
			default:
				centerComponent = null;
				break;
			}
		}

		// Stacks the selection, calculation and button rows vertically; the block is built either
		// way but attached only when showControls is set.
		bottomComponent = new Panel();
		bottomComponent.setLayout(new BoxLayout(bottomComponent, BoxLayout.Y_AXIS));
		bottomComponent.add(timeSelectionPanel);
		bottomComponent.add(calculationTimePanel);
		bottomComponent.add(buttonPanel);
		bottomComponent.setVisible(showControls);

		// Passes false so startup fills the calculation fields and visualizations without calling
		// the page's JavaScript.
		calculateValues(startSelectionTime, endSelectionTime, false);

		ourPanel.setLayout(new BorderLayout(5, 14));

		if (showHeader) {
			ourPanel.add(headerComponent, BorderLayout.NORTH);
		}

		ourPanel.add(centerComponent, BorderLayout.CENTER);

		if (showControls) {
			ourPanel.add(bottomComponent, BorderLayout.SOUTH);
		}
	}

	public boolean isCertified() {
		return certified;
	}

	public boolean isShowCalculations() {
		return showCalculations;
	}

	public boolean isShowControls() {
		return showControls;
	}

	public boolean isShowHeader() {
		return showHeader;
	}

	public boolean isShowSampleStarts() {
		return showSampleStarts;
	}

	public boolean isShowTimeSelectionPanel() {
		return showTimeSelectionPanel;
	}

	/**
	 * Applies each control change to both graphers and repaints them, so the two charts stay
	 * consistent; the configuration fields are not updated.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();

		int state = event.getStateChange();

		if (source == showSampleStartsCheckbox) {
			accelerationGrapher.setShowSampleStarts(state == ItemEvent.SELECTED);
			accelerationGrapher.repaint();

			velocityGrapher.setShowSampleStarts(state == ItemEvent.SELECTED);
			velocityGrapher.repaint();

			return;
		}

		if (source == dragTypeChoice) {
			String itemString = event.getItem().toString();

			// The local dragType hides the field, which keeps its configured value.
			Grapher.DragType dragType = parseDragType(itemString);

			accelerationGrapher.setDragType(dragType);
			accelerationGrapher.repaint();

			velocityGrapher.setDragType(dragType);
			velocityGrapher.repaint();

			return;
		}
	}

	/**
	 * Does nothing; only the start and finish of a selection change the viewer's state.
	 */
	public void selectionChanged(Grapher grapher, DataWindow newSelection) {
	}

	/**
	 * Stores the completed selection, shows its span, enables Selection Zoom and recomputes values
	 * over that span. Passing true also sends the results to the page.
	 */
	public void selectionFinished(Grapher grapher, DataWindow newSelection) {
		selection = new Selection(grapher, newSelection);

		valueFieldSelectedTime[0].setText(Grapher.formatTime(newSelection.getStartTime()));
		valueFieldSelectedTime[1].setText(Grapher.formatTime(newSelection.getEndTime()));
		valueFieldSelectedTime[2].setText(Grapher.formatTime(newSelection.getTimePeriod()));

		zoomInOnSelectionButton.setEnabled(true);

		calculateValues(selection.window.getStartTime(), selection.window.getEndTime(), true);
	}

	/**
	 * Only the start time is known while dragging, so the end and range fields are cleared and
	 * zooming stays off until the selection finishes.
	 */
	public void selectionStarted(Grapher grapher, DataWindow newSelection) {
		selection = new Selection(grapher, newSelection);

		valueFieldSelectedTime[0].setText(Grapher.formatTime(newSelection.getStartTime()));
		valueFieldSelectedTime[1].setText("");
		valueFieldSelectedTime[2].setText("");

		zoomInOnSelectionButton.setEnabled(false);
	}

	public void setCertified(boolean certified) {
		this.certified = certified;
	}

	/**
	 * Null is replaced with LINEAR_ACCELERATION so init always has a card to show.
	 */
	public void setComponentToInitiallyShow(ChartTypeID componentToInitiallyShow) {
		this.componentToInitiallyShow = (componentToInitiallyShow != null) ? componentToInitiallyShow
				: ChartTypeID.LINEAR_ACCELERATION;
	}

	public void setComponentToShow(ChartTypeID componentToShow) {
		this.componentToShow = componentToShow;
	}

	public void setEndBoundingTime(double endTime) {
		endBoundingTime = endTime;
	}

	/**
	 * Overwritten by init, so the value is lost if set before init.
	 */
	public void setEndViewableTime(double endViewableTime) {
		this.endViewableTime = endViewableTime;
	}

	public void setEnglishUnits(boolean englishUnits) {
		this.englishUnits = englishUnits;
	}

	public void setShowCalculations(boolean showCalculations) {
		this.showCalculations = showCalculations;
	}

	public void setShowControls(boolean showControls) {
		this.showControls = showControls;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	public void setShowSampleStarts(boolean showSampleStarts) {
		this.showSampleStarts = showSampleStarts;
	}

	public void setShowTimeSelectionPanel(boolean showTimeSelectionPanel) {
		this.showTimeSelectionPanel = showTimeSelectionPanel;
	}

	public void setSideImage(Image sideImage) {
		this.sideImage = sideImage;
	}

	public void setStartBoundingTime(double startTime) {
		startBoundingTime = startTime;
	}

	/**
	 * Same as the end time: init replaces this with -0.1.
	 */
	public void setStartViewableTime(double startViewableTime) {
		this.startViewableTime = startViewableTime;
	}

	/**
	 * Setting the start and end selection times to the same value means no initial selection.
	 */
	public void setStartSelectionTime(double startTime) {
		startSelectionTime = startTime;
	}

	public void setEndSelectionTime(double endTime) {
		endSelectionTime = endTime;
	}

	public void setTopImage(Image topImage) {
		this.topImage = topImage;
	}

	/**
	 * Records the new time span, enables Reset Zoom, and gives the other grapher the same time
	 * span while keeping its own value range. For example, panning acceleration to 0.1 to 0.3 s
	 * sets velocity to 0.1 to 0.3 s at its current min and max.
	 */
	public void viewableChanged(Grapher grapher, DataWindow window) {
		startViewableTime = window.getStartTime();
		endViewableTime = window.getEndTime();

		resetZoomButton.setEnabled(true);

		if (grapher == accelerationGrapher) {
			DataWindow oldWindow = velocityGrapher.getViewableWindow();
			DataWindow newWindow = new DataWindow(window.getStartTime(), window.getEndTime(),
					oldWindow.getMinValue(), oldWindow.getMaxValue());
			velocityGrapher.setViewableWindow(newWindow);
		} else if (grapher == velocityGrapher) {
			DataWindow oldWindow = accelerationGrapher.getViewableWindow();
			DataWindow newWindow = new DataWindow(window.getStartTime(), window.getEndTime(),
					oldWindow.getMinValue(), oldWindow.getMaxValue());
			accelerationGrapher.setViewableWindow(newWindow);
		}
	}
}

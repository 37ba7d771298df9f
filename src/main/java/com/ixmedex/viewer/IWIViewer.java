/*
 * Applet that shows one event of a witness trace: init reads the applet parameters and loads the
 * trace from the file parameter, resolved against the code base, unless data came through the
 * constructor. A version 4 trace is handed to TraceViewerV4; any other event gets an AWT layout of
 * header text, a zero-adjust note and charts, either one chart or a ChartType toggle over
 * card-switched charts driven by actionPerformed. setTimeSpan turns a selected span into delta-V,
 * angle and peak-g figures, passes them to the page's setDeltaV function and forwards the span to
 * every chart listener, so it depends on init having run.
 */
package com.ixmedex.viewer;

import com.ixmedex.io.Constants;
import com.ixmedex.io.TraceEventDataV4;
import com.ixmedex.io.WitnessData;
import com.ixmedex.io.events.FullEvent;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Vector;

import netscape.javascript.JSObject;

public class IWIViewer
    extends Applet
    implements ActionListener, ChartListener, Constants {

    /**
     * Names of the applet parameters that init reads; the five visualization names are matched
     * case-insensitively by parseVisualizationType.
     */
    public static final String VISUALIZATION_TYPE_PARAMETER_NAME = "visualization_type";
    public static final String ENGLISH_UNITS_PARAMETER_NAME = "english_units";
    public static final String STOP_TIME_PARAMETER_NAME = "stop_time";
    public static final String START_TIME_PARAMETER_NAME = "start_time";
    public static final String CERTIFIED_PARAMETER_NAME = "certified";
    public static final String CHART_TYPE_PARAMETER_NAME = "chart_type";
    public static final String FILE_PARAMETER_NAME = "file";
    public static final String SEDAN_VISUALIZATION_TYPE_NAME = "sedan";
    public static final String BUS_VISUALIZATION_TYPE_NAME = "bus";
    public static final String CRATE_VISUALIZATION_TYPE_NAME = "crate";
    public static final String FIA_VISUALIZATION_TYPE_NAME = "fia";
    public static final String SUV_VISUALIZATION_TYPE_NAME = "suv";
    

    /**
     * Maps a visualization name to a Visualization display constant, ignoring case; a null or
     * unmatched name returns def, so "SUV" gives DISPLAY_SUV while "truck" gives def, which init
     * always passes as 0.
     */
    private static int parseVisualizationType(String type, int def) {
        int visualizationType = def;
        
        if (type != null) {
            if (type.equalsIgnoreCase(SEDAN_VISUALIZATION_TYPE_NAME)) {
                visualizationType = Visualization.DISPLAY_SEDAN;
            } else if (type.equalsIgnoreCase(BUS_VISUALIZATION_TYPE_NAME)) {
                visualizationType = Visualization.DISPLAY_BUS;
            } else if (type.equalsIgnoreCase(CRATE_VISUALIZATION_TYPE_NAME)) {
                visualizationType = Visualization.DISPLAY_CRATE;
            } else if (type.equalsIgnoreCase(FIA_VISUALIZATION_TYPE_NAME)) {
                visualizationType = Visualization.DISPLAY_FIA;
            } else if (type.equalsIgnoreCase(SUV_VISUALIZATION_TYPE_NAME)) {
                visualizationType = Visualization.DISPLAY_SUV;
            }
        }
        
        return visualizationType;
    }

    /**
     * DEFAULT_FONT is shared with Legend through getDefaultFont; BOLD_FONT is used only for the
     * zero-adjust note.
     */
    private static final Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, 12);
    private static final Font BOLD_FONT = new Font("Arial", Font.ITALIC | Font.BOLD, 12);

    private boolean liveConnect;
    /**
     * Either supplied by the two-argument constructor or loaded in init, which loads only when
     * both are still null.
     */
    private FullEvent fullEvent;
    private WitnessData data;
    /**
     * Messages collected by the catch blocks in init and drawn by paint.
     */
    private Vector<String> loadErrors;
    /**
     * Set only in the toggle layout built when no chart_type is given; actionPerformed does
     * nothing while they are null.
     */
    private CardLayout cardLayout;
    private Panel cardPanel;
    private boolean englishUnits;
    private boolean inchesPerSecond;
    private boolean labelLinearXYZ;
    /**
     * Every chart and visualization panel built on the AWT path, notified by setTimeSpan in the
     * order they were added.
     */
    private Vector<ChartListener> chartListeners;
    private String timeZone;
    
    /**
     * Non-null once a version 4 trace has been handed over; paint then leaves all drawing to it.
     */
    private TraceViewerV4 viewerV4;



    public IWIViewer() {
    }

    /**
     * Used when the trace is already loaded; because data or fullEvent is non-null, init skips the
     * file load and uses these directly.
     */
    public IWIViewer(WitnessData data, FullEvent fullEvent) {
        this.data = data;
        this.fullEvent = fullEvent;
    }

    public static Font getDefaultFont() {
        return DEFAULT_FONT;
    }

    /**
     * Returns false only when the version 4 record is missing, as when the trace failed to load,
     * so init lists the load error; otherwise init never falls through to the AWT charts.
     */
    private boolean tryInitV4(WitnessData data, boolean certified, double startTime, double endTime, String chartType, String visualizationType) {
        // The record is read only when the descriptor reports trace version 4; any other version
        // leaves it null.
        TraceEventDataV4 record = null;
        if (data != null && data.getDescriptor() != null && data.getDescriptor().getWitnessTraceVersion() == 4) {
            record = data.getDescriptor().getTraceEventDataV4();
        }
        if (record == null) {
            return false;
        }

        TraceViewerV4.parseType(visualizationType, VehicleType.SEDAN);
        viewerV4 = new TraceViewerV4();

        // Equal times, as with both parameters left at the default 0.0, mean no selection, so the
        // viewer keeps its own default span.
        if (startTime != endTime) {
            viewerV4.setStartSelectionTime(startTime);
            viewerV4.setEndSelectionTime(endTime);
        }
        // All settings are applied before viewerV4.init, which receives this applet and the
        // record.
        viewerV4.setCertified(certified);
        viewerV4.setEnglishUnits(englishUnits);
        viewerV4.setComponentToShow(ChartTypeID.findByName(chartType));
        viewerV4.init(this, record, this);

        return true;
    }

    public void init() {
        super.init();

        // Missing or unparsable numeric and boolean parameters fall back to the defaults given
        // here; event_index defaults to 1.
        String file = getParameter(FILE_PARAMETER_NAME);
        boolean certified = getParameterValue(CERTIFIED_PARAMETER_NAME, false);
        String chartType = getParameter(CHART_TYPE_PARAMETER_NAME);
        double startTime = getParameterValue(START_TIME_PARAMETER_NAME, 0.0);
        double stopTime = getParameterValue(STOP_TIME_PARAMETER_NAME, 0.0);
        englishUnits = getParameterValue(ENGLISH_UNITS_PARAMETER_NAME, false);
        String visualizationType = getParameter(VISUALIZATION_TYPE_PARAMETER_NAME);
        int eventIndex = getParameterValue("event_index", 1);
        boolean witnessIIITrace = getParameterValue("witnessIIITrace", false);

        // Created before any load so that both catch blocks below can append to it.
        loadErrors = new Vector<>();
        setBackground(Color.white);
        setFont(getDefaultFont());
        
        // Labels are bound when the event's series are built, so this must precede the load.
        labelLinearXYZ = getParameterValue("labelLinearXYZ", false);
        if (labelLinearXYZ) {
            FullEvent.setLabelLinearXYZ();
        }

        try {
            // Loads only when nothing came through the constructor and a file parameter is
            // present.
            if (data == null && fullEvent == null && file != null) {
                // strip a leading / so the file resolves relative to the code base
                if (file.startsWith("/")) {
                    file = file.substring(1);
                }

                URL url = new URL(getCodeBase(), file);

                data = new WitnessData();
    
                // A failing load or URL lands in the catch below and is reported as a load error
                // rather than thrown.
                data.load(url, eventIndex);
                data.setWitnessIIITrace(witnessIIITrace);
    
                // Only the first loaded event is shown; with no events fullEvent stays null and
                // the AWT setup below adds no components.
                if (data.m_listEvents.size() > 0) {
                    fullEvent = (FullEvent) data.m_listEvents.elementAt(0);
                }
            }
        } catch (Exception e) {
            loadErrors.addElement("error loading file: " + file);
        }

        if (data != null && data.getDescriptor() != null && data.getDescriptor().getWitnessTraceVersion() == 4) {
            // On success the AWT layout below is never built, so chartListeners, cardLayout and
            // timeZone stay unset.
            if (tryInitV4(data, certified, startTime, stopTime, chartType, visualizationType)) {
                return;
            }
        }

        // Created only on the AWT path; createChart and the visualization panels append to it.
        chartListeners = new Vector<>();
        liveConnect = true;    
        
        // Clears any earlier components before the layout is rebuilt; the gap is reset to (0, 5)
        // once an event exists.
        removeAll();
        setLayout(new BorderLayout(5, 5));
        // Per-axis zero offsets and slopes default to 0.0 and autoZero defaults to true.
        double zeroX = getParameterValue("zeroX", 0.0);
        double slopeX = getParameterValue("slopeX", 0.0);
    	double zeroY = getParameterValue("zeroY", 0.0);
    	double slopeY = getParameterValue("slopeY", 0.0);
        double zeroZ = getParameterValue("zeroZ", 0.0);
        double slopeZ = getParameterValue("slopeZ", 0.0);
        boolean autoZero = getParameterValue("autoZero", true);
        inchesPerSecond = getParameterValue("inches_per_second", false);
        timeZone = getParameter("timeZone");
        int xSensor = getParameterValue("xSensor", 0);
        int ySensor = getParameterValue("ySensor", 0);
        int zSensor = getParameterValue("zSensor", 0);
        // A missing or empty timeZone parameter becomes "UTC".
        if (timeZone == null || timeZone.equalsIgnoreCase("")) {
            timeZone = "UTC";
        }

        try {
            // Without an event nothing more is added, and paint shows only any load errors.
            if (fullEvent != null) {
                fullEvent.setTimeZone(timeZone);
                fullEvent.setAutoZero(autoZero);
                // Indices 0, 1 and 2 are the X, Y and Z axes, matching the getZero indices in
                // setTimeSpan and the Forward, Right and Down labels in the note.
                fullEvent.setZero(0, zeroX);
                fullEvent.setZero(1, zeroY);
                fullEvent.setZero(2, zeroZ);
                fullEvent.setZeroSlope(0, slopeX);
                fullEvent.setZeroSlope(1, slopeY);
                fullEvent.setZeroSlope(2, slopeZ);
                fullEvent.setCertified(certified);
                fullEvent.setStartTime(startTime);
                fullEvent.setStopTime(stopTime);
                fullEvent.setSensors(xSensor, ySensor, zSensor);

                // englishUnits takes precedence over inchesPerSecond when both are set, the same
                // order setTimeSpan uses; each scale is paired with the unit in its legend label.
                if (englishUnits) {
                    fullEvent.getLinearVel().setLegendUnits("Linear Velocity (mph)");
                    fullEvent.getLinearVel().setScale(21.922030149005185);
                } else if (inchesPerSecond) {
                    fullEvent.getLinearVel().setLegendUnits("Linear Velocity (i/s)");
                    fullEvent.getLinearVel().setScale(385.826);
                } else { // metric units
                    fullEvent.getLinearVel().setLegendUnits("Linear Velocity (m/s)");
                    fullEvent.getLinearVel().setScale(9.8);
                }

                setLayout(new BorderLayout(0, 5));

                DisplayText eventDataText = null;

                // The serial, date and time line is built only for the toggle layout, when no
                // chart_type is given.
                if (chartType == null || chartType.length() == 0) {
                    StringBuffer eventData = new StringBuffer();
                    eventData.append("Serial #: ");
                    eventData.append(data.getHeader().getSerialNumber());
                    eventData.append("   Date: ");
                    eventData.append(fullEvent.getDate());
                    eventData.append("   Time: ");
                    eventData.append(fullEvent.getTime(timeZone));

                    eventDataText = new DisplayText(eventData.toString());
                }

                // Any nonzero offset or slope triggers the note, which lists only the offsets with
                // two decimals, so a zeroX of -0.037 reads "-0.04g".
                if (zeroX != 0 || slopeX != 0 || zeroY != 0 || slopeY != 0 || zeroZ != 0 || slopeZ != 0) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    StringBuffer msg = new StringBuffer();
                    msg.append("NOTE:  Raw data has been zero adjusted.  Adjusted Forward: ");
                    msg.append(df.format(zeroX) + "g, Right: ");
                    msg.append(df.format(zeroY) + "g, Down: ");
                    msg.append(df.format(zeroZ) + "g");

                    DisplayText disclaimerText = new DisplayText(msg.toString(), BOLD_FONT);
                    add(disclaimerText, BorderLayout.NORTH);

                    // An AWT component has one parent, so adding the note to textPanel takes it
                    // out of the applet; textPanel then fills NORTH with the header above the
                    // note.
                    Panel textPanel = new Panel(new BorderLayout(0, 2));
                    if (eventDataText != null) {
                        textPanel.add(eventDataText, BorderLayout.NORTH);
                    }
                    textPanel.add(disclaimerText, BorderLayout.CENTER);
                    add(textPanel, BorderLayout.NORTH);
                } else {
                    if (eventDataText != null) {
                        add(eventDataText, BorderLayout.NORTH);
                    }
                }

                // Single-chart mode: chart_type is compared case-insensitively with the
                // ChartTypeID names, and any other value falls back to linear acceleration.
                if (chartType != null && chartType.length() != 0) {
                    if (chartType.equalsIgnoreCase(ChartTypeID.LINEAR_ACCELERATION.toString())) {
                        add(createChart(fullEvent, Chart.CHART_LINEAR_ACCELERATION), BorderLayout.CENTER);
                    } else if (chartType.equalsIgnoreCase(ChartTypeID.ANGULAR_ACCELERATION.toString())) {
                        add(createChart(fullEvent, Chart.CHART_ANGULAR_ACCELERATION), BorderLayout.CENTER);
                    } else if (chartType.equalsIgnoreCase(ChartTypeID.LINEAR_VELOCITY.toString())) {
                        add(createChart(fullEvent, Chart.CHART_LINEAR_VELOCITY), BorderLayout.CENTER);
                    } else if (chartType.equalsIgnoreCase(ChartTypeID.VISUALIZATION.toString())) {
                        int viewType = parseVisualizationType(visualizationType, 0);
                        VisualizationPanel visualizationPanel = new VisualizationPanel(this, fullEvent, viewType, englishUnits);
                        chartListeners.addElement(visualizationPanel);
                        add(visualizationPanel, BorderLayout.CENTER);
                    } else {
                        add(createChart(fullEvent, Chart.CHART_LINEAR_ACCELERATION), BorderLayout.CENTER);
                    }
                } else {
                    // Toggle mode: the ChartType control sends its action commands to
                    // actionPerformed, so the card names below must match those commands.
                    Panel togglePanel = new Panel();
                    togglePanel.setLayout(new BorderLayout(0, 0));

                    ChartType toggle = new ChartType(visualizationType);
                    toggle.addActionListener(this);
                    togglePanel.add(toggle, BorderLayout.NORTH);

                    cardLayout = new CardLayout();
                    cardPanel = new Panel(cardLayout);
                    cardPanel.add(ChartTypeID.LINEAR_ACCELERATION.toString(), createChart(fullEvent, Chart.CHART_LINEAR_ACCELERATION));
                    cardPanel.add(ChartTypeID.LINEAR_VELOCITY.toString(), createChart(fullEvent, Chart.CHART_LINEAR_VELOCITY));
                    // The angular card is keyed by the literal "angular_accel", which
                    // actionPerformed also matches literally.
                    cardPanel.add("angular_accel", createChart(fullEvent, Chart.CHART_ANGULAR_ACCELERATION));

                    int viewType = parseVisualizationType(visualizationType, 0);
                    VisualizationPanel visualizationPanel = new VisualizationPanel(this, fullEvent, viewType, englishUnits);
                    chartListeners.addElement(visualizationPanel);
                    cardPanel.add(ChartTypeID.VISUALIZATION.toString(), visualizationPanel);

                    // Linear acceleration is the card shown first.
                    cardLayout.show(cardPanel, ChartTypeID.LINEAR_ACCELERATION.toString());
                    togglePanel.add(cardPanel, BorderLayout.CENTER);

                    add(togglePanel, BorderLayout.CENTER);
                }
            }
        } catch (Exception e) {
            // Any failure while building the layout gets this same message; with a
            // constructor-supplied event and no file parameter it reads "error loading file:
            // null".
            loadErrors.addElement("error loading file: " + file);
        }
    }

    /**
     * Registers each chart as a listener, so it may only be called after init has created
     * chartListeners.
     */
    private  Component createChart(FullEvent fullEvent, int chartType)
            throws NullPointerException, IllegalArgumentException 
    {
        ChartPanel chartPanel = new ChartPanel(this, fullEvent, chartType);
        chartListeners.addElement(chartPanel);
        return chartPanel;
    }

    public void destroy() {
        super.destroy();
        // Cleared at destroy, not stop, so a page left and returned to (stop, then start) keeps
        // its event; a later init reloads it from the file parameter.
        data = null;
        fullEvent = null;
    }

    /**
     * A missing, empty or unparsable value returns defaultValue: "12" gives 12, while "abc" gives
     * the default.
     */
    protected final int getParameterValue(String param, int defaultValue) {
        String value = getParameter(param);
        if (value != null && value.length() > 0) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Accepts any form Double.valueOf parses, such as "1e-3"; anything else returns defaultValue.
     */
    protected final double getParameterValue(String param, double defaultValue) {
        String value = getParameter(param);
        if (value != null && value.length() > 0) {
            try {
                return Double.valueOf(value).doubleValue();
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
    
    /**
     * A non-empty value is true only for "true" in any case, so "yes" gives false rather than
     * defaultValue.
     */
    protected boolean getParameterValue(String param, boolean defaultValue) {
        String value = getParameter(param);
        if (value != null && value.length() > 0) {
            return new Boolean(value).booleanValue();
        }
        return defaultValue;
    }

    public void paint(Graphics g) {
        // The version 4 viewer draws itself, so the applet paints nothing over it.
        if (viewerV4 != null) {
            return;
        }
        
        Dimension size = getSize();
        g.setColor(Color.white);
        g.fillRect(0, 0, size.width, size.height);
        if (loadErrors.size() > 0) {
            FontMetrics fm = g.getFontMetrics();
            int height = fm.getHeight();
            // The title sits at baseline 10, and because yPos grows before each error, the errors
            // start at 10 plus two line heights, leaving one blank line.
            int yPos = 10;
            g.setColor(Color.black);
            g.drawString("IWI File Viewer", 25, yPos);
            yPos += height;
            for (int i = 0; i < loadErrors.size(); i++) {
                yPos += height;
                String error = loadErrors.elementAt(i);
                g.drawString(error, 25, yPos);
            }
        }
    }

    // ActionListener
    public void actionPerformed(ActionEvent e) {
        // Only commands naming a card switch it; others are ignored, and single-chart mode has no
        // cards at all.
        if (cardLayout != null && cardPanel != null) {
            String command = e.getActionCommand();
            if (command.equals(ChartTypeID.LINEAR_ACCELERATION.toString())) {
                cardLayout.show(cardPanel, command);
                cardLayout.invalidateLayout(cardPanel);
            } else if (command.equals(ChartTypeID.LINEAR_VELOCITY.toString())) {
                cardLayout.show(cardPanel, command);
                cardLayout.invalidateLayout(cardPanel);
            } else if (command.equals("angular_accel")) {
                cardLayout.show(cardPanel, command);
                cardLayout.invalidateLayout(cardPanel);
            } else if (command.equals(ChartTypeID.VISUALIZATION.toString())) {
                cardLayout.show(cardPanel, command);
                cardLayout.invalidateLayout(cardPanel);
            }
        }
    }

    /**
     * Converts seconds to sample indices using the rate of linear acceleration channel 0, e.g.
     * 0.01 to 0.05 s at 10000 samples per second gives samples 100 to 500. Equal times select the
     * whole trace, and stopTime is replaced by the trace length in seconds for display and
     * listeners.
     */
    public void setTimeSpan(double startTime, double stopTime) {
        int start = 0;
        int stop = fullEvent.getLinearAcl().getAt(0).getSize();
        if (startTime != stopTime) {
            start = (int) (startTime * fullEvent.getLinearAcl().getAt(0).getSampleRate());
            stop = (int) (stopTime * fullEvent.getLinearAcl().getAt(0).getSampleRate());
        } else {
            stopTime = fullEvent.getLinearAcl().getAt(0).getSize() / fullEvent.getLinearAcl().getAt(0).getSampleRate();
        }
        
        
        double deltaVX = fullEvent.getDeltaV(0, start, stop);
        double deltaVY = fullEvent.getDeltaV(1, start, stop);
        double deltaVZ = fullEvent.getDeltaV(2, start, stop);

        // rho is the magnitude of the delta-V vector; theta is its heading in the X-Y plane in
        // degrees, corrected into -180 to 180. For example, X = -3 and Y = 3 gives atan -45 plus
        // 180 = 135, while X = -3 and Y = -3 gives 45 minus 180 = -135.
        double rho   = Math.sqrt(Math.pow(deltaVX, 2)
                                    + Math.pow(deltaVY, 2)
                                    + Math.pow(deltaVZ, 2));
        double theta = (Math.atan(deltaVY / deltaVX) * 180 / Math.PI);
        if (deltaVX < 0 && deltaVY >= 0) {
            theta = 180 + theta;
        }
        if (deltaVX < 0 && deltaVY < 0) {
            theta = -180 + theta;
        }

        // phi is the angle from the Z axis in degrees, from 0 to 180; it is 0 when all of delta-V
        // lies along +Z.
        double phi    = Math.acos(deltaVZ / rho) * 180 / Math.PI;

        // Peak g values and peak delta-V squared are taken before the unit conversion below, which
        // changes only the velocity components and rho.
        double peakGX = fullEvent.getPeakG(0, start, stop);
        double peakGY = fullEvent.getPeakG(1, start, stop);
        double peakGZ = fullEvent.getPeakG(2, start, stop);

        double peakDeltaVSquared = fullEvent.getPeakDeltaVSquared(start, stop);

        if (englishUnits) {
            deltaVX *= MPS_TO_MPH;
            deltaVY *= MPS_TO_MPH;
            deltaVZ *= MPS_TO_MPH;
            rho     *= MPS_TO_MPH;
        } else if (inchesPerSecond) {
            deltaVX *= MPS_TO_IPS;
            deltaVY *= MPS_TO_IPS;
            deltaVZ *= MPS_TO_IPS;
            rho     *= MPS_TO_IPS;
        }

        // The order is the contract with the page's setDeltaV: times, the three delta-V components
        // and rho, theta and phi, the three peak g values, an offset and slope pair per axis, then
        // autoZero. Slopes are not run through the 0.000 format.
        String[] args = new String[18];

        DecimalFormat df = new DecimalFormat("0.000");
        args[0] = df.format(startTime);
        args[1] = df.format(stopTime);
        args[2] = df.format(deltaVX);
        args[3] = df.format(deltaVY);
        args[4] = df.format(deltaVZ);
        args[5] = df.format(rho);
        args[6] = df.format(theta);
        args[7] = df.format(phi);
        args[8] = df.format(peakGX);
        args[9] = df.format(peakGY);
        args[10] = df.format(peakGZ);
        args[11] = df.format(fullEvent.getZero(0));
        args[12] = "" + fullEvent.getZeroSlope(0);
        args[13] = df.format(fullEvent.getZero(1));
        args[14] = "" + fullEvent.getZeroSlope(1);
        args[15] = df.format(fullEvent.getZero(2));
        args[16] = "" + fullEvent.getZeroSlope(2);
        args[17] = fullEvent.getAutoZero() ? "true" : "false";

        if (args.length > 18) {
            args[18] = df.format(peakDeltaVSquared);
        }

        try {
            System.out.println("// call the function on the appropriate window object");
            // Calls setDeltaV in the page's window; on failure the message is shown through a
            // javascript: alert URL, and a malformed URL is ignored.
            JSObject.getWindow(this).call("setDeltaV", args);
        } catch (Exception e) {
            String msg = "live connect failed: " + e.getMessage();
            System.out.println(e);
            try {
                URL url = new URL("javascript:alert(\"" + msg + "\");");
                getAppletContext().showDocument(url);
            } catch (MalformedURLException e1) {}
        }

        // Runs whether or not the page call succeeded, passing the recomputed stopTime when the
        // span was empty.
        for (int i = 0; i < chartListeners.size(); i++) {
            ChartListener listener = chartListeners.elementAt(i);
            listener.setTimeSpan(startTime, stopTime);
        }
    }

    /**
     * Changes only the event's stored zero values; it repaints nothing and does not call
     * setTimeSpan.
     */
    public void setZeroOffset(int sensor, double offset, double slope) 
            throws ArrayIndexOutOfBoundsException 
    {
        fullEvent.setZero(sensor, offset);
        fullEvent.setZeroSlope(sensor, slope);
    }

    public double getZeroOffset(int sensor) {
        return fullEvent.getZero(sensor);
    }

    public double getZeroSlope(int sensor) {
        return fullEvent.getZeroSlope(sensor);
    }
}

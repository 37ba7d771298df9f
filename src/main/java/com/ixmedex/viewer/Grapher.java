/*
 * Draws sampled channels as a zoomable, pannable chart on an AWT canvas, with time on the x axis
 * and value on the y axis. Channel views live in a ChannelViewer. A cached affine transform maps
 * data coordinates into the chart area inside the margins, and it is rebuilt lazily after the
 * viewable window, the bounding window or the component size changes. Mouse presses, drags and
 * releases either build a selection window, reported to the SelectionListener, or pan the view;
 * the wheel and key commands zoom around a point. Zoom, pan and auto-zoom all go through
 * updateViewableWindow, so the ViewableListener hears of each of them.
 */
package com.ixmedex.viewer;

import com.ixmedex.io.ChannelName;
import com.ixmedex.io.SampleSet;
import com.ixmedex.io.util.SampleSeries;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The canvas is its own listener for mouse, wheel, key and resize events, and it iterates over its
 * channel views in the order the ChannelViewer gives them, which is also the drawing order used by
 * drawChannelViews.
 */
public class Grapher extends Canvas
  implements Iterable<ChannelView>, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener
{	
	/**
	 * Chooses what a mouse drag does: CROPANDZOOM selects a free rectangle, TIME_SELECTION selects
	 * a time span covering the whole visible value range, TRANSLATE pans the view, and NONE
	 * ignores the mouse.
	 */
	public static enum DragType {	CROPANDZOOM, NONE, TIME_SELECTION, TRANSLATE };


	/**
	 * Maps data coordinates (time, value) to pixel coordinates so that the window exactly fills
	 * the rectangle starting at (x0, y0). The y scale is negative because pixel y grows downward
	 * while values grow upward.
	 */
	private static AffineTransform createAffineTransform(DataWindow dataWindow, int x0, int y0, int width, int height)
	{
		AffineTransform at = new AffineTransform();

		double scaleY = -height / dataWindow.getValueRange();
		double scaleX = width / dataWindow.getTimePeriod();
		// The scale is applied before the translate is concatenated, so each point is first
		// shifted in data units and then scaled. Example: time 0..10 and values -1..1 in a 500x200
		// area at (46,16) give scaleX 50 and scaleY -100. Then translateX is 0.92 and translateY
		// is -1.16, so time 0 maps to x 46, value 1 maps to y 16, and value -1 maps to y 216.
		at.scale(scaleX, scaleY);

		double translateY =  y0/scaleY - dataWindow.getMaxValue();
		double translateX = x0/scaleX - dataWindow.getStartTime();
		at.translate(translateX, translateY);

		return at;
	}


	private static final DecimalFormat TIME_FORMAT = new DecimalFormat("0.000");
	/**
	 * Formats times with three decimals using the default locale's decimal separator, for example
	 * 1.5 as "1.500" in an English locale.
	 */
	public static String formatTime(double time)
	{
		return TIME_FORMAT.format(time);
	}
	
	public static String formatValue(double value, DataWindow currentView)
	{
		double range = currentView.getValueRange();
		
		// More decimals as the range moves away from 1 in either direction, because of the abs.
		// Examples: range 10 gives 2 places, 0.05 gives 3, 1000 gives 4; a zero range counts as 1.
		int numDecimalPlaces = 1 + (int)Math.ceil(Math.abs(Math.log10(range > 0 ? range : 1)));
		
		// The doubled percent sign escapes itself, so this builds a pattern such as "%.2f" from
		// the computed decimal count.
		String fmt = String.format("%%.%df", numDecimalPlaces);
		String result = String.format(fmt, value);
		
		// avoid showing a negative zero; the check parses a copy formatted without the locale's
		// decimal comma
		double resultValue = Double.parseDouble(String.format(Locale.ROOT, fmt, value));
		// Comparing with == treats -0.0 as equal to 0.0. For example, -0.001 at two places formats
		// as "-0.00" and parses to -0.0, so the method returns "0.00" instead.
		if (resultValue != 0.0)
			return result;
		return String.format(fmt, 0.0);
	}
	
	/**
	 * Wraps the checked NoninvertibleTransformException as an unchecked exception and returns
	 * ptDst so the result can be used directly. A chart width or height of zero gives a zero scale
	 * in createAffineTransform, and inverting that transform fails here.
	 */
	private static Point2D inverseTransform(AffineTransform affineTransform, Point2D ptSrc, Point2D ptDst)
	{
		try {
			affineTransform.inverseTransform(ptSrc, ptDst);
		} catch (NoninvertibleTransformException e) {
			throw new RuntimeException(e);
		}
		return ptDst;
	}

	/**
	 * Default colours per channel name; the constructor copies this map into each instance, so
	 * setColor changes only that grapher.
	 */
	private static final Map<ChannelName, Color> DEFAULT_COLOR_MAP =  new HashMap<ChannelName, Color>();
	static {
		DEFAULT_COLOR_MAP.put(ChannelName.CRASH_X, new Color(0xff,0,0));
		DEFAULT_COLOR_MAP.put(ChannelName.CRASH_Y, new Color(0,0,0xff));
		DEFAULT_COLOR_MAP.put(ChannelName.CRASH_Z, new Color(0,0xff,0));
		DEFAULT_COLOR_MAP.put(ChannelName.DMM_X, new Color(0xff,0xbe,0xbe));
		DEFAULT_COLOR_MAP.put(ChannelName.DMM_Y, new Color(0xbe,0xbe,0xff));
		DEFAULT_COLOR_MAP.put(ChannelName.DMM_Z, new Color(0xbe,0xff,0xbe));
	}

	
	private static final Font AXIS_FONT =  new Font("Arial", Font.PLAIN, 10);
	/**
	 * One unit drawn and four skipped, giving the dotted ticks used for channel start times.
	 */
	private static final float[] DASH = new float[] { 1f, 4f };
	private static final Stroke SAMPLE_STARTS_STROKE = new BasicStroke(0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, DASH, 0f);
	/**
	 * A zero-width BasicStroke draws the thinnest line the device allows, so lines stay one pixel
	 * wide even when the data transform scales them.
	 */
	private static final Stroke ZERO_BASED_STROKE =  new BasicStroke(0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	private static final Stroke EXTENTS_STROKE = ZERO_BASED_STROKE;
	private static final Stroke CHANNEL_VIEWS_STROKE = ZERO_BASED_STROKE;


	/**
	 * Cached data-to-pixel transform, valid only while updateAffineTransform is false; read it
	 * through getAffineTransform.
	 */
	private AffineTransform affineTransform;
	private boolean antiAliasing;
	private boolean autoZoomOnSelection;
	private int bottomMargin;
	private DataWindow boundingWindow;
	private boolean certified;
	private final ChannelViewer channelViewer = new ChannelViewer();
	/**
	 * Chart area size in pixels: the component size minus the margins. The values stay zero until
	 * updateDimensions runs on a resize, on the 'R' key or on a paint after resetInitials is set.
	 */
	private int chartHeight;
	private int chartWidth;
	private final Map<ChannelName, Color> colorMap;
	private boolean dragging;
	/**
	 * Pixel where the current mouse press started; mouseDragged and mouseReleased measure the
	 * selection from here.
	 */
	private Point dragStart;
	private DragType dragType = DragType.CROPANDZOOM;
	private int horizontalDivisor;
	/**
	 * Pixel of the previous mouse event; mouseDragged takes the difference from it to pan step by
	 * step.
	 */
	private Point lastMousePoint;
	private int leftMargin;
	private int paintCount = 0;
	private int plusSize;
	/**
	 * Set by margin and bounding-window setters so the next paint calls updateDimensions before it
	 * builds the transform.
	 */
	private boolean resetInitials = true;
	private int rightMargin;
	private final SelectionListener selectionListener;
	/**
	 * Current selection in data coordinates, or null when nothing is selected; paint draws it as a
	 * filled region with corner tags.
	 */
	private DataWindow selectionWindow;
	private boolean showSampleStarts;
	private boolean showTimeExtents;
	private boolean showValueExtents;
	private boolean showValueIncrements;
	private int topMargin;
	private boolean updateAffineTransform = true;
	private int verticalDivisor;
	private boolean viewableConstrained;
	private final ViewableListener viewableListener;
	/**
	 * Explicitly set visible window; null means the view follows getBoundingWindow.
	 */
	private DataWindow viewableWindow;
	private boolean zoomableX;
	private boolean zoomableY;
	/**
	 * Base for each zoom step: keys zoom by this factor once, and the wheel raises it to the
	 * number of wheel clicks.
	 */
	private double zoomFactor;

	
	/**
	 * Constructs a new grapher object.
	 */
	public Grapher(ViewableListener viewableListener, SelectionListener selectionListener)
	{
		this.selectionListener = selectionListener;
		this.viewableListener = viewableListener;
		
		zoomableY = true;
		zoomableX = true;
		zoomFactor = 1.2;
		antiAliasing = false;
		colorMap = new HashMap<ChannelName, Color>(DEFAULT_COLOR_MAP);
		
		topMargin = 16;
		bottomMargin = 40;
		leftMargin = 46;
		rightMargin = 38;
		viewableConstrained = true;
		plusSize = 4;
		verticalDivisor = 4;
		horizontalDivisor = 6;
		showValueIncrements = true;
		showSampleStarts = true;
		showValueExtents = true;
		showTimeExtents = true;
		
		// This sets only the field; the cursor shape follows the drag type only after mouseEntered
		// or a 'c' or 't' key.
		setDragType(DragType.CROPANDZOOM);
		
		// register listeners:
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(this);	
		addComponentListener(this);
		
		setFocusable(true);
		// Disabling focus traversal keys lets Tab reach keyTyped, where it rotates the channel
		// views instead of moving focus.
		setFocusTraversalKeysEnabled(false);
	}


	/**
	 * Adds a channel view for each channel of the given sample set, starting at the given time.
	 */
	public void addSampleSet(SampleSet sampleSet, double startTime)
	{
		// All channels of one set share the same start time and total time, so their start-time
		// labels collapse into one in drawHorizontalTags.
		double channelTime = sampleSet.getTotalTime();
		int numChannels = sampleSet.getNumChannels();
		for (int indexChannel = 0; indexChannel < numChannels; ++indexChannel)
		{
			SampleSeries channel = sampleSet.getChannel(indexChannel);
			ChannelName channelName = sampleSet.getChannelName(indexChannel);
			// The label reads like "name @rate Hz" without the space; %d requires the sampling
			// rate to be an integral type.
			String label = String.format("%s @%dHz",  channelName.getName(), sampleSet.getSamplingRate());
			// The colour comes from the per-instance map and is null for a channel name that has
			// no entry.
			channelViewer.toFront(createChannelView(channel, label, startTime, channelTime, getColor(channelName)));
		}
		// The channels' bounding window has grown, and the view may rest on it.
		updateAffineTransform = true;
		repaint();
		
		DataWindow bw = channelViewer.getBoundingWindow();
		int totalSamples = channelViewer.getNumSamples();
		// Prints the combined bounding window and sample count to standard error as a diagnostic.
		System.err.printf("maxY=%f minY=%f range=%f start=%f end=%f total-samples=%d\n", bw.getMaxValue(), bw.getMinValue(), bw.getValueRange(), bw.getStartTime(), bw.getEndTime(), totalSamples);
	}
	
	/**
	 * Picks a round step giving about 4 to 10 grid lines. Examples: range 10 gives 1 (10 lines),
	 * range 3 gives 1/2.5=0.4 (7.5), range 1.5 gives 1/5=0.2 (7.5), range 100 gives 10. A zero
	 * range, as of flat data, is stepped as range 1, since a zero step never ends the grid loops.
	 */
	private float calculateGridIncrement(double range)
	{
		double pow = Math.log10(range > 0 ? range : 1);
		// The base step is the power of ten one decade below the range rounded up, for example 1
		// for a range of 3 or 10. It is then refined into fifths or into steps of 2.5 below.
		float valueIncrement = (float)Math.pow(10, Math.ceil(pow)-1);
		double numIncrements = range/valueIncrement;
		if (numIncrements <= 2)
			valueIncrement /= 5;
		else if (numIncrements <= 4)
			valueIncrement /= 2.5;
		return valueIncrement;
	}
	
	private void changeZoom(int x, int y, double d)
	{
		changeZoom(x, y, d, d);
	}

	/**
	 * Zooms by independent x and y factors while keeping the data point under pixel (x, y) at the
	 * same pixel. A factor above 1 zooms in, and an axis with zooming disabled gets a factor of 1.
	 * When both factors are 1, the method returns before it changes the view or notifies anyone.
	 */
	private void changeZoom(int x, int y, double zoomFactorX, double zoomFactorY) {
		if (!zoomableY)
			zoomFactorY = 1;
		if (!zoomableX)
			zoomFactorX = 1;
		if ((zoomFactorX == 1) && (zoomFactorY == 1))
			return;
		
		DataWindow viewWindow = getViewableWindow();
		// Position of the point as a 0..1 fraction of the chart area; y is measured from the top,
		// so the value is counted down from the maximum.
		double relativeMouseX = (x-leftMargin)/(double)chartWidth;
		double relativeMouseY = (y-topMargin)/(double)chartHeight;
		
		double timeAtCenter = viewWindow.getStartTime()+(relativeMouseX*viewWindow.getTimePeriod());
		double valueAtCenter = viewWindow.getMaxValue()-(relativeMouseY*viewWindow.getValueRange());

		double newTimePeriod = viewWindow.getTimePeriod()/zoomFactorX;
		double newValueRange = viewWindow.getValueRange()/zoomFactorY;
		
		// keep the point under (x, y) fixed while zooming
		double newWindowStartTime = (timeAtCenter - (newTimePeriod * relativeMouseX));
		double newWindowEndTime = newWindowStartTime + newTimePeriod;
		double newWindowMaxValue =  (valueAtCenter + newValueRange * relativeMouseY);
		double newWindowMinValue = newWindowMaxValue - newValueRange;
		
		DataWindow newViewableWindow = new DataWindow(newWindowStartTime, newWindowEndTime, newWindowMinValue, newWindowMaxValue);
		// Goes through updateViewableWindow so the constraint to the bounding window and the
		// listener notification apply to zooms too.
		updateViewableWindow(newViewableWindow);

		repaint();

	}

	public void componentHidden(ComponentEvent e)
	{
		// nop
	}

	public void componentMoved(ComponentEvent e)
	{
		// nop
	}

	public void componentResized(ComponentEvent e)
	{
		// Only recomputes the chart size and marks the transform stale; the new size is drawn by
		// the next paint.
		updateDimensions();
	}

	public void componentShown(ComponentEvent e)
	{
		// nop
	}

	/**
	 * Protected factory, so a subclass can supply its own ChannelView subclass for every channel
	 * added by addSampleSet.
	 */
	protected ChannelView createChannelView(SampleSeries channel, String label, double startTime, double totalTime, Color color)
	{
		return new ChannelView(channel, label, startTime, totalTime, color);
	}
	
	/**
	 * Normalizes two data points into a window whatever direction the mouse was dragged in; the
	 * smaller x becomes the start and the smaller y the minimum.
	 */
	private DataWindow createWindow(Point2D.Float p1, Point2D.Float p2)
	{
		float startTime, endTime;
		if (p1.x <= p2.x)
		{
			startTime = p1.x;
			endTime = p2.x;
		}
		else
		{
			startTime = p2.x;
			endTime = p1.x;
		}
		float minValue, maxValue;
		if (p1.y <= p2.y)
		{
			minValue = p1.y;
			maxValue = p2.y;
		}
		else
		{
			minValue = p2.y;
			maxValue = p1.y;
		}
		return new DataWindow(startTime, endTime, minValue, maxValue);
	}

	/**
	 * Fills the whole component, which the update override relies on since it skips the usual
	 * clearing.
	 */
	private void drawBackground(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Concatenates the data transform onto the graphics, so each ChannelView draws in data
	 * coordinates. The zero-width stroke keeps its lines one pixel thick despite the scaling, and
	 * the saved transform and stroke are restored afterwards.
	 */
	private void drawChannelViews(Graphics2D g, AffineTransform affineTransform)
	{
		Stroke saveStroke = g.getStroke();
		g.setStroke(CHANNEL_VIEWS_STROKE);
		AffineTransform saveAT = g.getTransform();
		g.transform(affineTransform);
		for (ChannelView channelView : channelViewer) 
		{
			channelView.draw(g);
		}
		g.setTransform(saveAT);
		g.setStroke(saveStroke);
	}
	
	private void drawGridLines(Graphics2D g, AffineTransform affineTransform, DataWindow currentWindow)
	{
		g.setColor(Color.black);
		Stroke saveStroke = g.getStroke();
		
		int chartRight = leftMargin+chartWidth;
		int chartBottom = topMargin+chartHeight;
		
		Point2D.Float ptSrc = new Point2D.Float();
		Point2D.Float ptDst = new Point2D.Float();	
		ptSrc.x = 0;
		ptSrc.y = 0;	
		
		if (showTimeExtents)
		{
			g.setColor(Color.lightGray);
			g.setStroke(EXTENTS_STROKE);

			// Vertical lines split the chart width into horizontalDivisor equal pixel columns.
			// Example: 516 pixels over 6 divisions gives one line every 86 pixels. Indices run
			// 1..divisor-1 because the two edges coincide with the frame drawn by
			// drawVerticalTags.
			int divisor = horizontalDivisor;
			double timePeriod = currentWindow.getTimePeriod();
			double scaleX = Math.abs(affineTransform.getScaleX());
			double timePeriodInPixels = timePeriod * scaleX;
			float pixelIncrement = (float)timePeriodInPixels / divisor;
			for (int gridIndex = 1; gridIndex < divisor; ++gridIndex)
			{
				float gridX = gridIndex * pixelIncrement + leftMargin;
				GeneralPath verticalGridLine = new GeneralPath();
				verticalGridLine.moveTo(gridX, topMargin);
				verticalGridLine.lineTo(gridX, chartBottom);
				g.draw(verticalGridLine);
			}
		}

		if (showValueIncrements)
		{
			g.setColor(Color.lightGray);
			g.setStroke(ZERO_BASED_STROKE);
			
			double valueRange = currentWindow.getValueRange();
			float valueIncrement = calculateGridIncrement(valueRange);
			
			// Snaps both ends to multiples of the increment. Example: values -0.93..0.93 give
			// increment 0.2, and rounding -4.65 and 4.65 gives -1.0 and 1.0, so lines run from
			// -1.0 to 1.0. Lines outside the view are clipped because paint sets the clip to the
			// chart area first.
			float minimumValue = Math.round(currentWindow.getMinValue()/valueIncrement) * valueIncrement;
			float maximumValue = Math.round(currentWindow.getMaxValue()/valueIncrement) * valueIncrement;
			float curValue = minimumValue;
			for (; curValue <= maximumValue; curValue+= valueIncrement)
			{
				ptSrc.x = 0;
				ptSrc.y = curValue;
				affineTransform.transform(ptSrc, ptDst);
				float dstYval = ptDst.y;
				GeneralPath horizontalGridLine = new GeneralPath();
				horizontalGridLine.moveTo(leftMargin, dstYval);
				horizontalGridLine.lineTo(chartRight, dstYval);
				g.draw(horizontalGridLine);
			}
		}

		g.setStroke(saveStroke);
	}
	
	/**
	 * Switches to the small axis font for both label sets and restores the caller's font
	 * afterwards.
	 */
	private void drawGridTags(Graphics2D g, AffineTransform affineTransform, DataWindow currentWindow)
	{
		Font saveFont = g.getFont();
		g.setFont(AXIS_FONT);
		
		drawVerticalTags(g, affineTransform, currentWindow);
		drawHorizontalTags(g, affineTransform, currentWindow);
		
		g.setFont(saveFont);
	}

	private void drawHorizontalTags(Graphics2D g, AffineTransform affineTransform, DataWindow currentWindow)
	{
		Stroke saveStroke = g.getStroke();
		
		FontMetrics fontMetrics = g.getFontMetrics();
		int textHeight = fontMetrics.getMaxAscent();
		int nextLineHeight = fontMetrics.getHeight();
		// Ticks hang 3 pixels below the chart bottom, and the time labels sit one ascent below the
		// tick.
		int horizontalTickMarkTop = topMargin+chartHeight;
		int horizontalTickMarkBottom = horizontalTickMarkTop+3;
		int horizontalTimeLabelY = horizontalTickMarkBottom + textHeight;
		
		Point2D.Float ptSrc = new Point2D.Float();
		Point2D.Float ptDst = new Point2D.Float();	
		ptSrc.x = leftMargin;
		ptSrc.y = topMargin;
		inverseTransform(affineTransform, ptSrc, ptDst);
		double viewableStartX = ptDst.x;
		double viewableStartY = ptDst.y;
		
		ptSrc.x = leftMargin + chartWidth;
		ptSrc.y = topMargin + chartHeight;
		inverseTransform(affineTransform, ptSrc, ptDst);
		double viewableEndX = ptDst.x;
		double viewableEndY = ptDst.y;
		
		double viewableTimeSpan = viewableEndX - viewableStartX;
		double viewableTimeIncrement = viewableTimeSpan / (double)horizontalDivisor;
		
		if (showTimeExtents)
		{
			g.setStroke(EXTENTS_STROKE);
			
			int divisor = horizontalDivisor;
			double timePeriod = currentWindow.getTimePeriod();
			double scaleX = Math.abs(affineTransform.getScaleX());
			double timePeriodInPixels = timePeriod * scaleX;
			float pixelIncrement = (float)timePeriodInPixels / divisor;
			// Runs 0..divisor inclusive, so there are divisor+1 labels that include both edges,
			// one more than the interior grid lines. Each label is the time found by inverting the
			// transform at the tick's integer pixel column, so the text matches where the tick is
			// drawn.
			for (int gridIndex = 0; gridIndex <= divisor; ++gridIndex)
			{
				int gridX = (int)(gridIndex * pixelIncrement) + leftMargin;
				ptSrc.x = gridX;
				ptSrc.y = 0;
				inverseTransform(affineTransform, ptSrc, ptDst);
				float horizontalValue = ptDst.x;
				String horizontalXTagVal = formatTime(horizontalValue);
				Rectangle2D tagBounds = fontMetrics.getStringBounds(horizontalXTagVal, g);
				g.drawLine(gridX, horizontalTickMarkTop, gridX, horizontalTickMarkBottom);
				g.drawString(horizontalXTagVal, (int)Math.round(gridX-tagBounds.getWidth()/2), horizontalTimeLabelY);
			}

			// When the time extents are shown, the start-time labels move down one text line, and
			// their ticks are lengthened to reach that line.
			horizontalTimeLabelY += nextLineHeight;
			horizontalTickMarkBottom += nextLineHeight;
		}
		
		if (showSampleStarts)
		{
			g.setStroke(SAMPLE_STARTS_STROKE);

			// skip labels that would be drawn at an already used position
			Set<Integer> drawAt = new HashSet<Integer>();
			for (ChannelView channelView : channelViewer) {
				double startTime =  channelView.getStartTime();
				ptSrc.x = (float)startTime;
				ptSrc.y = 0;
				affineTransform.transform(ptSrc, ptDst);
				String horizontalXTagVal = formatTime(startTime);
				Rectangle2D tagBounds = fontMetrics.getStringBounds(horizontalXTagVal, g);
				int drawAtX = (int)Math.round(ptDst.x-tagBounds.getWidth()/2);
				if (drawAt.add(drawAtX))
				{
					int gridX = (int)(ptDst.x);
					g.drawLine(gridX, horizontalTickMarkTop, gridX, horizontalTickMarkBottom);
					g.drawString(horizontalXTagVal, drawAtX, horizontalTimeLabelY);
				}
			}
		}

		g.setStroke(saveStroke);
	}
	
	/**
	 * Draws a large grey "Preliminary" label placed by its measured width and height in the middle
	 * of the chart area. paint calls it under the clip before the grid lines and traces, so those
	 * draw over it.
	 */
	private void drawPreliminaryWatermark(Graphics2D g)
	{
		Font saveFont = g.getFont();
		Font preliminaryFont =  new Font( "Arial", Font.BOLD, 48);
		g.setColor(Color.lightGray);
		g.setFont(preliminaryFont);		
		String preliminaryText = "Preliminary";
		byte[] preliminaryChars = preliminaryText.getBytes();
		FontMetrics fontMetrics = g.getFontMetrics();
		int preliminaryWidth = fontMetrics.bytesWidth(preliminaryChars, 0, preliminaryChars.length);
		int preliminaryHeight = fontMetrics.getHeight();
		int preliminaryX = leftMargin + (chartWidth/2)-(preliminaryWidth/2);
		int preliminaryY = topMargin + (chartHeight/2)-(preliminaryHeight/2);
		g.drawString(preliminaryText, preliminaryX, preliminaryY);
		g.setFont(saveFont);
	}

	/**
	 * Fills the selection in dark grey. The corner with the start time and maximum value maps to
	 * the top left because the y axis is flipped, so the rectangle's height comes out positive.
	 * paint calls this before the grid and traces so they stay visible on top of the fill.
	 */
	private void drawSelectionRegion(Graphics2D g, AffineTransform affineTransform, DataWindow currentSelection)
	{
		// fill the selection background region:
		Color saveColor = g.getColor();
		g.setColor(Color.darkGray);
		Point2D.Double ptTopLeftSrc = new Point2D.Double(currentSelection.getStartTime(), currentSelection.getMaxValue());
		Point2D.Double ptBottomRightSrc = new Point2D.Double(currentSelection.getEndTime(), currentSelection.getMinValue());
		Point2D.Double ptTopLeft = new Point2D.Double();
		Point2D.Double ptBottomRight = new Point2D.Double();
		affineTransform.transform(ptTopLeftSrc, ptTopLeft);
		affineTransform.transform(ptBottomRightSrc, ptBottomRight);
		Rectangle2D rectangle = new Rectangle2D.Double(ptTopLeft.x,ptTopLeft.y,ptBottomRight.x-ptTopLeft.x,ptBottomRight.y-ptTopLeft.y);
		g.fill(rectangle);
		g.setColor(saveColor);
	}
	
	/**
	 * Marks the selection corners with plus signs whose arms are plusSize pixels long and labels
	 * them "(time,value)". The value uses the precision that formatValue picks for the visible
	 * window, and the tags are drawn after the clip is restored so they can extend into the
	 * margins.
	 */
	private void drawSelectionTags(Graphics2D g, AffineTransform affineTransform,
			DataWindow currentSelection, DataWindow currentView) {
		Color saveColor = g.getColor();
		Font saveFont = g.getFont();
		g.setColor(Color.black);
		g.setFont(SELECTION_FONT);

		FontMetrics fontMetrics = g.getFontMetrics();
				
		// draw the coordinate labels for the top-level regions (or "a" in A<->B):
		Point2D.Float src = new Point2D.Float();
		Point2D.Float dst = new Point2D.Float();
		double startTime = currentSelection.getStartTime();
		double maxValue = currentSelection.getMaxValue();
		src.x = (float)startTime;
		src.y = (float)maxValue;
		affineTransform.transform(src, dst);
		int selectionStartX =  Math.round(dst.x);
		int selectionStartY =  Math.round(dst.y);
		String startXTagVal = String.format("(%s,%s)", formatTime(startTime), formatValue(maxValue, currentView));
		Rectangle2D tagBounds = fontMetrics.getStringBounds(startXTagVal, g);
		// where it intersects:
		g.drawString(startXTagVal, Math.round(dst.x-tagBounds.getWidth()/2), Math.round(dst.y-fontMetrics.getMaxDescent())-plusSize);

		g.drawLine(selectionStartX-plusSize,selectionStartY,selectionStartX+plusSize,selectionStartY);
		g.drawLine(selectionStartX,selectionStartY-plusSize,selectionStartX,selectionStartY+plusSize);
		
		// draw the coordinate labels for the bottom-level regions (or "b" in A<->B)
		if ((currentSelection.getValueRange() > 0) || (currentSelection.getTimePeriod() > 0))
		{
			double endTime = currentSelection.getEndTime(); 
			double minValue = currentSelection.getMinValue();
			src.x = (float) endTime;
			src.y = (float) minValue;
			affineTransform.transform(src, dst);
			int selectionEndX =  Math.round(dst.x);
			int selectionEndY = Math.round(dst.y);
			String endXTagVal = String.format("(%s,%s)", formatTime(endTime), formatValue(minValue, currentView));
			tagBounds = fontMetrics.getStringBounds(endXTagVal, g);

			// where it intersects:
			g.drawString(endXTagVal, Math.round(dst.x-tagBounds.getWidth()/2), Math.round(dst.y+tagBounds.getHeight())+plusSize);
			g.drawLine(selectionEndX-plusSize,selectionEndY,selectionEndX+plusSize,selectionEndY);
			g.drawLine(selectionEndX,selectionEndY-plusSize,selectionEndX,selectionEndY+plusSize);
		}
		
		g.setFont(saveFont);
		g.setColor(saveColor);
	}

	/**
	 * Draws the chart frame and the value labels to its left, using the same increment and
	 * snapping as the horizontal grid lines so each label lines up with a line.
	 */
	private void drawVerticalTags(Graphics2D g, AffineTransform affineTransform, DataWindow currentWindow)
	{
		Stroke saveStroke = g.getStroke();
		FontMetrics fontMetrics = g.getFontMetrics();
		
		int textAscent = fontMetrics.getAscent();
		int halfOfTextHeight = textAscent / 2; 
		g.setColor(Color.black);
		g.drawRect(leftMargin, topMargin, chartWidth, chartHeight);
		
		Point2D.Float ptSrc = new Point2D.Float();
		Point2D.Float ptDst = new Point2D.Float();	
		ptSrc.x = 0;
		ptSrc.y = 0;	
		int verticalTickMarkLeft = leftMargin - 3 ;
		int verticalTickMarkBottom = topMargin + chartHeight;
	
		if (showValueIncrements)
		{
			g.setStroke(ZERO_BASED_STROKE);
			
			double valueRange = currentWindow.getValueRange();
			float valueIncrement = calculateGridIncrement(valueRange);
			int minimumValue = (int)Math.round(currentWindow.getMinValue()/valueIncrement);
			int maximumValue = (int)Math.round(currentWindow.getMaxValue()/valueIncrement);
			int currentStage =  minimumValue;
			// Counts whole steps and multiplies, so each label value is stage times increment
			// rather than a running float sum.
			for (; currentStage <= maximumValue; currentStage+= 1)
			{
				float curValue = currentStage * valueIncrement;
				ptSrc.x = 0;
				ptSrc.y = curValue;
				affineTransform.transform(ptSrc, ptDst);
				int dstYval = (int)ptDst.y;
				// value label, right-aligned left of the chart:
				String yTagVal = formatValue(curValue, currentWindow);	
				Rectangle2D tagBounds = fontMetrics.getStringBounds(yTagVal, g);
				int roundedY = Math.round(dstYval);
				// Right-aligns the text at 3 pixels left of the frame and moves the baseline down
				// half an ascent so the text is vertically centred on the grid line.
				g.drawString(yTagVal, verticalTickMarkLeft-((int)Math.ceil(tagBounds.getWidth())), roundedY+halfOfTextHeight);
			}
		}
			
		g.setStroke(saveStroke);
	}
	
	/**
	 * Rebuilds the transform only when the flag is set, which happens in updateDimensions,
	 * setViewableWindow and addSampleSet. Otherwise it returns the cached instance, which mouse
	 * handlers and paint share.
	 */
	private AffineTransform getAffineTransform()
	{
		if (updateAffineTransform)
		{
			updateAffineTransform = false;
			affineTransform = createAffineTransform(getViewableWindow(), leftMargin, topMargin, chartWidth, chartHeight);
		}
		return affineTransform;
	}
	
	/**
	 * Returns the specified margin.
	 * @see #setBottomMargin
	 */
	public int getBottomMargin()
	{
		return bottomMargin;
	}

	/**
	 * The window containing all of the sample data.
	 */
	public DataWindow getBoundingWindow()
	{
		// An explicit bounding window set through setBoundingWindow overrides the window computed
		// from the channels.
		return boundingWindow != null ? boundingWindow : channelViewer.getBoundingWindow();
	}

	public Color getColor(ChannelName channelName)
	{
		return colorMap.get(channelName);
	}
	
	public DragType getDragType()
	{
		return dragType;
	}

	/**
	 * Returns the specified margin.
	 * @see #setLeftMargin
	 */
	public int getLeftMargin()
	{
		return leftMargin;
	}


	public int getPlusSize()
	{
		return plusSize;
	}

	@Override
	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}	
	
	/**
	 * Returns the specified margin.
	 * @see #setRightMargin
	 */
	public int getRightMargin()
	{
		return rightMargin;
	}

	private static final Font SELECTION_FONT =  new Font("Arial", Font.PLAIN, 10);

	public DataWindow getSelectionWindow()
	{
		return selectionWindow;
	}

	/**
	 * Returns the specified margin.
	 * @see #setTopMargin
	 */
	public int getTopMargin()
	{
		return topMargin;
	}

	/**
	 * Returns the currently visible window.<br>
	 * If no explicit viewable window has been set, then this returns the bounding window.
	 */
	public DataWindow getViewableWindow()
	{
		// Falls back through the bounding window, so before any zoom or pan the view shows exactly
		// the data extents or the override.
		return viewableWindow != null ? viewableWindow : getBoundingWindow();
	}	
	
	public double getZoomFactor()
	{
		return zoomFactor;
	}
	
	/**
	 * Returns whether this graph uses anti-aliasing.
	 * @see #setAntiAliasing
	 */
	public boolean isAntiAliasing()
	{
		return antiAliasing;
	}

	/**
	 * Returns whether this graph automatically zooms to fill the screen when a selection is created.
	 */
	public boolean isAutoZoomOnSelection()
	{
		return autoZoomOnSelection;
	}
	
	/**
	 * Returns the certified state of this chart.  <i><strong>if this is changed to false,
	 * it will need to repaint</strong></i>
	 */
	public boolean isCertified()
	{
		return certified;
	}

	public boolean isShowSampleStarts()
	{
		return showSampleStarts;
	}
	
	public boolean isShowTimeExtents()
	{
		return showTimeExtents;
	}
	
	public boolean isShowValueExtents()
	{
		return showValueExtents;
	}
	
	public boolean isShowValueIncrements()
	{
		return showValueIncrements;
	}
	
	/**
	 * Returns whether the viewable window is not allowed to grow or shrink any more than the data's bounding window.
	 */
	public boolean isViewableConstrained()
	{
		return viewableConstrained;
	}
	
	/**
	 * Does this chart support horizontal zooming?
	 */
	public boolean isZoomableX()
	{
		return zoomableX;
	}
	
	/**
	 * Does this chart support vertical zooming?
	 */
	public boolean isZoomableY()
	{
		return zoomableY;
	}
	
	public Iterator<ChannelView> iterator()
	{
		return channelViewer.iterator();
	}

	public void keyPressed(KeyEvent keyEvent)
	{
		// Only logs key codes to standard error; all commands are handled in keyTyped.
		System.err.printf("keyPressed: keyCode=%d modifiers=%d\n", keyEvent.getKeyCode(), keyEvent.getModifiers());
	}


	public void keyReleased(KeyEvent keyEvent)
	{
	}


	public void keyTyped(KeyEvent keyEvent)
	{
		// Keyboard zooms are centred on the middle of the chart area rather than on the mouse
		// position.
		int chartMiddleX = leftMargin + chartWidth / 2;
		int chartMiddleY = topMargin + chartHeight / 2;
		char c = keyEvent.getKeyChar();
		System.err.printf("keyTyped: keyChar='%c'(%d) keyCode=%d modifiers=%d\n", c, (int)c, keyEvent.getKeyCode(), keyEvent.getModifiers());
		switch (c)
		{
			case '<': // zoom out
				// A factor of 1/zoomFactor enlarges the window, for example by 1.2 times with the
				// default factor.
				changeZoom(chartMiddleX, chartMiddleY, Math.pow(zoomFactor, -1));
				break;
			case '>': // zoom in
				changeZoom(chartMiddleX, chartMiddleY, Math.pow(zoomFactor, 1));
				break;
			case 'c': // left-drag to crop-and-zoom
				dragType = DragType.CROPANDZOOM;
				setCursor();
				break;
			case 't': // cursor-drag to the translate the image in that direction (left, right, up or down)
				dragType = DragType.TRANSLATE;
				setCursor();
				break;
			case 'R': // recalculate the chart dimensions
				updateDimensions();
				repaint();
				break;
			case '\t':
				// Reachable only because the constructor disables focus traversal keys; it changes
				// which channel view is drawn in front.
				channelViewer.rotateBackToFront();
				repaint();
				break;
		}
		return;
	}


	public void mouseClicked(MouseEvent arg0)
    {
		// nop
	}


	public void mouseDragged(MouseEvent e)
    {
		// lastMousePoint is set by mousePressed; a drag without a prior press stops here with an
		// exception.
		Point point = e.getPoint();
		Point last = lastMousePoint;
		lastMousePoint = point;
		if (last == null)
		{
			throw new IllegalStateException("never got a mouse pressed event??? lastMousePoint == null");
		}
		// Difference from the previous event, not from the press. Panning applies it step by step
		// to a view that already moved, so using the distance from dragStart would pan too far.
		int diffX = point.x - last.x;
		int diffY = point.y - last.y;
		if ((diffX == 0) && (diffY == 0))
		{
			return;
		}

		Point2D.Float p1 = new Point2D.Float();
		Point2D.Float p2 = new Point2D.Float();
		
		AffineTransform at = getAffineTransform();
		DataWindow selectionDataWindow = null;
		
		// The selection rectangle always spans from the press point to the current point, both
		// mapped back to data coordinates.
		inverseTransform(at, dragStart, p1);
		inverseTransform(at, point, p2);
		DataWindow dragWindow = createWindow(p1, p2);
		
		switch (dragType)
		{
			case CROPANDZOOM:
			{
				selectionDataWindow = dragWindow;
				break;
			}
			case NONE:
			{
				return;
			}
			case TRANSLATE:
			{
				// automatically translate, do not show any selection in progress:
				translateInPixelSpace(diffX, diffY);
				break;
			}
			case TIME_SELECTION:
			{
				DataWindow viewWindow = getViewableWindow();
				// A time selection always covers the full visible value range, whatever the
				// vertical mouse position.
				selectionDataWindow = new DataWindow(dragWindow.getStartTime(), dragWindow.getEndTime(), viewWindow.getMinValue(), viewWindow.getMaxValue());
				break;
			}
		}
		if (selectionDataWindow != null)
		{
			this.selectionWindow =  selectionDataWindow;
			if (selectionListener != null)
				selectionListener.selectionChanged(this, selectionDataWindow);
		}
		repaint();
		
	}


	public void mouseEntered(MouseEvent e)
    {
		setCursor();
	}


	public void mouseExited(MouseEvent e)
    {
		// nop
	}

	public void mouseMoved(MouseEvent e)
	{
		// nop
	}

	public void mousePressed(MouseEvent e)
    {
		// Taking focus on a click lets the key commands in keyTyped work right after the user
		// clicks the chart.
		requestFocusInWindow();
		Point point = e.getPoint();
		dragStart = point;
		lastMousePoint = point;
		dragging = true;
		DataWindow selectionDataWindow = null;
		
		Point2D.Float pointTransformed = new Point2D.Float();
		AffineTransform at = getAffineTransform();
		inverseTransform(at, point, pointTransformed);
		System.err.printf("mouse pressed: x=%d y=%d time=%f amplitude=%f\n", point.x, point.y,pointTransformed.x,pointTransformed.y);
		
		DataWindow viewWindow = getViewableWindow();
		
		switch (dragType)
		{
			case CROPANDZOOM:
			{
				// A crop-and-zoom press starts a zero-size selection at the clicked data point,
				// which drawSelectionTags marks with a single plus.
				selectionDataWindow = new DataWindow(pointTransformed.x, pointTransformed.x, pointTransformed.y, pointTransformed.y);
				break;
			}
			// if none, then don't do anything:
			case NONE: 
			{
				// Both NONE and TRANSLATE return before touching the selection, so an existing
				// selection survives a pan.
				return;
			}
			case TIME_SELECTION:
			{
				selectionDataWindow = new DataWindow(pointTransformed.x, pointTransformed.x, viewWindow.getMinValue(), viewWindow.getMaxValue());;
				break;
			}
			case TRANSLATE:
			{
				// don't care
				return;
			}
		}
		if (selectionDataWindow == null)
			return;
		selectionWindow = selectionDataWindow;
		if (selectionListener != null)
			selectionListener.selectionStarted(this, selectionDataWindow);
		repaint();
	}

	public void mouseReleased(MouseEvent e)
    {
		Point point = e.getPoint();
		lastMousePoint = point;
		DataWindow selectionDataWindow = null;
		
		AffineTransform at = getAffineTransform();
		Point2D.Float p1 = new Point2D.Float();
		Point2D.Float p2 = new Point2D.Float();
		// Rebuilds the final window from the press point and the release point in the same way as
		// mouseDragged.
		inverseTransform(at, dragStart, p1);
		inverseTransform(at, point, p2);
		DataWindow dragWindow = createWindow(p1, p2);
		
		Point2D.Float pointTransformed = new Point2D.Float();
		inverseTransform(at, point, pointTransformed);
		System.err.printf("mouse released: x=%d y=%d time=%f amplitude=%f\n", point.x, point.y,pointTransformed.x,pointTransformed.y);
		dragging = false;

		switch (dragType)
		{
			case CROPANDZOOM:
			{
				selectionDataWindow = dragWindow;
				break;
			}
			case NONE:
			{
				return;
			}
			case TIME_SELECTION:
			{
				DataWindow viewWindow = getViewableWindow();
				selectionDataWindow = new DataWindow(dragWindow.getStartTime(), dragWindow.getEndTime(), viewWindow.getMinValue(), viewWindow.getMaxValue());
				break;
			}
			case TRANSLATE:
			{
				return;
			}
		}
		if (selectionDataWindow == null)
			return;
		// A window that DataWindow.isValid rejects ends the gesture here, with no
		// selectionFinished call and no auto-zoom.
		if (!selectionDataWindow.isValid())  {
			return;
		}
		selectionWindow =  selectionDataWindow;
		if (selectionListener != null)
			selectionListener.selectionFinished(this, selectionDataWindow);
		if (autoZoomOnSelection)
			updateViewableWindow(selectionDataWindow);
		
		repaint();

	}
	  
	public void mouseWheelMoved(MouseWheelEvent e)
    {
		int numClicks = e.getWheelRotation();
		if (numClicks == 0)
			return;
		// The sign of the rotation picks the direction. With factor 1.2, a rotation of -2 gives
		// 1.44, which zooms in around the pointer to about 69% of the range; a rotation of +1
		// gives 1/1.2, which zooms out.
		double factor = Math.pow(zoomFactor, -numClicks);
		changeZoom(e.getX(), e.getY(), factor);
		repaint();
	}

	public void setAntiAliasing(boolean antiAliasing)
	{
		this.antiAliasing = antiAliasing;
	}
	
	public void setAutoZoomOnSelection(boolean autoZoomOnSelection)
	{
		this.autoZoomOnSelection = autoZoomOnSelection;
	}
	
	/**
	 * Sets the bottom margin to a specific amount of pixels.
	 * @see #getBottomMargin
	 */
	public void setBottomMargin(int bottomMargin)
	{
		this.bottomMargin = bottomMargin;
		// The new margin takes effect on the next paint, when resetInitials makes paint recompute
		// the chart size and the transform.
		resetInitials = true;
	}
	
	/**
	 * If this is set to a non-null value, it will be used for getBoundingWindow(),
	 * otherwise getBoundingWindow() returns the channel's bounding window.
	 */
	public void setBoundingWindow(DataWindow boundingWindow)
	{
		this.boundingWindow = boundingWindow;
		// Setting resetInitials also rebuilds the transform on the next paint, which matters when
		// no viewable window is set and the view follows this bounding window.
		resetInitials = true;
	}
	
	/**
	 * Sets whether this graph is certified or not.  If it is not certified,
	 * then the label 'Preliminary' is drawn behind it.
	 */
	public void setCertified(boolean certified)
	{
		// Only stores the flag; the watermark appears or disappears on the next paint.
		this.certified = certified;
	}
	
	public void setColor(ChannelName channelName, Color color)
	{
		colorMap.put(channelName, color);
	}

	/**
	 * Maps each drag type to a cursor: a hand for panning, a crosshair for both selection types
	 * and the default cursor for NONE.
	 */
	private void setCursor()
	{
		switch (dragType)
		{
			case TRANSLATE:
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				break;
			case CROPANDZOOM:
			case TIME_SELECTION:
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				break;
			case NONE:
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
		}
	}

	public void setDragType(DragType dragType)
	{
		// Does not update the cursor; the new shape appears on the next mouseEntered.
		this.dragType = dragType;
	}

	/**
	 * Sets the left margin to a specific amount of pixels.
	 * @see #getLeftMargin
	 */
	public void setLeftMargin(int leftMargin)
	{
		this.leftMargin = leftMargin;
		resetInitials = true;
	}

	public void setPlusSize(int plusSize)
	{
		this.plusSize = plusSize;
	}

	/**
	 * Sets the right margin to a specific amount of pixels.
	 * @see #getRightMargin
	 */
	public void setRightMargin(int rightMargin)
	{
		this.rightMargin = rightMargin;
		resetInitials = true;
	}

	public void setSelectionWindow(DataWindow selectionWindow)
	{
		// Stores the window without repainting or notifying the selection listener.
		this.selectionWindow = selectionWindow;
	}
	
	/**
	 * Sets whether the channels' starting times should be displayed or not.<br>
	 * Default: true.
	 */
	public void setShowSampleStarts(boolean showChannelStarts)
	{
		this.showSampleStarts = showChannelStarts;
	}
	
	/**
	 * Sets whether the Time Extents should be displayed or not.<br>
	 * Default: true.
	 */
	public void setShowTimeExtents(boolean showTimeExtents)
	{
		this.showTimeExtents = showTimeExtents;
	}
	
	/**
	 * Sets whether the Value Extents should be displayed or not.<br>
	 * Default: true.
	 */
	public void setShowValueExtents(boolean showValueExtents)
	{
		this.showValueExtents = showValueExtents;
	}

	public void setShowValueIncrements(boolean showValueIncrements)
	{
		this.showValueIncrements = showValueIncrements;
	}
	
	/**
	 * Sets the top margin to a specific amount of pixels.
	 * @see #getTopMargin
	 */
	public void setTopMargin(int topMargin)
	{
		this.topMargin = topMargin;
		resetInitials = true;
	}
	
	/**
	 * Sets whether the viewable window is not allowed to grow or shrink any more than the data's bounding window.
	 */
	public void setViewableConstrained(boolean viewableConstrained)
	{
		this.viewableConstrained = viewableConstrained;
	}
	
	/**
	 * If this is set to a non-null value, it will be used for getViewableWindow(),
	 * otherwise getViewableWindow() returns the bounding window.
	 */
	public void setViewableWindow(DataWindow viewableWindow)
	{
		// Marks the cached transform stale but neither repaints nor notifies the viewable
		// listener; only updateViewableWindow notifies. Passing null returns the view to the
		// bounding window.
		this.viewableWindow = viewableWindow;
		updateAffineTransform = true;
	}
	
	/**
	 * Sets whether this chart support horizontal zooming.
	 */
	public void setZoomableX(boolean zoomableX)
	{
		this.zoomableX = zoomableX;
	}

	/**
	 * Sets whether this chart support vertical zooming.
	 */
	public void setZoomableY(boolean zoomableY)
	{
		this.zoomableY = zoomableY;
	}

	public void setZoomFactor(double d)
	{
		// A factor of exactly 1 makes changeZoom return early, so keys and the wheel then do
		// nothing; values above 1 make '>' and the wheel zoom in.
		this.zoomFactor = d;
	}

	public void setZoomFactor(float f)
	{
		this.zoomFactor = f;
	}

	/**
	 * Lists the six matrix entries in getMatrix order (scaleX, shearY, shearX, scaleY, translateX,
	 * translateY), separated by commas.
	 */
	private String toString(AffineTransform at)
	{
		StringBuilder buf = new StringBuilder();
		double[] flatmatrix = new double[6];
		at.getMatrix(flatmatrix);
		for (int indexMatrix = 0; indexMatrix < flatmatrix.length; ++indexMatrix)
		{
			if (indexMatrix > 0)
				buf.append(",");
			buf.append(Double.toString(flatmatrix[indexMatrix]));
		}
		return(buf.toString());
	}

	/**
	 * Converts a pixel drag into a data shift so the content follows the cursor. Example: a 10 s
	 * period over 500 pixels dragged 50 pixels right gives deltaX -1, so 0..10 becomes -1..9.
	 * Dragging down raises the value window by the same proportion, so the traces move down with
	 * the cursor.
	 */
	private void translateInPixelSpace(double diffX, double diffY)
	{
		DataWindow oldViewable = getViewableWindow();
		double deltaX = -(oldViewable.getTimePeriod()*diffX/chartWidth);
		double deltaY = -(oldViewable.getValueRange()*diffY/chartHeight);
		DataWindow newViewable = new DataWindow(oldViewable.getStartTime()+deltaX, oldViewable.getEndTime()+deltaX,
				oldViewable.getMinValue()-deltaY, oldViewable.getMaxValue()-deltaY);
		updateViewableWindow(newViewable);
	}

	private void updateDimensions()
	{
		// Clearing the flag first keeps paint from recomputing again until a margin or
		// bounding-window setter sets it.
		resetInitials = false;

		// Example: a 600x300 component with the default margins gives a chart area of 516x244
		// pixels.
		chartHeight = getHeight() - (bottomMargin + topMargin);
		chartWidth = getWidth() - (leftMargin + rightMargin);
		updateAffineTransform = true;
	}
	
	/**
	 * Paints directly, without clearing the background first.
	 */
	@Override
	public void update(Graphics g)
	{
		// Skipping Canvas.update's background clear avoids a flash before each paint;
		// drawBackground fills the whole area anyway.
		paint(g);
	}
	
	@Override
	public void paint(Graphics g)
	{
		// draw into an offscreen image when available to avoid flicker
		Image offscreenImage = createImage(this.getWidth(), this.getHeight());
		Graphics2D og = (Graphics2D)(offscreenImage != null ? offscreenImage.getGraphics() : g);
		// The dimensions must be refreshed before getAffineTransform, because updateDimensions
		// marks the transform stale.
		if (resetInitials)
			updateDimensions();
		
		if (antiAliasing)
			og.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		AffineTransform affineTransform = getAffineTransform();
		drawBackground(og);

		// The fields are read once into locals, so all drawing steps below use the same selection
		// and view.
		DataWindow currentSelection = selectionWindow;
		DataWindow currentWindow = getViewableWindow();

		if (currentSelection != null)
			drawSelectionRegion(og, affineTransform, currentSelection);

		// draw the axis labels before clipping to the chart area
		drawGridTags(og, affineTransform, currentWindow);

		// Everything from here until the clip is restored stays inside the chart frame, and the
		// watermark comes first so grid lines and traces draw over it.
		Shape saveClip = og.getClip();
		og.setClip(leftMargin,topMargin,chartWidth,chartHeight);

		if (!certified)
			drawPreliminaryWatermark(og);

		drawGridLines(og, affineTransform, currentWindow);

		drawChannelViews(og, affineTransform);
		og.setClip(saveClip);

		if (currentSelection != null)
			drawSelectionTags(og, affineTransform, currentSelection, currentWindow);

		if (offscreenImage != null) {
			g.drawImage(offscreenImage,0,0,this);
			// Only the offscreen graphics is disposed; the graphics passed in belongs to the
			// caller.
			og.dispose();
		}
		paintCount++;
	}

	/**
	 * Applies a new view from a zoom, a pan or an auto-zoom selection. When constrained, the
	 * bounding window's createContained adjusts the request first, and the listener receives the
	 * window actually applied.
	 */
	private void updateViewableWindow(DataWindow selectionDataWindow)
	{
		DataWindow newViewableWindow =
			this.viewableConstrained ?
				this.getBoundingWindow().createContained(selectionDataWindow) :
					selectionDataWindow;
		setViewableWindow(newViewableWindow);
		if (viewableListener != null)
			viewableListener.viewableChanged(Grapher.this, newViewableWindow);
	}

}

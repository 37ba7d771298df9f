/*
 * Plots three traces of one sample series list, taken from a FullEvent by chart type, on an AWT
 * canvas. The traces are centered on a vertical zero line, with a time grid and a shaded selected
 * time span. With no trace picked (zeroingTrace is -1), mouse drags select a time span. Once an
 * item event picks a trace, drags instead change that trace's zero offset or slope through the
 * ChartListener, and a velocity overlay is drawn. The chartRect geometry is recomputed on every
 * paint and read by all mouse coordinate conversions, so those conversions use the layout from the
 * latest paint. Span changes are pushed back to the listener through updateValues.
 */
package com.ixmedex.viewer;

import com.ixmedex.io.events.FullEvent;
import com.ixmedex.io.util.SampleSeries;
import com.ixmedex.io.util.SampleSeriesList;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.lang.reflect.Constructor;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public class Chart extends Canvas implements MouseMotionListener,MouseListener,ChartListener,ItemListener,ActionListener{
    
    /**
     * paint, itemStateChanged and actionPerformed loop over exactly this many traces, so data must
     * hold at least three series.
     */
    private static final int NUMBER_OF_TRACES = 3;
    
    private static Logger logger = Logger.getLogger(Chart.class);
    
    /**
     * Left strip holds the Y labels and rotated units, and the bottom strip holds the time labels
     * and axis title; mouseMoved also reuses LEGEND_LEFT_WIDTH as the width of the slope handle
     * zone at the right edge.
     */
    private static final int MARGIN            =  3;
    private static final int LEGEND_LEFT_WIDTH = 50;
    private static final int LEGEND_BOTTOM_HEIGHT = 34;
    
    /**
     * Only index 1 is read, for the velocity overlay drawn while a trace is zeroed.
     */
    private static final Color VELOCITY_COLORS[] = new Color[] {
        new Color( 192, 192,   0),
        new Color( 192,   0, 192),
        new Color(   0, 192, 192),
    };
    
    /**
     * mouseMoved arms one of these, mouseDragged acts on it, and mouseReleased returns it to
     * DRAG_NONE.
     */
    private static final int DRAG_NONE         = 0;
    private static final int DRAG_TIME_SELECTION     = 1;
    private static final int DRAG_ZERO_OFFSET = 2;
    private static final int DRAG_SLOPE_OFFSET = 3;
    
    /**
     * Selects which FullEvent list the constructor reads; any other value makes the constructor
     * throw.
     */
    public static final int CHART_LINEAR_ACCELERATION = 0;
    public static final int CHART_LINEAR_VELOCITY = 1;
    public static final int CHART_ANGULAR_ACCELERATION = 2;
    
    private final FullEvent fullEvent;
    private final SampleSeriesList data;
    /**
     * Selection in seconds; equal values mean no selection, so paint skips the shading.
     */
    private double startTime,stopTime;
    /**
     * Press and current mouse positions in component pixels.
     */
    private int dragStartX,dragEndX,dragStartY,dragEndY;
    /**
     * Fixed at -1, so drawGridLines always labels the time axis from zero.
     */
    private final int zoomStart;
    private final Rectangle chartRect;
    private final ChartListener chartListener;
    /**
     * -1 means time selection mode; otherwise this is the index of the trace whose offset is being
     * edited.
     */
    private int zeroingTrace;
    /**
     * Captured at mousePressed so each drag applies its whole delta from the press values instead
     * of adding to them on every motion event.
     */
    private double initialOffset, initialSlope; 
    /**
     * Set when Ctrl is held at press; it divides drag deltas by 10 for finer adjustment.
     */
    private boolean microAdjust;
    /**
     * Cached half of the vertical range; 0.0 forces getMaxY to recompute it from data.
     */
    private double maxY;
    private final Cursor moveCursor;
    private final Cursor upDownCursor;
    private final Cursor defaultCursor;
    private int dragType;
    private final int chartType;
    
    public Chart(ChartListener chartListener, FullEvent fullEvent, int chartType) throws NullPointerException,IllegalArgumentException {
        
        this.chartListener = chartListener;
        this.fullEvent = fullEvent;
        this.chartType = chartType;
        
        startTime = fullEvent.getStartTime();
        stopTime = fullEvent.getStopTime();
        
        dragStartX = 0;
        dragEndX = 0;
        dragStartY = 0;
        dragEndY = 0;
        
        initialOffset = 0.0;
        initialSlope = 0.0;
        
        microAdjust = false;
        
        maxY = 0.0;
        
        zoomStart = -1;
        chartRect = new Rectangle();
        
        zeroingTrace = -1;
        dragType = DRAG_NONE;
        this.moveCursor = new Cursor(Cursor.MOVE_CURSOR);
        this.upDownCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
        this.defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        
        addMouseListener(this);
        addMouseMotionListener(this);
        
        // data is assigned only here, and an unknown type throws after the mouse listeners are
        // already registered.
        switch (chartType) {
            case CHART_LINEAR_ACCELERATION: data = fullEvent.getLinearAcl(); break;
            case CHART_LINEAR_VELOCITY: data = fullEvent.getLinearVel(); break;
            case CHART_ANGULAR_ACCELERATION: data = fullEvent.getAngularAcl(); break;
            default:
                throw new IllegalArgumentException("invalid chart type: " + chartType);
        }
    }
    
    public void paint(Graphics g) {
        g.setFont(IWIViewer.getDefaultFont());
        
        Dimension size = getSize();
        g.setColor(Color.white);
        g.fillRect(0,0,size.width,size.height);  
        
        // The chart drawing rectangle.
        chartRect.x = LEGEND_LEFT_WIDTH + MARGIN;
        // Top edge sits 8 pixels down; for a 600-pixel-wide canvas the rectangle starts at x=53
        // and is 600-3-3-53 = 541 pixels wide.
        chartRect.y = MARGIN + MARGIN + 2;
        chartRect.width = size.width - MARGIN - MARGIN - chartRect.x;
        chartRect.height = size.height - MARGIN - LEGEND_BOTTOM_HEIGHT - chartRect.y;
        
        g.setColor( Color.black );
        g.drawRect( chartRect.x, chartRect.y, chartRect.width, chartRect.height );
        if( startTime != stopTime ) {
            int x0 = convertTimeToPosition( startTime );
            int x1 = convertTimeToPosition( stopTime );

            // Moves the shading one pixel inside the border so it does not paint over the frame
            // line.
            if( x0 == chartRect.x )
                x0++;
            if( x1 == (chartRect.x + chartRect.width) )
                x1--;

            g.setColor( new Color( 200, 200, 230 ) );
            g.fillRect( x0, chartRect.y, x1-x0, chartRect.height );
        }

        // Print a watermark if needed.
        if( ! fullEvent.getCertified() )
            drawWatermark( g );

        // Draw  data.
        final int chartX = getMaxX();
        // Traces span -maxY to +maxY around the center line, so the full vertical range is twice
        // maxY.
        final double chartY = getMaxY() * 2;

        // Passes the visible duration in seconds (samples divided by sample rate) and the half
        // range used for Y labels.
        drawGridLines( g, chartX / data.getAt(0).getSampleRate(), chartY / 2 );

        // Pixels per sample; below 1 when there are more samples than pixels.
        double xFactor = (double)chartRect.width / chartX;
        double yFactor = chartRect.height / chartY;
        final int xOffset = chartRect.x;
        // Screen y of the zero value, the middle of the rectangle.
        final int yOffset = chartRect.height / 2 + chartRect.y;

        for( int j=0; j < NUMBER_OF_TRACES; j++ ) {
            // Check if you should make this trace.
            if( zeroingTrace == -1 || zeroingTrace == j ) {
                g.setColor( data.getColor(j) );
                SampleSeries series = data.getAt( j );
                double scale = data.getScale();
                
                // More samples than pixels: each pixel column i maps back to sample i / xFactor,
                // e.g. 2000 samples in 500 pixels gives xFactor 0.25, so column 10 reads sample
                // 40.
                if( chartX > chartRect.width ) {
                    // Compress.
                    for( int i=1; i < chartRect.width; i++ ) {
                        int chartIndex0 = (int)((i - 1) / xFactor) + getStartX();
                        int chartIndex1 = (int)(i / xFactor) + getStartX();

                        // Negated because screen y grows downward, and scaled by the list's scale
                        // into displayed units.
                        int y0 = (int)(-series.getAt(chartIndex0) * scale * yFactor) + yOffset;
                        int y1 = (int)(-series.getAt(chartIndex1) * scale * yFactor) + yOffset;

                        g.drawLine( xOffset + (i - 1), y0, xOffset + i, y1 );
                    }
                } else {
                    // Expand.
                    for( int i=1; i < chartX; i++ ) {
                        int xPos0 = (int)(xFactor * (i - 1)) + xOffset;
                        int xPos1 = (int)(xFactor * i) + xOffset;
                        
                        int y0 = (int)(-series.getAt(i - 1 )*scale * yFactor) + yOffset;
                        int y1 = (int)(-series.getAt(i)*scale * yFactor) + yOffset;
                        g.drawLine(xPos0, y0, xPos1, y1);
                    }
                }
            }
        }

        // Overlays the matching velocity trace, rescaled so its peak fills the same half range as
        // the acceleration, e.g. maxVelocity 4 and maxY 20 multiply the velocity scale by 5.
        if (zeroingTrace != -1) {
            g.setColor(VELOCITY_COLORS[1]);
            SampleSeriesList linearVelocity = fullEvent.getLinearVel();
            SampleSeries series = linearVelocity.getAt(zeroingTrace);
            double maxVelocity = linearVelocity.getMaxValue(); 
            double scale = linearVelocity.getScale() * getMaxY() / maxVelocity;
            // Always walks pixel columns with the compress mapping, whatever the sample count.
            for (int i = 1; i < chartRect.width; i++) {
                int chartIndex0 = (int)((i - 1) / xFactor) + getStartX();
                int chartIndex1 = (int)(i / xFactor) + getStartX();
                
                int y0 = (int)(-series.getAt(chartIndex0) * scale * yFactor) + yOffset;
                int y1 = (int)(-series.getAt(chartIndex1) * scale * yFactor) + yOffset;
                
                g.drawLine(chartRect.x + i - 1, y0, chartRect.x + i, y1);
            }
        }
    }

    /**
     * Centers the label in the chart rectangle and restores the default font afterwards, so later
     * text uses the normal font.
     */
    private void drawWatermark(Graphics g) {
        Font watermarkFont = new Font("Arial", Font.BOLD, 48);
        g.setColor( Color.lightGray );
        g.setFont(watermarkFont);
        String label = "Preliminary";
        byte[] buffer = label.getBytes();
        FontMetrics fontMetrics = g.getFontMetrics();
        int textWidth = fontMetrics.bytesWidth(buffer, 0, buffer.length);
        
        int textX = chartRect.x + chartRect.width / 2 - textWidth / 2;
        int textY = chartRect.y + chartRect.height / 2 - fontMetrics.getHeight() / 2;
        
        g.drawString(label, textX, textY);
        g.setFont(IWIViewer.getDefaultFont());
    }
    
    /**
     * x is the visible duration in seconds and y the half range. There are six vertical lines
     * labeled x*i/6. There are six horizontal lines from the top labeled y - y*i/3, so y=30 gives
     * 30, 20, 10, 0, -10, -20, and the bottom border stays unlabeled.
     */
    private void drawGridLines( Graphics g, double x, double y ) 
    {
        FontMetrics fontMetrics = g.getFontMetrics();
        g.setColor(Color.black);
        String label = "Time (sec)";
        byte[] buffer = label.getBytes();
        int textWidth = fontMetrics.bytesWidth(buffer, 0, buffer.length);
        int textHeight = fontMetrics.getMaxAscent();
        int textX = chartRect.x + chartRect.width / 2 - textWidth / 2;
        // Places the axis title one text line below the tick labels.
        int textY = chartRect.y + chartRect.height + MARGIN + MARGIN + textHeight + fontMetrics.getHeight();
        g.drawString(label, textX, textY);
        
        DecimalFormat df = new DecimalFormat( "0.00" );
        g.setColor( Color.black );
        int xPos;
        for( int i=0; i < 6; i++ ) {
            xPos = (int)(chartRect.x + i * chartRect.width / 6.0);
            g.drawLine (xPos, chartRect.y, xPos, chartRect.y + chartRect.height );
            if( zoomStart != -1 )
                label = df.format(zoomStart / data.getAt(0).getSampleRate() + x * i / 6.0);
            else
                label = df.format(x * i / 6.0);

            buffer = label.getBytes();
            textWidth = fontMetrics.bytesWidth(buffer, 0, buffer.length);
            textHeight = fontMetrics.getMaxAscent();
            
            textX = xPos - textWidth / 2;
            textY = chartRect.y + chartRect.height + MARGIN + textHeight;
            g.drawString(label, textX, textY );
        }
        
        int yPos;
        for( int i=0; i < 6; i++ ) {
            yPos = (int)(chartRect.y + i * chartRect.height / 6.0);
            g.drawLine(chartRect.x, yPos, chartRect.x + chartRect.width, yPos);
            label = df.format(y - y * i / 3.0);
            buffer = label.getBytes();
            textWidth = fontMetrics.bytesWidth(buffer, 0, buffer.length);
            textHeight = fontMetrics.getHeight();
            
            textX = chartRect.x - MARGIN - textWidth;
            textY = yPos + textHeight / 2;
            g.drawString(label, textX, textY);
        }
        
        // Units are drawn rotated in the left margin, centered on the chart's vertical middle.
        String legendUnits = data.getLegendUnits();
        if( legendUnits != null )
            drawNinetyDegreeRotatedText( g, legendUnits, MARGIN, chartRect.y + chartRect.height / 2 );
    }
    
    private int getMaxX() {
        return getEndX() - getStartX();
    }
    
    /**
     * Always starts at sample 0, so the whole series is shown.
     */
    private int getStartX() {
        return 0;
    }
    
    private int getEndX() {
        return data.getAt(0).getSize();
    }
    
    /**
     * While a trace is zeroed or a drag is active, the cached range is kept, so the trace moves
     * against a fixed grid instead of rescaling. A zero cache always forces a recompute.
     */
    private double getMaxY() {
        if ((zeroingTrace == -1 && dragType == DRAG_NONE) || maxY == 0.0) {
            maxY = data.getMaxValue();
        }
        return maxY;
    }
    
    /**
     * Renders the text into an offscreen image, grabs its pixels, transposes them and draws the
     * result, giving text read bottom to top. createImage returns null when the component is not
     * displayable, which triggers the fallback.
     */
    private void drawNinetyDegreeRotatedText(Graphics g, String text, int xPos, int yPos) {
        FontMetrics fontMetrics = g.getFontMetrics();
        byte[] buffer = text.getBytes();
        int width = fontMetrics.bytesWidth( buffer, 0, buffer.length );
        int height = fontMetrics.getHeight();
        Image offscreenImage = createImage(width, height);
        if( offscreenImage == null ) {
            // Fall back to a java.awt.image.BufferedImage (TYPE_INT_RGB) created by reflection.
            try {
                Class<?> imageClass = Class.forName( "java.awt.image.BufferedImage" );
                Class<?>[] con_arg_types = new Class[] {int.class,int.class,int.class};
                Constructor<?> con = imageClass.getConstructor(con_arg_types);
                offscreenImage = (Image)con.newInstance(new Object[] { new Integer( width ), new Integer( height ), new Integer( 1 ) });
            } catch( Exception e ) {
                logger.error( "error creating buffered image", e );
                return;
            }
        }
        
        Graphics gMem = offscreenImage.getGraphics();
        gMem.setColor( Color.white );
        gMem.fillRect( 0, 0, width, height );
        gMem.setColor( Color.black );
        gMem.setFont(IWIViewer.getDefaultFont());
        gMem.drawString( text, 0, fontMetrics.getAscent() );
        gMem.dispose();
        int[] inputBuffer = new int[width * height];
        int[] outputBuffer = new int[width * height];
        PixelGrabber pg = new PixelGrabber( offscreenImage, 0, 0, width, height, inputBuffer, 0, width );
        
        try {
            // If interrupted, this only logs and goes on with whatever the buffer holds.
            pg.grabPixels();
        } catch( InterruptedException e ) {
            logger.error( "error rotating text", e );
        }
        
        // Output pixel (column x, row y) takes input pixel (column width-1-y, row x), so the start
        // of the text lands on the bottom row; the result is height pixels wide and width pixels
        // tall.
        for( int y=0; y < width; y++ ) {
            for( int x=0; x < height; x++ ) {
                outputBuffer[height*y + x] = inputBuffer[width*(x+1) - y - 1];
            }
        }
        
        // The DirectColorModel masks take the grabbed pixels as packed 32-bit RGB; each output
        // scanline is height pixels long.
        Image imageRotated = createImage( new MemoryImageSource( height, width, new DirectColorModel(32, 0x00FF0000,0x0000FF00,0x000000FF), outputBuffer, 0, height ) );
        
        // Centered vertically on yPos, drawn on white.
        g.drawImage( imageRotated, xPos, yPos - width / 2, height, width, Color.white, null );
    }
    
    /**
     * Converts seconds to a sample index, then to a fraction of the series clamped to 0..1. At
     * 1000 samples per second with 2000 samples, 0.5 s gives 0.25, a quarter of the way across.
     */
    private int convertTimeToPosition(double time) {
        // First convert the time to a percentage point (0-1).
        double percentage = (time * data.getAt(0).getSampleRate()) / (getEndX() - getStartX());
        percentage = Math.min( percentage, 1.0 );
        percentage = Math.max( percentage, 0.0 );
        
        return (int)(chartRect.x + chartRect.width * percentage);
    }
    
    /**
     * Inverse of convertTimeToPosition: the x is clamped to the rectangle first, so drags past the
     * edges yield 0 or the full duration.
     */
    private double convertPositionToTime(int xPos) {
        xPos = Math.max( chartRect.x, xPos);
        xPos = Math.min( chartRect.x + chartRect.width,xPos);
        double percentage = (double)(xPos - chartRect.x) / chartRect.width;
        return (percentage * (getEndX() - getStartX())) / data.getAt(0).getSampleRate();
    }
    
    private int getYPosition(int xPos) {
        // No trace being zeroed, or outside the drawing area.
        if( zeroingTrace == -1 || xPos <= chartRect.x || xPos >= chartRect.x + chartRect.width )
            return 0;
        
        double percentage = (double)(xPos - chartRect.x) / chartRect.width;
        // Uses a plain linear column-to-sample mapping to find which sample lies under the cursor.
        int x = (int)(percentage * getMaxX());
        
        final double chartY = getMaxY() * 2;
        final double yFactor = chartRect.height / chartY;
        final int yOffset = chartRect.height / 2 + chartRect.y;
        
        return (int)(-data.getAt(zeroingTrace).getAt(x) * data.getScale() * yFactor) + yOffset;
    }
    
     @Override
    public void mouseDragged(MouseEvent e) {
        dragEndX = e.getX();
        dragEndY = e.getY();
        
        switch (dragType) {
            case DRAG_TIME_SELECTION:
                // The span runs from the press x to the current x, swapped so startTime is never
                // greater than stopTime whatever the drag direction.
                startTime = convertPositionToTime(dragStartX);
                stopTime = convertPositionToTime(dragEndX);
                
                if(startTime > stopTime) {
                    double swap = startTime;
                    startTime = stopTime;
                    stopTime = swap;
                }
                break;
            case DRAG_ZERO_OFFSET:
            {
                // yFactor is pixels per data unit, e.g. height 200 and maxY 50 give 2, so a
                // 10-pixel drag down is 5 units (0.5 with Ctrl) taken off the initial offset.
                final double yFactor = chartRect.height / (getMaxY() * 2);
                double deltaOffset = (dragEndY - dragStartY) / yFactor;
                if (microAdjust) {
                    deltaOffset /= 10;
                }
                double offset = initialOffset - deltaOffset;
                chartListener.setZeroOffset(zeroingTrace, offset, chartListener.getZeroSlope(zeroingTrace));
                break;
            }
            case DRAG_SLOPE_OFFSET:
            {
                final double yFactor = chartRect.height / (getMaxY() * 2);
                double deltaOffset = (dragEndY - dragStartY) / yFactor;
                if (microAdjust) {
                    deltaOffset /= 10;
                }
                // Spreads the vertical delta over the visible sample count, giving a per-sample
                // slope; the trace end at the last sample moves by the full delta.
                double slope = deltaOffset / getMaxX();
                chartListener.setZeroOffset(zeroingTrace, chartListener.getZeroOffset(zeroingTrace),
                        initialSlope - slope);
                break;
            }
        }

        // Runs for every drag type, so offset drags also report the current time span.
        repaint();
        updateValues();
    }
    
    @Override
    public void mouseMoved(MouseEvent e) {
        // With no trace being zeroed, any move arms a time selection. Otherwise a drag is armed
        // only within 5 pixels of the trace, and a move elsewhere disarms it.
        if( zeroingTrace == -1 ) {
            dragType = DRAG_TIME_SELECTION;
        } else {
            int xPos = e.getX();
            int yPos = e.getY();
            
            // The cursor must be strictly inside the rectangle to arm a drag.
            if( yPos <= chartRect.y || yPos >= chartRect.y + chartRect.height ||
                xPos <= chartRect.x || xPos >= chartRect.x + chartRect.width ) {
                dragType = DRAG_NONE;
                setCursor( defaultCursor );
                return;
            }
            
            int y = getYPosition(xPos);
            
            // A band of 5 pixels above and below the trace's screen y at this column.
            if( yPos < y+5 && yPos > y-5 ) {
                // The right-most LEGEND_LEFT_WIDTH pixels of the plot act as the slope handle;
                // elsewhere on the trace the drag moves the offset.
                if( xPos > chartRect.x + chartRect.width - LEGEND_LEFT_WIDTH ) {
                    dragType = DRAG_SLOPE_OFFSET;
                    setCursor( upDownCursor );
                } else {
                    dragType = DRAG_ZERO_OFFSET;
                    setCursor( moveCursor );
                }
            } else {
                dragType = DRAG_NONE;
                setCursor( defaultCursor );
            }
        }
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // A click in time mode sets both times to 0.0, which clears the selection shading.
        if( zeroingTrace == -1 ) {
            startTime = 0.0;
            stopTime = 0.0;
            repaint();
            updateValues();
        } 
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        // Anchors a zero-width selection at the press point; the drag then widens it.
        if( zeroingTrace == -1 ) {
            dragStartX = e.getX();
            dragEndX = e.getX();
            startTime = convertPositionToTime(dragStartX);
            stopTime = convertPositionToTime(dragEndX);
        } else {
            // The Ctrl state is read only at press, so it holds for the whole drag.
            microAdjust = ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK);
            dragStartY = e.getY();
            dragEndY = e.getY();
            initialOffset = chartListener.getZeroOffset(zeroingTrace);
            initialSlope = chartListener.getZeroSlope(zeroingTrace);
        }
        repaint();
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
        // Disarms until the next mouseMoved picks a drag type again.
        dragType = DRAG_NONE;
    }
    
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    
    @Override
    public void mouseExited(MouseEvent e) {
    }

    private void updateValues() {
        System.out.println( "send back start time, stop time, deltaV, etc... back to browser"  );
        // Sends the current span to the listener; nothing is sent when no listener was given.
        if( chartListener != null ) chartListener.setTimeSpan( startTime, stopTime );
    }
    
    /**
     * Set the time range for which this Chart will be shown.
     * 
     * @param startTime
     * @param stopTime 
     */
    @Override
    public void setTimeSpan(double startTime, double stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
        // A span covering the whole series, e.g. 0 to 2.0 s for 2000 samples at 1000 per second,
        // is stored as no selection.
        if( startTime == 0.0 && stopTime == data.getAt(0).getSize() / data.getAt(0).getSampleRate() )
            this.stopTime = 0.0;
        repaint();
    }

    @Override
    public void setZeroOffset(int sensor, double offset, double slope) {
        // Ignores its arguments and only repaints.
        repaint();
    }
    
    @Override
    public double getZeroOffset(int sensor) {
        return 0.0;
    }
    
    @Override
    public double getZeroSlope(int sensor) {
        return 0.0;
    }
    
    /**
     * "Automatic" and "Raw Data" clear all offsets and reset maxY to force a rescale; "Automatic"
     * also enables auto-zero and "Raw Data" disables it. A legend label selects that trace. Any
     * other item, such as the placeholder, returns to time selection.
     */
    @Override
    public void itemStateChanged( ItemEvent e ) {
        String value = (String) e.getItem();
        if( value.equals( "Automatic" ) ) {
            for (int i=0; i<NUMBER_OF_TRACES; i++) {
                chartListener.setZeroOffset(i, 0.0, 0.0);
            }
            fullEvent.setAutoZero(true);
            maxY = 0.0;
        } else if( value.equals( "Raw Data" ) ) {
            for (int i=0; i<NUMBER_OF_TRACES; i++) {
                chartListener.setZeroOffset(i, 0.0, 0.0);
            }
            fullEvent.setAutoZero(false);
            maxY = 0.0;
        } else {
            // Leaves zeroing mode first, so an item that matches no legend label, such as the
            // placeholder, returns to time selection.
            zeroingTrace = -1;
            dragType = DRAG_NONE;
            // The first trace whose legend label equals the item becomes the zeroed trace.
            for (int i=0; i<data.getSize(); i++) {
                if (value.equals(data.getLegendLabel(i))) {
                    zeroingTrace = i;
                    repaint();
                    updateValues();
                    return;
                }
            }
        }
        repaint();
        updateValues();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Only the "reset" command acts: it clears the zeroed trace's offset and slope, or all
        // three traces when none is zeroed, and forces a rescale.
        if (command != null && command.equals("reset")) {
            if (zeroingTrace == -1) {
                for (int i=0; i< NUMBER_OF_TRACES; i++) {
                    chartListener.setZeroOffset(i, 0.0, 0.0);
                }
            } else {
                chartListener.setZeroOffset(zeroingTrace, 0.0, 0.0);
            }
            maxY = 0.0;
            repaint();
            updateValues();
        }
    }
    
    /**
     * Read by ChartPanel to build its legend and offset choices.
     */
    public SampleSeriesList getData() {
        return data;
    }
}

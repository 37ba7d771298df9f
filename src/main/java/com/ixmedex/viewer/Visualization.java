/*
 * Shows a vehicle image with a red arrow and a text line giving the direction and size of a
 * delta-V over a time span of a FullEvent. The constructor builds an image path from the vehicle
 * code and view, loads the image and waits for it, then computes delta-V over the event's own
 * span. setTimeSpan turns times into sample indices, asks the event for three axis components and
 * repaints; paint projects two of them onto the view's plane and passes that pair to the static
 * drawArrow and drawDeltaV, which VisualizationV4 also uses.
 */
package com.ixmedex.viewer;

import com.ixmedex.io.Constants;
import com.ixmedex.io.events.FullEvent;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public class Visualization extends Canvas implements ChartListener, Constants
{
	//TODO: resize image to height/width of image
	private static final int IMAGE_HEIGHT = 188;
	/**
	 * Fixed drawing size: the image is scaled to it and the arrow centred on it, whatever the
	 * component's actual size.
	 */
	private static final int IMAGE_WIDTH = 318;

	public static final int DISPLAY_BUS = 1;
	public static final int DISPLAY_CRATE = 4;
	public static final int DISPLAY_FIA = 5;
	public static final int DISPLAY_SEDAN = 0;
	public static final int DISPLAY_SUV = 2;
	
	public static final String ASIP_IMAGES_VISUALIZATION = "asip/images/visualization/";
	public static final String BUS_ = "bus_";
	public static final String CRATE_ = "crate_";
	public static final String FIA_ = "fia_";
	public static final String FRONT_JPG = "front.jpg";
	public static final String SEDAN_ = "sedan_";
	public static final String SIDE_JPG = "side.jpg";
	public static final String SUV_ = "suv_";
	public static final String TOP_JPG = "top.jpg";
	
	private static final Logger logger = Logger.getLogger(Visualization.class);
		
	/**
	 * Builds a nine-point arrow along +x with its tail at the origin: a 4-pixel shaft to x 25,
	 * barbs out to y ±11 and the tip at (28,0) after truncation; it is then turned to point along
	 * (X,Y) and filled red at the image centre.
	 */
	public static void drawArrow(Graphics g, double X, double Y)
	{
		int ARROW_LENGTH = 25; 		// length of arrow below head
		int ARROW_WIDTH = 4;  		// width of arrow below head
		int ARROW_HOOK = 10;  		// delta y in arrow head

		int[] xPoints = new int[9];
		int[] yPoints = new int[9];

		xPoints[0] = 0;
		xPoints[1] = xPoints[0] + ARROW_LENGTH;
		xPoints[2] = (int)(xPoints[1] - ARROW_HOOK * Math.cos(Math.PI/4));
		xPoints[3] = (int)(xPoints[2] + ARROW_WIDTH	* Math.cos(Math.PI/4));
		xPoints[4] = (int)(xPoints[3] + ARROW_HOOK * Math.cos(Math.PI/4) + ARROW_WIDTH * Math.cos(Math.PI/4));
		xPoints[5] = xPoints[3];
		xPoints[6] = xPoints[2];
		xPoints[7] = xPoints[1];
		xPoints[8] = xPoints[0];
				
		yPoints[0] = 2;
		yPoints[1] = 2;
		yPoints[2] = (int)(yPoints[1] + ARROW_HOOK * Math.sin(Math.PI/4));
		yPoints[3] = (int)(yPoints[2] + ARROW_WIDTH * Math.sin(Math.PI/4));
		yPoints[4] = yPoints[0] - 2;
		yPoints[5] = -yPoints[3];
		yPoints[6] = -yPoints[2];
		yPoints[7] = -yPoints[1];
		yPoints[8] = -yPoints[0];		
		
    	double theta;
    	// atan alone covers only -90 to 90 degrees, so adding π for negative X gives the full
    	// circle; an X of 0 makes Y/X infinite and yields ±π/2.
    	theta = Math.atan(Y/X);
    	
    	if (X < 0)
    	{
    		theta += Math.PI;
    	}

        Polygon polygon = new Polygon(xPoints, yPoints, 9);
        g.setColor(Color.red);
		Visualization.fillPolygon(g, polygon, theta);	
	}
	
	public static void drawDeltaV(Graphics g, double X, double Y, boolean englishUnits)
	{
    	// now annotate with direction
        g.setColor(Color.black);
        double theta, deg;
		double velocity = Math.sqrt(Math.pow(X, 2) + Math.pow(Y, 2));
        	            	
    	theta = Math.atan(Y / X);
    	if (X < 0)
    		theta += Math.PI;

		// Turns the direction into a heading clockwise from screen-up in (-180,180]: X=1,Y=0 gives
		// 90, X=0,Y=-1 gives 0, X=-1,Y=0 gives -90 and X=1,Y=1 gives 135.
		deg = 360 - (theta * 180 / Math.PI);
		
		while (deg > 360)
			deg -= 360;

		if (deg <= 90) {
			deg = 90 - deg;
		}
		else if (deg <= 270) {
			deg = 90 - deg;
		}
		else if (deg <= 360) {
			deg = 450 - deg;
		}
		
		DecimalFormat df = new DecimalFormat("0.0##");
		StringBuffer buf = new StringBuffer();

		if (englishUnits)
		{
			// Input is read as metres per second and scaled by MPS_TO_MPH for the mph text; the
			// format keeps one to three decimals, e.g. 3.142.
			buf.append(df.format(MPS_TO_MPH * velocity));
			buf.append(" mph at ");
		}
		else
		{
			buf.append(df.format(velocity));
			buf.append(" m/s at ");
		}
    	
		buf.append(df.format(deg));
		buf.append(" degrees");
    	
    	g.drawString(buf.toString(), 5, 20);
	}

	/**
	 * Maps each vertex through a matrix set up with a translation to the image centre (159,94) and
	 * a rotation by theta, truncating to ints, then fills in the current colour.
	 */
	public static void fillPolygon(Graphics g, Polygon p, double theta)
	{
		Matrix_3x3 m = new Matrix_3x3();
		m.identity();
		
		m.translate(IMAGE_WIDTH / 2d, IMAGE_HEIGHT / 2d);
		m.rotate(theta);
		
		int[] xpoints = new int[p.npoints];
		int[] ypoints = new int[p.npoints];
		
		for (int i = 0; i < p.npoints; i++)
		{
			xpoints[i] = (int) m.transformX(p.xpoints[i], p.ypoints[i]);
			ypoints[i] = (int) m.transformY(p.xpoints[i], p.ypoints[i]);
		}
		
		g.fillPolygon(new Polygon(xpoints, ypoints, p.npoints));
	}	
	
	private final double[] deltaV;
	private final boolean englishUnits;
	private final FullEvent fullEvent;
	private Image image;
	private final ShowPerspective showPerspective;
	private double startTime;
	private double stopTime;
	
	public Visualization(Applet applet, FullEvent fullEvent, ShowPerspective showPerspective,
			int visualizationType, boolean englishUnits)
	{
		this.deltaV = new double[3];
		this.fullEvent = fullEvent;
		this.showPerspective = showPerspective;
		this.englishUnits = englishUnits;
	
		// Directory, then vehicle prefix, then view file: DISPLAY_SUV with SHOW_SIDE gives
		// asip/images/visualization/suv_side.jpg; an unknown type adds no prefix.
		StringBuffer filename = new StringBuffer(ASIP_IMAGES_VISUALIZATION);
		
		switch (visualizationType)
		{
		case DISPLAY_BUS:
			filename.append(BUS_);
			break;
			
		case DISPLAY_CRATE:
			filename.append(CRATE_);
			break;
			
		case DISPLAY_FIA:
			filename.append(FIA_);
			break;
			
		case DISPLAY_SEDAN:
			filename.append(SEDAN_);
			break;

		case DISPLAY_SUV:
			filename.append(SUV_);
			break;

		default:
			break;
		}
		
		switch (showPerspective)
		{
		case SHOW_FRONT:
			filename.append(FRONT_JPG);
			break;
			
		case SHOW_SIDE:
			filename.append(SIDE_JPG);
			break;
			
		case SHOW_TOP:
		default:
			filename.append(TOP_JPG);
			break;
		}

		URL url = null;
					
		try
		{
			url = applet.getClass().getResource("/" + filename);
			
			if (url == null)
				url = new URL(applet.getCodeBase(), filename.toString());
				
			logger.info("Visualization image URL:" + url.toString());
			this.image = applet.getImage(url);
			
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image, 0);
			tracker.waitForAll();
		}
		catch (MalformedURLException e)
		{
			// The image then stays null and paint draws nothing.
			logger.error("error creating visualization image URL", e);
		}
		catch (InterruptedException e)
		{
			logger.error("error creating visualization image URL", e);		
		}

		// Needs a non-null fullEvent; the first delta-V uses the event's own start and stop times.
		setTimeSpan(fullEvent.getStartTime(), fullEvent.getStopTime());
	}
	
	public double getZeroOffset(int sensor) {
		return 0d;
	}
	
	public double getZeroSlope(int sensor) {
		return 0d;
	}
    
	public Dimension minimumSize()
    {
    	return new Dimension(IMAGE_WIDTH, IMAGE_HEIGHT);
    }

	public void paint(Graphics g)
    {
    	if (fullEvent == null || image == null)
    		return;
    	
    	g.drawImage(image, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT, this);

    	double xVal = 0d;
    	double yVal = 0d;
    	
    	// Projects onto the view's plane with screen y pointing down; only this pair reaches
    	// drawDeltaV, so the text gives the projected magnitude, not the three-axis one.
    	switch (showPerspective)
		{
		case SHOW_FRONT:
			xVal = deltaV[1];
			yVal = -deltaV[2];
			break;
			
		case SHOW_SIDE:
			xVal = -deltaV[0];
			yVal = deltaV[2];
			break;
			
		case SHOW_TOP:
		default:
			xVal = -deltaV[0];
			yVal = -deltaV[1];
			break;
		}

        // draw arrow
        drawArrow(g, xVal, yVal);
        drawDeltaV(g, xVal, yVal, englishUnits);
    }

    public Dimension preferredSize()
    {
        return new Dimension(IMAGE_WIDTH, IMAGE_HEIGHT);
    }

	/**
	 * Times are multiplied by the first linear-acceleration channel's sample rate, and that
	 * channel's size bounds the range for all three axes; rate 1000 with start 0.05 and stop 0.2
	 * gives samples 50 to 200.
	 */
	public void setTimeSpan(double start, double stop) {
		this.startTime = start;
		this.stopTime = stop;

		int startVal = 0;
		int stopVal = fullEvent.getLinearAcl().getAt(0).getSize();
		// Equal start and stop select the whole channel, from 0 to its size.
		if (start != stop) {
			startVal = (int) (start * fullEvent.getLinearAcl().getAt(0).getSampleRate());
			stopVal = (int) (stop * fullEvent.getLinearAcl().getAt(0).getSampleRate());
			
			// Clip to event range
			startVal	= Math.max(startVal, 0);
			startVal 	= Math.min(startVal, fullEvent.getLinearAcl().getAt(0).getSize());
			stopVal 	= Math.max(stopVal, 0);
			stopVal 	= Math.min(stopVal, fullEvent.getLinearAcl().getAt(0).getSize());

		}

		for (int i = 0; i < 3; i++) {
			deltaV[i] = fullEvent.getDeltaV(i, startVal, stopVal);
		}
		
		repaint();
	}

	public void setZeroOffset(int sensor, double y1, double y2) {
		// TODO: really make something happen for this
		repaint();
	}
}

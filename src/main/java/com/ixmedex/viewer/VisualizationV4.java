/*
 * Draws the same arrow-and-text delta-V picture as Visualization, but from a ready-made image and
 * three crash delta-V components set from outside rather than from event data. paint projects the
 * components for the chosen view as Visualization does; the setters only store values, so a
 * repaint is needed before a change shows.
 */
package com.ixmedex.viewer;

import com.ixmedex.io.Constants;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class VisualizationV4 extends Canvas implements Constants
{
	//TODO: resize image to height/width of image
	private static final int IMAGE_HEIGHT = 188;
	private static final int IMAGE_WIDTH = 318;

	private final ShowPerspective displayType;
	private final Image image;
	private boolean englishUnits;

	/**
	 * Components along x, y and z; displayType decides which two paint uses and with which signs.
	 */
	private double xCrashDeltaV;
	private double yCrashDeltaV;
	private double zCrashDeltaV;

	public VisualizationV4(Image image, ShowPerspective displayType, boolean englishUnits)
	{
		this.image = image;
		this.displayType = displayType;
		this.englishUnits = englishUnits;
	}

	public double getXCrashDeltaV() {
		return xCrashDeltaV;
	}

	public double getYCrashDeltaV() {
		return yCrashDeltaV;
	}

	public double getZCrashDeltaV() {
		return zCrashDeltaV;
	}

	public boolean isEnglishUnits() {
		return englishUnits;
	}

	public Dimension minimumSize()
    {
    	return new Dimension(IMAGE_WIDTH, IMAGE_HEIGHT);
    }

	public void paint(Graphics g)
    {
    	// The image is scaled to the fixed 318x188 size, whatever the component's size.
    	g.drawImage(image, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT, this);

    	double xVal = 0d;
    	double yVal = 0d;
    	
    	switch (displayType)
		{
		case SHOW_FRONT:
			xVal = yCrashDeltaV;
			yVal = -zCrashDeltaV;
			break;
			
		case SHOW_SIDE:
			xVal = -xCrashDeltaV;
			yVal = zCrashDeltaV;
			break;
			
		case SHOW_TOP:
		default:
			xVal = -xCrashDeltaV;
			yVal = -yCrashDeltaV;
			break;
		}

    	// Dividing here cancels drawDeltaV's multiplication by MPS_TO_MPH, so with englishUnits
    	// the stored values appear as mph without conversion.
    	if (englishUnits)
    	{
    		xVal /= MPS_TO_MPH;
    		yVal /= MPS_TO_MPH;
    	}
    	
        Visualization.drawArrow(g, xVal, yVal);
        Visualization.drawDeltaV(g, xVal, yVal, englishUnits);
    }

    public Dimension preferredSize()
    {
        return new Dimension(IMAGE_WIDTH, IMAGE_HEIGHT);
    }

    public void setEnglishUnits(boolean englishUnits) {
    	this.englishUnits = englishUnits;
    }
    
    public void setXCrashDeltaV(double crashDeltaV) {
    	this.xCrashDeltaV = crashDeltaV;
    }
    
    public void setYCrashDeltaV(double crashDeltaV) {
    	this.yCrashDeltaV = crashDeltaV;
    }
    
    public void setZCrashDeltaV(double crashDeltaV) {
    	this.zCrashDeltaV = crashDeltaV;
    }
}

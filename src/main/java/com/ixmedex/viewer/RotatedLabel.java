/*
 * Draws one line of text turned by theta radians about the component's centre. getMinimumSize and
 * getPreferredSize measure the string in the component font, rotate the measured rectangle by
 * theta and round the rotated box up to whole pixels, so a layout can reserve room for the turned
 * text. paint centres the unrotated text box on the component and rotates around that point. A
 * null text counts as an empty string, and the setters only store values without repainting.
 */
package com.ixmedex.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class RotatedLabel extends Canvas
{
	private String text;
	/**
	 * Radians; positive values turn the text clockwise on screen because the y axis points down.
	 */
	private double theta = 0d;
	private int alignment = 1;
	
	public RotatedLabel() {}
	
	public RotatedLabel(double theta) {
		this.theta = theta;
	}

	public RotatedLabel(String text)
	{
		this.text = text;
	}
	
	public RotatedLabel(String text, double theta)
	{
		this.text = text;
		this.theta = theta;
	}

	public RotatedLabel(String text, int alignment)
	{
		this.text = text;
		this.alignment = alignment;
	}
	
	public int getAlignment()
	{
		return alignment;
	}

	/**
	 * The size of the string's bounds rotated by theta. At theta 0 a 60x12 string gives 60x12, at
	 * π/2 12x60, and at π/4 about 51x51.
	 */
	public Dimension getMinimumSize()
	{		
	    AffineTransform at = AffineTransform.getRotateInstance(theta);
		FontRenderContext frc = new FontRenderContext(at, false, true);

		Rectangle2D bounds = getFont().getStringBounds((text != null) ? text : "", frc);
		// Rotating a rectangle anchored at the origin keeps only the text's extent and drops the
		// bounds' own x,y offset.
		Rectangle2D rotated = at.createTransformedShape(
				new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight())).getBounds2D();
		      	
		int width = (int) Math.ceil(rotated.getWidth());
		int height = (int) Math.ceil(rotated.getHeight());		
		
		System.err.printf("min dimension: %fx%f -> %dx%d (%f,%f) for '%s'\n",
				bounds.getWidth(), bounds.getHeight(), width, height, bounds.getX(), bounds.getY(), text);

		return new Dimension(width, height);
	}
	
	public Dimension getPreferredSize()
	{
		Font font = getFont();
		String string = text != null ? text : "";

	    AffineTransform at = AffineTransform.getRotateInstance(theta);
		FontRenderContext frc = new FontRenderContext(at, false, true);
		LineMetrics lineMetrics = font.getLineMetrics(string, frc);	      	      

		// Height comes from the font's line metrics (ascent, descent and leading) instead of from
		// the string bounds.
		float preferredHeight = lineMetrics.getHeight();

		Rectangle2D bounds = font.getStringBounds(string, frc);
		Rectangle2D rotated = at.createTransformedShape(
				new Rectangle2D.Double(0, 0, bounds.getWidth(), preferredHeight)).getBounds2D();
		      	
		int width = (int) Math.ceil(rotated.getWidth());
		int height = (int) Math.ceil(rotated.getHeight());		
		
		System.err.printf("pref dimension: %fx%f -> %dx%d (%f,%f) for '%s'\n",
				bounds.getWidth(), bounds.getHeight(), width, height, bounds.getX(), bounds.getY(), text);

		return new Dimension(width, height);
	}
	
	public String getText()
	{
		return this.text;
	}

	public double getTheta()
	{
		return this.theta;
	}

	public void paint(Graphics og)
	{
		String string = this.text != null ? this.text : "";
		
		Graphics2D g = (Graphics2D) og;
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D bounds = fm.getStringBounds(string, g);
        
        int textWidth = (int) Math.ceil(bounds.getWidth());
        int textHeight = (int) Math.ceil(bounds.getHeight());
        
        int width = getWidth();
        int height = getHeight();
           	
        g.setBackground(Color.white);
        g.setColor(Color.black);
        // Moving the origin to the centre first makes the rotation pivot on the middle of the
        // component rather than on its top-left corner.
        g.translate(width / 2.0, height / 2.0);
        g.rotate(theta);
        
        // Shifted back by half the unrotated box in the rotated frame, so the box centre sits on
        // the pivot; a 60x12 box starts at (-30,-6).
        g.translate(-textWidth / 2.0, -textHeight / 2.0);

        // Bounds y is negative, measured up from the baseline, so a baseline at -y puts the top of
        // the bounds on the shifted origin.
        g.drawString(string, 0f, -(float) bounds.getY());
	}

	public void setAlignment(int al)
	{
		this.alignment = al;
	}
	
	public void setSize(int width, int height)
	{
		System.err.printf("setSize called %d x %d for '%s'\n", width, height, text);
		super.setSize(width, height);
	}

	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setTheta(double theta) {
		this.theta = theta;
	}
}

/*
 * Canvas that paints one filled bar in the given color, lineLength by lineThickness, at a fixed 8
 * pixels from the top, then restores the Graphics color.
 */
package com.ixmedex.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class HorizontalLine extends Canvas {
	private final Color color;
	private final int	lineLength;
	private final int	lineThickness;
	
	public HorizontalLine(Color color, int lineWidth, int lineHeight) {
		this.color = color;
		this.lineLength = lineWidth;
		this.lineThickness = lineHeight;
	}

	public void paint(Graphics g) {
		Color saveColor = g.getColor();
		g.setColor(color);
		
		int x = 0;
		int y = 8;
		g.fillRect(x, y, lineLength, lineThickness);
		
		g.setColor(saveColor);
	}
}

/*
 * AWT canvas that shows text on a white background, splitting it at embedded newlines and wrapping
 * long lines at spaces. The recursive drawText serves both sizing and painting: preferredSize runs
 * it with drawing off on a 1x1 off-screen image to total the line heights for a width capped at
 * trueWidth, while paint runs it with drawing on at the canvas's actual width. setText only stores
 * the string; nothing here triggers a repaint.
 */
package com.ixmedex.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public class DisplayText extends Canvas {
	
	private static Logger logger = Logger.getLogger(DisplayText.class);
	private		  String	  text;
	private		  int         trueWidth;
	private		  Color		  colorText;
	/**
	 * Added with two BORDERs to every measured line width, so wrapping and the preferred width
	 * both leave this slack.
	 */
	private final static int  FUDGE_FACTOR = 20 /*insets*/;
	private final static int  BORDER = 3;
	
	public DisplayText(String text) {
		this(text, null);
	}
	
	public DisplayText(String text, Font font) {
		this.text = text;
		this.colorText = Color.black;
		// Upper bound on the preferred width; longer text is wrapped to fit it.
		this.trueWidth = 600;
		
		if (font != null)
			setFont(font);
		
		logger.info("displayText: " + text);
	}
	
	//
	// methods
	//
	
	public void setText(String text) {
		this.text = text;
	}
	
	public Dimension preferredSize() {	
		Image offScreenBuffer = createImage(1, 1); 
		// createImage may return null on some platforms, so fall back to a BufferedImage
		// created via reflection.
		
		if (offScreenBuffer == null) {
			try { 
				Class imageClass = Class.forName("java.awt.image.BufferedImage"); 
				Constructor con = imageClass.getConstructor(int.class, int.class, int.class); 
				
				offScreenBuffer = (Image)con.newInstance(new Integer(1), new Integer(1), new Integer(1)); 
			} catch (Exception e) { 
				logger.error("error creating buffered image", e);
			}
		}
		
		Graphics g = offScreenBuffer.getGraphics();
		
		if (g != null) {
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			
			if (text != null && text.length() > 0) {
				int length = text.length();
				char[] textBuffer = new char[length];
				text.getChars(0, length, textBuffer, 0);
				
				int textWidth = fm.charsWidth(textBuffer, 0, length) + FUDGE_FACTOR + 2 * BORDER;
				int width = Math.min(textWidth, trueWidth);
				int height = drawText(g, textBuffer, 0, length, 0, width, false);
				g.dispose();
				
				return new Dimension(width, height);
			}
			g.dispose();
		}
		
		// Reached for null or empty text or when no Graphics is available; the size is then zero.
		invalidate();
		return new Dimension(0, 0);
	}

	/**
	 * Returns the total height of the lines made from text[offset, offset+length), drawing them
	 * from baseline y only when draw is set. Example: "ab\ncd" splits into "ab" at offset 0 and
	 * "cd" at offset 3.
	 */
	private int drawText(Graphics g, char[] text, int offset, int length, int y, int width, boolean draw) {
		FontMetrics fm = g.getFontMetrics();
		String buffer = new String(text, offset, length);
		int index = buffer.indexOf("\n");
		
		// If the string contains an embedded newline, then draw each line separately
		
		if (index >= 0) {
			int height = drawText(g, text, offset, index, y, width, draw);
			height += drawText(g, text, offset+(index+1), length-(index+1), y+height, width, draw);
			
			return height;
		}
		
		// Check whether the line would exceed the width of the canvas; if so, wrap at the last
		// space that makes it fit
		
		int w = fm.charsWidth(text, offset, length) + FUDGE_FACTOR + 2 * BORDER;
		
		// Scans back from the end for a space whose prefix fits, draws that prefix, skips the run
		// of spaces after it and recurses on the rest; with no such space the line stays whole
		// even though too wide.
		if (w > width) {
			for (int i=length-1; i>=0; i--) {
				if (text[offset+i] == ' ') {
					int end = i;
					w = fm.charsWidth(text, offset, end) + FUDGE_FACTOR + 2 * BORDER;
					
					if (w <= width) {
						int height = drawText(g, text, offset, end, y, width, draw);
						
						while (i+1 < length && text[offset+i+1] == ' ')
							i = i + 1;
						
						height += drawText(g, text, offset+i+1, length-(i+1), y+height, width, draw);
						return height;
					}
				}
			}
		}
			
		if (draw) {
			g.drawChars(text, offset, length, BORDER, y);
		}
		
		return fm.getHeight();
	}

	public void paint(Graphics g) {
		super.paint(g);
		
		Dimension size = getSize();
		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);
		
		if (text != null) {
			g.setColor(this.colorText);
			g.setFont(getFont());
			int length = text.length();
			char[] textBuffer = new char[length];
			text.getChars(0, length, textBuffer, 0);
			FontMetrics fm = g.getFontMetrics();
			
			drawText(g, textBuffer, 0, length, fm.getMaxAscent()+fm.getLeading(), getSize().width, true);
		}
	}
}

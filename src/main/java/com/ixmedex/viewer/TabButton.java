/*
 * Draws a tab-shaped label that acts as a button: a mouse press marks it selected, sends one
 * ActionEvent to its single listener and repaints. The selected and unselected looks are each
 * drawn once into their own offscreen image and reused until the component size changes. The
 * button never clears its own selection; outside code does that through setSelected.
 */
package com.ixmedex.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.apache.log4j.Logger;

public class TabButton extends Canvas implements MouseListener
{
	/**
	 * Fixed 50x20 size, returned through the older minimumSize and preferredSize hooks that AWT's
	 * getMinimumSize and getPreferredSize call by default.
	 */
	private static final int MINIMUM_WIDTH = 50;
	private static final int MINIMUM_HEIGHT = 20;

	private static Logger logger = Logger.getLogger(TabButton.class);
	/**
	 * Pixels the unselected tab starts below the top edge, so it sits lower than the selected one.
	 */
	private static int NO_FOCUS_SHRINK = 2;
	
	private final String label;
	private String actionCommand;
	/**
	 * Only one listener is kept; addActionListener replaces any earlier one.
	 */
	private ActionListener listener;
	
	private boolean haveFocus;
	
	/**
	 * Cached looks, null until first painted and rebuilt whenever their size no longer matches the
	 * component.
	 */
	private Image imgFocus;
	private Image imgNoFocus;
	
	TabButton(String label)
	{
		this.label = new String(label);
		haveFocus = false;
		
        addMouseListener(this);
	}
	
	public String getLabel() { return label; }
	
	public void setActionCommand(String actionCommand) { this.actionCommand = actionCommand; }
	public String getActionCommand() { return actionCommand; }
	public void addActionListener(ActionListener listener) { this.listener = listener; }

	public void setSelected(boolean selected) {
		if (haveFocus != selected) {
			haveFocus = selected;
			repaint();
		}
	}

    public Dimension preferredSize()
    {
    	return new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT);
    }
    
    public Dimension minimumSize()
    {
    	return new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT);
    }

    /**
     * Skips AWT's default background clear; each cached image covers the whole component anyway.
     */
    public void update(Graphics g)
    {
    	paint(g);
    }

    public void paint(Graphics g)
    {
    	Dimension d = getSize();

    	int halfOfHeight = d.height / 2;

    	if (haveFocus)
    	{
    		if (imgFocus == null ||
    			imgFocus.getWidth(null) != d.width || imgFocus.getHeight(null) != d.height)
    		{
    			// createImage gives null while the component is not displayable; nothing is drawn
    			// then and the next paint tries again.
    			imgFocus = createImage(d.width, d.height);
    			
    			if (imgFocus != null)
    			{
	    			Graphics gr = imgFocus.getGraphics();
	    			
	    			FontMetrics fm = gr.getFontMetrics();
	    			int fontHeight = fm.getAscent();
	    			
	    			gr.setColor(Color.white);
	    			gr.fillRect(0, 0, d.width, d.height);
	    			
	    			gr.setColor(Color.black);
	    			// A baseline at half the height plus half the ascent roughly centres the text;
	    			// height 20 and ascent 12 give a baseline at 16.
	    			gr.drawString(label, 7, halfOfHeight + fontHeight / 2);
	
	    			gr.setColor(Color.gray);
					// Quarter arcs of a 10-pixel-wide ellipse round the top corners; the bottom
					// edge is left open.
					gr.drawArc(0, 0, 10, d.height, 180, -90);
					gr.drawLine(0, halfOfHeight, 0, d.height);
					gr.drawLine(5, 0, d.width - 5, 0);
					gr.drawArc(d.width - 11, 0, 10, d.height, 90, -90);
					gr.drawLine(d.width - 1, halfOfHeight, d.width - 1, d.height);
    			}
    		}
    		
    		if (imgFocus != null)
    			g.drawImage(imgFocus, 0, 0, d.width, d.height, null);
    	}
    	else
    	{
    		if (imgNoFocus == null || 
    			imgNoFocus.getWidth(null) != d.width || imgNoFocus.getHeight(null) != d.height)
    		{
    			imgNoFocus = createImage(d.width, d.height);

    			if (imgNoFocus != null)
    			{
	    			Graphics gr = imgNoFocus.getGraphics();
	    			
					FontMetrics fm = gr.getFontMetrics();
					int fontHeight = fm.getAscent();
					
					gr.setColor(Color.white);
					gr.fillRect(0, 0, d.width, d.height);
					
					gr.setColor(Color.lightGray);
					// Light grey body made of rounded top corners, square lower side strips and a
					// middle rectangle, all starting NO_FOCUS_SHRINK pixels down.
					gr.fillArc(0, NO_FOCUS_SHRINK, 10, d.height - NO_FOCUS_SHRINK, 180, -90);
					gr.fillRect(0, halfOfHeight, 5, d.height - halfOfHeight);
					
					gr.fillRect(5, NO_FOCUS_SHRINK, d.width - 11, d.height - NO_FOCUS_SHRINK);
					
					gr.fillArc(d.width - 12, NO_FOCUS_SHRINK, 12, d.height - NO_FOCUS_SHRINK, 90, -90);
					gr.fillRect(d.width - 6, halfOfHeight, 6, d.height - halfOfHeight);
					
					gr.setColor(Color.black);
					gr.drawString(label, 6, halfOfHeight + fontHeight / 2 + NO_FOCUS_SHRINK / 2);
					
					gr.setColor(Color.gray);
					gr.drawArc(0, NO_FOCUS_SHRINK, 10, d.height - NO_FOCUS_SHRINK, 180, -90);
					gr.drawLine(0, halfOfHeight, 0, d.height);
					gr.drawLine(5, NO_FOCUS_SHRINK, d.width - 5, NO_FOCUS_SHRINK);
					gr.drawArc(d.width - 11, NO_FOCUS_SHRINK, 10, d.height - NO_FOCUS_SHRINK, 90, -90);
					gr.drawLine(d.width - 1, halfOfHeight, d.width - 1, d.height);
    			}
    		}

    		if (imgNoFocus != null)    		
    			g.drawImage(imgNoFocus, 0, 0, d.width, d.height, null);
    	}		
    }

	/* MouseListener stuff */
	public void mouseClicked(MouseEvent e) {  }
	
	public void mousePressed(MouseEvent e)
	{
		haveFocus = true;
		
		if (listener != null)
		{
			// Event id 0 with the current action command, which is null unless setActionCommand
			// was called.
			ActionEvent event = new ActionEvent(this, 0, actionCommand);
			listener.actionPerformed(event);
		}
		
		repaint();
	}
	
	public void mouseReleased(MouseEvent e) {  }
	public void mouseEntered(MouseEvent e) { setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); }
	public void mouseExited(MouseEvent e) { setCursor(Cursor.getDefaultCursor()); }	
}

/*
 * Canvas that draws a single legend entry, a colored bar of lineLength pixels followed by its
 * label, with the same positions as an entry in Legend but with line length and margin set per
 * instance.
 */
package com.ixmedex.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class LegendElement 
    extends Canvas 
{
    private final String text;
    private final Color color;
    private final int lineLength;
    private final int margin;
    
    public LegendElement(final String text, final Color color, final int lineLength, final int margin) {
        this.text = text;
        this.color = color;
        this.lineLength = lineLength;
        this.margin = margin;
    }

    public String getText() {
        return text;
    }
    
    public Color getColor() {
        return color;
    }

    public void paint(Graphics g) {
        int xPos = 55;
        g.setColor(color);
        // The bar starts at x = 55 and y = 8, and the label follows one margin later with its
        // baseline at y = 12.
        g.fillRect(xPos, 8, lineLength, 4);
        xPos += lineLength + margin;
        g.setColor(Color.black);
        g.drawString(text, xPos, 12);
        FontMetrics fm = g.getFontMetrics();
        byte[] buffer = text.getBytes();
        xPos += fm.bytesWidth(buffer, 0, buffer.length) + (margin * 2);
    }
}

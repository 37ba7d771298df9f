/*
 * Canvas that draws a row of legend entries left to right from x = 55, each a colored bar followed
 * by its label. addItem keeps text and color in two parallel vectors of equal length, so entry i
 * pairs itemText[i] with itemColor[i], and paint advances x by each label's measured width.
 */
package com.ixmedex.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Legend 
    extends Canvas 
{
    private static Logger logger = Logger.getLogger(Legend.class);

    private static final int LINE_LENGTH = 8;
    private static final int MARGIN = 3;
    
    private final Vector<String> itemText = new Vector<>();
    private final Vector<Color> itemColor = new Vector<>();
    
    public Legend() {
        setSize(300, 25);
    }
    
    public void addItem(String text, Color color) {
        itemText.addElement(text);
        itemColor.addElement(color);
    }
    
    public void paint(Graphics g) {
        g.setFont(IWIViewer.getDefaultFont());
        int xPos = 55;
        for (int i = 0; i < itemText.size(); i++) {
            String text = itemText.elementAt(i);
            Color color = itemColor.elementAt(i);
            g.setColor(color);
            // An 8 by 4 bar at y = 8 sits beside the text, whose baseline is at y = 12.
            g.fillRect(xPos, 8, LINE_LENGTH, 4);
            xPos += LINE_LENGTH + MARGIN;
            g.setColor(Color.black);
            g.drawString(text, xPos, 12);
            FontMetrics fm = g.getFontMetrics();
            byte[] buffer = text.getBytes();
            // The next entry starts after the label's width plus two margins, 6 pixels, measured
            // on the label's bytes in the platform charset.
            xPos += fm.bytesWidth(buffer, 0, buffer.length) + MARGIN * 2;
        }
    }
}

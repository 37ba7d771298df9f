/*
 * Contract for objects that render themselves onto a supplied Graphics2D.
 */
package com.ixmedex.viewer;

import java.awt.Graphics2D;

public interface Drawable {
	public void draw(Graphics2D g2d);
}

/*
 * Renders Visualization.drawArrow onto an off-screen 318 by 188 image for three delta-V
 * directions. For each, it checks through the bounding box of the exactly red pixels that the
 * arrow runs from near the centre in the expected screen direction, with y growing downward.
 */
package com.ixmedex.viewer;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class VisualizationTest {

	/** The bounds of the red pixels of an arrow drawn for delta-V (x, y) about the centre (159, 94). */
	private static Rectangle arrow(double x, double y) {
		BufferedImage image = new BufferedImage(318, 188, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Visualization.drawArrow(g, x, y);
		g.dispose();
		Rectangle red = null;
		for (int row = 0; row < image.getHeight(); row++) {
			for (int col = 0; col < image.getWidth(); col++) {
				if (image.getRGB(col, row) == Color.red.getRGB()) {
					red = (red == null) ? new Rectangle(col, row, 1, 1) : red.union(new Rectangle(col, row, 1, 1));
				}
			}
		}
		// Stays null when no pixel equals Color.red exactly, so the caller's assertions would then
		// stop with a NullPointerException rather than an assertion message.
		return red;
	}

	@Test
	public void theArrowPointsTheWayItsHeadingReads() {
		Rectangle right = arrow(1, 0);
		assertTrue(right.toString(), right.x >= 158 && right.x + right.width > 180 && right.height < 30);

		Rectangle up = arrow(0, -1);
		assertTrue(up.toString(), up.y + up.height <= 96 && up.y < 70 && up.width < 30);

		Rectangle leftDown = arrow(-1, 1);
		assertTrue(leftDown.toString(), leftDown.x < 145 && leftDown.y + leftDown.height > 110
				&& leftDown.x + leftDown.width <= 162 && leftDown.y >= 92);
	}
}

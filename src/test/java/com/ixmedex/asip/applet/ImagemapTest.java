/*
 * Checks that the Imagemap applet, given an image and named polygon areas as parameters, starts
 * with its selected names filled in red and that a mouse press toggles a whole area. The host
 * passes a names list and one point list per name. "doors_1" is a second polygon that the press at
 * (150, 150) shows belongs to "doors".
 */
package com.ixmedex.asip.applet;

import static com.ixmedex.TestHost.*;
import static org.junit.Assert.*;

import com.ixmedex.TestHost;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagemapTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Splits a comma list into a set, so the selected names compare without regard to order.
	 */
	private static Set<String> names(String list) {
		return new HashSet<>(Arrays.asList(list.split(",")));
	}

	// J20
	@Test
	public void aClickTogglesEveryPartOfAnArea() throws Exception {
		String image = getClass().getResource("/asip/images/visualization/sedan_top.jpg").toString();
		TestHost host = new TestHost(folder.getRoot(), "image", image, "names", "hood,doors,ghost,bad",
				"hood", "20,40,90,40,90,150,20,150", "doors", "120,20,220,20,220,60,120,60",
				"doors_1", "120,130,220,130,220,170,120,170", "bad", "1,2,x,4,5,6", "selectedNames", "hood");
		Imagemap map = host.show(new Imagemap(), 340, 220);
		try {
			assertEquals("hood", map.getSelectedAreaNames());
			// (50, 100) lies inside hood's rectangle, 20..90 by 40..150, so the preselected area
			// is painted red there.
			assertEquals(Color.red.getRGB(), paint(map).getRGB(50, 100));

			// (150, 150) is only inside doors_1, yet "doors" becomes selected and its first
			// polygon at (150, 40) turns red.
			onEventThread(() -> mouse(map, MouseEvent.MOUSE_PRESSED, 150, 150));
			assertEquals(names("hood,doors"), names(map.getSelectedAreaNames()));
			assertEquals(Color.red.getRGB(), paint(map).getRGB(150, 40));

			// Pressing inside doors and then inside hood deselects both, leaving an empty name
			// list.
			onEventThread(() -> mouse(map, MouseEvent.MOUSE_PRESSED, 150, 40));
			onEventThread(() -> mouse(map, MouseEvent.MOUSE_PRESSED, 50, 100));
			assertEquals("", map.getSelectedAreaNames());
			assertNotEquals(Color.red.getRGB(), paint(map).getRGB(150, 150));

			// (5, 5) is outside every polygon, so the press changes nothing.
			onEventThread(() -> mouse(map, MouseEvent.MOUSE_PRESSED, 5, 5));
			assertEquals("", map.getSelectedAreaNames());
		} finally {
			host.close();
		}
	}
}

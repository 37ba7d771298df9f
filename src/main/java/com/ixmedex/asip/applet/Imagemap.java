/*
 * Shows an image as a clickable map whose named areas, each made of one or more polygons, the user
 * can switch on and off. init reads the "image" parameter and the comma list in "names". For each
 * name it reads a coordinate parameter plus optional name_1, name_2 and so on, and preselects
 * areas listed in "selectedNames". All parts go into polygons and highlighted parts into selected,
 * which paint fills red over the image. The mouse listener toggles every part of the clicked area
 * at once, and getSelectedAreaNames reports the selected area names.
 */
package com.ixmedex.asip.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Imagemap extends Applet {
	protected Image image;
	/**
	 * Every part of every area, in parameter order; findpolygon tests them in this order, so where
	 * parts overlap the earliest listed area takes the click.
	 */
	protected Vector polygons;
	/**
	 * Parts currently highlighted; init and the listener add or remove all parts of an area
	 * together.
	 */
	protected Vector selected;

	@Override
	public void init() {

		this.image = getImage(getDocumentBase(), getParameter("image"));

		Vector names = getAreaNames();

		String selectedNames = getParameter("selectedNames");
		// Commas at both ends let indexOf match whole names only, so ",ab," does not contain
		// ",a,".
		selectedNames = "," + selectedNames + ",";

		selected = new Vector();

		polygons = new Vector();
		Iterator nameIterator = names.iterator();
		boolean bSelected = false;
		while (nameIterator.hasNext()) {
			bSelected = false;
			String name = (String) nameIterator.next();

			ImagemapPolygon p = getPolygonParameter(name);

			// If the base parameter is missing or has a non-integer token, the area and all its
			// extra parts are skipped.
			if (p == null) {
				continue;
			}

			bSelected = selectedNames.indexOf("," + name + ",") > -1;

			polygons.addElement(p);
			if (bSelected) {
				selected.addElement(p);
			}

			// additional parts of the same area are given as name_1, name_2, ...
			for (int i = 1; getParameter(name + "_" + String.valueOf(i)) != null; i++) {
				// The loop stops at the first missing index, so name_3 is never read without
				// name_2; a malformed part is skipped but later indexes are still tried.
				p = getPolygonParameter(name + "_" + String.valueOf(i));
				if (p == null) {
					continue;
				}
				// Parts take the base name so clicks and getSelectedAreaNames treat them as one
				// area.
				p.name = name;
				polygons.addElement(p);
				if (bSelected) {
					selected.addElement(p);
				}
			}

		}
		addMouseListener(new Listener());
	}

	@Override
	public void destroy() {
		image.flush();
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
		colorSelected(g);
	}

	@Override
	public void update(Graphics g) {
		// Calling paint directly skips the default clearing of the background.
		paint(g);
	}

	protected void colorSelected(Graphics g) {
		Iterator iterator = selected.iterator();
		ImagemapPolygon p;

		g.setColor(Color.red);
		while (iterator.hasNext()) {
			p = (ImagemapPolygon) iterator.next();
			g.fillPolygon(p.xpoints, p.ypoints, p.npoints);
		}
	}

	/**
	 * Returns null when the parameter is absent or any token fails Integer.parseInt, which
	 * includes tokens with spaces such as "10, 20".
	 */
	protected ImagemapPolygon getPolygonParameter(String name) {
		String value = getParameter(name);
		if (value == null) {
			return null;
		}

		StringTokenizer st;
		try {
			st = new StringTokenizer(value, ",");
		} catch (NoSuchElementException e) {
			return null;
		}

		// Two tokens make one point, so "10,20,30,40,50,60" gives 3 points; an odd last token is
		// left out.
		int count = st.countTokens() / 2;
		int[] x = new int[count];
		int[] y = new int[count];

		try {
			int counter = 0;
			while (counter < count) {
				x[counter] = Integer.parseInt(st.nextToken());
				y[counter] = Integer.parseInt(st.nextToken());
				counter++;
			}
		} catch (NumberFormatException e) {
			return null;
		}

		return new ImagemapPolygon(name, x, y, count);
	}

	/**
	 * StringTokenizer drops empty tokens, so "a,,b" gives a and b; a missing "names" parameter
	 * gives an empty list and so no areas.
	 */
	protected Vector getAreaNames() {
		Vector names = new Vector();

		String value = getParameter("names");
		if (value == null) {
			return names;
		}

		try {
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens()) {
				String name = st.nextToken();
				names.add(name);
			}
		} catch (NoSuchElementException e) {
			return null;
		}

		return names;

	}

	/**
	 * A Hashtable collapses the parts of one area, so parts door, door, roof give "door,roof" or
	 * "roof,door" in hash order; nothing selected gives "".
	 */
	public String getSelectedAreaNames() {
		Iterator iterator = selected.iterator();
		ImagemapPolygon p;
		Hashtable selectedNamesHash = new Hashtable();
		String selectedNames = "";

		while (iterator.hasNext()) {
			p = (ImagemapPolygon) iterator.next();
			selectedNamesHash.put(p.name, "");
		}

		for (Enumeration enums = selectedNamesHash.keys(); enums
				.hasMoreElements();) {
			if (!selectedNames.equalsIgnoreCase("")) {
				selectedNames = selectedNames + ",";
			}

			selectedNames = selectedNames + (String) enums.nextElement();
		}

		System.out.println("selectedAreaNames: " + selectedNames);

		return selectedNames;
	}

	class Listener extends MouseAdapter {
		private ImagemapPolygon lastpolygon;

		@Override
		public void mousePressed(MouseEvent e) {
			ImagemapPolygon p;
			Vector vector;
			Iterator iterator;
			Graphics g;
			boolean bSelected = false;
			int i;

			vector = findpolygon(e);

			if (vector != null) {
				iterator = vector.iterator();
				g = getGraphics();

				i = 0;

				while (iterator.hasNext()) {
					p = (ImagemapPolygon) iterator.next();

					if (p == null) {
						break;
					}

					// the first part decides whether the whole area is toggled on or off
					if (i == 0) {
						bSelected = isSelected(p.name);
					}
					// Deselected parts are filled white rather than redrawn from the image until
					// the next paint.
					if (bSelected) {
						selected.remove(p);
						g.setColor(Color.white);
					} else {
						selected.add(p);
						g.setColor(Color.red);
					}
					g.fillPolygon(p.xpoints, p.ypoints, p.npoints);
					i++;
				}
				g.dispose();

			}

		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		/**
		 * Returns null on a miss, or on a hit all parts sharing the hit part's name, matched
		 * ignoring case.
		 */
		protected Vector findpolygon(MouseEvent e) {
			ImagemapPolygon p;
			int x = e.getX();
			int y = e.getY();
			int i;

			for (i = 0; i < polygons.size(); i++) {
				p = (ImagemapPolygon) polygons.elementAt(i);
				if (p.contains(x, y)) {
					return findpolygonByName(p.name);
				}
			}

			return null;
		}

		protected Vector findpolygonByName(String name) {
			ImagemapPolygon p;
			Vector vector = new Vector();

			int i;

			for (i = 0; i < polygons.size(); i++) {
				p = (ImagemapPolygon) polygons.elementAt(i);

				if (p.name.equalsIgnoreCase(name)) {
					vector.add(p);
				}
			}

			return vector;
		}

		/**
		 * Ignores case like findpolygonByName, whereas init's selectedNames test is
		 * case-sensitive.
		 */
		protected boolean isSelected(String name) {
			Iterator iterator = selected.iterator();
			while (iterator.hasNext()) {
				ImagemapPolygon p = (ImagemapPolygon) iterator.next();

				if (p.name.equalsIgnoreCase(name)) {
					return true;
				}
			}

			return false;
		}

	}

	/**
	 * A Polygon tagged with the name of the area it belongs to.
	 */
	static class ImagemapPolygon extends Polygon {
		String name;

		public ImagemapPolygon(String name, int[] x, int[] y, int count) {
			super(x, y, count);

			this.name = name;
		}

	}
}

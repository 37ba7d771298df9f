package com.ixmedex.io.util;

import java.awt.Color;
import java.util.Vector;

public class SampleSeriesList {
	/**
	 * getColor(i) and getLegendLabel(i) match getAt(i) only if every series was added through the
	 * three-argument add.
	 */
	private final Vector<SampleSeries> series;
	private final Vector<Color> colors;
	private final Vector<String> legendLabels;
	private String legendUnits;
	// legendUnits: assume consistent for all samples in a series
	private double scale; // used for maxval

	/**
	 * @param legendUnits - class argument for keeping track of units
	 */
	public SampleSeriesList(String legendUnits) {
		this.legendUnits = legendUnits;
		series = new Vector<SampleSeries>();
		colors = new Vector<Color>();
		legendLabels = new Vector<String>();
		scale = 1.0;
	}

	public SampleSeries getAt(int index) throws ArrayIndexOutOfBoundsException {
		return series.elementAt(index);
	}

	/**
	 * Replaces only the series; the color and label at that index stay.
	 */
	public void setAt(int index, SampleSeries series) throws ArrayIndexOutOfBoundsException {
		this.series.set(index, series);
	}

	/**
	 * @return - String units the units that this SeriesList is dealing with.
	 */
	public String getLegendUnits() {
		return legendUnits;
	}

	public void setLegendUnits(String legendUnits) {
		this.legendUnits = legendUnits;
	}

	/**
	 * @param index
	 * @return - Color the color worth of the specific index
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public Color getColor(int index) throws ArrayIndexOutOfBoundsException {
		return colors.elementAt(index);
	}

	/**
	 * @param index
	 * @return - String - the LegendLabel of the index 
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public String getLegendLabel(int index) throws ArrayIndexOutOfBoundsException {
		return legendLabels.elementAt(index);
	}

	/**
	 * @param sampleSeries
	 */
	public void add(SampleSeries sampleSeries) {
		series.addElement(sampleSeries);
	}

	/**
	 * @param sampleSeries
	 * @param legendLabel
	 * @param color
	 */
	public void add(SampleSeries sampleSeries, String legendLabel, Color color) {
		series.addElement(sampleSeries);
		colors.addElement(color);
		legendLabels.addElement(legendLabel);
	}

	public int getSize() {
		return series.size();
	}

	/**
	 * Void function. Supply two index's to swap the vector elements within the object
	 * @param index_a
	 * @param index_b
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public void Swap(int index_a, int index_b) throws ArrayIndexOutOfBoundsException {
		// Swaps only the series; colors and labels stay put, so each index keeps its old color and
		// label.
		SampleSeries pTemp = series.elementAt(index_a);
		series.setElementAt(series.elementAt(index_b), index_a);
		series.setElementAt(pTemp, index_b);
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * This function loops through the entire vector and compares the highest value of 
	 * each index with the current running max. Returns the absolute value max value of
	 * the entire Vector.
	 * 
	 * @return double the maximum vector value
	 */
	public double getMaxValue() {

		// An empty list returns 0. The result is the largest scaled magnitude: samples -3 and 2
		// with scale 2 give 6.
		double max = 0.0;

		for (int i=0; i<getSize(); i++) {
			SampleSeries pT = getAt(i);
			for (int j=0; j<pT.getSize(); j++) {
				double val = pT.getAt(j)*scale;
				max = Math.max(Math.abs(val), max);
			}
		}

		return max;
	}


}

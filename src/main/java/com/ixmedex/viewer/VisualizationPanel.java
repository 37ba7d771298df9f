/*
 * Stacks a top-view and a side-view Visualization of one event in a two-row grid and forwards
 * time-span and zero-offset calls to both, so the two views show the same span.
 */
package com.ixmedex.viewer;

import com.ixmedex.io.events.FullEvent;

import java.applet.Applet;
import java.awt.GridLayout;
import java.awt.Panel;

import org.apache.log4j.Logger;

public class VisualizationPanel extends Panel implements ChartListener
{
	private final static Logger logger = Logger.getLogger(VisualizationPanel.class);
	
	private final Visualization visualizationTop;
	private final Visualization visualizationSide;
	
	public VisualizationPanel(Applet applet, FullEvent fullEvent,
			int visualizationType, boolean englishUnits)
	{
		// Each view loads its own image and computes its own delta-V from the event.
		this.visualizationTop =
			new Visualization(applet, fullEvent, ShowPerspective.SHOW_TOP, visualizationType, englishUnits);
		this.visualizationSide =
			new Visualization(applet, fullEvent, ShowPerspective.SHOW_SIDE, visualizationType, englishUnits);
		
		setLayout(new GridLayout(2, 1));
		
		add(visualizationTop);
		add(visualizationSide);
	}

	public void setTimeSpan(double start, double stop)
	{
		visualizationTop.setTimeSpan(start, stop);
		visualizationSide.setTimeSpan(start, stop);
	}
	
	public void setZeroOffset(int sensor, double y1, double y2)
	{
		visualizationTop.setZeroOffset(sensor, y1, y2);
		visualizationSide.setZeroOffset(sensor, y1, y2);
	}

	/**
	 * Returns 0 for any sensor without consulting the views.
	 */
	public double getZeroOffset(int sensor)
	{
		return 0d;
	}

	public double getZeroSlope(int sensor)
	{
		return 0d;
	}
}

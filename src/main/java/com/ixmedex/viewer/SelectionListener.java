/*
 * Callbacks for when a selection starts, changes and finishes, each given a Grapher and a
 * DataWindow.
 */
package com.ixmedex.viewer;

public interface SelectionListener
{
	public void selectionChanged(Grapher grapher, DataWindow window);
	public void selectionFinished(Grapher grapher, DataWindow window);
	public void selectionStarted(Grapher grapher, DataWindow window);
}

/*
 * One callback, viewableChanged, receiving a Grapher and a DataWindow.
 */
package com.ixmedex.viewer;

public interface ViewableListener
{
	public void viewableChanged(Grapher grapher, DataWindow window);
}

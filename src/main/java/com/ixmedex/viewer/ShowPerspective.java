/*
 * Chooses the view a visualization draws: top, side or front image.
 */
package com.ixmedex.viewer;

enum ShowPerspective
{
	SHOW_TOP,
	SHOW_SIDE,
	SHOW_FRONT
};

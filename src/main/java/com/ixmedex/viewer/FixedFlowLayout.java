/*
 * FlowLayout variant whose preferred and minimum sizes come from where the children currently sit
 * rather than from their preferred sizes, so they reflect the last layoutContainer pass.
 */
package com.ixmedex.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;

public class FixedFlowLayout extends FlowLayout {
	public FixedFlowLayout() {
		super();
	}
	
	public FixedFlowLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

	public FixedFlowLayout(int align) {
		super(align);
	}

	public void layoutContainer(Container target) {
		super.layoutContainer(target);
	}

	public Dimension preferredLayoutSize(Container target) {
		super.preferredLayoutSize(target);
		
		Component[] children = target.getComponents();
		Rectangle r = new Rectangle();
		
		Dimension layoutSize = new Dimension(0, 0);
		
		// Bounding box of the children's current bounds; before any layout those bounds may all be
		// zero.
		for (Component child : children) {
			child.getBounds(r);
			int right = r.x + r.width;
			int bottom = r.y + r.height;
			
			if (layoutSize.width < right)
				layoutSize.width = right;
	
			if (layoutSize.height < bottom)
				layoutSize.height = bottom;
		}
		
		Insets insets = target.getInsets();
		
		// The bounds already start past the left and top insets.
		layoutSize.height += getVgap() + insets.bottom;
		// Example: farthest right edge 120, hgap 5, right inset 2 gives width 127.
		layoutSize.width += getHgap() + insets.right;

		return layoutSize;
	}

	public Dimension minimumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}
}

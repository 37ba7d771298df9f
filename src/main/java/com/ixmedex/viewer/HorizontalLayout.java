package com.ixmedex.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Places visible children left to right at their minimum size and wraps when a row would exceed
 * the width.
 */
public class HorizontalLayout implements LayoutManager {
	public void addLayoutComponent(String name, Component comp) {
		// no work to do
	}
	
	public void layoutContainer(Container parent) {
		Insets ins = parent.getInsets();
		int parentWidth = parent.getWidth() - (ins.left + ins.right);
		Component[] children = parent.getComponents();
		
		int currentX = 0;		// layout row's left
		int currentY = 0;		// layout row's top
		int maxHeight = 0;		// layout row's height
		
		for (Component child : children) {
			if (child.isVisible()) {
				Dimension size = child.getMinimumSize();
				
				// The currentX check puts a child wider than the parent alone on its row instead
				// of leaving an empty row.
				if (currentX != 0 && currentX + size.width > parentWidth) {
					currentY += maxHeight;
					maxHeight = size.height;
					currentX = size.width;
					
					child.setBounds(ins.left, ins.top + currentY, size.width, size.height);
					
				} else {
					child.setBounds(ins.left + currentX, ins.top + currentY, size.width, size.height);
					
					if (maxHeight < size.height)
						maxHeight = size.height;
					
					currentX += size.width;
				}
			}
		}
	}
	
	/**
	 * Repeats the wrapping pass against the current width inside the insets, which are added to
	 * the result. Example: with width 100, no insets and children 60x10, 50x20 and 30x5, the rows
	 * are 60 and 80 wide, so the result is 80x30.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		int maxWidth = 0;
		Insets ins = parent.getInsets();
		int width = parent.getWidth() - (ins.left + ins.right);
		
		Component[] children = parent.getComponents();
		
		int currentX = 0;		// layout row's left
		int currentY = 0;		// layout row's top
		int maxHeight = 0;		// layout row's height

		for (Component child : children) {
			if (child.isVisible()) {
				Dimension size = child.getMinimumSize();
				
				if (currentX != 0 && currentX + size.width > width) {
					// row wrap so start new row

					currentY += maxHeight;
					maxHeight = size.height;
					currentX = size.width;
					
					if (maxWidth < size.width)
						maxWidth = size.width;
					
				} else {
					if (maxHeight < size.height)
						maxHeight = size.height;
					
					currentX += size.width;
					
					if (maxWidth < currentX)
						maxWidth = currentX;
				}				
			}
		}
		
		return new Dimension(maxWidth + ins.left + ins.right, currentY + maxHeight + ins.top + ins.bottom);
	}

	/**
	 * Same calculation as minimumLayoutSize, also based on minimum sizes.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		int maxWidth = 0;
		Insets ins = parent.getInsets();
		int width = parent.getWidth() - (ins.left + ins.right);
		Component[] children = parent.getComponents();
		
		int currentX = 0;		// layout row's left
		int currentY = 0;		// layout row's top
		int maxHeight = 0;		// layout row's height
		
		for (Component child : children) {
			if (child.isVisible()) {
				Dimension size = child.getMinimumSize();
				
				if (currentX != 0 && currentX + size.width > width) {	
					// row wrap so start new row

					currentY += maxHeight;
					maxHeight = size.height;
					currentX = size.width;
					
					if (maxWidth < size.width)
						maxWidth = size.width;
					
				} else {
					if (maxHeight < size.height)
						maxHeight = size.height;
					
					currentX += size.width;
					
					if (maxWidth < currentX)
						maxWidth = currentX;
				}				
			}
		}
		
		return new Dimension(maxWidth + ins.left + ins.right, currentY + maxHeight + ins.top + ins.bottom);
	}

	public void removeLayoutComponent(Component comp) {
		// no work to do
	}
}

/*
 * Shows a row of tab buttons built from label and command pairs, keeps the button for the clicked
 * command selected and the others cleared, and passes each click on to one outside listener. When
 * visualizationType is "None" (any case), the Visualization button is left out.
 */
package com.ixmedex.viewer;

import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class ChartType extends Panel implements ActionListener {

    private static Logger logger = Logger.getLogger(ChartType.class);

    private ActionListener listener = null;
    /**
     * Even indexes are button labels and odd indexes the action commands that follow them; the
     * grid uses one column per pair.
     */
    private static final String[] BUTTONS = {
        "Linear Acceleration",
        ChartTypeID.LINEAR_ACCELERATION.toString(),
        "Linear Velocity",
        ChartTypeID.LINEAR_VELOCITY.toString(),
        "Visualization",
        ChartTypeID.VISUALIZATION.toString()
    };

    public ChartType(String visualizationType) {

        setLayout(new GridLayout(1, BUTTONS.length / 2));

        for (int i = 0; i < BUTTONS.length; i += 2) {
            TabButton button = new TabButton(BUTTONS[i]);
            button.setActionCommand(BUTTONS[i + 1]);
            button.addActionListener(this);
            // The first button starts selected.
            button.setSelected(i == 0);
            if ("None".equalsIgnoreCase(visualizationType) &&
                    BUTTONS[i].equalsIgnoreCase("Visualization")) {
                //do nothing
            } else {
                add(button);
            }
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void addActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent e) {

        for (int i = 0; i < getComponentCount(); i++) {
            // The cast assumes every child component is a TabButton.
            TabButton button = (TabButton) getComponent(i);
            button.setSelected(button.getActionCommand().equals(e.getActionCommand()));
        }

        if (listener != null)
            listener.actionPerformed(e);
    }
}

/*
 * Wraps a Chart in a BorderLayout panel with a color legend above it; for linear acceleration it
 * also adds an offset Choice whose selections switch the chart between time selection and zeroing
 * a trace. The chart receives the outer listener passed in here, not this panel. As a
 * ChartListener, this panel forwards span and offset calls to its chart and reports 0.0 for every
 * offset and slope.
 */
package com.ixmedex.viewer;

import com.ixmedex.io.events.FullEvent;
import com.ixmedex.io.util.SampleSeriesList;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;

import org.apache.log4j.Logger;

public class ChartPanel extends Panel implements ChartListener {
    private static final Logger logger = Logger.getLogger(ChartPanel.class);

    private final Chart chart;
    private Choice zeroOffset;

    public ChartPanel(ChartListener chartListener, FullEvent fullEvent, int chartType) throws NullPointerException, IllegalArgumentException {
        setLayout(new BorderLayout());

        chart = new Chart(chartListener, fullEvent, chartType);

        // Add the channel legend from the chart to the ChartPanel.
        Legend legend = new Legend();
        SampleSeriesList data = chart.getData();
        // One legend entry per series, with the same color the chart draws it in.
        for (int i = 0; i < data.getSize(); i++) {
            legend.addItem(data.getLegendLabel(i), data.getColor(i));
        }

        if (chartType == Chart.CHART_LINEAR_ACCELERATION) {
            zeroOffset = new Choice();
            // Item order is a placeholder, the two mode entries, then one entry per legend label;
            // these are the strings Chart.itemStateChanged compares against.
            zeroOffset.add("---------");
            zeroOffset.add("Automatic");
            zeroOffset.add("Raw Data");

            for (int i = 0; i < data.getSize(); i++) {
                zeroOffset.add(data.getLegendLabel(i));
            }
            // The chart itself handles selections, so picking a label puts it straight into
            // zeroing mode.
            zeroOffset.addItemListener(chart);

            Panel legendPanel = new Panel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
            legendPanel.add(legend);
            legendPanel.add(new Label("Edit Offset: "));
            legendPanel.add(zeroOffset);
            add(legendPanel, BorderLayout.NORTH);
        } else {
            add(legend, BorderLayout.NORTH);
        }

        add(chart, BorderLayout.CENTER);
    }

    @Override
    public void setTimeSpan(double startTime, double stopTime) {
        chart.setTimeSpan(startTime, stopTime);
    }

    @Override
    public void setZeroOffset(int i, double offset, double slope) {
        chart.setZeroOffset(i, offset, slope);
    }

    @Override
    public double getZeroOffset(int i) {
        return 0.0;
    }

    @Override
    public double getZeroSlope(int i) {
        return 0.0;
    }
}

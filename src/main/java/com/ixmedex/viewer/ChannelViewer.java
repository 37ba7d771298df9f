/*
 * Keeps an ordered list of channel views together with the combined time and value bounds of those
 * views and their total sample count. Callers see the list only through a read-only wrapper and
 * can change it only through the methods here. Adding a view through toBack or toFront widens the
 * bounds one view at a time. remove recomputes the bounds from every remaining view, because a
 * shrinking range cannot be worked out from the old bounds.
 */
package com.ixmedex.viewer;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChannelViewer implements Iterable<ChannelView>{
    private final LinkedList<ChannelView> channelViews = new LinkedList<>();
    /**
     * Read-only wrapper over channelViews, so its iterators follow later reorderings, but callers
     * cannot change the list through it.
     */
    private final List<ChannelView> userViews = Collections.unmodifiableList(channelViews);
    
    private DataWindow boundingWindow = new DataWindow();
    private int numSamples=0;
    
    public int getNumSamples(){
        return numSamples;
    }

    public DataWindow getBoundingWindow(){
        return boundingWindow;
    }
    @Override
    public Iterator<ChannelView> iterator() {
        return userViews.iterator();
    }

    public boolean remove(ChannelView channelView){
        boolean rc = channelViews.remove(channelView);
        
        if(rc)
            updateRange();
        
        return rc;
    }
    
    /**
     * Moves the first view to the end, and the other views keep their order.
     */
    public void rotateBackToFront(){
        ChannelView channelView = channelViews.removeFirst();
        
        channelViews.addLast(channelView);
    }
    
    /**
     * A view that is not yet in the list is inserted and merged into the bounds and sample count;
     * a view already in the list is only moved to the start.
     */
    public void toBack(ChannelView channelView){
        boolean rc = channelViews.remove(channelView);
        
        channelViews.addFirst(channelView);
        
        if(!rc)
            updateRange(channelView);
    }
    
    /**
     * Same as toBack, but places the view last in iteration order.
     */
    public void toFront(ChannelView channelView){
        boolean rc = channelViews.remove(channelView);
        
        channelViews.addLast(channelView);
        if(!rc)
            updateRange(channelView);
    }
    
    /**
     * The totals start from opposite extremes so that the first view replaces them; with no views
     * left, the window keeps those extremes, for example a start of Double.MAX_VALUE and an end of
     * -Double.MAX_VALUE.
     */
    private void updateRange(){
        double endTime =-Double.MAX_VALUE, startTime = Double.MAX_VALUE;
        float maxValue = -Float.MAX_VALUE, minValue = Float.MAX_VALUE;
        int viewSize = 0;
        for(ChannelView channelView: channelViews){
            float lmaxValue = channelView.getMax(), lminValue = channelView.getMin();
            double lstartTime = channelView.getStartTime(), lendTime = channelView.getEndTime();

            if(maxValue < lmaxValue)
                maxValue = lmaxValue;

            if(minValue > lminValue)
                minValue = lminValue;

            if(startTime > lstartTime)
                startTime = lstartTime;

            if(endTime < lendTime)
                endTime = lendTime;

            viewSize += channelView.getNumSamples();
        }
        
        numSamples = viewSize;
        boundingWindow = new DataWindow(startTime, endTime, minValue, maxValue);
    }
    
    /**
     * Merges one new view into the current window and sample count without visiting the other
     * views; calling it for a view already counted would add its samples twice.
     */
    private void updateRange(ChannelView channelView){
        float lmaxValue = channelView.getMax(), lminValue = channelView.getMin();
        double lstartTime = channelView.getStartTime(), lendTime = channelView.getEndTime();
        
        DataWindow window = boundingWindow;
        double maxValue = window.getMaxValue(), minValue = window.getMinValue();
        double startTime = window.getStartTime(), endTime = window.getEndTime();
        
        int viewSize = numSamples + channelView.getNumSamples();
        
        if(maxValue < lmaxValue)
            maxValue = lmaxValue;

        if(minValue > lminValue)
            minValue = lminValue;
        
        if(startTime > lstartTime)
            startTime = lstartTime;
        
        if(endTime < lendTime)
            endTime = lendTime;
        
        boundingWindow = new DataWindow(startTime, endTime, minValue, maxValue);
        numSamples = viewSize;
    }
}

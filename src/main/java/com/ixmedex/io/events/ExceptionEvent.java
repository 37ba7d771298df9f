/*
 * Wraps an event header and unit data as a WitnessEvent and stores a text string given through
 * set_text.
 */
package com.ixmedex.io.events;

import com.ixmedex.io.WitnessData;

public class ExceptionEvent extends WitnessEvent {

    private String text;
    
    public ExceptionEvent(EventHeader eventHeader, WitnessData wd)
    {
	super(eventHeader, wd);
    }
    
    protected void set_text(String s)
    {
	text = s;
    }
}

package com.ixmedex.io.events;

import com.ixmedex.io.WitnessData;

import java.text.DecimalFormat;

public class TemperatureEvent extends WitnessEvent {
    
    private final float temperature;
    
    public TemperatureEvent(EventHeader eventHeader, WitnessData wd, float temp) {
        super(eventHeader, wd);
        temperature = temp;
    }
    
    /**
     * Code is a signed byte, so -96 matches 0xA0.
     */
    public String getLabel() {
	// -96 is the periodic sample code; anything else is an exception
	if (eventHeader.Code == -96)
	    return ("Periodic Sample");
	return ("Temperature Exception");
    }
	
    public String getDescription() {
	// Rounds to one decimal: 21.46 prints "21.5 degrees Celsius".
	DecimalFormat fmt = new DecimalFormat ("0.0");
	return (fmt.format(temperature) + " degrees Celsius");
    }
    
    public float getTemperature() { return temperature; }
    
}

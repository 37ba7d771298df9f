/*
 * Holds a temperature given at construction and reports it as a periodic sample or an exception,
 * formatted in degrees Celsius.
 */
package com.ixmedex.io.events;

import com.ixmedex.io.WitnessData;

import java.text.DecimalFormat;

public class TemperatureEvent extends WitnessEvent {
    
    private final float temperature;
    
    public TemperatureEvent(EventHeader eventHeader, WitnessData wd, float temp) {
        super(eventHeader, wd);
        temperature = temp;
    }
    
    public String getLabel() {
	// anything other than the periodic sample code is an exception
	if (eventHeader.Code == TEMP_INTERVAL_CODE)
	    return ("Periodic Sample");
	return ("Temperature Exception");
    }
	
    public String getDescription() {
	// One decimal place, so 21.46 is shown as 21.5.
	DecimalFormat fmt = new DecimalFormat ("0.0");
	return (fmt.format(temperature) + " degrees Celsius");
    }
    
    public float getTemperature() { return temperature; }
    
}

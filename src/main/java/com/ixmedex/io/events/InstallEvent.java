package com.ixmedex.io.events;

import com.ixmedex.io.WitnessData;

/** 
 * Initialized with some basic information. Any event class that
 * is initialized as such only provides access to that information,
 * and does not interpret the binary associated with that item.
 *
 */

public class InstallEvent extends WitnessEvent {

    private final boolean m_bInstalled;
    
    public InstallEvent(EventHeader eventHeader, WitnessData wd, boolean bInstall)
    {
	super(eventHeader, wd);
	m_bInstalled = bInstall;
    }

    /**
     * The label depends only on the flag given at construction, not on the header code.
     */
    public String getLabel() { return (m_bInstalled ? "Install" : "Remove"); }
    /**
     * Always empty, never null.
     */
    public String getDescription() { return ""; }

    public boolean isInstall() { return m_bInstalled; }
}

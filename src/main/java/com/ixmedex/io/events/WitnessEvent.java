package com.ixmedex.io.events;

import com.ixmedex.io.Constants;
import com.ixmedex.io.UnitDescriptor;
import com.ixmedex.io.UnitHeader;
import com.ixmedex.io.WitnessData;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Base class for events read from a witness unit. It keeps a reference to the
 * EventHeader together with the unit header and descriptor of the WitnessData,
 * and may be given a fixed label and description. Derived classes override
 * the accessors to interpret their own data.
 *
 */

public class WitnessEvent implements Constants {

    protected boolean mbDateOutOfRange;
    protected EventHeader eventHeader;
    public UnitHeader header;
    public UnitDescriptor descriptor;

    protected Timestamp m_when;

    private String m_strLabel;
    private String m_strDescription;

    private int eventIndex;

    private boolean englishUnits;
    private String timeZone;

    /**
     * Constructor for manually initialized events.
     */
    public WitnessEvent(EventHeader eventHeader, WitnessData wd, String strLabel, String strDescription) {
        // Both eventHeader and wd must be non-null here; unlike the parsing constructor, there is
        // no fallback time.
        this.eventHeader = eventHeader;
        header = wd.getHeader();
        descriptor = wd.getDescriptor();
        m_strLabel = strLabel;
        m_strDescription = strDescription;

        // The index starts at 0 until setEventIndex is called.
        eventIndex = 0;

        // English units and UTC display are the defaults until the setters are called.
        englishUnits = true;
        timeZone = "UTC";

        // The event time is fixed here; setTimeZone later changes only how it is formatted.
        m_when = eventHeader.getEventTime(descriptor.getCalibrationDate());
    }

    /**
     * Constructor for newly parsed events.
     *
     * @exception NullPointerException if the data is null
     */

    protected WitnessEvent(EventHeader eventHeader, WitnessData wd) throws NullPointerException {
        // wd must be non-null, but eventHeader may be null.
        this.eventHeader = eventHeader;
        header = wd.getHeader();
        descriptor = wd.getDescriptor();

        eventIndex = 0;

        englishUnits = true;
        timeZone = "UTC";

        if (eventHeader != null) {
            m_when = eventHeader.getEventTime(descriptor.getCalibrationDate());
        } else {
            // Without a header, the event is stamped with the current time.
            m_when = new Timestamp(new Date().getTime());
        }
    }

    public UnitHeader getHeader() {
        return header;
    }

    /**
     * Return a short string representing the date.
     */

    public String getDate() {
        // Uses a SHORT date in the default locale, shown in the event's time zone. An unknown zone
        // ID falls back to GMT.
        DateFormat dt = DateFormat.getDateInstance(DateFormat.SHORT);
        dt.setTimeZone(TimeZone.getTimeZone(timeZone));
        return dt.format(m_when);
    }

    /**
     * Return a long string representing the time.
     */

    public String getTime() {
        DateFormat dt = DateFormat.getTimeInstance(DateFormat.LONG);
        dt.setTimeZone(TimeZone.getTimeZone(timeZone));
        return dt.format(m_when);
    }

    /**
     * Return a long string representing the time in the given time zone.
     */

    public String getTime(String timeZone) {
        // Both calendars hold the same instant; only the zone used for display differs. The stored
        // timeZone is left unchanged.
        Calendar utcCal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utcCal.setTimeInMillis(m_when.getTime());

        Calendar localCal = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        localCal.setTimeInMillis(utcCal.getTimeInMillis());

        DateFormat dt = DateFormat.getTimeInstance(DateFormat.LONG);
        dt.setCalendar(localCal);
        return dt.format(localCal.getTime());
    }

    public Timestamp getTimestamp() {
        return m_when;
    }

    /**
     * Point of interest of the event; not available by default.
     */

    public String getPOI() {
        return "N/A";
    }

    public String getLabel() {
        return m_strLabel;
    }

    public String getDescription() {
        return m_strDescription;
    }

    /**
     * NoteEvent overrides this to return true.
     */
    public boolean isAccident() {
        return (false);
    }

    public int getEventIndex() {
        return eventIndex;
    }

    public void setEventIndex(int index) {
        eventIndex = index;
    }

    public void setEnglishUnits(boolean englishUnits) {
        this.englishUnits = englishUnits;
    }

    public boolean isEnglishUnits() {
        return englishUnits;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Returns an integer indicating the type of event represented by the
     * object.
     */

    public int getType() {
        // Base events return 0; NoteEvent returns 2.
        return (0);
    }

    /**
     * Does nothing by default.
     */

    public void setSensors(int bit0, int bit1, int bit2) {

    }

}

/*
 * Shared compile-time constants for the io package: feature flags, sensor counts, distances in
 * inches, byte codes and code ranges, conversion factors, array indexes, level numbers and
 * variance limits. Classes such as RotationMatrix implement this interface to use the names
 * unqualified.
 */
package com.ixmedex.io;

public interface Constants {
  static final boolean USE_FILTER = true;
  static final boolean USE_ZERO_LOCK = true;

  static final int SENSORS = 6;
  static final int DIFFERENTIAL_SENSORS = 6;

  /**
   * For example, 5.890 in × 0.0254 = 0.149606 m.
   */
  static final double METERS_PER_INCH = (0.0254);
  static final double V1_V2_DISTANCE_IN = (5.890); // symmetric distance between
                                                   // v1 and v2
  static final double W1_W2_DISTANCE_IN = (5.890); // symmetric distance between
                                                   // w1 and w2
  static final double W2_W3_DISTANCE_IN = (1.790); // symmetric distance
                                                                 // between w2
                                                   // and w3
  static final byte FIRST_RESET_CODE = ((byte) 0xC0);
  /**
   * The casts wrap to negative bytes, so FIRST_RESET_CODE is -64 and LAST_RESET_CODE -49. A byte
   * compares correctly against these, but an int read as 0..255 does not match until it is cast
   * back to byte.
   */
  static final byte LAST_RESET_CODE = ((byte) 0xCF);
  static final byte FIRST_EXCEPT_CODE = ((byte) 0xD0);
  static final byte LAST_EXCEPT_CODE = ((byte) 0xDF);

  /**
   * Several values repeat across groups: LOW_VOLTAGE_RESET equals UNRECOVERABLE_ERROR (8) and
   * RESET_PIN equals ILLEGAL_INSTRUCTION (4), so one switch cannot take labels from both groups.
   */
  static final byte MISALIGNED_ADDR = 1;
  static final byte ACCESS_ERROR = 2;
  static final byte DIVIDE_BY_ZERO = 3;
  static final byte ILLEGAL_INSTRUCTION = 4;
  static final byte PRIVELEGE_VIOLATION = 5;
  static final byte TRACE_EXCEPTION = 6;
  static final byte BREAK_POINT = 7;

  static final byte UNRECOVERABLE_ERROR = 8;
  static final byte SOFT_RESET = 9;
  static final byte LOW_VOLTAGE_RESET = 8;
  static final byte RESET_PIN = 4;
  /**
   * LOW_VOLTAGE_RESET, RESET_PIN, POWER_ON_RESET and WATCHDOG are distinct single bits: 8, 4, 2,
   * 1.
   */
  static final byte POWER_ON_RESET = 2;
  static final byte WATCHDOG = 1;

  static final byte NIL_EVENT_CODE = ((byte) 0xF9);
  static final byte NOTE_EVENT_CODE = ((byte) 0xFA);
  static final byte MAXED_EVENT_CODE = ((byte) 0xFB);
  static final byte CAL_EVENT_CODE = ((byte) 0xFC);
  static final byte TEST_EVENT_CODE = ((byte) 0xFE);
  static final byte EVENT_CODE = ((byte) 0xFF);

  static final byte ERROR_CODE = ((byte) 0xEE);
  static final byte INSTALLED_CODE = 0x05;
  static final byte REMOVED_CODE = 0x0A;
  static final byte CLOCK_RESET_CODE = 0x0C;
  static final byte SKIP_NEXT_CODE = 0x00;
  static final byte DESCRIPTOR_CODE = 0x12;

  static final byte FIRST_DEBUG_CODE = 0x20;
  static final byte LAST_DEBUG_CODE = ((byte) 0x2F);

  static final byte TEMP_INTERVAL_CODE = ((byte) 0xA0);
  static final byte STATUS_INTERVAL_CODE = ((byte) 0xA1);
  static final byte TEMP_EXCEPTION_CODE = ((byte) 0xA2);

  /**
   * Interface fields are implicitly public static final, so the explicit public changes nothing.
   */
  public static final byte CHECK_SUM_CODE = (byte) 0xbf;

  /**
   * 4096 is 2^12.
   */
  static final int ATOD_COUNTS = 4096;
  static final double ZERO_COUNTS = 3405.2338983050845;
  static final double TEMP_PER_COUNT = (-0.04790762907026564);
  static final double SAMPLE_ERROR = -0.09;
  static final double BATTERY_V_PER_COUNT = 0.005967757812499999;

  static final int NO_CAL_DATE = 36526;
  static final int MIN_ACCEPTABLE_ZERO = 1848;
  static final int MAX_ACCEPTABLE_ZERO = 2248;

  static final double G_SEC_TO_CM_PER_SEC = 980.0000000000001;
  static final double MPS_TO_MPH = 2.2369418519393043;
  static final double MPS_TO_IPS = 39.37;

  static final int CHANNEL_CLASS = 60;

  static final double ROOT_TWO = 1.414213562373095;

  // differential sensor data ordering
  static final int sdU1 = 0;
  /**
   * The sd indexes run 0..5, six slots, matching SENSORS and DIFFERENTIAL_SENSORS.
   */
  static final int sdV1 = 1;
  static final int sdW1 = 2;
  static final int sdV2 = 3;
  static final int sdW2 = 4;
  static final int sdW3 = 5;

  /**
   * Indexes 0..2 for three paired values.
   */
  static final int dsV1_V2 = 0;
  static final int dsW1_W2 = 1;
  static final int dsW2_W3 = 2;

  /**
   * Levels rise from 0 to 4, so they can be compared numerically.
   */
  static final int poiNone = 0;
  static final int poiExtremelyLow = 1;
  static final int poiLow = 2;
  static final int poiModerate = 3;
  static final int poiHigh = 4;

  /**
   * Limits are written as squares: 3*3 = 9 and 6*6 = 36, one entry for each index 0..5.
   */
  static final int MAX_ALLOWABLE_VARIANCE[] = { 3 * 3, 3 * 3, 6 * 6, 3 * 3, 6 * 6, 6 * 6 };

  /**
   * Each root is 16 times the matching one above (3×16 = 48, 6×16 = 96), so each limit is 256
   * times larger, for example 2304 against 9.
   */
  static final int MAX_ALLOWABLE_VARIANCE16[] = { 48 * 48, 48 * 48, 96 * 96, 48 * 48, 96 * 96, 96 * 96 };
}

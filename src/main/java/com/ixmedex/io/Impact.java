/*
 * A mutable record of one impact: an axis, start and stop indexes, a duration, and three-element
 * per-direction arrays, with AngularComponents left at Java's default zeros.
 */
package com.ixmedex.io;

public class Impact {

	public int PrimaryAxis;
	public short StartIndex;
	public short StopIndex;
	public float Duration;
	public float[] MaxAcl = new float[3];
	public float[] AngularComponents = new float[3];
	public float[] DeltaV = new float[3];

	public Impact() {
		for (int dir = 0; dir < 3; dir++) {
			MaxAcl[dir] = 0;
			DeltaV[dir] = 0;
		}
	}

	/**
	 * direction must be 0..2, else ArrayIndexOutOfBoundsException.
	 */
	public float get_delta_v(int direction) {
		return DeltaV[direction];
	}

	public void set_delta_v(int direction, float deltaV) {
		DeltaV[direction] = deltaV;
	}
}

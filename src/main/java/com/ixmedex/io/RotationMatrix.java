/*
 * Builds two 3×3 rotation matrices from roll, pitch and yaw given in degrees, one mapping UVW
 * vectors to XYZ and one mapping back. Both are fixed at construction and applied either to a
 * single three-element vector or sample by sample to three parallel series. Results pass through
 * float, so values carry float precision even in double arrays.
 */
package com.ixmedex.io;

import com.ixmedex.io.util.SampleSeriesList;

public class RotationMatrix implements Constants {

	/**
	 * Equals Rx(roll)·Ry(pitch)·Rz(yaw); with all angles 0 it is the identity.
	 */
	private double[][] m_UVW_XYZ = new double[3][3];
	/**
	 * The transpose, and so the inverse, of m_UVW_XYZ: rotating a vector one way and then back
	 * returns it up to float rounding.
	 */
	private double[][] m_XYZ_UVW = new double[3][3];

	public RotationMatrix(double Roll, double Pitch, double Yaw) {
		// degrees to radians
		double sin_roll = Math.sin(Roll * Math.PI / 180);
		double cos_roll = Math.cos(Roll * Math.PI / 180);
		double sin_pitch = Math.sin(Pitch * Math.PI / 180);
		double cos_pitch = Math.cos(Pitch * Math.PI / 180);
		double sin_yaw = Math.sin(Yaw * Math.PI / 180);
		double cos_yaw = Math.cos(Yaw * Math.PI / 180);

		// With roll and pitch 0 and yaw 90, row 0 is (0, -1, 0) and row 1 is (1, 0, 0), so UVW (1,
		// 0, 0) maps to XYZ (0, 1, 0).
		m_UVW_XYZ[0][0] = cos_pitch * cos_yaw;
		m_UVW_XYZ[0][1] = -cos_pitch * sin_yaw;
		m_UVW_XYZ[0][2] = sin_pitch;

		m_UVW_XYZ[1][0] = sin_roll * sin_pitch * cos_yaw + cos_roll * sin_yaw;
		m_UVW_XYZ[1][1] = -sin_roll * sin_pitch * sin_yaw + cos_roll * cos_yaw;
		m_UVW_XYZ[1][2] = -sin_roll * cos_pitch;

		m_UVW_XYZ[2][0] = -cos_roll * sin_pitch * cos_yaw + sin_roll * sin_yaw;
		m_UVW_XYZ[2][1] = cos_roll * sin_pitch * sin_yaw + sin_roll * cos_yaw;
		m_UVW_XYZ[2][2] = cos_roll * cos_pitch;

		// Each entry mirrors the one across the diagonal of m_UVW_XYZ; for example, [0][1] here
		// equals [1][0] there.
		m_XYZ_UVW[0][0] = cos_yaw * cos_pitch;
		m_XYZ_UVW[0][1] = sin_yaw * cos_roll + cos_yaw * sin_pitch * sin_roll;
		m_XYZ_UVW[0][2] = sin_yaw * sin_roll - cos_yaw * sin_pitch * cos_roll;

		m_XYZ_UVW[1][0] = -sin_yaw * cos_pitch;
		m_XYZ_UVW[1][1] = cos_yaw * cos_roll - sin_yaw * sin_pitch * sin_roll;
		m_XYZ_UVW[1][2] = cos_yaw * sin_roll + sin_yaw * sin_pitch * cos_roll;

		m_XYZ_UVW[2][0] = sin_pitch;
		m_XYZ_UVW[2][1] = -cos_pitch * sin_roll;
		m_XYZ_UVW[2][2] = cos_pitch * cos_roll;
	}

	public void RotateUVWtoXYZ(double[] UVW, double[] XYZ) {
		MatrixMultVector3d(m_UVW_XYZ, UVW, XYZ);
	}

	public void RotateXYZtoUVW(double[] XYZ, double[] UVW) {
		MatrixMultVector3d(m_XYZ_UVW, XYZ, UVW);
	}

	/**
	 * Both lists need at least three series, and the loop runs over the length of the input's
	 * first series. The lists must be distinct, because output series 0 is written at i before the
	 * input's series 0 is read at i for rows 1 and 2.
	 */
	public void RotateUVWtoXYZ(SampleSeriesList SeriesListUVW, SampleSeriesList SeriesListXYZ) {
		for (int i = 0; i < SeriesListUVW.getAt(0).getSize(); i++) {
			SeriesListXYZ.getAt(0).setAt(
					i,
					(float) (m_UVW_XYZ[0][0] * SeriesListUVW.getAt(0).getAt(i) + m_UVW_XYZ[0][1]
							* SeriesListUVW.getAt(1).getAt(i) + m_UVW_XYZ[0][2]
							* SeriesListUVW.getAt(2).getAt(i)));

			SeriesListXYZ.getAt(1).setAt(
					i,
					(float) (m_UVW_XYZ[1][0] * SeriesListUVW.getAt(0).getAt(i) + m_UVW_XYZ[1][1]
							* SeriesListUVW.getAt(1).getAt(i) + m_UVW_XYZ[1][2]
							* SeriesListUVW.getAt(2).getAt(i)));

			SeriesListXYZ.getAt(2).setAt(
					i,
					(float) (m_UVW_XYZ[2][0] * SeriesListUVW.getAt(0).getAt(i) + m_UVW_XYZ[2][1]
							* SeriesListUVW.getAt(1).getAt(i) + m_UVW_XYZ[2][2]
							* SeriesListUVW.getAt(2).getAt(i)));
		}

	}

	/**
	 * Here the length comes from the output UVW list's first series, so every XYZ input series
	 * must be at least that long; the two lists must be distinct.
	 */
	public void RotateXYZtoUVW(SampleSeriesList SeriesListXYZ, SampleSeriesList SeriesListUVW) {
		for (int i = 0; i < SeriesListUVW.getAt(0).getSize(); i++) {
			SeriesListUVW.getAt(0).setAt(
					i,
					(float) (m_XYZ_UVW[0][0] * SeriesListXYZ.getAt(0).getAt(i) + m_XYZ_UVW[0][1]
							* SeriesListXYZ.getAt(1).getAt(i) + m_XYZ_UVW[0][2]
							* SeriesListXYZ.getAt(2).getAt(i)));
			SeriesListUVW.getAt(1).setAt(
					i,
					(float) (m_XYZ_UVW[1][0] * SeriesListXYZ.getAt(0).getAt(i) + m_XYZ_UVW[1][1]
							* SeriesListXYZ.getAt(1).getAt(i) + m_XYZ_UVW[1][2]
							* SeriesListXYZ.getAt(2).getAt(i)));
			SeriesListUVW.getAt(2).setAt(
					i,
					(float) (m_XYZ_UVW[2][0] * SeriesListXYZ.getAt(0).getAt(i) + m_XYZ_UVW[2][1]
							* SeriesListXYZ.getAt(1).getAt(i) + m_XYZ_UVW[2][2]
							* SeriesListXYZ.getAt(2).getAt(i)));
		}
	}

	/**
	 * Product must be a different array from X, since Product[0] is written before X[0] is read
	 * for rows 1 and 2.
	 */
	private void MatrixMultVector3d(double[][] A, double[] X, double[] Product) {
		Product[0] = (float) (A[0][0] * X[0] + A[0][1] * X[1] + A[0][2] * X[2]);
		Product[1] = (float) (A[1][0] * X[0] + A[1][1] * X[1] + A[1][2] * X[2]);
		Product[2] = (float) (A[2][0] * X[0] + A[2][1] * X[1] + A[2][2] * X[2]);
	}
}

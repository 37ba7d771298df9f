package com.ixmedex.viewer;

/**
 * A 3x3 homogeneous matrix for 2-D points. translate and rotate are applied after the matrix so
 * far (M = M·T, M = M·R), so the last one given acts on a point first.
 */
public class Matrix_3x3 {
	private final double[][] m = new double[3][3];

	public Matrix_3x3() {
		identity();
	}

	public void identity() {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				m[row][col] = (row == col) ? 1.0 : 0.0;
			}
		}
	}

	public void translate(double tx, double ty) {
		multiply(new double[][] { { 1, 0, tx }, { 0, 1, ty }, { 0, 0, 1 } });
	}

	/**
	 * With screen y growing downward, a positive angle turns clockwise on screen.
	 */
	public void rotate(double radians) {
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		multiply(new double[][] { { cos, -sin, 0 }, { sin, cos, 0 }, { 0, 0, 1 } });
	}

	public double transformX(double x, double y) {
		return m[0][0] * x + m[0][1] * y + m[0][2];
	}

	public double transformY(double x, double y) {
		return m[1][0] * x + m[1][1] * y + m[1][2];
	}

	private void multiply(double[][] t) {
		double[][] product = new double[3][3];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				for (int k = 0; k < 3; k++) {
					product[row][col] += m[row][k] * t[k][col];
				}
			}
		}
		for (int row = 0; row < 3; row++) {
			System.arraycopy(product[row], 0, m[row], 0, 3);
		}
	}
}

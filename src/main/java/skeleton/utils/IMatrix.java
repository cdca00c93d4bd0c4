package skeleton.utils;

/**
 * 2x3 affine matrix, Flash convention: x' = a*x + c*y + tx, y' = b*x + d*y + ty.
 */
public class IMatrix {
	public float a = 1, b, c, d = 1, tx, ty;

	public IMatrix() {
	}

	/**
	 * this = this then parent: the result applies this matrix first, then parent.
	 */
	public void mul(IMatrix p) {
		// Saved because later lines read entries already overwritten; ty needs no copy, as it is
		// assigned last.
		final float a0 = a, b0 = b, c0 = c, d0 = d, tx0 = tx;
		a = a0 * p.a + b0 * p.c;
		b = a0 * p.b + b0 * p.d;
		c = c0 * p.a + d0 * p.c;
		d = c0 * p.b + d0 * p.d;
		// ty still holds its old value here.
		tx = tx0 * p.a + ty * p.c + p.tx;
		ty = tx0 * p.b + ty * p.d + p.ty;
	}
}

/*
 * Four public per-corner radius floats; the constructor sets all four to one value, and each can
 * be changed separately afterwards.
 */
package app.blur.view;

public class CornerRadii {

	public float radiusTopLeft;
	public float radiusTopRight;
	public float radiusBottomLeft;
	public float radiusBottomRight;

	public CornerRadii(float radius) {
		this.radiusTopLeft = radius;
		this.radiusTopRight = radius;
		this.radiusBottomLeft = radius;
		this.radiusBottomRight = radius;
	}
}

/*
 * Declares two callbacks, each taking one float: a blur alpha and a blur radius.
 */
package app.blur.view;

public interface BlurCallback {
	void onBlurAlphaChanged(float alpha);

	void onBlurRadiusChanged(float radius);
}

package app.animatable;

import android.graphics.drawable.Drawable;

/**
 * Package-private common parent for drawables in this package.
 */
abstract class BaseDrawable extends Drawable {

}

package callback;

/**
 * Base of the toolbar's callbacks (androidx.appcompat.widget.VToolBarTitleCallBack); it adds no
 * method of its own.
 */
public interface BaseCallBack {
}

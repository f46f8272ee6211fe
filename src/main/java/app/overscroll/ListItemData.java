/*
 * Plain holder for one list row: label, title, subtitle, icon as a drawable or a resource id,
 * checked state, position and layout params. Only the title and the checked state can be changed
 * through this class, and the getters return the stored fields directly.
 */
package app.overscroll;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

/**
 * 列表项数据类
 */
public class ListItemData {
    private String label;
    private String title;
    private String subtitle;
    private Drawable icon;
    private int iconResId;
    private boolean checked;
    private int position;
    private RelativeLayout.LayoutParams layoutParams;

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public RelativeLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The checked state is a plain field, and changing it does not refresh any view.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Pairs each UI component's icon with a weight and a size, both plain ints read through getWeight
 * and getSize. The last five constants copy their values from VLISTITEM_ICON or VTOOLBAR_ICON,
 * which works because enum constants are created in declaration order, so those constants already
 * exist.
 */
package ui.icons;

/** Component icon size configuration. */
public enum ComponentIconSize {
    VTOOLBAR_ICON(400,20),//工具栏图标
    VTOOLBAR_ICON_SLIDE(400,18),//工具栏滑动图标
    VTOOLBAR_EMPHASIZE_ICON(400,18),//工具栏强调图标
    VTOOLBAR_ICON_BUTTON(600,15),//工具栏按钮
    VDIALOG_LISTITEM_ICON(400,16),//弹窗列表图标
    VTABLAYOUT_TITLE_ICON(400,20),//标题图标
    VTABLAYOUT_SUBTITLE_ICON(400,14),//副标题图标
    VBUTTON_EMPHASIZE_ICON(600,16),//强调按钮
    VBUTTON_NORMAL_ICON(600,16),//普通按钮
    VBUTTON_BOTTOM_ICON(700,16),//底部按钮
    VBUTTON_FLOAT_ICON(500,16),//悬浮按钮
    VBUTTON_STATE_ICON(500,13),//状态按钮
    VLISTITEM_ICON(500,16),//基础样式列表项
    VLISTITEM_BUTTON(500,16),//按钮样式列表项
    VLISTITEM_ARROW(500,13),//跳转样式列表项
    VLISTHEADING_ICON(400,20),//列表分组标题
    VLISTHEADING_ARROW(500,13),
    VBOTTOMNAVIGATION_ICON(400,16),
    VLINEARMENUVIEW_ICON(400,16),
    VLISTPOPUPWINDOW_ICON(500,15),
    VSEARCHVIEW_ICON(400,15),
    VBANNERTIP_CLOSE(500, 14),
    /**
     * VLISTITEM_ICON must stay declared above this line; a forward reference to it here would not
     * compile.
     */
    VBANNERTIP_ARROW(VLISTITEM_ICON.weight, VLISTITEM_ICON.size),
    VPROGRESSBAR_ICON(VLISTITEM_ICON.weight, VLISTITEM_ICON.size),

    VSIDE_NAVIGATION_ICON(VTOOLBAR_ICON.weight, VTOOLBAR_ICON.size),
    RXUI_ICON(VTOOLBAR_ICON.weight, VTOOLBAR_ICON.size),

    VSHEET_CLOSE(VTOOLBAR_ICON.weight, VTOOLBAR_ICON.size);

    private final int size;
    private final int weight;

    /**
     * Arguments are (weight, size), the reverse of the field declaration order;
     * VTOOLBAR_ICON(400,20) has weight 400 and size 20.
     */
    ComponentIconSize(int weight, int size) {
        this.weight = weight;
        this.size = size;
    }

    /**
     * 组件图标的实际大小
     */
    public int getSize(){
        return size;
    }

    /**
     * 组件图标响应的字重
     */
    public int getWeight(){
        return weight;
    }
}

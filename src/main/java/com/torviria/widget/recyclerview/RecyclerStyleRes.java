/*
 * Holds one fixed style resource id that VRecyclerView passes as its grid delegate's default
 * style.
 */
package com.torviria.widget.recyclerview;

/**
 * 风格资源
 */
public abstract class RecyclerStyleRes {
    public static final int styleDefault = 2131820759;
}

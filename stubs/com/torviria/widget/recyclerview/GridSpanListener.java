// Stands in for the maker's UI library list listener type (com.torviria.widget.recyclerview
// .GridSpanListener): told about grid span changes; VRecyclerView only accepts it.
package com.torviria.widget.recyclerview;

public interface GridSpanListener {
}

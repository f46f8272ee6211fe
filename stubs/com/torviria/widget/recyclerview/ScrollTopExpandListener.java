// Stands in for the maker's UI library list listener type (com.torviria.widget.recyclerview
// .ScrollTopExpandListener): told when a scroll to the top expands a header; VRecyclerView only
// accepts it.
package com.torviria.widget.recyclerview;

public interface ScrollTopExpandListener {
}

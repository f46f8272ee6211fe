package app.scroll.indent;

/**
 * Options a scroll host may be built with; the hosts are built without (null) and keep none.
 */
public class ScrollConfig {
}

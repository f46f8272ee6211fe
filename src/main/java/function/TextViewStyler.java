package function;

import java.util.function.Consumer;

/**
 * Styles the text view it is handed (the fast scroller's popup text).
 */
public interface TextViewStyler extends Consumer<Object> {
}

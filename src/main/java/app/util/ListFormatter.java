/*
 * Renders a list as a multi-line string and recurses into nested lists. A null list or an empty
 * list returns a fixed message instead.
 */
package app.util;

import java.util.List;

public final class ListFormatter {
    public static String format(List list) {
        if (list == null) {
            return "list is null";
        }
        if (list.isEmpty()) {
            return "list is empty";
        }
        StringBuilder sb = new StringBuilder("\n{\n ");
        for (Object item : list) {
            if (item instanceof List) {
                // A nested list is inserted with its own braces and gets no trailing comma after
                // it. An empty nested list inserts "list is empty" inline.
                sb.append(format((List) item));
            } else {
                sb.append(String.valueOf(item));
                sb.append(" ,\n ");
            }
        }
        sb.append("}");
        return sb.toString();
    }
}

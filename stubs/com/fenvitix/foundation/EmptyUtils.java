package com.fenvitix.foundation;

import java.util.Collection;
import java.util.Map;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): emptiness checks. */
public class EmptyUtils {
    public static boolean isEmpty(Object o) {
        return o == null || (o instanceof CharSequence && ((CharSequence) o).length() == 0)
                || (o instanceof Collection && ((Collection<?>) o).isEmpty()) || (o instanceof Map && ((Map<?, ?>) o).isEmpty());
    }

    public static boolean isNonEmpty(Object o) {
        return !isEmpty(o);
    }
}

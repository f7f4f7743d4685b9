package com.elrotec.base.utils;

import java.util.Collection;
import java.util.function.Consumer;

public class OptionalUtil {

    /** Hands the collection to action when it holds anything */
    public static <C extends Collection<?>> void ifNotEmpty(C collection, Consumer<C> action) {
        if (collection != null && !collection.isEmpty()) {
            action.accept(collection);
        }
    }
}

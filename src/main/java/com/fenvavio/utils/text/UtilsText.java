package com.fenvavio.utils.text;

import com.fenvavio.utils.annotations.NonNull;
import com.fenvavio.utils.annotations.Nullable;

/**
 * Contains constants and methods that are useful when dealing with Text
 *
 */

public class UtilsText
{
    /**
     * An empty string
     */
    @NonNull static public String EMPTY_STRING = "";




    /**
     * Returns the string, or safe value if null
     */
    @NonNull
    static public String safeString(@Nullable String stringValue)
    {
        // A null argument yields the shared empty-string constant, so callers need no null check.
        return ((stringValue == null) ? EMPTY_STRING : stringValue);
    }

}

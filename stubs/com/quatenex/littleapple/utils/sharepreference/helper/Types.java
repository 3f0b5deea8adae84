// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.utils.sharepreference.helper;

/**
 * Type of a value kept by PreferenceModel.
 */
public enum Types {
    STRING
}

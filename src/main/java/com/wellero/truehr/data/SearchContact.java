/*
 * Declares an empty class with no fields or methods.
 */
package com.wellero.truehr.data;

public class SearchContact {
}

package app.base;

/**
 * Base type of the dictionary's entries.
 */
public class BaseEntry {

}

package be.melmenix;

/**
 * A list control; only its name is used, as a log tag.
 */
public class ExpandableListControl {
}

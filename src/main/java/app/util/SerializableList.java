/*
 * ArrayList subclass that also declares Serializable and adds no members.
 */
package app.util;

import java.io.Serializable;
import java.util.ArrayList;

public final class SerializableList<T> extends ArrayList<T> implements Serializable {
}

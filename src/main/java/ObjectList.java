import java.util.Vector;

/**
 * Growable list of objects (a thin wrapper around Vector), with typed getters for the String
 * fields of a parsed script command.
 */
public class ObjectList {
    private Vector items;

    public ObjectList() {
        items = new Vector();
    }

    public ObjectList(int capacity) {
        items = new Vector(capacity);
    }

    public void add(Object o) {
        items.addElement(o);
    }

    public void insert(Object o, int index) {
        items.insertElementAt(o, index);
    }

    public Object get(int index) {
        return items.elementAt(index);
    }

    /**
     * Returns field index as a String, or the literal "" when the command has no such field:
     * callers test optional trailing fields by their length (script commands 8, 32 and 48).
     */
    public String getString(int index) {
        if (index >= items.size()) {
            return "";
        }
        return (String) items.elementAt(index);
    }

    public int getInt(int index) {
        return Integer.parseInt(getString(index));
    }

    /**
     * "true" or "1" is true (a $variable is substituted by its integer value); anything else,
     * including a missing field, is false.
     */
    public boolean getBoolean(int index) {
        String s = getString(index);
        return s.equals("true") || s.equals("1");
    }

    public void remove(int index) {
        items.removeElementAt(index);
    }

    public void clear() {
        items.removeAllElements();
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void copyInto(Object[] array) {
        items.copyInto(array);
    }

    /** Returns a new list holding the same elements. */
    public ObjectList copy() {
        ObjectList list = new ObjectList(items.size());
        for (int i = 0; i < items.size(); i++) {
            list.items.addElement(items.elementAt(i));
        }
        return list;
    }
}

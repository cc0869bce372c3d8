/*
 * Keeps a list of string values behind one variable field and moves a cursor over them, so the
 * field always shows the current item. The field acts as the edit buffer: each move, reset, sort
 * or insert first writes the field's text back into the current slot, then loads the new slot. The
 * cursor `index` is one past the current item's list position; 0 means before the first item and
 * -1 means empty or not yet started. Static helpers resolve a session variable, get or create its
 * collection, and then call the instance methods.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SimpleCollection implements com.jaltatia.sce.runtimecommon.ICollection {
    /**
     * 
     * @param field the subject field
     * @param varName the name of the field variable
     */

    public SimpleCollection(IVariableField field, String varName) {
        this.field = field;
        this.varName = varName;
    }

    /**
     * Stays false while `index` is -1, so a new or cleared collection must be reset or appended to
     * before iteration.
     */
    public boolean hasMore() {
        return index < values.size() && index != -1;
    }

    /**
     * True only from the second item on, since `index` 1 means the first item is current.
     */
    public boolean hasPrevious() {
        return index > 1;
    }

    /**
     * Saves the field into the current slot, then loads the item at list position `index` and
     * advances. For example, with `index` 0 the first item is loaded and `index` becomes 1.
     * Running past the end makes `values.get` fail, and that failure is rethrown as an
     * IllegalStateException carrying the formatted message.
     */
    public void next() throws IllegalStateException {
        try {
            if (index > 0) {
                String val =field.getStringValue();
                values.set(index - 1,val);
            }
            String val =  values.get(index);
            field.setValue(val);
            index++;
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            Trackable.formatException(e, sb);
            throw new IllegalStateException(sb.toString());
        }
    }

    /**
     * Saves the field, then steps back one item. For example, `index` 3 (list position 2 current)
     * becomes 2 and loads list position 1.
     */
    public void previous() throws IllegalStateException {
        try {
            if (index > 0) {
                String val =field.getStringValue();
                values.set(index - 1,val);
            }
            index--;
            String val =  values.get(index - 1);
            field.setValue(val);
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            Trackable.formatException(e, sb);
            throw new IllegalStateException(sb.toString());
        }
    }

    /**
     * Saves the current edit so that it survives the rewind to before the first item.
     */
    public void reset() {
        if (index > 0) {
            String val =field.getStringValue();
            values.set(index - 1,val);
        }
        index = 0;
    }

    public int size() {
        return values.size();
    }

    /**
     * Stores the field's current text as a new last item and makes that item current.
     */
    public void append() {
         values.add(field.getStringValue());
        index = values.size();

    }

    public void append(String value) {
        field.setValue(value);
        append();
    }

    public void append(String varName, IRuntimeSession mySession) {
        IVariable var = mySession.getVariable(varName);
        if (var.isSimpleVariable()) {
            IVariableField field = var.getSimpleVariable();
            append(field.getStringValue());
        } else {
            throw new VariableTypeException("Variable is complex cannot append to a simple variable");
        }

    }

    /**
     * Leaves the cursor at -1 and blanks the field, so `hasMore` is false until the next append or
     * reset.
     */
    public void removeAll() {
        while (values.size() > 0) {
            values.remove(0);
        }
        index = -1;
        field.setValue("");
    }

    /**
     * Removes the current item. If that was the last item, the cursor backs up so that the
     * previous item becomes current. Otherwise the item that followed moves into the slot and is
     * shown. For example, with 3 items and `index` 3, the list drops to 2 items and `index`
     * becomes 2.
     */
    public void delete() {
        values.remove(index - 1);
        if (index > values.size()) {
            index--;
        }
        if (index > 0) {
            String val =  values.get(index - 1);
            field.setValue(val);
        }

    }

    public void insert(String varName, IRuntimeSession mySession) {
        IVariable var = mySession.getVariable(varName);
        if (var.isSimpleVariable()) {
            IVariableField field = var.getSimpleVariable();
            insert(field.getStringValue());
        } else {
            throw new VariableTypeException("Variable is complex cannot insert to a simple variable");
        }

    }

    /**
     * Places the value before the current item and makes it current without moving `index`. The
     * field's edit is saved into the current slot first, because that slot then shifts one place
     * right. With no current item, it falls back to append.
     */
    private void insert(Object object) {

        if (index <= 0) {
            append(object.toString());
        } else {
            String val = object .toString();
            values.set(index - 1, field.getStringValue());
            values.add(index - 1, val);
            field.setValue(val);

        }

    }

    /**
     * Chooses a numeric sort only if every value parses as a double; one non-number, such as
     * "abc", switches to string comparison. After sorting, the cursor goes back to the first item
     * and shows it.
     */
    public void sort(final boolean isDescending, String fieldName, IRuntimeSession mySession) {
        if (index > 0) {
            values.set(index - 1, field.getStringValue());
        }
        // do a little test to see if all values are numbers.
        // if they are then do a numeric sort
        // else do a string sort
        boolean doNumeric = true;
        for (Iterator<String> it = values.iterator(); it.hasNext();) {
            String item = it.next();
            try {
                Double.parseDouble(item);
            } catch (Exception e) {
                doNumeric = false;
                break;
            }
        }
        final boolean numericSort = doNumeric;

        Collections.sort(values, new Comparator<String>() {
            public int compare(String f1, String f2) {
                if (!numericSort) {
                    if (isDescending) {
                        return f2.compareTo(f1);
                    } else {
                        return f1.compareTo(f2);
                    }
                } else {
                    double i1 = 0;
                    double i2 = 0;
                    i1 = Double.parseDouble(f1);
                    i2 = Double.parseDouble(f2);
                    if (isDescending) {
                        if (i2 > i1) {
                            return 1;
                        } else if (i2 == i1) {
                            return 0;
                        } else if (i2 < i1) {
                            return -1;
                        }
                    } else {
                        if (i1 > i2) {
                            return 1;
                        } else if (i1 == i2) {
                            return 0;
                        } else if (i1 < i2) {
                            return -1;
                        }
                    }
                }
                return 0;
            }
        });
        index = 0;
        if (!values.isEmpty()) {
            next();
        }
    }

    /**
     * Creates the variable's collection on first use, then appends `object` through the field so
     * that the new value also becomes current.
     */
    public static void append(SCESession mySession, String varName, Object object) {
        IVariable var = mySession.getVariable(varName);
        if (var.isSimpleVariable()) {
            IVariableField field = var.getSimpleVariable();
            SimpleCollection collection;
            if (!var.isCollection()) {
                collection = (SimpleCollection) var.addCollection();
            } else {
                collection = (SimpleCollection) var.getCollection();
            }
            field.setValue(object);
            collection.append();
        } else {
            throw new VariableTypeException("Variable is complex cannot append to a simple variable");
        }

    }

    /**
     * insert a value into the collection if this item is not a collection type then a new collection is created and the items
     * are appended to it.
     * 
     * @param varName
     * @param object
     */
    public static void insert(SCESession mySession, String varName, Object object) {
        IVariable var = mySession.getVariable(varName);
        if (var.isSimpleVariable()) {
            IVariableField field = var.getSimpleVariable();
            SimpleCollection collection;
            if (!var.isCollection()) {
                collection = new SimpleCollection(field, varName);
                collection = (SimpleCollection) var.addCollection();
            } else {
                collection = (SimpleCollection) var.getCollection();
            }
            collection.insert(object);
        } else {
            throw new VariableTypeException("Variable is complex cannot insert into a simple variable");
        }

    }

    /**
     * Throws unless the variable already holds a collection, then deletes that collection's
     * current item.
     */
    public static void delete(SCESession mySession, String varName) {

        IVariable var = mySession.getVariable(varName);
        if (!var.isCollection()) {
            throw new VariableTypeException("Variable is not a collection");
        }
        ICollection collection =  var.getCollection();
        collection.delete();

    }

    /**
     * After this the instance is unusable, since `field` and `values` are null.
     */
    public void dispose() {
        field = null;
        values.clear();
        values = null;
    }

    @Override
    public int mark() {
        if (index != -1)
            mark = index - 1;
        return mark;
    }

    @Override
    public void resetToMark() {
        if (index > 0) {
            String val =field.getStringValue();
            values.set(index - 1,val);
        }
        if (mark != -1) {
            index = mark;
            String val =  values.get(index);
            field.setValue(val);
            index++;
        } else {
            index = 0; 
        }
    }

    /**
     * One past the current item's list position; 0 means before the first item and -1 means empty.
     */
    int index = -1;
    IVariableField field;
    ArrayList<String> values = new ArrayList<String>();
    String varName;
    /**
     * Zero-based list position saved by `mark`; -1 means no mark.
     */
    int mark = -1;
}

/*
 * Stand-in for squidb's AbstractModel (com.yahoo.squidb.data), which no registry serves: only the
 * members the app's entities call. Values live in ContentValues: those read from the database,
 * those set since, and the defaults the model gives in getDefaultValues().
 */
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.Property;

public abstract class AbstractModel implements Parcelable {

    /** Values as read from or last written to the database. */
    protected ContentValues values;
    /** Values set since the model was read or last saved. */
    protected ContentValues setValues;

    /**
     * The default values of the model's columns.
     */
    public abstract ContentValues getDefaultValues();

    /**
     * Returns the value of the property: the one set last, else the stored one, else the default;
     * null when none of them holds the column.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> property) {
        String key = property.getName();
        if (setValues != null && setValues.containsKey(key)) {
            return (T) setValues.get(key);
        }
        if (values != null && values.containsKey(key)) {
            return (T) values.get(key);
        }
        ContentValues defaults = getDefaultValues();
        if (defaults != null && defaults.containsKey(key)) {
            return (T) defaults.get(key);
        }
        return null;
    }

    /**
     * Sets the value of the property; it is written by the next save.
     */
    public <T> void set(Property<T> property, T value) {
        if (setValues == null) {
            setValues = new ContentValues();
        }
        putValue(setValues, property.getName(), value);
    }

    /**
     * Returns a new model of the same class holding copies of this one's values.
     */
    public AbstractModel clone() {
        AbstractModel copy = newInstance(getClass());
        copy.values = values == null ? null : new ContentValues(values);
        copy.setValues = setValues == null ? null : new ContentValues(setValues);
        return copy;
    }

    /** Values set since the last read or save, or null. */
    ContentValues getSetValues() {
        return setValues;
    }

    /** Called after a save: what was set is now what is stored. */
    void markSaved() {
        if (setValues != null) {
            if (values == null) {
                values = new ContentValues();
            }
            values.putAll(setValues);
            setValues = null;
        }
    }

    /** Called with a row read from the database. */
    void readValues(ContentValues row) {
        values = row;
        setValues = null;
    }

    static void putValue(ContentValues target, String key, Object value) {
        if (value == null) {
            target.putNull(key);
        } else if (value instanceof String) {
            target.put(key, (String) value);
        } else if (value instanceof Long) {
            target.put(key, (Long) value);
        } else if (value instanceof Integer) {
            target.put(key, (Integer) value);
        } else if (value instanceof Boolean) {
            target.put(key, (Boolean) value);
        } else if (value instanceof Double) {
            target.put(key, (Double) value);
        } else if (value instanceof Float) {
            target.put(key, (Float) value);
        } else if (value instanceof byte[]) {
            target.put(key, (byte[]) value);
        } else {
            target.put(key, value.toString());
        }
    }

    static <T extends AbstractModel> T newInstance(Class<T> modelClass) {
        try {
            return modelClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + modelClass.getName(), e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, flags);
        dest.writeParcelable(setValues, flags);
    }

    /**
     * Creates models of one class from a Parcel written by writeToParcel.
     */
    public static class ModelCreator<T extends AbstractModel> implements Parcelable.Creator<T> {
        private final Class<T> modelClass;

        public ModelCreator(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        @Override
        public T createFromParcel(Parcel source) {
            T model = newInstance(modelClass);
            model.values = source.readParcelable(ContentValues.class.getClassLoader());
            model.setValues = source.readParcelable(ContentValues.class.getClassLoader());
            return model;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) java.lang.reflect.Array.newInstance(modelClass, size);
        }
    }
}

/*
 * Value object for one listed PDF with four string fields, any of which may be null. It moves
 * between components as a Parcelable or a Serializable. Equality and hashing cover every field, so
 * two entries match only when name, path, time and size all agree.
 */
package com.github.zalratec.pdf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * A PDF file as listed: its name, path, modified time and readable size.
 */
public class PDF implements Parcelable, Serializable, Cloneable {
    private String name;
    private String path;
    private String time;
    private String size;

    public PDF() {
    }

    public PDF(String name, String path, String time, String size) {
        this.name = name;
        this.path = path;
        this.time = time;
        this.size = size;
    }

    /**
     * Reads in the same order that writeToParcel writes: name, path, time, size. Changing one
     * order without the other scrambles the fields.
     */
    protected PDF(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<PDF> CREATOR = new Creator<PDF>() {
        @Override
        public PDF createFromParcel(Parcel in) {
            return new PDF(in);
        }

        @Override
        public PDF[] newArray(int size) {
            return new PDF[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(time);
        dest.writeString(size);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public PDF clone() {
        // Builds a new instance instead of calling super.clone, so no CloneNotSupportedException
        // can arise; the field strings are shared, which is harmless because strings are
        // immutable.
        return new PDF(name, path, time, size);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PDF)) return false;
        PDF pdf = (PDF) o;
        // Objects.equals treats two null fields as equal.
        return Objects.equals(name, pdf.name) && Objects.equals(path, pdf.path)
                && Objects.equals(time, pdf.time) && Objects.equals(size, pdf.size);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path, time, size);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}

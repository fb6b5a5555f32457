/*
 * Holds one found item's display name, package, path and size in bytes, plus child and visibility
 * flags that have setters only. Items are ordered by size alone, so two items of equal size
 * compare as equal even when their paths differ, and a sort keeps them in the order they were
 * found.
 */
package com.calsavik.batterydoctor.data;

/**
 * One junk item: a running process (package name), an app's cache folder or a junk file (path).
 * Ordered by size, smallest first.
 */
public class JunkInfo implements Comparable<JunkInfo> {

    private String mName;
    private String mPackageName;
    private String mPath;
    private long mSize;
    private boolean mIsChild;
    private boolean mIsVisible;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getMPackageName() {
        return mPackageName;
    }

    public void setMPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getMPath() {
        return mPath;
    }

    public void setMPath(String path) {
        mPath = path;
    }

    public long getMSize() {
        return mSize;
    }

    public void setMSize(long size) {
        mSize = size;
    }

    public void setMIsChild(boolean isChild) {
        mIsChild = isChild;
    }

    public void setMIsVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public int compareTo(JunkInfo other) {
        // Long.compare yields -1, 0 or 1 without subtracting, so sizes far apart never overflow
        // the result.
        return Long.compare(mSize, other.mSize);
    }
}

/*
 * Collects junk items of one kind under an int key from 0 to 4 and totals them on demand. getSize
 * sums every child on each call, nothing is cached, and an empty group gives 0.
 */
package com.calsavik.batterydoctor.data;

import java.util.ArrayList;

/**
 * The junk items of one kind, keyed in PhoneQuickenActivity.junkGroupMap by a GROUP_* key.
 */
public class JunkGroup {

    public static final int GROUP_PROCESS = 0;
    public static final int GROUP_CACHE = 1;
    public static final int GROUP_APK = 2;
    public static final int GROUP_LOG = 3;
    public static final int GROUP_TMP = 4;

    public ArrayList<JunkInfo> mChildren = new ArrayList<>();

    /** Sum of the children's sizes in bytes. */
    public long getSize() {
        long size = 0;
        for (JunkInfo info : mChildren) {
            size += info.getMSize();
        }
        return size;
    }
}

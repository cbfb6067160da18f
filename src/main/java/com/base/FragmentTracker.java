package com.base;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fragments that have been shown: add(Fragment) adds one when it is shown,
 * remove(Fragment) removes it when it is released.
 */
public class FragmentTracker {

    public static FragmentTracker ins;

    public List<Fragment> fragments = new ArrayList<>();

    /**
     * Made on first use. The lock is taken only while ins is still null.
     */
    public static FragmentTracker getInstance() {
        if (ins == null) {
            synchronized (FragmentTracker.class) {
                if (ins == null) {
                    ins = new FragmentTracker();
                }
            }
        }
        return ins;
    }

    public void add(Fragment fragment) {
        // Null and a fragment already kept are ignored, so each fragment is held at most once and
        // one remove drops it.
        if (fragment != null && !fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void remove(Fragment fragment) {
        // Removing a fragment that is not kept does nothing.
        fragments.remove(fragment);
    }
}

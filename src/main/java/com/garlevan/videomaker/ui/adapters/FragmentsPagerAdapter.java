/*
 * Backs a view pager with two parallel lists, fragments and titles, where index i of each
 * describes page i. The page count comes from the titles list, so each fragment needs a matching
 * title. The single-fragment and varargs overloads add an empty title for that reason, while
 * addTitle appends titles only. Only the overloads that take titles as arguments call
 * notifyDataSetChanged.
 */
package com.garlevan.videomaker.ui.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class FragmentsPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments;
    public ArrayList<String> titles;

    public FragmentsPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows titles, not fragments, so the two lists must stay the same length for
        // getItem to find a fragment at every position.
        return this.titles.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }


    public final void addFragment( Fragment fragment) {
        this.fragments.add(fragment);
        this.titles.add("");
    }

    public final void addFragment( ArrayList<Fragment> fragments,  ArrayList<String> titles) {
        // The size check runs before anything is added, so a mismatched call throws and leaves
        // both lists unchanged.
        if (fragments.size() != titles.size()) {
            throw new IllegalStateException("Please add fragment and title");
        } else {
            int i = 0;

            for(int size = fragments.size(); i < size; ++i) {
                this.fragments.add(fragments.get(i));
                this.titles.add(titles.get(i));
            }

            // The pager is told once, after the whole batch is added, not once per page.
            this.notifyDataSetChanged();
        }
    }

    public final void addFragment( Fragment fragment,  String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
        this.notifyDataSetChanged();
    }

    public final int getSize() {
        return this.getCount();
    }

    /**
     * Each fragment gets an empty title so both lists grow together; no change notification is
     * sent here.
     */
    public final void addFragment( Fragment... elements) {
        Fragment[] array = elements;
        int length = elements.length;

        for(int index = 0; index < length; ++index) {
            Fragment it = array[index];
            this.fragments.add(it);
            this.titles.add("");
        }
    }

    /**
     * Adds a title with no fragment, which raises the page count by one; a fragment must be added
     * at the same index to keep the lists aligned.
     */
    public final void addTitle( String title) {
        this.titles.add(title);
    }

    public final void addTitle( String... elements) {
        String[] array = elements;
        int length = elements.length;

        for(int index = 0; index < length; ++index) {
            String it = array[index];
            this.titles.add(it);
        }
    }
}

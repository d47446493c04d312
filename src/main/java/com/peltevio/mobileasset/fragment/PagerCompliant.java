/*
 * Contract for a host that feeds a pager: the FragmentManager to use, the list of page titles, and
 * the fragment at a given index.
 */
package com.peltevio.mobileasset.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public interface PagerCompliant {
    FragmentManager getPagerFragmentManager();
    ArrayList<String> getPageTitles();
	Fragment getFragment(int fragmentIndex);
}

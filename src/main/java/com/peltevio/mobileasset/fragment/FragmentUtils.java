package com.peltevio.mobileasset.fragment;

import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peltevio.mobileasset.util.Logger;

import java.util.ArrayList;

/**
 * This class contains utility methods to perform common operations on fragments and views.
 */

public class FragmentUtils {

    /**
     * Created on the first getInstance() call; every later call returns that same object.
     */
    private static final String TAG = "FragmentUtils";
    private static FragmentUtils instance;
    private ArrayList<BaseFragment> activeFragments = new ArrayList<BaseFragment>();
    private AssetUpdaterCompliant maintPictureUpdaterCompliant;

    /**
     * getInstance method creates new instance of FragmentUtils and store into static variable
     * 'instance' if instance not created previously.
     */
    public static FragmentUtils getInstance() {
        if (instance == null) {
            instance = new FragmentUtils();
        }
        return instance;
    }

    private FragmentUtils() {

    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by every other user of
     * this singleton.
     */
    public ArrayList<BaseFragment> getActiveFragments() {
        return activeFragments;
    }

    public void setActiveFragments(ArrayList<BaseFragment> activeFragments) {
        this.activeFragments = activeFragments;
    }

    public AssetUpdaterCompliant getMaintPictureUpdaterCompliant() {
        return maintPictureUpdaterCompliant;
    }

    public void setMaintPictureUpdaterCompliant(AssetUpdaterCompliant maintPictureUpdaterCompliant) {
        this.maintPictureUpdaterCompliant = maintPictureUpdaterCompliant;
    }

    /**
     * findNextFocus method moves focus to the next enabled view below the current one,
     * skipping disabled views.
     *
     * @param tabbableContainer : Container holding the focusable views.
     * @param view              : View that currently has focus.
     */
    public void findNextFocus(View tabbableContainer, View view) {
        FocusFinder focusFinder = FocusFinder.getInstance();
        View nextView = focusFinder.findNextFocus((ViewGroup) tabbableContainer, view, View.FOCUS_DOWN);
        Logger.debug(TAG, "nextView: " + nextView);
        // A null result means no view lies below, so focus stays where it is.
        if (nextView != null) {
            Logger.debug(TAG, "nextView.isEnabled: " + nextView.isEnabled());
            Logger.debug(TAG, "nextView.isFocusable: " + nextView.isFocusable());
            Logger.debug(TAG, "nextView.id: " + nextView.getId());
            if (nextView.isEnabled()) {
                nextView.requestFocus();
                // Puts the cursor after the existing text. For "abc" the selection is set to 3.
                if (nextView instanceof EditText) {
                    EditText editText = (EditText) nextView;
                    editText.setSelection(editText.getText().toString().length());
                }
            } else if (!nextView.isEnabled()) {
                int nextFocusDownId = nextView.getNextFocusDownId();
                Logger.debug(TAG, "nextFocusDownId: " + nextFocusDownId);
                findNextFocus(tabbableContainer, nextView);
            }
        }
    }

    /**
     * findPreviousFocus method moves focus to the previous enabled view above the current one,
     * skipping disabled views.
     *
     * @param tabbableContainer : Container holding the focusable views.
     * @param view              : View that currently has focus.
     */
    public void findPreviousFocus(View tabbableContainer, View view) {
        FocusFinder focusFinder = FocusFinder.getInstance();
        View previousView = focusFinder.findNextFocus((ViewGroup) tabbableContainer, view, View.FOCUS_UP);
        Logger.debug(TAG, "previousView: " + previousView);
        // A null result means no view lies above, so focus stays where it is.
        if (previousView != null) {
            if (previousView.isEnabled()) {
                previousView.requestFocus();
                if (previousView instanceof EditText) {
                    EditText editText = (EditText) previousView;
                    editText.setSelection(editText.getText().toString().length());
                }
            } else if (!previousView.isEnabled()) {
                findPreviousFocus(tabbableContainer, previousView);
            }
        }
    }
}

package com.cyvelor.common.customdialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cyvelor.common.commonutils.CommonUtilities;

public class DialogFragmentUtils {
    public static void showFragment(AppCompatActivity activity, DialogFragment dialogFragment, String tag) {
        // Nothing is shown for a finishing activity.
        if (activity.isFinishing())
            return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // In the version range these checks select, the dialog is added with a state-loss-tolerant
        // commit. Elsewhere it is not shown at all once the activity's state is saved.
        if (CommonUtilities.isAboveM() && !CommonUtilities.isAboveO()) {
            fragmentManager.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
        } else {
            if (!fragmentManager.isStateSaved())
                dialogFragment.show(fragmentManager, tag);
        }
    }
}

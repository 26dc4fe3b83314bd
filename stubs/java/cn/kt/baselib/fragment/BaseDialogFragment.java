/*
 * Stand-in for the maker's library class cn.kt.baselib.fragment.BaseDialogFragment: a support
 * DialogFragment base, with the members the app calls.
 */
package cn.kt.baselib.fragment;

import android.support.v4.app.DialogFragment;
import android.view.View;

public class BaseDialogFragment<T> extends DialogFragment {

    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        return view;
    }
}

/*
 * Stand-in for the maker's library class cn.kt.baselib.fragment.BaseDialogFragment: a support
 * DialogFragment that reports its buttons to a listener.
 */
package cn.kt.baselib.fragment;

import android.support.v4.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

public class BaseDialogFragment<T> extends DialogFragment {

    public interface DialogListener<T> {
        void onClick(int type, T data);
    }

    protected DialogListener<T> dialogListener;

    public void setDialogListener(DialogListener<T> listener) {
        dialogListener = listener;
    }

    /** True from the view's destruction until a new view is made. */
    protected boolean isDestroyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isDestroyView = false;
    }

    @Override
    public void onDestroyView() {
        isDestroyView = true;
        super.onDestroyView();
    }

    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        return view;
    }
}

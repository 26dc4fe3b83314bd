/*
 * Abstract base fragment that mirrors the base activity. It inflates the subclass layout; once the
 * host activity exists, it caches the activity and context, optionally registers with EventBus,
 * runs initView and init, adds the debug long-press dialog and builds the loading dialog.
 * onDestroyView undoes the EventBus registration and disposes the collected RxJava subscriptions,
 * so both are tied to the view's lifetime rather than the fragment's.
 */
package com.torbevo.blbs.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbevo.blbs.constant.HttpConstant;
import com.torbevo.blbs.dialogs.DebugAppInfoDialog;
import com.torbevo.blbs.dialogs.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    protected Activity parentActivity;
    protected Context context;
    protected LoadingDialog loadingDialog;
    private CompositeDisposable mCompositeDisposable;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (initFragmentLayout() != null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(initFragmentLayout(), container, false);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parentActivity and context are set here, after view creation, so they are still null
        // inside onCreateView.
        parentActivity = getActivity();
        context = getContext();
        // onActivityCreated runs again each time the view is recreated. The unregister in
        // onDestroyView keeps these calls paired.
        if (isUseEventBus()) {
            EventBus.getDefault().register(this);
        }
        initView();
        init();
        showDebugInfo();
        // The loading dialog is built after initView and init, so it is still null while they run.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setCancelable(false);
    }

    // 调试状态下开启长按查看
    private void showDebugInfo() {
        if (AppHelp.getAppIsDebugVersion(context)) {
            // Depends on the rootView kept by onCreateView. Returning false leaves the long press
            // unconsumed.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DebugAppInfoDialog debugAppInfoDialog = new DebugAppInfoDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("ipAddress", HttpConstant.Companion.getBASE_URL());
                    bundle.putString("packageName", AppHelp.getRunningActivityName(context));
                    bundle.putString("longClickViewName", BaseFragment.this.getClass().getName());
                    bundle.putString("phoneType", AppHelp.getPhoneType());
                    bundle.putString("androidVersion", AppHelp.getSystemVersion());
                    debugAppInfoDialog.setArguments(bundle);
                    debugAppInfoDialog.show(getFragmentManager(), "cd");
                    return false;
                }
            });
        }
    }

    protected abstract void init();

    protected abstract Integer initFragmentLayout();

    protected abstract void initView();

    protected boolean isUseEventBus() {
        return false;
    }

    @Override
    public void onDestroyView() {
        if (isUseEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Stops subscriptions that might touch the view once it is destroyed. The field is nulled,
        // so a recreated view starts a new container.
        dispose();
        super.onDestroyView();
    }

    /**
     * 添加任务中断异步任务
     */
    protected void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    private void dispose() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    protected void openActivity(Class<?> clz) {
        // Builds the intent from the cached context, so this works only after onActivityCreated.
        startActivity(new Intent(context, clz));
    }

    protected void openActivity(Intent intent) {
        startActivity(intent);
    }


    protected void closeActivity() {
        // Finishes the whole host activity, not just this fragment. parentActivity is set only
        // from onActivityCreated onward.
        parentActivity.finish();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

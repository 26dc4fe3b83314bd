/*
 * Abstract base activity that fixes the setup order for every screen: an optional pre-content
 * hook, the layout, a white light status bar, the loading dialog, the title, then the subclass's
 * initView and init, and finally a debug long-press dialog on debuggable builds. Subclasses supply
 * the layout, the title and both init steps, and opt into EventBus by overriding useEventBus.
 * RxJava subscriptions handed to addDisposable live until onDestroy, which also unregisters from
 * EventBus. loginOut clears stored session keys and returns to MainActivity.
 */
package com.torbevo.blbs.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbevo.blbs.R;
import com.torbevo.blbs.catus.service.UploadLocaltionService;
import com.torbevo.blbs.constant.HttpConstant;
import com.torbevo.blbs.dialogs.DebugAppInfoDialog;
import com.torbevo.blbs.dialogs.LoadingDialog;
import com.torbevo.blbs.ui.MainActivity;
import com.jaeger.library.StatusBarUtil;
import com.tencent.mmkv.MMKV;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Context mContext;
    protected BaseActivity mActivity;
    /**
     * Holds the savedInstanceState passed to onCreate, which is null on a fresh start.
     */
    protected Bundle mBundle;
    private CompositeDisposable mCompositeDisposable;
    private TextView tvTitle;
    protected LoadingDialog loadingDialog;

    protected void setBeforeContent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = savedInstanceState;
        // Runs before setContentView so subclasses can change window settings that must come
        // before the content.
        setBeforeContent();
        // initLayout is called twice and must return the same id both times. Null leaves no
        // content view set.
        if (initLayout() != null) {
            setContentView(initLayout());
        }
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.white)); // 设置状态栏颜色为白色
        mContext = this;
        mActivity = (BaseActivity) mContext;
        // Created before initView and init, so subclasses may show it from either one.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        // The layout needs a view with id tv_title whenever initTitle returns non-empty text. An
        // empty or null title skips the lookup.
        setTitle(initTitle());
        initFeedBack();
        initView();
        init();
        showDebugInfo();
    }

    private void initFeedBack() {

    }

    // 调试状态下开启长按查看
    private void showDebugInfo() {
        if (AppHelp.getAppIsDebugVersion(mContext)) {
            // The listener sits on the framework content root. Returning false leaves the long
            // press unconsumed.
            FrameLayout rootView = findViewById(android.R.id.content);
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DebugAppInfoDialog debugAppInfoDialog = new DebugAppInfoDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("ipAddress", HttpConstant.Companion.getBASE_URL());
                    bundle.putString("packageName", AppHelp.getRunningActivityName(mContext));
                    bundle.putString("longClickViewName", BaseActivity.this.getClass().getName());
                    bundle.putString("phoneType", AppHelp.getPhoneType());
                    bundle.putString("androidVersion", AppHelp.getSystemVersion());
                    debugAppInfoDialog.setArguments(bundle);
                    debugAppInfoDialog.show(getSupportFragmentManager(), "cd");
                    return false;
                }
            });
        }
    }

    protected abstract void init();

    protected abstract Integer initLayout();

    protected abstract String initTitle();

    protected abstract void initView();

    protected boolean useEventBus() {
        return false;
    }

    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (tvTitle == null) {
            tvTitle = this.findViewById(R.id.tv_title);
        }
        tvTitle.setText(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    @Override
    public void onClick(View v) {

    }

    public void openActivity(Class<?> clz) {
        // Builds the intent from mContext, so this works only after onCreate has set it.
        openActivity(new Intent(mContext, clz));
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    protected void closeActivity() {
        finish();
    }

    protected void addDisposable(Disposable disposable) {
        // The container is created lazily and created again after dispose clears it.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    private void dispose() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
            // Nulling the field lets a later addDisposable start a fresh container. Adding to a
            // disposed one would dispose the new item at once.
            mCompositeDisposable = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again on every return to the foreground
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens in onStart but removal happens only here, so the subscriber stays
        // registered while the activity is stopped in the background.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears the four session keys, stops the location service and opens MainActivity with
     * STATUS 0. This activity is not finished.
     */
    public void loginOut() {
        MMKV.defaultMMKV().removeValueForKey("userId");
        MMKV.defaultMMKV().removeValueForKey("randomKey");
        MMKV.defaultMMKV().removeValueForKey("token");
        MMKV.defaultMMKV().removeValueForKey("userPhone");
        UploadLocaltionService.Companion.stop(mContext);
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("STATUS", 0);
        openActivity(intent);
    }
}

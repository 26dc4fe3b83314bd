/*
 * Extends the base activity so the view with id ivBack finishes the activity when clicked. This
 * wiring runs after all base setup, so every layout must include that view.
 */
package com.torbevo.blbs.base;

import android.os.Bundle;
import android.view.View;

import com.torbevo.blbs.R;

public abstract class BaseBackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBack();
    }

    private void initBack() {
        findViewById(R.id.ivBack).setOnClickListener(v -> closeActivity());
    }

}

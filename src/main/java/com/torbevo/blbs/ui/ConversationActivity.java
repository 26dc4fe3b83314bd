/*
 * Hosts the conversation fragment declared in the layout and hands it the Uri from the launching
 * Intent's data. The title is empty and no views are set up.
 */
package com.torbevo.blbs.ui;

import android.net.Uri;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseBackActivity;

import io.rong.imkit.fragment.ConversationFragment;

public class ConversationActivity extends BaseBackActivity {

    @Override
    protected Integer initLayout() {
        return R.layout.conversation;
    }

    @Override
    protected String initTitle() {
        return "";
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void init() {
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        Uri uri = getIntent().getData();
        fragment.setUri(uri);

    }

}

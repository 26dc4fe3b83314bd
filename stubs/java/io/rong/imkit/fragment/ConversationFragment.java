/*
 * Stand-in for RongCloud IMKit's ConversationFragment (io.rong.imkit.fragment): the IM service is
 * not rebuilt; this shows which conversation the Uri names (its type, target and title).
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ConversationFragment extends Fragment {
    private TextView view;
    private Uri uri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        show();
        return view;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        show();
    }

    private void show() {
        if (view == null || uri == null) return;
        List<String> path = uri.getPathSegments();
        String type = path.size() > 1 ? path.get(1) : "";
        String title = uri.getQueryParameter("title");
        view.setText((title != null ? title : "") + "\n" + type + " " + uri.getQueryParameter("targetId"));
    }
}

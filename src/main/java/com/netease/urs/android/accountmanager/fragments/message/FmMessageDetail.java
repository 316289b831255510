/*
 * Sets three text views once from the Message passed under "_IK_MESSAGE", the same key
 * FmMessageList uses; the screen only displays the message and never changes it.
 */
package com.netease.urs.android.accountmanager.fragments.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.library.Message;

/**
 * A text message: its title, date and content.
 */
public class FmMessageDetail extends ThemeFragment {

    @Override
    public String getTitleText() {
        return getString(R.string.title_message_detail);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_message_detail, container, false);
        Message message = (Message) getArgumentsSafe().getSerializable("_IK_MESSAGE");
        // With no message, the layout shows exactly as inflated, with no texts set.
        if (message != null) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(message.getTitle());
            ((TextView) view.findViewById(R.id.tv_time)).setText(message.getDefaultDateText());
            ((TextView) view.findViewById(R.id.tv_content)).setText(message.getContent());
        }
        return view;
    }
}

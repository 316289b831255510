/*
 * Shows a success screen with an icon, a message, an optional sub-message and one button, then
 * leaves. onViewCreated fills the views from overridable getters. The button calls onActionClick,
 * and back press both finish the page.
 */
package com.netease.urs.android.accountmanager.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.rey.material.widget.Button;

/**
 * 执行操作成功的页面，显示一个操作成功对话框类似的内容，然后退出
 */
public abstract class FmBaseActionSuccessPage extends ThemeFragment
    implements OnBackPressListener {

  /**
   * do action after OK clicked
   * 
   * @param view
   */
  protected void onActionClick(View view) {
    // Default action just finishes; override to do more after OK.
    finish();
  }

  @Override
  public View createView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflates with an inflater built from the application context instead of the one passed in.
    LayoutInflater _inflater = LayoutInflater.from(getAppContext());
    return _inflater.inflate(R.layout.fm_common_success_page, container, false);
  }

  @Override
  public boolean onBackPress() {
    finish();
    // Returning true marks the back press as handled after finishing.
    return true;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);


    ImageView sv = (ImageView) view.findViewById(R.id.ic_success);
    sv.setImageResource(getSuccessIcon());

    TextView tvMessage = (TextView) view.findViewById(R.id.tv_msg);
    tvMessage.setText(getSuccessMessage());

    TextView tvSubMessage = (TextView) view.findViewById(R.id.tv_submsg);
    // getSubMessage defaults to an empty string, so the sub-message line stays hidden unless a
    // subclass returns text.
    if (!TextUtils.isEmpty(getSubMessage())) {
      tvSubMessage.setText(getSubMessage());
    } else {
      tvSubMessage.setVisibility(View.GONE);
    }

    Button btnOK = (Button) view.findViewById(R.id.action);
    btnOK.setText(getCompleteText());
    btnOK.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onActionClick(v);
      }
    });

  }

  protected int getSuccessIcon() {
    return R.drawable.ic_op_success;
  }

  protected String getCompleteText() {
    return getString(R.string.text_complete);
  }

  protected String getSubMessage() {
    return "";
  }

  protected String getSuccessMessage() {
    return getString(R.string.msg_set_success);
  }

}

package com.netease.urs.android.accountmanager.widgets.agreement;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text whose 《…》 titles are links: a tap hands the whole text and the tapped title to the
 * listener.
 */
public class UrAgreementTextView extends TextView {

    private static final Pattern TITLE = Pattern.compile("《[^》]+》");

    public UrAgreementTextView(Context context) {
        super(context);
    }

    public UrAgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAgreementClickListener(final OnAgreementClickListener listener) {
        final String text = getText().toString();
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = TITLE.matcher(text);
        while (matcher.find()) {
            final String title = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onAgreementClick(text, title, true);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

/*
 * Adds domain suggestions to an email input. The constructor sets up the AutoCompleteTextView with
 * an adapter whose filter turns the typed text into matching domains from a fixed list. Each
 * non-empty filter result reports its count to a listener that resizes the drop-down, limited by
 * windowHeight when the caller has set it. Rows show the typed local part joined to a candidate
 * domain, and clicking a row writes that address back into the field. validate checks the address
 * format and, depending on its flag, whether an account with that email already exists.
 */
package com.netease.urs.android.accountmanager.fragments.account.helper;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.widgets.TextWatcherAdapter;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ray.toolkit.pocketx.tool.Androids;

public class MailInputHelper {

    /**
     * Candidate domains, matched by prefix against the text after "@".
     */
    protected String[] domains = new String[]{"163.com", "126.com", "yeah.net", "188.com", "vip.163.com", "vip.126.com"};
    private XEditView emailEdit;
    private Context context;
    /**
     * Set by the caller; while it is 0 the drop-down height is not capped to the space below the
     * field.
     */
    public int windowHeight = 0;
    /**
     * Last count used for sizing, so the drop-down is only resized when the number of results
     * changes.
     */
    private int lastResultCount = -1;
    private int selectedPosition = -1;


    public MailInputHelper(XEditView emailEdit) {
        this.context = emailEdit.getContext();
        this.emailEdit = emailEdit;
        AutoCompleteTextView v = (AutoCompleteTextView) emailEdit.getInputView();
        v.setDropDownBackgroundResource(R.drawable.bg_card0);
        // Filtering begins after the first typed character.
        v.setThreshold(1);
        final Adapter adapter = new Adapter(context);
        v.setAdapter(adapter);
        adapter.setOnFilterResultsListener(new OnFilterResultsListener() {
            @Override
            public void onResultCount(int count) {
                // selectedPosition holds the result count here, not a selection.
                selectedPosition = count;
                if (selectedPosition != lastResultCount) {
                    lastResultCount = selectedPosition;
                    int lineHeight = adapter.itemHeight;
                    // Example: 3 results with itemHeight 40 give 3*40+18 = 138; an unmeasured
                    // height of 0 falls back to 50, giving 168.
                    int dropHeight = selectedPosition * (lineHeight > 0 ? lineHeight : 50) + 18;
                    // limit the drop-down to the space left below the input, but keep at least 100px
                    if (windowHeight > 0) {
                        int[] dp = new int[2];
                        v.getLocationInWindow(dp);

                        Rect dropRect = new Rect();
                        v.getGlobalVisibleRect(dropRect);

                        if (dp[1] > 0) {
                            // Space below the field minus a fixed 94 px, e.g. windowHeight 1000 at
                            // y 850 gives 56, which is raised to 100, so a 138 drop becomes 100.
                            // This only ever shrinks the height.
                            int spare = windowHeight - dp[1] - 50 - 44;
                            if (spare < 100) {
                                spare = 100;
                            }
                            if (dropHeight > spare && spare > 0) {
                                dropHeight = spare;
                            }
                        }
                    }
                    v.setDropDownHeight(dropHeight);
                }
            }
        });
        this.emailEdit.setExternalTextWatcher(textWatcher);
    }

    public String getEmail() {
        // Trimmed and lower-cased.
        return emailEdit.getText().toString().trim().toLowerCase();
    }

    public void setEmail(CharSequence email) {
        emailEdit.setText(email);
        // Moves the caret to the end; a null email puts it at 0.
        emailEdit.getInputView().setSelection(email == null ? 0 : email.length());
    }

    public boolean validate(boolean checkAccountIfExist) {
        String mail = emailEdit.getText().toString().toLowerCase();
        // Lower-cased before the format check. The duplicate-account check below runs only when
        // checkAccountIfExist is false.
        if (!AppUtils.isEmail(mail)) {
            Androids.playShakeAnimation(emailEdit.getInputView(), 50);
            emailEdit.setError(context.getString(R.string.error_invalid_email));
            return false;
        }
        if (!checkAccountIfExist && AccountManager.getInstance().hasEmailAccount(mail)) {
            Androids.playShakeAnimation(emailEdit.getInputView(), 50);
            emailEdit.setError(context.getString(R.string.error_account_already_exist));
            return false;
        }
        return true;
    }

    private void onEmailChanged(String whole) {
    }

    private class Adapter extends BaseAdapter implements Filterable, View.OnClickListener {

        private String[] candidates;

        public int itemHeight;

        private LayoutInflater inflater;
        private OnFilterResultsListener filterListener;

        public Adapter() {
            candidates = domains;
        }

        public Adapter(Context context) {
            inflater = LayoutInflater.from(context);
            // The measured height feeds the drop-down sizing in the result-count listener.
            measureItemHeight();
        }

        private void measureItemHeight() {
            View v = inflater.inflate(R.layout.row_email_candicate, null);
            View tv = v.findViewById(R.id.text_email);
            // Zero specs are UNSPECIFIED, so the result is the row's natural height.
            tv.measure(0, 0);
            itemHeight = tv.getMeasuredHeight();
        }

        /**
         * Empty counts as valid; otherwise only letters, digits and underscore pass, so "john.doe"
         * yields no suggestions.
         */
        boolean isLocalPartValid(String localPart) {
            if (TextUtils.isEmpty(localPart)) {
                return true;
            }

            return Pattern.compile("([0-9a-zA-Z_])+")
                    .matcher(localPart.trim()).matches();
        }

        /**
         * Returns null when nothing matches, which makes the filter report no results. For example
         * "vip" gives both vip domains, "12" gives "126.com", and "" gives all of them.
         */
        String[] filterDomains(String domain) {
            if (domains == null) {
                return null;
            }

            if (TextUtils.isEmpty(domain)) {
                return domains;
            }

            List<String> filtered = new ArrayList<>(domains.length);
            for (String domain1 : domains) {
                if (domain1.startsWith(domain)) {
                    filtered.add(domain1);
                }
            }

            if (filtered.size() == 0) {
                return null;
            }

            return filtered.toArray(new String[filtered.size()]);
        }

        @Override
        public int getCount() {
            return candidates == null ? 0 : candidates.length;
        }

        @Override
        public Filter getFilter() {

            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    if (domains == null || domains.length == 0) {
                        return null;
                    }
                    FilterResults res = null;
                    String[] filtered = domains;
                    // Uses the first "@". With one present, domains are narrowed by the text after
                    // it; without one, every domain is offered as long as the local part is valid.
                    int atIndex = constraint.toString().indexOf("@");
                    if (atIndex >= 0) {
                        String domain = constraint.toString().substring(atIndex + 1, constraint.toString().length());
                        if ((filtered = filterDomains(domain)) == null) {
                            return null;
                        }

                    } else if (!isLocalPartValid(constraint.toString())) {
                        return null;
                    }
                    if (filtered != null) {
                        res = new FilterResults();
                        res.values = filtered;
                        res.count = filtered.length;
                    }
                    return res;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null) {
                        // Runs on the main thread; the listener is only told about non-empty
                        // results.
                        candidates = (String[]) results.values;
                        OnFilterResultsListener l = filterListener;
                        if (results.count > 0 && l != null) {
                            l.onResultCount(results.count);
                        }
                        notifyDataSetChanged();
                    } else {
                        // Null results leave candidates unchanged and mark the list data invalid.
                        notifyDataSetInvalidated();
                    }
                }
            };
        }

        @Override
        public Object getItem(int position) {
            return candidates[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.row_email_candicate, parent, false);
                // The listener is attached only on creation because recycled views keep it.
                view.setOnClickListener(this);
            } else {
                view = convertView;
            }
            TextView tvAccount = (TextView) view.findViewById(R.id.text_email);
            String domain = (String) getItem(position);
            String mail = emailEdit.getText().toString();
            if (mail.contains("@")) {
                mail = mail.substring(0, mail.indexOf("@") + 1);
            } else {
                mail += "@";
            }
            mail += domain;
            tvAccount.setText(mail);
            // The full address is stored as the tag for onClick to write back.
            view.setTag(mail);
            return view;
        }

        @Override
        public void onClick(View v) {
            String mail = (String) v.getTag();
            if (mail != null) {
                emailEdit.setText(mail);
                ((AutoCompleteTextView) emailEdit.getInputView()).dismissDropDown();
                // Caret goes to the end of the chosen address.
                emailEdit.getInputView().setSelection(mail.length());
            }
        }

        public void setOnFilterResultsListener(OnFilterResultsListener filterListener) {
            this.filterListener = filterListener;
        }
    }

    /**
     * Callback from publishResults carrying the number of matching domains.
     */
    public static interface OnFilterResultsListener {
        public void onResultCount(int count);
    }

    private TextWatcher textWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            onEmailChanged(null);
        }
    };
}

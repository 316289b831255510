/*
 * Drives a phone-number field that has a tappable international dialing-prefix label. The
 * constructor builds a flat list of group titles and area codes from the JSON asset "areaCodes",
 * either right away or on a background AsyncTask, and starts the label at "+86". Tapping the
 * prefix area opens a list dialog of that list. If the list is still loading, the requesting
 * activity is stored in pendingActivity and the dialog opens once loading finishes. Picking a code
 * row writes it to the label through setAreaCode, which keeps the leading "+" form that
 * getFormattedNumber and isDomesticArea rely on.
 */
package com.netease.urs.android.accountmanager.fragments.account.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.am.util.IOs;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.AreaCodeGroup;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.json.LiteJson;
import ray.toolkit.pocketx.tool.json.reflect.TypeToken;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class IntlMobileInputHelper implements View.OnClickListener {
    private XEditView mobileEdit;
    private Context context;
    private TextView areaCodeView;
    /**
     * Mixed list of Title headers and AreaCodeGroup.AreaCode entries in display order; it stays
     * null until asynchronous loading finishes.
     */
    private List<Object> areaCodes;
    /**
     * True while the background load runs; showAreaCodeDialog defers to pendingActivity instead of
     * opening an empty list.
     */
    private boolean loading = false;
    private Activity pendingActivity;

    public IntlMobileInputHelper(XEditView mobileEdit, boolean delayLoading) {
        this.context = mobileEdit.getContext();
        this.mobileEdit = mobileEdit;
        this.areaCodeView = (TextView) mobileEdit.findViewById(R.id.tv_area_code);
        this.mobileEdit.findViewById(R.id.layout_area_code).setOnClickListener(this);
        // With delayLoading false the asset is read and parsed on the calling thread; otherwise
        // areaCodes is filled later in onPostExecute.
        if (!delayLoading)
            areaCodes = loadAreaCodes(context);
        else
            loadAreaCodesAsync(context);
        // Passes through setAreaCode's normalisation, so the label shows "+86".
        setAreaCode("86");
    }

    /**
     * Label text already carries the "+", e.g. "+44" and "7700900123" give "+447700900123".
     */
    public String getFullNumber() {
        return areaCodeView.getText().toString() + getNumber();
    }

    public String getFormattedNumber() {
        String ac = areaCodeView.getText().toString();
        if (TextUtils.isEmpty(ac))
            return getNumber();

        // Drops the first character, the "+" added by setAreaCode, e.g. "+852" and "12345678" give
        // "852-12345678".
        return ac.substring(1, ac.length()) + "-" + getNumber();
    }

    public boolean isDomesticArea() {
        // Trims the label, then compares exactly, so only "+86" counts as domestic.
        return "+86".equals(getAreaCode().trim());
    }

    @Override
    public void onClick(View v) {
        Context c = v.getContext();
        // The dialog needs an Activity; clicks from any other context are ignored.
        if (c instanceof Activity) {
            showAreaCodeDialog((Activity) c);
        }
    }

    public void setNumber(String num) {
        mobileEdit.setText(num);
    }

    public String getNumber() {
        return mobileEdit.getText().toString().trim();
    }

    public String getAreaCode() {
        return areaCodeView.getText().toString();
    }

    private void loadAreaCodesAsync(final Context c) {
        // Set before the task starts so that a tap arriving during the load is queued rather than
        // shown.
        loading = true;

        new AsyncTask<Context, Void, List<Object>>() {
            @Override
            protected List<Object> doInBackground(Context... contexts) {
                return IntlMobileInputHelper.this.loadAreaCodes(c);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Clears the flag so later taps try to open the dialog instead of being queued.
                loading = false;
            }

            @Override
            protected void onPostExecute(List<Object> objects) {
                super.onPostExecute(objects);
                // onPostExecute runs on the main thread, so the adapter sees the finished list
                // here.
                areaCodes = objects;
                loading = false;

                // show the dialog that was requested while the list was still loading
                if (pendingActivity != null) {
                    showAreaCodeDialog(pendingActivity);
                    // Cleared after use so the queued dialog opens only once.
                    pendingActivity = null;
                }
            }
        }.execute(c);
    }

    public void setAreaCodeAndNumber(String areaCode, String number) {
        setAreaCode(areaCode);
        setNumber(number);
    }

    public void setAreaCode(String code) {
        // Empty or null becomes "+86"; "852" becomes "+852"; "+1" is kept unchanged.
        if (TextUtils.isEmpty(code))
            code = "+86";

        else if (!code.startsWith("+"))
            code = "+" + code;

        areaCodeView.setText(code);
    }

    public void setNumberWithFlag(String number, boolean isError) {
        mobileEdit.showError(number, isError);
    }

    public void clearError() {
        mobileEdit.setError(null);
    }

    public void showAreaCodeDialog(Activity activity) {
        if (!loading) {
            // Dialog height is 80% of the screen height, e.g. 1920 px gives 1536 px.
            int scHeight = Androids.getScreenSize(context).y;
            new DialogBuilder(activity)
                    .setDialogContentView(R.layout.dialog_area_code)
                    .setOnDialogEventListener(new DialogBuilder.OnDialogEvent() {
                        @Override
                        public void onCreate(DialogBuilder builder) {
                            builder.getCustomViewLayout().setPadding(0, 0, 0, 0);
                            ((ListView) builder.findViewById(R.id.list_area_code)).setAdapter(new AreaCodeAdapter());
                        }
                    }).setDialogHeight((int) (scHeight * 0.8f)).show();
        } else {
            // Repeated taps during loading overwrite this, so only the last activity gets the
            // dialog.
            pendingActivity = activity;
        }
    }

    // Flattens the groups into one list: a Title row followed by the group's area codes
    private List<Object> loadAreaCodes(Context c) {
        // Any parse or I/O failure is swallowed, leaving whatever was added before it, possibly an
        // empty list. Groups with null codes are skipped together with their title, e.g. [A:[x,y],
        // B:null] gives [Title A, x, y].
        List<Object> areaCodes = new ArrayList<>();
        try {
            List<AreaCodeGroup> groups = LiteJson.fromJson(IOs.readAsString(c.getResources().getAssets().open("areaCodes"), "utf-8"), new TypeToken<List<AreaCodeGroup>>() {
            });
            for (AreaCodeGroup group : groups) {
                if (group.getAreaCodes() != null) {
                    areaCodes.add(new Title(group.getGroupName()));
                    areaCodes.addAll(group.getAreaCodes());
                }
            }
        } catch (Exception ignored) {
        }

        return areaCodes;
    }

    private class AreaCodeAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return areaCodes.size();
        }

        @Override
        public Object getItem(int position) {
            return areaCodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = Androids.inflate(context, R.layout.row_area_code, parent);
            }

            Object o = getItem(position);

            String text = null;
            int textColor;
            TextView tv = (TextView) v.findViewById(R.id.tv_area_code);
            if (o instanceof Title) {
                text = ((Title) o).text;
                textColor = R.color.textSecondary;
                // Views are recycled between both row kinds, so title rows must drop the tag and
                // click listener a code row may have set.
                v.setTag(null);
                v.setOnClickListener(null);

            } else {
                AreaCodeGroup.AreaCode ac = (AreaCodeGroup.AreaCode) o;
                text = ac.getName() + "  " + ac.getDisplayCode();
                v.setTag(o);
                v.setOnClickListener(this);
                textColor = R.color.textPrimary;
            }
            tv.setText(text);
            // textColor holds a resource id, so it is resolved to an actual colour here.
            tv.setTextColor(context.getResources().getColor(textColor));

            return v;
        }

        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            if (o instanceof AreaCodeGroup.AreaCode) {
                AreaCodeGroup.AreaCode ac = (AreaCodeGroup.AreaCode) v.getTag();
                // Goes through setAreaCode, so a display code lacking "+" still gets one.
                setAreaCode(ac.getDisplayCode());
                DialogBuilder.dismiss(true);
                clearError();
            }
        }
    }

    /**
     * Marker type that lets getView and onClick tell group headers apart from selectable AreaCode
     * entries.
     */
    private class Title {
        public String text;

        public Title(String text) {
            this.text = text;
        }

        public Title() {
        }
    }
}

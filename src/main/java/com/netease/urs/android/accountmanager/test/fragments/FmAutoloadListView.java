/*
 * Shows a list of food names that loads more pages as it is used. Once the view exists, a
 * background thread posts a form login, keeps the Set-Cookie value and the JSON token field, then
 * fetches page 1 and appends it to the foods list on the UI thread. Later pages come through
 * FoodAdapter.loadPage, which reuses the stored cookie and token. onPageLoaded then appends each
 * non-empty page or ends paging on an empty one. Both paths add to the same foods list, which
 * getCount and getView read. buildParams turns alternating key and value arguments into request
 * pairs.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.http.HttpComms;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.autoload.AutoloadAdapter;
import com.netease.urs.android.accountmanager.widgets.autoload.AutoloadListView;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONObject;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.XTrace;
import ray.toolkit.pocketx.tool.json.LiteJson;
import ray.toolkit.pocketx.tool.json.reflect.TypeToken;

public class FmAutoloadListView extends ThemeFragment {

    static final Class TAG = FmAutoloadListView.class;

    AutoloadListView listView;

    private String token;
    private String cookie;
    /**
     * Backing list for the adapter; it starts empty, so the list shows no rows until a page
     * arrives.
     */
    private List<Object> foods = new ArrayList<>();
    private FoodAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new AutoloadListView(getActivity());
        adapter = new FoodAdapter(2);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // login starts only after createContentView has run, because its UI-thread callback uses
        // the adapter assigned there.
        login();
    }

    void login() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = Http.newSyncBuilder().create()
                            .post(AppEnv.serverUrl("http://rest.catalog.example/rest/admin/m_index.php?route=rest/m/common/login"),
                            new UrlEncodedFormEntity(buildParams("username", "demo_user", "password", "PASSWORD_PLACEHOLDER"), "utf-8"));
                    // Only the first Set-Cookie header is kept; with none, cookie stays null and
                    // is still passed on to loadFoods.
                    Header firstHeader = response.getFirstHeader("Set-Cookie");
                    XTrace.p(TAG, "Cookie:%s", firstHeader);
                    if (firstHeader != null) {
                        cookie = firstHeader.getValue();
                    }
                    String s = response.getResponseAsString("utf-8");
                    XTrace.p(TAG, "resp:%s", s);
                    JSONObject jsonObject = new JSONObject(s);
                    // optString with a null fallback yields null when the field is absent, so the
                    // next check stops here without loading any page.
                    token = jsonObject.optString("token", null);
                    XTrace.p(FmAutoloadListView.class, "Login Success :%s", token);
                    if (token == null) return;
                    // Page 1 is fetched on this worker thread because loadFoods sends a blocking
                    // request.
                    final List<Food> loaded = loadFoods(1, cookie);
                    // The list and adapter are changed only on the UI thread; notifyDataSetChanged
                    // runs even when loaded is null.
                    getAppActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loaded != null) {
                                foods.addAll(loaded);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    // Any failure in the login, parsing or first load ends up here and the list
                    // stays empty.
                    System.out.println(e);
                }
            }
        }).start();

    }

    /**
     * Sends a blocking GET, so it must be called off the UI thread. The cookie goes in a header,
     * while the current token field and the page number become parameters through buildParams. The
     * body is parsed as a JSON array of Food.
     */
    List<Food> loadFoods(int page, String cookie) {
        String url = AppEnv.serverUrl("http://rest.catalog.example/rest/admin/m_index.php?route=rest/m/catalog/food");
        HttpComms comms = Http.newSyncBuilder()
                .addHeader("Cookie", cookie)
                .wantString();
        String response = comms.read(HttpMethod.GET, url, buildParams("token", token, "page", page));
        // The anonymous subclass keeps the full List<Food> type at runtime, so LiteJson can build
        // Food elements instead of untyped values.
        TypeToken<List<Food>> type = new TypeToken<List<Food>>() {
        };
        return LiteJson.fromJson(response, type);
    }

    public static class Food {
        String name;
    }

    class FoodAdapter extends AutoloadAdapter<Food> {
        public FoodAdapter(int size) {
            super(size);
        }

        @Override
        public void onLoadStart(int page) {
            XTrace.p(TAG, "onPreLoad:%s", page);
        }

        @Override
        public List<Food> loadPage(int page) throws Throwable {
            XTrace.p(TAG, "loadNextPage:%s", page);
            return loadFoods(page, cookie);
        }

        @Override
        public PageState onPageLoaded(int page, List<Food> dataPool) {

            if (!Toolkits.isListEmpty(dataPool)) {
                foods.addAll(dataPool);
                adapter.notifyDataSetChanged();
                return PageState.CONTINUED;
            } else {
                Androids.shortToast(getAppContext(), "No more data");
                return PageState.END;
            }
        }

        @Override
        public int getCount() {
            return Toolkits.listSize(foods);
        }

        @Override
        public Object getItem(int position) {
            return foods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Food obj = (Food) getItem(position);
            TextView textView = new TextView(getActivity());
            textView.setPadding(10, 15, 10, 15);
            textView.setTextSize(25);
            textView.setText(obj.name);
            return textView;
        }

    }

    /**
     * Pairs the arguments in order as key, value, key, value. Each value is turned into text by
     * string concatenation, so a number becomes its decimal form and null becomes "null". An odd
     * count fails through Assert.fail, which throws before any pair is built. Example: ("token",
     * "t", "page", 2) yields token=t and page=2.
     */
    public static List<NameValuePair> buildParams(Object... args) {
        List<NameValuePair> getParamList = new ArrayList<>();
        if (args.length % 2 != 0) {
            Assert.fail("The input get params is invalid");
        }
        String key = null;
        // i is the position inside the current pair: 0 for a key, 1 for its value, and it resets
        // after each pair.
        int i = 0;
        for (Object obj : args) {
            String val = "" + obj;
            if (i == 0)
                key = val;
            if (i == 1)
                getParamList.add(new BasicNameValuePair(key, val));
            i++;
            if (i == 2) {
                i = 0;
            }
        }
        return getParamList;
    }
}

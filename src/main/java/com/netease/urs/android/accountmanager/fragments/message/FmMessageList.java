/*
 * Keeps two forms of the same data in step: messages groups by date for the requests, and rows
 * flattens that into headers and messages for the adapter. Every merge in add rebuilds both from
 * scratch. Loads go through Http with this fragment as the callback. The request tag marks
 * newer-message loads so that onSuccess leaves hasNextPage alone for them, and loading stops a
 * second scroll request while one is running. Read state lives in an UnreadMessageManager, which
 * is rebuilt on each successful load and updated when a message opens. A message passed in the
 * arguments or tapped in a notification is merged into the list before it opens, so it shows even
 * before any load.
 */
package com.netease.urs.android.accountmanager.fragments.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.image.Image;
import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.FmListEmptySupport;
import com.netease.urs.android.accountmanager.library.Message;
import com.netease.urs.android.accountmanager.library.RespMessageList;
import com.netease.urs.android.accountmanager.library.event.NotifyEvent;
import com.netease.urs.android.accountmanager.library.req.ReqMessages;
import com.netease.urs.android.accountmanager.push.eventhandler.PushMessageEventHandler;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 消息中心
 * The messages of all accounts, newest first under their dates. The first page comes on opening,
 * older pages when the list is scrolled to its end, newer messages when a push tells of one. A
 * message opens its page (text, web, or the unknown-kind page) and counts as read from then on.
 */
public class FmMessageList extends FmListEmptySupport {

    /**
     * Messages by date, in list order; ReqMessages reads the oldest and newest pulled ones.
     */
    private final LinkedHashMap<String, List<Message>> messages = new LinkedHashMap<>();
    /**
     * The rows: a date (String) followed by its messages.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Replaced after every successful load; the adapter asks it for unread ids on each message
     * row.
     */
    private UnreadMessageManager unreadManager;
    private ListView listView;
    private Adapter adapter;
    /**
     * False until a first-page or history reply says otherwise, so scrolling loads nothing before
     * the first page arrives.
     */
    private boolean hasNextPage;
    /**
     * Set when a request starts and cleared in both callbacks; with hasNextPage it keeps onScroll
     * from sending the same page request on every scroll event.
     */
    private boolean loading;
    /**
     * Opened once the view exists and then cleared, so creating the view again does not reopen it.
     */
    private Message messageToOpen;

    /**
     * Opens the message center in a new task and shows the given message in it.
     */
    public static void openWithMessage(FragmentNav nav, Message message) {
        Intent intent = new Intent(nav.getActivity(), FmMessageList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passed as a Serializable, the same way onCreate reads it back.
        intent.putExtra("_IK_MESSAGE", message);
        nav.startFragment(intent);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_message_center);
    }

    @Override
    public View getContentView() {
        return listView;
    }

    @Override
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    public void showEmptyHint() {
        // The first page is requested from here, when the empty hint is shown.
        load(ReqMessages.firstPage(), false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unreadManager = new UnreadMessageManager(null);
        messageToOpen = (Message) getArgumentsSafe().getSerializable("_IK_MESSAGE");
        if (messageToOpen != null) {
            // Marked as pushed before merging, because add combines that flag with any pulled
            // copy.
            messageToOpen.setPushed(true);
            add(Collections.singletonList(messageToOpen));
        }
        // Registration lasts from onCreate to onDestroy.
        AppUtils.registerToBus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterFromBus(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_message_list, container, false);
        listView = (ListView) view.findViewById(R.id.list_message);
        listView.setAdapter(adapter = new Adapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Date headers are rows too; only message rows open.
                if (rows.get(position) instanceof Message) {
                    openMessage((Message) rows.get(position));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last row is visible: 20 rows with first visible 12 and 8 visible
                // gives 20 >= 20. The totalItemCount > 0 test keeps an empty list from starting a
                // load.
                if (hasNextPage && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // The request takes the oldest pulled message from the grouped map.
                    load(ReqMessages.moreHistoryData(messages), false);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (messageToOpen != null) {
            openMessage(messageToOpen);
            messageToOpen = null;
        }
    }

    /**
     * A new message was pushed (TYPE_SHOW): the newer messages are loaded. Its notification was
     * tapped while this list is open (TYPE_HIDE): the message opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyEvent event) {
        // Events without a message, or arriving after the fragment is gone, are ignored.
        if (event.message == null || !Androids.isFragmentAlive(this)) {
            return;
        }
        if (event.type == NotifyEvent.TYPE_SHOW) {
            // Newer messages load with tag true, so hasNextPage is kept.
            load(ReqMessages.newMessages(messages), true);
        } else if (event.type == NotifyEvent.TYPE_HIDE) {
            // Removes the notification, then merges and opens the message the same way as one
            // passed in the arguments.
            PushMessageEventHandler.cancelNotification(getAppContext());
            event.message.setPushed(true);
            add(Collections.singletonList(event.message));
            openMessage(event.message);
        }
    }

    /**
     * A page of older messages tells whether more follow; newer messages leave that as it is.
     */
    private void load(ReqMessages request, boolean newer) {
        loading = true;
        // The tag carries the newer flag to onSuccess through builder.getTag().
        Http.newAsyncBuilder(this).setProgress(getProgress()).setTag(newer).build().request(request);
    }

    @Override
    public void onError(URSException error, AsyncCommsBuilder builder, int requestId, Object param) {
        // Cleared before the base handling so that a later scroll can try again.
        loading = false;
        super.onError(error, builder, requestId, param);
    }

    @Override
    public void onSuccess(Object response, AsyncCommsBuilder builder, int requestId, Object param) {
        loading = false;
        super.onSuccess(response, builder, requestId, param);
        if (!Androids.isFragmentAlive(this) || !(response instanceof RespMessageList)) {
            return;
        }
        RespMessageList list = (RespMessageList) response;
        // Only a tag of exactly TRUE skips the update, so first and history pages (tag false) set
        // hasNextPage; a last page reporting false stops scroll loads.
        if (!Boolean.TRUE.equals(builder.getTag())) {
            hasNextPage = list.isHasNextPage();
        }
        // Messages already listed (a pushed one that was opened) are not new to the user.
        List<Message> pulled = new ArrayList<>(list.getMessages());
        // Both removeAll and indexOf in add match messages by Message.equals.
        pulled.removeAll(rows);
        // The new manager is built from the pulled messages not yet listed, and saves read state
        // only when it changed.
        unreadManager = new UnreadMessageManager(pulled);
        unreadManager.notifyReadState().saveIfChanged();
        // All pulled messages are merged, and a known one replaces its listed copy.
        add(list.getMessages());
        // The empty state shows only when nothing is listed after the merge.
        if (rows.isEmpty()) {
            showEmptyState();
        }
    }

    /**
     * Merges messages into the list, newest first, each once, and regroups them by date.
     */
    private void add(List<Message> newMessages) {
        // The current groups are flattened into one list; their order does not matter, because the
        // list is sorted again below.
        List<Message> all = new ArrayList<>();
        for (List<Message> group : messages.values()) {
            all.addAll(group);
        }
        for (Message message : newMessages) {
            // A match replaces the listed copy with the incoming one, keeping its place until the
            // sort.
            int index = all.indexOf(message);
            if (index >= 0) {
                Message known = all.get(index);
                // Pushed stays only if both copies were pushed; pulled holds if either was. A
                // listed copy with pushed=true, pulled=false and an incoming one with
                // pushed=false, pulled=true merge to pushed=false, pulled=true.
                message.setPushed(known.isPushed() && message.isPushed());
                message.setPulled(known.isPulled() || message.isPulled());
                all.set(index, message);
            } else {
                all.add(message);
            }
        }
        Collections.sort(all, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                // rhs comes first, so the order is newest first; Long.compare avoids the overflow
                // a subtraction could cause, and equal times keep their order because the sort is
                // stable.
                return Long.compare(rhs.getSendTime(), lhs.getSendTime());
            }
        });
        messages.clear();
        rows.clear();
        for (Message message : all) {
            // Since the list is sorted newest first, each date header is added once, before its
            // first message, and the map's insertion order matches the rows.
            String date = message.getDefaultDateText();
            if (!messages.containsKey(date)) {
                messages.put(date, new ArrayList<Message>());
                rows.add(date);
            }
            messages.get(date).add(message);
            rows.add(message);
        }
        // add can run from onCreate, before the view and its adapter exist.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openMessage(Message message) {
        // An invalid message stops here with a toast or a token dialog and is not marked as read.
        switch (message.getAvailableState()) {
            case Message.INVALID_USER_MISSING:
                Androids.shortToast(getAppContext(), getString(R.string.msg_message_account_missing));
                return;
            case Message.INVALID_USER_TOKEN:
                HttpErrorDialogCreatorFactory.show(this, AppSvrAccountError.createTokenError(message.getUsernameMd5(),
                        getString(R.string.msg_message_account_invalid)));
                return;
        }
        // Marked as read before the page opens, so the unread dot is gone on return.
        message.setPulled(true);
        unreadManager.remove(message.getMessageId()).notifyReadState().saveIfChanged();
        adapter.notifyDataSetChanged();
        // With no page intent, the message is only marked as read.
        Intent intent = message.getPageIntent(getAppContext());
        if (intent != null) {
            startFragment(intent);
        }
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever add rebuilds the rows.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, 0 for a header and 1 for a message, so a recycled view always
            // matches its row type and the header cast to TextView holds.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof Message ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers are disabled and cannot be clicked.
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (!(row instanceof Message)) {
                if (convertView == null) {
                    convertView = Androids.inflate(getAppContext(), R.layout.row_message_date, parent);
                }
                ((TextView) convertView).setText((String) row);
                return convertView;
            }
            if (convertView == null) {
                convertView = Androids.inflate(getAppContext(), R.layout.row_message, parent);
            }
            Message message = (Message) row;
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(message.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getContent());
            // INVISIBLE rather than GONE keeps the dot's space, so rows line up.
            convertView.findViewById(R.id.ic_unread).setVisibility(
                    message.isUnread(unreadManager.getUnreadIds()) ? View.VISIBLE : View.INVISIBLE);
            ImageView icon = (ImageView) convertView.findViewById(R.id.ic_message);
            if (!TextUtils.isEmpty(message.getIconUrl())) {
                Image.name(message.getIconUrl()).create(message.getIconUrl()).into(icon);
            } else {
                // Clears the image when there is no URL, so a recycled row does not keep an
                // earlier message's icon.
                icon.setImageDrawable(null);
            }
            return convertView;
        }
    }
}

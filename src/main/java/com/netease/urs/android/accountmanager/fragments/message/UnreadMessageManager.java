package com.netease.urs.android.accountmanager.fragments.message;

import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.Message;
import com.netease.urs.android.accountmanager.library.event.NotifyEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.db.DBCacheHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ray.toolkit.pocketx.tool.json.reflect.TypeToken;

/**
 * The ids of the messages pulled but not opened yet, kept in the local cache. A message id starts
 * with its account's SSN, so an account's messages can be dropped by prefix.
 */
public class UnreadMessageManager implements Const {

    private static final String GROUP = "normal";

    private final List<String> unreadIds;
    private boolean changed;

    /**
     * Loads the saved ids and adds those of the given messages that are pulled for the first time.
     */
    public UnreadMessageManager(List<Message> pulledMessages) {
        List<String> saved = DBCacheHelper.getObjectByType(GROUP, NORMAL_MSG_UNREAD_KEY, new TypeToken<List<String>>() {
        });
        unreadIds = saved == null ? new ArrayList<String>() : saved;
        if (pulledMessages != null) {
            for (Message message : pulledMessages) {
                if (!message.isPulled() && !unreadIds.contains(message.getMessageId())) {
                    unreadIds.add(message.getMessageId());
                    changed = true;
                }
            }
        }
    }

    public List<String> getUnreadIds() {
        return unreadIds;
    }

    public boolean hasUnread() {
        return !unreadIds.isEmpty();
    }

    public UnreadMessageManager remove(String messageId) {
        changed |= unreadIds.remove(messageId);
        return this;
    }

    public UnreadMessageManager removeByPrefix(String prefix) {
        for (Iterator<String> it = unreadIds.iterator(); it.hasNext(); ) {
            if (it.next().startsWith(prefix)) {
                it.remove();
                changed = true;
            }
        }
        return this;
    }

    /**
     * Tells the pages whether unread messages remain.
     */
    public UnreadMessageManager notifyReadState() {
        AppUtils.postEvent(new NotifyEvent(hasUnread() ? NotifyEvent.TYPE_SHOW : NotifyEvent.TYPE_HIDE, null));
        return this;
    }

    public void saveIfChanged() {
        if (changed) {
            DBCacheHelper.saveObjectSimple(GROUP, NORMAL_MSG_UNREAD_KEY, unreadIds);
            changed = false;
        }
    }
}

/*
 * Holds one message shown in the app's message list and turns it into something the UI can open.
 * The identity of a message comes from getMessageId, which combines usernameMd5 and sendTime and
 * caches the result. equals and hashCode both build on that identity. getAvailableState checks the
 * message's user against AccountManager once and caches the outcome in state. getPageIntent then
 * maps messageIntent.action to a detail screen. Static test arrays and create build random sample
 * messages through next.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.fragments.FmError;
import com.netease.urs.android.accountmanager.fragments.message.FmH5MessageDetail;
import com.netease.urs.android.accountmanager.fragments.message.FmMessageDetail;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * A push message
 */
@Keep
public class Message implements Serializable {

    /**
     * State of message, if this state is NOT valid,
     * then the message can't show detail,
     * see {@link #getAvailableState()}.
     */
    public static final int STATE_OK = 0;

    /**
     * User of this message is missing from app.
     */
    public static final int INVALID_USER_MISSING = 1;


    /**
     * Token of this message's user is invalid
     */
    public static final int INVALID_USER_TOKEN = 2;

    /**
     * Cached availability state, -1 until checked
     */
    int state = -1;

    /**
     * Cache for getMessageId and null until the first call. Once it is set, later calls to
     * setUsernameMd5 or setSendTime do not change it.
     */
    String messageId;
    /**
     * MD5 of the user related to this message, may be empty
     */
    String usernameMd5;

    /**
     * url of the icon shown on list
     */
    String iconUrl;

    /**
     * Title for notification
     */
    String title;

    /**
     * Content of message
     */
    String content;

    /**
     * Action to perform when the message is opened
     */
    @JsonKey("intent")
    MessageIntent messageIntent;

    /**
     * Have been pulled once.
     */
    boolean pulled;

    /**
     * This message is pushed or pulled
     */
    boolean isPushed;

    /**
     * Send time of this message.
     */
    long sendTime;

    @Override
    public boolean equals(Object another) {
        // Two messages are equal when they have the same message id. The null check means a
        // message without an id equals no other Message. Any other object type falls back to
        // identity comparison.
        if(another instanceof Message) {
            Message anoterMessage = (Message) another;
            return this.getMessageId() != null && this.getMessageId().equals(anoterMessage.getMessageId());
        }
        return super.equals(another);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal messages land in the same hash bucket.
        String id = getMessageId();
        return id != null ? id.hashCode() : super.hashCode();
    }

    /**
     * Test data
     */
    static final String[] TEST_ACTIONS = {"text", "url"};
    static final String[] TEST_TITLES = {"标题1", "标题2", "标题3", "标题4", "标题5", "标题6", "标题7"};
    static final String[] TEST_CONTENTS = {"通知内容样式1", "通知内容样式2", "\u901a\u77e5\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u957f\u5185\u5bb9\u6837\u5f0f1", "通知内容样式3", "通知内容样式4", "通知内容样式5", "通知内容样式6"};
    /**
     * Fixed base time in epoch milliseconds, so create produces the same sendTime values on every
     * run.
     */
    static final long CURRENT_TIME = 1501584211733L;
    /**
     * 6 hours, which is 21,600,000 ms. create spaces sample messages by this amount.
     */
    static final long QUARTER_DAY_TIME = TimeUnit.HOURS.toMillis(6);
    static final long DAY_TIME = TimeUnit.DAYS.toMillis(1);
    static final String TEST_IMAGES[] = {
            "http://imgsrc.baidu.com/imgad/pic/item/267f9e2f07082838b5168c32b299a9014c08f1f9.jpg",
            "http://img0.imgtn.bdimg.com/it/u=1576941950,3203078256&fm=27&gp=0.jpg",
            "http://img.zcool.cn/community/01c421572d4edd6ac725b690f148e3.jpg@900w_1l_2o_100sh.jpg",
            "http://img.25pp.com/uploadfile/youxi/images/2014/0913/20140913100426604.jpg",
    };

    public int getAvailableState() {
        // The check runs only once. Later changes to usernameMd5 or to the account's token do not
        // update the cached result.
        if(state == -1) {// not checked yet
            // A message with no related user is always openable. Otherwise the account is looked
            // up by its MD5: no match gives INVALID_USER_MISSING, and an invalid token gives
            // INVALID_USER_TOKEN.
            if(!TextUtils.isEmpty(usernameMd5)) {
                Account relatedAccount = AccountManager.getInstance().findAccountBySsn(usernameMd5);
                if (relatedAccount == null) {
                    state = INVALID_USER_MISSING;
                } else if(relatedAccount.isTokenInvalid()) {
                    state = INVALID_USER_TOKEN;
                } else {
                    state = STATE_OK;
                }
            } else {
                state = STATE_OK;
            }
        }

        return state;
    }


    public static Message create(int index, int page, boolean initPulled) {
        Message out = new Message();
        // Uses the current account's SSN when there is one, and a random UUID otherwise.
        out.usernameMd5 = AccountManager.getCurrentAccount() == null ? UUID.randomUUID().toString() : AccountManager.getCurrentAccount().getSSN();
        out.iconUrl = next(TEST_IMAGES);
        out.title = next(TEST_TITLES);
        out.content = next(TEST_CONTENTS);
        // Example: index 3 on page 2 gives 3 + 10 = 13 quarter days, so sendTime is CURRENT_TIME
        // minus 78 hours. Page -1, or index 0 on page 1, gives CURRENT_TIME itself.
        out.sendTime = page == -1 ? CURRENT_TIME : CURRENT_TIME - (index + (page - 1) * 10) * QUARTER_DAY_TIME;
        out.pulled = initPulled;
        MessageIntent messageIntent = new MessageIntent();
        messageIntent.setAction(next(TEST_ACTIONS));
        // Only the "url" action gets a "url" argument.
        if ("url".equals(messageIntent.action)) {
            messageIntent.putArg("url", "http://www.baidu.com");
        }
        out.messageIntent = messageIntent;

        return out;
    }

    public String getContent() {
        return content;
    }

    public String getDefaultDateText() {
        // A new formatter is built on each call because SimpleDateFormat instances are not safe to
        // share across threads. The pattern gives text such as "2017/08/01".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        return simpleDateFormat.format(new Date(sendTime));
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 用这种方式生成id是为了保证相同内容的消息本地有相同的id
     */
    public String getMessageId() {
        if (messageId == null) {
            // Example: usernameMd5 "ab12" with sendTime 1000 gives "ab12;1000". An empty or null
            // usernameMd5 gives just "1000". Identical content therefore always produces an
            // identical id.
            messageId = TextUtils.isEmpty(getUsernameMd5())
                    ? sendTime + ""
                    : getUsernameMd5() + ";" + sendTime;
        }

        return messageId;
    }

    public MessageIntent getMessageIntent() {
        return messageIntent;
    }

    /**
     * Get intent defined by {@link #messageIntent}.
     * @return Intent if available, or null
     */
    public Intent getPageIntent(Context context) {
        Intent o = null;
        // Returns null when messageIntent is null. Any action other than "text" or "html5",
        // including the "url" set by create, gets an FmError intent with no message attached.
        if (messageIntent != null) {
            if ("text".equals(messageIntent.action)) {
                o = new Intent(context, FmMessageDetail.class);
                o.putExtra("_IK_MESSAGE", this);
            } else if ("html5".equals(messageIntent.action)) {
                o = new Intent(context, FmH5MessageDetail.class);
                // Only the html5 branch adds FLAG_ACTIVITY_NEW_TASK.
                o.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                o.putExtra("_IK_MESSAGE", this);
            } else {
                o = new Intent(context, FmError.class);
            }
        }

        return o;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUsernameMd5() {
        return usernameMd5;
    }

    public boolean isPulled() {
        return pulled;
    }

    public boolean isPushed() {
        return isPushed;
    }

    public boolean isUnread(List<String> localReadMessageIds) {
        // When the id appears in localReadMessageIds, the result is true. Otherwise the result is
        // the negation of pulled.
        if (localReadMessageIds != null && localReadMessageIds.contains(getMessageId())) {
            return true;
        }

        return !pulled;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMessageIntent(MessageIntent messageIntent) {
        this.messageIntent = messageIntent;
    }

    public void setPulled(boolean pulled) {
        this.pulled = pulled;
    }

    public void setPushed(boolean pushed) {
        isPushed = pushed;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsernameMd5(String usernameMd5) {
        this.usernameMd5 = usernameMd5;
    }

    /**
     * Returns a uniformly random element, or null for a null or empty array. A new Random is
     * created on each call.
     */
    static private <T> T next(T[] options) {
        if (options == null || options.length == 0) {
            return null;
        }
        int count = options.length;
        int index = new Random().nextInt(count) + 0;
        return options[index];
    }
}

/*
 * Streams AI text from a web socket into the topics of the current page. sendText builds a
 * ChatSession, whose constructor opens an undo action session and builds the socket URL, and
 * connect subscribes to the socket and starts a timer. Each frame passes through handleInfo:
 * parseMessage rewrites it from its JSON, handleText turns text into ChatMessage entries on a
 * concurrent queue, and codes of 500 or more become status entries. Each timer tick drains one
 * entry on the main thread, merges it into the shared status message, writes text into topics via
 * attachConversation and resolveConversation, and posts it to messages. Once the stream has ended
 * and the queue is empty, stopTimer re-lays out the page and reports the added shapes.
 */
package ai.chat.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.ednet.retrofit.model.aigc.WebSocketInfo;
import com.melnoro.ednet.retrofit.service.websocket.AIGeneratedSocket;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.edit.command.ActionManager;
import app.http.HttpClientHolder;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.LayoutUtil;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.net.client.api.ApiClient;
import app.net.url.NetConfig;
import app.util.AppLogger;
import app.util.TextUtil;
import app.util.TokenUtils;

import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Streams AI generated text from a web socket into the topics of the current page.
 */
public class ChatController {

    /**
     * Observed by the UI. Timer ticks call setValue on the main thread; sendText's status posts
     * and the no-network notice use postValue.
     */
    public androidx.lifecycle.MutableLiveData<ChatMessage> messages = new androidx.lifecycle.MutableLiveData<>();
    /**
     * The single current session. sendText replaces it, first closing the old socket and carrying
     * its conversationId into the new one.
     */
    public ChatSession session;

    /**
     * Stops the timer with the session's own success flag, so a successful run still gets its
     * re-layout. Then init clears its buffers and the session is dropped; stopTimer does nothing
     * if the timer was already stopped.
     */
    public void release() {
        if (session != null) {
            session.stopTimer(session.success);
            session.init();
        }
        session = null;
    }

    /**
     * Closes the socket of the running session, if any, recording whether it ended in success.
     */
    public void closeSession(boolean success) {
        if (session != null) {
            session.closeSocket(success);
        }
    }

    /**
     * One request: its URL, socket and queue of pending messages, plus the bookkeeping that maps
     * streamed lines and indent levels to topics.
     */
    public class ChatSession {
        /**
         * Collects every text fragment received, including ones dropped after a forbidden status.
         * It is only used for logging.
         */
        public StringBuilder pureText;

        public String url;
        public AIGeneratedSocket socket;
        /**
         * Maps a queued message's id to the topic its text was written into. attachConversation
         * looks up a later message's position here to find the topic it continues under.
         */
        public SparseArray<Topic> conversations;
        public Topic currentConversation;
        /**
         * Shapes touched by this session, with the current topic at the front. stopTimer reports
         * them as added and saves their count in conversationSum before clearing the list.
         */
        public Vector<DiagramShape> conversationList;
        public ConcurrentLinkedQueue<ChatMessage> queue;
        public Disposable timerDisposable;
        /**
         * One accumulating message. Each drained entry is merged into it and then copied back over
         * the entry, so text builds up across ticks.
         */
        public ChatMessage status = new ChatMessage(-1);
        /**
         * Indent level of the current line: the number of spaces that followed the last newline in
         * a streamed reply.
         */
        public int lineIndex = 0;
        /**
         * Key of the message that a new line hangs from; -1 until the first newline of a stream
         * type.
         */
        public int startIndex = -1;
        /**
         * Pre-incremented by newMessage and addMessage, so message ids start at 1 and keep
         * increasing within a session.
         */
        public int messageId = 0;
        public int chatType;
        public int conversationSum;
        public boolean isRunning;
        public boolean isClosed;
        public boolean isForbidden;
        public boolean isClosing;
        public boolean continuous;
        public boolean trackConversationId;
        public String conversationId;
        public String newLine = "\n";
        public String space = " ";
        public String topic;
        public String text;

        /**
         * Maps message id to indent level. Ids only grow, so keyAt(size - 1) is always the newest
         * text message.
         */
        public SparseIntArray positions;
        /**
         * 0 inside a line, 1 right after a newline, 2 once spaces follow that newline. It is reset
         * to 0 after each queued character.
         */
        public int positionFormat;

        public ChatSession(String text, String title, int type, String target, String countryLanguage, boolean continuous, boolean isTrackConversationId, String previousId) {
            BackgroundController currentPage = PageManager.getCurrentPage();
            if (currentPage != null) {
                currentConversation = currentPage.getEditor().getCurrentTopic();
                // Opens undo action session 15 on the current page and sends a command-state mask
                // with false while the stream runs. The extra bits added below differ by whether
                // the current topic is the main idea.
                ActionManager.startActionSession(currentPage.getEditor().getCurrentPage(), 15);
                int commandMask = 0x800 | 0x10 | 4 | 0x2000;
                if (currentConversation == null || currentConversation.isMainIdea() == false) {
                    commandMask |= 32770;
                } else {
                    commandMask |= 557058;
                }
                ActionManager.notifyCommandState(commandMask, false);
            }
            init();
            this.topic = title;
            // Sender text shown with each message: the title when one is given, otherwise the
            // prompt.
            this.text = TextUtils.isEmpty(topic) ? text : topic;
            chatType = type;
            this.continuous = continuous;
            this.trackConversationId = isTrackConversationId;
            this.conversationId = previousId;
            // Test builds use a different path; both take the same three arguments.
            String template = ((NetConfig.isTestEnv()) ? "ws/ai/gpt/chat?token=%s&txt=%s&type=%d" : "api/ai/gpt/chat?token=%s&txt=%s&type=%d");
            String baseUrl = NetConfig.wssUrl;

            // The three format slots get the value from HttpClientHolder.getBaseUrl, the encoded
            // prompt, and the chat type, with type 12 sent as 0.
            url = String.format(baseUrl + "/" + template, HttpClientHolder.getInstance().getBaseUrl(),
                    Uri.encode(text),
                    (type == 12 ? 0 : type));

            // Optional parameters are appended only when non-empty. The conversation id is
            // appended only when tracking is on.
            if (!TextUtils.isEmpty(countryLanguage)) {
                url = url + "&lang=" + Uri.encode(countryLanguage);
            }
            if (!TextUtils.isEmpty(target)) {
                url = url + "&dest=" + Uri.encode(target);
            }
            if (isTrackConversationId && !TextUtils.isEmpty(conversationId)) {
                url = url + "&id=" + Uri.encode(conversationId);
            }
            if (!TextUtils.isEmpty(topic)) {
                url = url + "&topic=" + Uri.encode(topic);
            }
            // Only the first token value is masked before logging.
            AppLogger.logInfo("GeneratedUrl", "=" + url.replaceFirst("token=[^&]*", "token=***"));
        }

        /**
         * Resets per-request buffers and counters. It runs in the constructor and in release, and
         * leaves isRunning, isClosed, success and the socket as they are.
         */
        public final void init() {
            positions = new SparseIntArray();
            conversations = new SparseArray();
            conversationList = new Vector<>();
            pureText = new StringBuilder();
            queue = new ConcurrentLinkedQueue();
            lineIndex = 0;
            messageId = 0;

            startIndex = -1;
            conversationSum = 0;
            this.isForbidden = false;
            this.positionFormat = 0;
            status.reset();
            isClosing = false;
        }

        /**
         * Undoes one step on the current page, but only after stopTimer has counted at least one
         * added shape. Returns without action when there is no current page.
         */
        public void refreshPoints() {
            if (conversationSum <= 0) {
                return;
            }
            BackgroundController currentPage = PageManager.getCurrentPage();
            if (currentPage == null) {
                return;

            }
            currentPage.getEditor().getCurrentPage().getUndoManager().undoSteps(1, false);
        }

        /**
         * Forwards to the controller's current session, which is this one as long as it has not
         * been replaced.
         */
        public void closeSocket(boolean success) {
            session.close(success);
        }

        /**
         * Sets isClosing, so refreshQueue starts skipping text entries, and stores success for the
         * final stopTimer. Without a socket, only the flags change.
         */
        public void close(boolean success) {
            isClosing = true;
            this.success = success;
            if (socket == null) {
                return;
            }
            socket.sendClose();
        }

        private void onSocketMessage(WebSocketInfo t) throws Throwable {
            // Every frame is handled with the session's chat type, and with its continuous flag as
            // needsAttach.
            handleInfo(t, chatType, continuous);
        }

        /**
         * Writes the socket through the controller's session field, so it must be called on the
         * session just stored there, as sendText does.
         */
        public void connect() {
            session.socket = AIGeneratedSocket.newInstance(ApiClient.getInstance().getClient(), session.url);
            session.socket.getObserver().subscribe(
                    t -> ChatController.ChatSession.this.onSocketMessage(t)
            );
            startTimer(this.continuous, this.chatType);
        }

        public boolean success;

        /**
         * stopTimer(false) first disposes any earlier timer without a re-layout. The interval is 5
         * ms for type 5, 10 ms for type 12, and 20 ms otherwise. Each tick drains at most one
         * entry, so a 100-character type 0 reply takes about 2 s to appear.
         */
        public final void startTimer(boolean refreshOnClose, int type) {
            stopTimer(false);
            isClosed = false;
            this.chatType = type;
            isRunning = true;
            // drains the message queue on a short interval
            timerDisposable = Observable.interval(((type == 5) ? 5L : ((type == 12) ? 10L : 20L)), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).map(new io.reactivex.rxjava3.functions.Function<Long, Long>() {
                        @Override
                        public Long apply(Long e) throws Throwable {
                            // This runs on the main thread because observeOn precedes the map, so
                            // refreshQueue may call setValue.
                            refreshQueue(refreshOnClose);
                            return e;
                        }
                    })
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(t -> {

                    });
        }

        /**
         * Guarded by isRunning, so only the first call after startTimer does anything.
         * conversationSum is taken before the list is cleared, for refreshPoints.
         */
        public void stopTimer(boolean success) {
            if (!isRunning) return;
            isRunning = false;
            if (timerDisposable != null) {
                timerDisposable.dispose();
                this.timerDisposable = null;
            }
            conversationSum = (this.conversationList != null) ? this.conversationList.size() : 0;

            if (this.conversationList != null && this.conversationList.size() > 0) {
                BackgroundController currentDocument = PageManager.getCurrentPage();
                // Only a successful end re-lays out the map, refreshes the page, flushes edits and
                // refreshes the selection.
                if (success && currentDocument != null) {
                    MapLayoutHelper.relayoutMap(currentDocument.getEditor().getCurrentPage());
                    currentDocument.getEditor().getCurrentPage().refreshLayout();
                    currentDocument.getEditor().flushEdits();
                    currentDocument.getEditor().refreshSelection();
                }
                // The first shape whose id matches the current topic (or 0 when there is none) is
                // reported as deleted and removed. The remaining shapes are then reported as
                // added.
                for (int i = 0; i < this.conversationList.size(); i++) {
                    if (this.conversationList.get(i).getId() == (this.currentConversation != null ? this.currentConversation.getId() : 0)) {
                        ActionManager.notifyShapeDeleted(conversationList.get(i));
                        this.conversationList.remove(i);
                        break;
                    }
                }
                ActionManager.notifyShapesAdded(conversationList);
                ActionManager.release();
                this.conversationList.clear();
            }

        }

        /**
         * Called on every tick. With an empty queue it stops the timer once the stream has ended.
         * While offline it posts a type -6 status carrying the conversation id on each empty tick.
         */
        public final void refreshQueue(boolean needsAttach) {
            if (queue.size() == 0) {
                if (isClosed) {
                    stopTimer(success);
                }
                // no network
                if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                    status.setType(-6);
                    status.setContent(conversationId);
                    messages.postValue(status);
                }
                return;
            }
            boolean close = false;
            ChatMessage message = null;
            // While closing, entries are discarded until a type 2 entry with a positive count.
            // close is true only if the stream already ended, so the timer stops after that entry
            // is posted.
            if (isClosing) {
                // skip to the next point message that carries a count
                do {
                    message = queue.poll();
                } while (message != null && (message.getType() != 2 || message.getCount() <= 0));
                close = isClosed;
            } else {
                message = queue.poll();
            }

            if (message == null) return;
            // Type 1 is streamed text. It is written into topics only when needsAttach is set, and
            // status takes over its content, which is the conversation id.
            if (message.getType() == 1) {
                if (needsAttach) {
                    attachConversation(message, chatType);
                }

                status.setContent(message.getContent());
                if (message.getText() != null) {
                    status.setExtra(message.getText());
                }
            } else if (message.getType() != 2) {
                // notify header type, ignore point
                status.setStatus(message.getType());
            }
            status.setType(message.getType());
            status.setFlagged(needsAttach);
            status.setSender(message.getSender());
            // Text accumulates in status: after entries "a" and "b", status text is "ab", and that
            // full string is what gets posted.
            if (message.getText() != null) {
                status.setText(status.getText() + message.getText());
            }

            status.setCount(message.getCount());
            status.setChatType(message.getChatType());
            status.setPoint(message.getPoint());
            if (message.getType() == 2 && needsAttach) {
                if (message.getType() == -5) {
                    refreshPoints();
                }
            }

            // Overwrites every field of the entry, including its id, position and mode, with
            // status. This has to come after attachConversation, which still needs the entry's own
            // values.
            message.copyFrom(status);
            // For chat type 5, per-character text entries are not posted; only status and point
            // entries reach observers.
            if (chatType == 5) {
                if (message.getType() != 1) {
                    ChatController.this.messages.setValue(message);
                }
            } else {
                ChatController.this.messages.setValue(message);
            }

            if (close) {
                stopTimer(success);
            }

        }

        /**
         * Builds a text entry with a fresh id, whose content is the conversation id. The caller
         * sets its text, position and mode before queuing it.
         */
        public final ChatMessage newMessage(int type, String text) {
            ChatMessage message = new ChatMessage(++messageId);
            message.setType(type);
            message.setChatType(chatType);
            message.setContent(text);
            return message;
        }

        /**
         * Queues a status or point entry. Content holds the socket id, count holds the point value
         * from the frame, and sender is the display text.
         */
        public final ChatMessage addMessage(int type, String sender, int pointCount) {
            ChatMessage message = new ChatMessage(++messageId);
            message.setType(type);
            message.setContent(sender);
            message.setChatType(chatType);
            message.setCount(pointCount);
            message.setSender(getDisplayText());
            try {
                queue.add(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return message;
        }

        /**
         * parseMessage has already replaced the frame text with the JSON "text" field. Codes below
         * 200 are handled as text, codes 200 to 499 are dropped, and 500 or above are matched by
         * that text.
         */
        public final void handleInfo(WebSocketInfo socketInfo, int type, boolean needsAttach) {
            int msgCode = parseMessage(socketInfo, type);
            if (msgCode < 200) {
                handleText(socketInfo, type, needsAttach);
            } else if (msgCode >= 500) {
                String msg = TextUtils.isEmpty(socketInfo.getStringMsg()) ? "" : socketInfo.getStringMsg();
                // Each known keyword queues a status entry of type 0 or below and blocks later
                // text through isForbidden. Any other text at 500 or above is handled as ordinary
                // text.
                switch (msg) {
                    case "FORBIDDEN":
                        addMessage(-5, socketInfo.getId(), socketInfo.getPoint());
                        isForbidden = true;
                        break;
                    case "LIMIT":
                        addMessage(-3, socketInfo.getId(), socketInfo.getPoint());
                        isForbidden = true;
                        break;
                    case "OFF":
                        addMessage(-4, socketInfo.getId(), socketInfo.getPoint());
                        isForbidden = true;
                        break;
                    case "ILLEGAL":
                        addMessage(-2, socketInfo.getId(), socketInfo.getPoint());
                        isForbidden = true;
                        break;
                    case "TIMEOUT":
                        addMessage(0, socketInfo.getId(), socketInfo.getPoint());
                        isForbidden = true;
                        break;
                    case "ERROR":
                        addMessage(-1, socketInfo.getId(), socketInfo.getPoint());
                        session.isForbidden = true;
                        break;
                    default:
                        handleText(socketInfo, type, needsAttach);
                        break;
                }
            }
        }

        /**
         * Empty or unparseable frames return the chat type passed in, which handleInfo then
         * compares as a code. For example, {"id":"x","finish":false,"text":"Hi","type":100} sets
         * the message to "Hi", the id to x and end to false, and returns 100. point and size
         * default to 0.
         */
        public final int parseMessage(WebSocketInfo socketInfo, int type) {
            String jsonStr = socketInfo.getStringMsg();
            JSONObject entity = null;
            try {
                entity = JSON.parseObject(jsonStr);
            } catch (RuntimeException e) {
                entity = null;
            }
            if (TextUtils.isEmpty(jsonStr) || entity == null) {
                return type;
            }
            AppLogger.logError("aijson", jsonStr);
            String id = entity.getString("id");
            boolean end = entity.getBoolean("finish");
            String text = entity.getString("text");
            int code = entity.getInteger("type");
            int point = entity.containsKey("point") ? entity.getInteger("point") : 0;
            int size = entity.containsKey("size") ? entity.getInteger("size") : 0;
            socketInfo.setStringMsg(text);
            socketInfo.setId(id);
            socketInfo.setPoint(point);
            socketInfo.setSize(size);
            socketInfo.setEnd(end);

            // The conversation id is replaced only from text frames, and only when tracking is on.
            if (trackConversationId && code < 200) {
                this.conversationId = id;
            }
            return code;
        }

        /**
         * Chooses the topic that one text entry writes into, according to the chat type, then sets
         * that topic's text and refreshes its layout. Entries with empty text are ignored.
         */
        public final void attachConversation(ChatMessage message, int type) {
            if (TextUtils.isEmpty(message.getText())) {
                return;
            }
            BackgroundController document = PageManager.getCurrentPage();
            Topic target = null;
            Topic topic = null;
            // position holds the id of the earlier entry this one continues. Looking it up in
            // conversations gives that entry's topic, or null.
            int messageType = message.getPosition();
            int position = conversations.indexOfKey(messageType);
            if (position > -1) {
                topic = conversations.get(messageType);
            }

            // addCloud is true when the current topic has non-blank text that differs from its
            // type name.
            boolean addCloud = false;
            String text = currentConversation != null ? currentConversation.ensureTextHolder().getTextModel().concatText() : "";
            if (TextUtils.isEmpty(text.trim())) {
                addCloud = false;
            } else if (currentConversation != null && text.equals(currentConversation.getTypeName()) == false) {
                addCloud = true;
            }
            // For continue types, a mode 0 entry with no known topic, or hanging from the current
            // topic, starts at the current topic. If there is none, a floating text built from the
            // sender is created and becomes current.
            if (isContinueType(type)) {
                boolean start = message.mode == 0 && (topic == null || topic == currentConversation);
                if (start && currentConversation == null) {
                    topic = document.getEditor().addFloatingText(message.getSender());
                    currentConversation = topic;
                }
                // The current topic itself is written only when its text equals the sender and
                // addCloud is true. Otherwise resolveConversation creates a topic.
                boolean isOldConversation = start;
                if (isOldConversation) {
                    String oldCloud = message.sender;
                    if (oldCloud.equals(currentConversation.ensureTextHolder().getTextModel().concatText())) {
                        isOldConversation = true;
                    } else {
                        isOldConversation = false;
                    }
                    if (addCloud && isOldConversation) {
                        target = currentConversation;
                    } else {
                        target = resolveConversation(document, topic, message.mode, conversationList);
                    }
                } else {
                    target = resolveConversation(document, topic, message.mode, conversationList);
                }
            } else if (isStartType(type)) {
                int mode = message.mode;
                if ((topic == null || topic == currentConversation)) {
                    mode = 2;
                    if (currentConversation == null) {
                        topic = document.getEditor().addFloatingText(message.getSender());
                        currentConversation = topic;
                    }
                }
                message.mode = mode;
                target = resolveConversation(document, topic, mode, conversationList);
            } else if (type == 3 || type == 8) {
                message.mode = 0;
                if (topic == null && currentConversation != null) {
                    currentConversation.ensureTextHolder().setText("");
                }
                target = currentConversation;
            }

            // A positive mode detaches the target first. The current topic is listed once, at the
            // front. point now stores the target's id, and this entry's id maps to the target, so
            // later entries can hang from it.
            if (target != null) {
                if (message.getMode() > 0) {
                    target.onDetach();
                }
                if (conversationList.contains(currentConversation) == false) {
                    conversationList.add(0, currentConversation);
                }
                message.setPoint(target.getId());
                conversations.put(message.getMessageId(), target);
                // sameText is true when the target still shows its type name instead of its own
                // text.
                boolean sameText = Objects.equals(target.getTypeName(), target.getTextHolder().getTextModel().concatText());
                // In the continue case on the current topic, the sender replaces the text only if
                // the topic shows its type name or its text differs from the sender. Other cases
                // pass the entry's accumulated text along with sameText.
                if (currentConversation == target && message.getMode() == 0 && isContinueType(message.getChatType())) {
                    boolean oldTopic = message.getSender().equals(currentConversation.ensureTextHolder().getTextModel().concatText());
                    if (sameText || oldTopic == false) {
                        target.ensureTextHolder().setText(message.getSender());
                    }
                } else {
                    target.ensureTextHolder().setText(message.getText(), sameText);
                }
                target.ensureTextHolder().updateLayout();
                target.refreshLayout();
            }
        }

        /**
         * An end frame queues a type 2 entry (only when it has an id) and sets isClosed, so the
         * timer stops once the queue is drained. Text is skipped when empty or after a forbidden
         * status.
         */
        public final void handleText(WebSocketInfo socketInfo, int type, boolean needsAttach) {
            AppLogger.logInfo("socketInfo", socketInfo.toString());
            if (socketInfo.isEnd()) {
                if (!TextUtils.isEmpty(socketInfo.getId())) {
                    addMessage(2, socketInfo.getId(), socketInfo.getPoint());
                }
                isClosed = true;

            } else {
                pureText.append(socketInfo.getStringMsg());
                AppLogger.logInfo("pureText", pureText.toString().replaceAll(" ", "[ ]"));
                String text = TextUtils.isEmpty(socketInfo.getStringMsg()) ? "" : socketInfo.getStringMsg();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (isForbidden) {
                    return;
                }
                appendText(text, socketInfo.getId(), type, needsAttach);
            }
        }

        /**
         * Stream types are fed one character at a time, so that newlines and leading spaces can
         * set indent levels. Other types are queued as one entry per frame.
         */
        public final void appendText(String text, String conversationId, int type, boolean needsAttach) {
            if (isStreamType(type)) {
                int idx = 0;
                while (idx < text.length()) {
                    appendChar(text.substring(idx, idx + 1), conversationId, type, needsAttach);
                    idx++;
                }
            } else {
                appendChar(text, conversationId, type, needsAttach);
            }
        }

        public String getDisplayText() {
            return text;
        }

        /**
         * A newline or leading space only changes the indent state; any other character becomes a
         * queued entry. For example, with type 0, "A\n B" queues A (id 1, level 0, mode 0) and
         * then B (id 2, position 1, mode 2), which makes B a child of A's topic.
         */
        public final void appendChar(String ch, String sessionId, int type, boolean needsAttach) {
            boolean isNewLine = Objects.equals(newLine, ch);
            boolean isSpace = Objects.equals(space, ch);

            if (needsAttach && isStreamType(type) && isNewLine) {
                positionFormat = 1;
                lineIndex = 0;
                if (isContinueType(type)) {
                    // Continue types hang the new line from the newest message. Start types hang
                    // it from position 0.
                    startIndex = positions.size() > 0 ? positions.keyAt(positions.size() - 1) : -1;
                } else {
                    startIndex = 0;
                }
            } else if (needsAttach && isStreamType(type) && isSpace && positionFormat > 0) {
                // spaces after a line break count as levels
                positionFormat = 2;
                lineIndex++;
            } else {
                ChatMessage message = newMessage(1, sessionId);
                message.setText(ch);
                message.setSender(getDisplayText());
                int position = 0;
                if (positionFormat == 1 || positions.size() <= 0) {
                    position = startIndex >= 0 ? startIndex : 0;
                } else {
                    position = positions.keyAt(positions.size() - 1);
                }
                message.position = position;
                int mode = 1;
                // The first line after a newline in continue types hangs from position 1, the
                // first message id, as a child.
                if (positionFormat == 1 && lineIndex == 0 && isContinueType(type)) {
                    //first line of continue type
                    message.position = 1;
                    mode = 2;
                } else if (positionFormat > 0 && positions.size() > 0) {
                    // The new level is compared with the newest entry's level: deeper gives a
                    // child (mode 2), equal keeps mode 1 for a sibling. Shallower searches back
                    // for an entry at the same level, at level 0, or below both its predecessor
                    // and the new line.
                    int tail = positions.valueAt(positions.size() - 1);
                    if (lineIndex > tail) {
                        mode = 2;
                    } else if (lineIndex != tail) {
                        boolean found = false;
                        int index = positions.size() - 1;
                        while (index >= 0) {
                            int value = positions.valueAt(index);
                            boolean firstLine = index - 1 > -1 && value < positions.valueAt(index - 1) && value < lineIndex;
                            if (lineIndex == value || value == 0 || firstLine) {
                                message.position = positions.keyAt(index);
                                found = true;
                                break;
                            }
                            index--;
                        }
                        // If nothing matches, the mode falls back to the current positionFormat.
                        if (!found) {
                            mode = positionFormat;
                        }
                    }
                } else {
                    mode = positionFormat;
                }
                message.mode = mode;
                try {
                    queue.add(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records the level under the new id, then resets positionFormat so the next
                // character continues the same line.
                putPosition(message.getMessageId(), lineIndex);
                positionFormat = 0;
            }
        }

        public final void putPosition(int messageId, int position) {
            positions.put(messageId, position);
        }

        /**
         * Types streamed character by character: 0, 1, 20 and 21.
         */
        public final boolean isStreamType(int t) {
            return t == 0 || t == 21 || t == 1 || t == 20;
        }

        /**
         * Stream types that grow children of the current topic.
         */
        public final boolean isStartType(int t) {
            return t == 0 || t == 21;
        }

        /**
         * Stream types that continue from the current topic, with the sender as the first text.
         */
        public final boolean isContinueType(int t) {
            return t == 1 || t == 20;
        }

    }

    /**
     * A blank topic posts an error status and leaves any current session running. Otherwise the
     * old socket is closed with success false, and the new session opens with the lowercased app
     * language.
     */
    public void sendText(String topic, String text, int ct, String target, boolean refreshOnClose, boolean trackConversation) {
        if (TextUtil.isBlank(topic)) {
            postErrorStatus(refreshOnClose);
            return;
        }
        String previousId = null;
        if (session != null) {
            previousId = session.conversationId;
            session.closeSocket(false);
        }
        String countryLanguage = AppController.getApplication().getLanguageCode().toLowerCase();
        session = new ChatSession(topic, text, ct, target, countryLanguage, refreshOnClose, trackConversation, previousId);
        session.connect();
        postTypeStatus(ct, refreshOnClose);
    }

    public final void postErrorStatus(boolean refreshOnClose) {
        // Error status: id -1, type 3, flagged with refreshOnClose.
        ChatMessage message = new ChatMessage(-1);
        message.setType(3);
        message.setFlagged(refreshOnClose);
        this.messages.postValue(message);
    }

    public final void postTypeStatus(int ct, boolean refreshOnClose) {
        // Posted right after connect: id -2, type 1, carrying the chat type and refreshOnClose.
        ChatMessage message = new ChatMessage(-2);
        message.setType(1);
        message.setChatType(ct);
        message.setFlagged(refreshOnClose);
        this.messages.postValue(message);
    }

    /**
     * Starts from the given topic, or the selected shape when it is null, and returns null when
     * there is no page. Mode 0 returns that topic itself. Any positive mode adds a child; mode 1
     * adds it to the topic's super shape, making a sibling. Editing parents are collapsed first.
     */
    public Topic resolveConversation(BackgroundController currentDocument, Topic topic, int type, Vector<DiagramShape> deleteQueue) {
        DiagramShape parentConversation;
        DiagramPage page = currentDocument.getEditor().getCurrentPage();
        if (page == null) return null;
        Topic parent = null;
        parentConversation = topic != null ? topic : currentDocument.getEditor().getSelectedShape();
        if (parentConversation.asListener() != null) {
            parent = parentConversation.asListener();
        }

        if (parent != null) {
            Topic superTopic = type == 1 ? parent.getSuperShape() : null;
            parent = superTopic != null ? superTopic : parent;
            if (type > 0) {
                if (parent.isEditing()) {
                    LayoutUtil.collapseGroupAsync(parent);
                }
                parent = parent.addChildTopic(false, deleteQueue);
            }
        }
        page.releaseRenderCache(false);
        return parent;
    }

    /**
     * Used both for queued entries and for status snapshots. point holds the socket's point value
     * or, once attached, the target topic's id.
     */
    public class ChatMessage extends SimpleResult {
        public boolean flagged;
        public String sender = "";

        public int mode = 0;
        public int type;
        public String text = "";
        public int point;
        public int messageId;
        public int position;
        public int chatType;
        public String content;
        public int count;
        public int status;
        public String extra = "";

        public ChatMessage(int messageId) {
            this.messageId = messageId;
        }

        /**
         * Copies every field, including the id, so the target becomes a full snapshot of the
         * source.
         */
        public void copyFrom(ChatMessage chatMessage) {
            flagged = chatMessage.flagged;
            this.sender = chatMessage.sender;
            this.type = chatMessage.type;
            this.text = chatMessage.text;
            this.point = chatMessage.point;
            this.mode = chatMessage.mode;
            this.messageId = chatMessage.messageId;
            this.position = chatMessage.position;
            this.chatType = chatMessage.chatType;
            this.content = chatMessage.content;
            this.count = chatMessage.count;
            this.status = chatMessage.status;
            this.extra = chatMessage.extra;

        }

        /**
         * Leaves point, mode, messageId, position, status and extra unchanged.
         */
        public final void reset() {
            this.flagged = false;
            sender = "";
            type = 0;
            text = "";
            chatType = 0;
            content = "";
            count = 0;
        }

        public int getChatType() {
            return chatType;
        }

        public int getMessageId() {
            return messageId;
        }

        public int getMode() {
            return mode;
        }

        public String getContent() {
            return content;
        }

        public int getPosition() {
            return position;
        }

        public String getSender() {
            return sender;
        }

        public int getCount() {
            return count;
        }

        public int getPoint() {
            return point;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setChatType(int chatType) {
            this.chatType = chatType;
        }

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(int type) {
            this.type = type;
        }

    }


    /**
     * Sends without a title, so the prompt is also used as the display text.
     */
    public void send(String topic, int ct, String projectId, boolean refreshOnClose, boolean trackConversation) {
        sendText(topic, null, ct, projectId, refreshOnClose, trackConversation);
    }

    public boolean isStreaming() {
        // True from startTimer until the first stopTimer.
        return session != null ? session.isRunning : false;
    }

    public void closeSocket(boolean success) {
        // Same effect as closeSession.
        if (session != null) {
            session.closeSocket(success);
        }
    }

    public void refreshPoints() {
        // Forwards to the session; does nothing when no session exists.
        if (session != null) {
            session.refreshPoints();
        }
    }

    /** Set when a chat of this controller ended refused (status -5, FORBIDDEN). */
    public boolean forbidden;

    /**
     * Only sets the flag. Nothing here clears it.
     */
    public void markForbidden() {
        forbidden = true;
    }
}

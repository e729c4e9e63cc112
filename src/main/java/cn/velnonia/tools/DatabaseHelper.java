package cn.velnonia.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.GroupNoticeData;
import cn.velnonia.data.infos.Page;
import cn.velnonia.data.trans.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat store: the session list ("near": one row per session and user, with its last message,
 * unread count, newest seq and flags), the message history (one row per message, keyed by the
 * session's seq, or by the random key while a sent message has no seq yet) and the group notices.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String NEAR = "near";
    private static final String HISTORY = "history";
    private static final String NOTICE = "groupnotice";

    private static DatabaseHelper instance;

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
        // the helper the module makes on start (GpApplication.dbhelper) is the one getInstance hands out
        synchronized (DatabaseHelper.class) {
            instance = this;
        }
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            new DatabaseHelper(context.getApplicationContext() == null ? context : context.getApplicationContext(), "BANK.db");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + NEAR + " (selfId varchar, sessionName varchar, id varchar, name varchar,"
                + " headID varchar, last_msg varchar, time varchar, receiveMsgNo integer default 0, seq integer default 0,"
                + " type integer default 0, isTop integer default 0, nodisturbe integer default 0, g_type varchar,"
                + " hastask varchar default '0', atcontainself varchar default '0', hasNotice varchar default '0',"
                + " hasCard varchar default '0', hasActivity varchar default '0', hasAssignment varchar default '0',"
                + " hasAnnounce varchar default '0', msgseq integer default 0)");
        db.execSQL("create table " + HISTORY + " (locseq integer primary key autoincrement, selfUin varchar,"
                + " sessionName varchar, sendId varchar, sendName varchar, sendHeadid varchar, receiveID varchar,"
                + " receiveName varchar, msg varchar, time varchar, msgType integer, subType integer, seq integer,"
                + " randomNum integer, mstime integer, issend integer, isread integer, selfInfo integer,"
                + " msgBodyType varchar, uin varchar, sendState varchar, process integer)");
        db.execSQL("create table " + NOTICE + " (selfId varchar, groupId varchar, noticeId varchar, publisher_id varchar,"
                + " publisher_name varchar, out_data integer, notice_long_abstract varchar, notice_abstract varchar,"
                + " publishTime varchar, validity_time varchar, total_member varchar, read_member varchar,"
                + " reply_member varchar, need_feedback varchar, need_reply varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + NEAR);
        db.execSQL("drop table if exists " + HISTORY);
        db.execSQL("drop table if exists " + NOTICE);
        onCreate(db);
    }

    // ---- sessions ----

    public synchronized void insertNearNew(Bean bean, String selfId, String lastMsg, int unread) {
        ContentValues v = new ContentValues();
        v.put("selfId", selfId);
        v.put("sessionName", bean.getSessionName());
        v.put("id", bean.getId());
        v.put("name", bean.getName());
        v.put("headID", bean.getHeadID());
        v.put("last_msg", lastMsg);
        v.put("time", bean.getTime());
        v.put("receiveMsgNo", unread);
        v.put("seq", bean.getSeq());
        v.put("type", bean.getType());
        v.put("isTop", bean.getIsTop());
        v.put("nodisturbe", bean.getNodisturbe());
        v.put("g_type", bean.getG_type());
        v.put("hastask", bean.getHastask());
        v.put("atcontainself", bean.getAtcontainself());
        v.put("hasNotice", bean.getHasNotice());
        v.put("hasCard", bean.getHasCard());
        v.put("hasActivity", bean.getHasActivity());
        v.put("hasAssignment", bean.getHasAssignment());
        v.put("hasAnnounce", bean.getHasAnnounce());
        v.put("msgseq", bean.getMsgseq());
        SQLiteDatabase db = getWritableDatabase();
        db.delete(NEAR, "selfId=? and sessionName=?", new String[]{selfId, bean.getSessionName()});
        db.insert(NEAR, null, v);
    }

    private Bean readNear(Cursor c) {
        Bean b = new Bean();
        b.setSessionName(str(c, "sessionName"));
        b.setId(str(c, "id"));
        b.setName(str(c, "name"));
        b.setHeadID(str(c, "headID"));
        b.setLast_msg(str(c, "last_msg"));
        b.setTime(str(c, "time"));
        b.setReceiveMsgNo(num(c, "receiveMsgNo"));
        b.setSeq(num(c, "seq"));
        b.setType(num(c, "type"));
        b.setIsTop(num(c, "isTop"));
        b.setNodisturbe(num(c, "nodisturbe"));
        if (str(c, "g_type") != null) {
            b.setG_type(str(c, "g_type"));
        }
        b.setHastask(str(c, "hastask"));
        b.setAtcontainself(str(c, "atcontainself"));
        b.setHasNotice(str(c, "hasNotice"));
        b.setHasCard(str(c, "hasCard"));
        b.setHasActivity(str(c, "hasActivity"));
        b.setHasAssignment(str(c, "hasAssignment"));
        b.setHasAnnounce(str(c, "hasAnnounce"));
        b.setMsgseq(num(c, "msgseq"));
        return b;
    }

    /** The user's sessions, topped ones first, then the newest first. */
    public synchronized List<Bean> getNearByTime(String selfId) {
        List<Bean> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("select * from " + NEAR + " where selfId=? order by isTop desc, time desc",
                new String[]{selfId});
        try {
            while (c.moveToNext()) {
                list.add(readNear(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized Bean selectSession(String selfId, String sessionName) {
        Cursor c = getReadableDatabase().rawQuery("select * from " + NEAR + " where selfId=? and sessionName=?",
                new String[]{selfId, sessionName});
        try {
            return c.moveToNext() ? readNear(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Sessions whose name or last message holds the text (session search). A group session
     * ("G" + group id) comes with the group's id, as its row, record list and history look the
     * group up by it.
     */
    public synchronized List<Bean> findRecordByHis(String text, String selfId) {
        List<Bean> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("select * from " + NEAR + " where selfId=? and (name like ? or last_msg like ?)",
                new String[]{selfId, "%" + text + "%", "%" + text + "%"});
        try {
            while (c.moveToNext()) {
                Bean b = readNear(c);
                if (b.getSessionName().startsWith("G")) {
                    b.setId(b.getSessionName().substring(1));
                }
                list.add(b);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The sessions a message can be forwarded to, all but the one it comes from. */
    public synchronized List<Bean> getTransmitList(String selfId, String fromId) {
        List<Bean> list = new ArrayList<>();
        for (Bean b : getNearByTime(selfId)) {
            if ((b.getType() == 9 || b.getType() == 10) && !b.getSessionName().equals(fromId) && !b.getId().equals(fromId)) {
                list.add(b);
            }
        }
        return list;
    }

    public synchronized int selectIsHave(String selfId, String sessionName) {
        return count("select count(*) from " + NEAR + " where selfId=? and sessionName=?", selfId, sessionName);
    }

    public synchronized int selectNewSeq(String selfId, String sessionName) {
        return count("select seq from " + NEAR + " where selfId=? and sessionName=?", selfId, sessionName);
    }

    public synchronized int findMsgNo(String selfId, String sessionName) {
        return count("select receiveMsgNo from " + NEAR + " where selfId=? and sessionName=?", selfId, sessionName);
    }

    public synchronized int findnoDisturbe(String selfId, String sessionName) {
        return count("select nodisturbe from " + NEAR + " where selfId=? and sessionName=?", selfId, sessionName);
    }

    /** The session's name as the list shows it, null when there is no such session. */
    public synchronized String findSesName(String selfId, String sessionName) {
        Bean b = selectSession(selfId, sessionName);
        return b == null ? null : b.getName();
    }

    /** A new message of the session: its text, seq and time; unread goes up when the seq is new. */
    public synchronized void updateNearNewMsg(String selfId, String sessionName, String msg, int seq, String time) {
        getWritableDatabase().execSQL("update " + NEAR + " set receiveMsgNo = receiveMsgNo + (case when seq < ? then 1 else 0 end),"
                        + " last_msg=?, time=? where selfId=? and sessionName=?",
                new Object[]{seq, msg, time, selfId, sessionName});
    }

    public synchronized void updateNearMsg(String selfId, String sessionName, String msg, int unread, String time) {
        update(selfId, sessionName, "last_msg", msg, "receiveMsgNo", unread, "time", time);
    }

    /** Replaces the last message text when the session's newest seq is the one given (a withdrawn message). */
    public synchronized void upNearMsg(String selfId, String sessionName, String msg, int seq) {
        getWritableDatabase().execSQL("update " + NEAR + " set last_msg=? where selfId=? and sessionName=? and seq=?",
                new Object[]{msg, selfId, sessionName, seq});
    }

    public synchronized void updateSessionSeq(String selfId, String sessionName, int seq) {
        getWritableDatabase().execSQL("update " + NEAR + " set seq=? where selfId=? and sessionName=? and seq<?",
                new Object[]{seq, selfId, sessionName, seq});
    }

    public synchronized void updateNearCount(String selfId, String sessionName, int unread) {
        update(selfId, sessionName, "receiveMsgNo", unread);
    }

    public synchronized void updateNearName(String selfId, String sessionName, String name) {
        update(selfId, sessionName, "name", name);
    }

    public synchronized void updateNearName(String selfId, String sessionName, String name, String headId) {
        update(selfId, sessionName, "name", name, "headID", headId);
    }

    public synchronized void updateNearheadId(String selfId, String sessionName, String headId) {
        update(selfId, sessionName, "headID", headId);
    }

    public synchronized void updateheadIdandname(String selfId, String sessionName, String headId, String name) {
        update(selfId, sessionName, "headID", headId, "name", name);
    }

    public synchronized void updateNearIsTop(String selfId, String sessionName, int isTop) {
        update(selfId, sessionName, "isTop", isTop);
    }

    public synchronized void updateNearNoDis(String selfId, String sessionName, int noDisturb) {
        update(selfId, sessionName, "nodisturbe", noDisturb);
    }

    /** A group the user joined: its session becomes a group session (type 10). */
    public synchronized void updateNearType(String selfId, String sessionName) {
        update(selfId, sessionName, "type", 10);
    }

    public synchronized void updateTaskself(String selfId, String sessionName, int hasTask) {
        update(selfId, sessionName, "hastask", String.valueOf(hasTask));
    }

    public synchronized void updateAtself(String selfId, String sessionName, String flag) {
        update(selfId, sessionName, "atcontainself", flag);
    }

    public synchronized void updateAtself(String selfId, String sessionName, String flag, int seq) {
        updateAtself(selfId, sessionName, flag);
    }

    public synchronized void updateHasNotice(String selfId, String sessionName, String flag) {
        update(selfId, sessionName, "hasNotice", flag);
    }

    public synchronized void updateHasNotice(String selfId, String sessionName, String flag, int seq) {
        updateHasNotice(selfId, sessionName, flag);
    }

    public synchronized void updateHasCard(String selfId, String sessionName, String flag) {
        update(selfId, sessionName, "hasCard", flag);
    }

    public synchronized void updateHasCard(String selfId, String sessionName, String flag, int seq) {
        updateHasCard(selfId, sessionName, flag);
    }

    public synchronized void updateHasActivity(String selfId, String sessionName, String flag) {
        update(selfId, sessionName, "hasActivity", flag);
    }

    public synchronized void updateHasActivity(String selfId, String sessionName, String flag, int seq) {
        updateHasActivity(selfId, sessionName, flag);
    }

    public synchronized void updateHasAssignment(String selfId, String sessionName, String flag, int seq) {
        update(selfId, sessionName, "hasAssignment", flag);
    }

    public synchronized void updateHasAnnounce(String selfId, String sessionName, String flag, int seq) {
        update(selfId, sessionName, "hasAnnounce", flag);
    }

    /** After the history is cleared the session keeps its place but shows no message. */
    public synchronized void UpdateNearWhenClearHistory(String selfId, String sessionName) {
        update(selfId, sessionName, "last_msg", "", "receiveMsgNo", 0);
    }

    public synchronized void removeNear(Bean bean, String selfId) {
        String sessionName = bean.getSessionName() != null ? bean.getSessionName() : bean.getId();
        getWritableDatabase().delete(NEAR, "selfId=? and (sessionName=? or id=?)", new String[]{selfId, sessionName, bean.getId()});
    }

    /** Removes a session by its name or its list title (e.g. "系统通知", "VideoMeeting"). */
    public synchronized void removeSessioin(String name, String selfId) {
        getWritableDatabase().delete(NEAR, "selfId=? and (sessionName=? or name=?)", new String[]{selfId, name, name});
    }

    public synchronized void removeSessioinByType(int type, String selfId) {
        getWritableDatabase().delete(NEAR, "selfId=? and type=?", new String[]{selfId, String.valueOf(type)});
    }

    /** Drops the work-notice sessions ("N<company>|<user>") of companies other than the one given. */
    public synchronized void removeOtherCompanySessioin(String companyId, String selfId) {
        getWritableDatabase().delete(NEAR, "selfId=? and sessionName like 'N%' and sessionName not like ?",
                new String[]{selfId, "N" + companyId + "|%"});
    }

    // ---- history ----

    private static ContentValues historyValues(MessageInfo m) {
        ContentValues v = new ContentValues();
        v.put("selfUin", m.getSelfUin());
        v.put("sessionName", m.getSessionName());
        v.put("sendId", m.getSendId());
        v.put("sendName", m.getSendName());
        v.put("sendHeadid", m.getSendHeadid());
        v.put("receiveID", m.getReceiveID());
        v.put("receiveName", m.getReceiveName());
        v.put("msg", m.getMsg());
        v.put("time", m.getTime());
        v.put("msgType", m.getMsgType());
        v.put("subType", m.getSubType());
        v.put("seq", m.getSeq());
        v.put("randomNum", m.getRandomNum());
        v.put("mstime", m.getMstime());
        v.put("issend", m.isIssend() ? 1 : 0);
        v.put("isread", m.isIsread() ? 1 : 0);
        v.put("selfInfo", m.isSelfInfo() ? 1 : 0);
        v.put("msgBodyType", m.getMsgBodyType());
        v.put("uin", m.getUin());
        v.put("sendState", m.getSendState() == null ? null : m.getSendState().name());
        v.put("process", m.getProcess());
        return v;
    }

    private static MessageInfo readHistory(Cursor c) {
        MessageInfo m = new MessageInfo();
        m.setLocseq(num(c, "locseq"));
        m.setSelfUin(str(c, "selfUin"));
        m.setSessionName(str(c, "sessionName"));
        m.setSendId(str(c, "sendId"));
        m.setSendName(str(c, "sendName"));
        m.setSendHeadid(str(c, "sendHeadid"));
        m.setReceiveID(str(c, "receiveID"));
        m.setReceiveName(str(c, "receiveName"));
        m.setMsg(str(c, "msg"));
        m.setTime(str(c, "time"));
        m.setMsgType(num(c, "msgType"));
        m.setSubType((byte) num(c, "subType"));
        m.setSeq(num(c, "seq"));
        m.setRandomNum(num(c, "randomNum"));
        m.setMstime(c.getLong(c.getColumnIndexOrThrow("mstime")));
        m.setIssend(num(c, "issend") == 1);
        m.setIsread(num(c, "isread") == 1);
        m.setSelfInfo(num(c, "selfInfo") == 1);
        m.setMsgBodyType(str(c, "msgBodyType"));
        m.setUin(str(c, "uin"));
        String state = str(c, "sendState");
        if (state != null) {
            m.setSendState(MessageInfo.SENDSTATE.valueOf(state));
        }
        m.setProcess(num(c, "process"));
        return m;
    }

    private List<MessageInfo> messages(String sql, String... args) {
        List<MessageInfo> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(readHistory(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void insertHistory(MessageInfo msg) {
        getWritableDatabase().insert(HISTORY, null, historyValues(msg));
    }

    /** Rewrites a stored message, found by its random key (a sent one) or by its seq. */
    public synchronized void updateHistory(MessageInfo msg) {
        ContentValues v = historyValues(msg);
        if (msg.getRandomNum() != 0) {
            getWritableDatabase().update(HISTORY, v, "selfUin=? and randomNum=?",
                    new String[]{msg.getSelfUin(), String.valueOf(msg.getRandomNum())});
        } else {
            getWritableDatabase().update(HISTORY, v, "selfUin=? and sessionName=? and seq=?",
                    new String[]{msg.getSelfUin(), msg.getSessionName(), String.valueOf(msg.getSeq())});
        }
    }

    /** How many stored messages of the session have this seq; a message without seq (0) is never a copy. */
    public synchronized int findIsAdd(String selfId, String sessionName, int seq) {
        if (seq <= 0) {
            return 0;
        }
        return count("select count(*) from " + HISTORY + " where selfUin=? and sessionName=? and seq=?",
                selfId, sessionName, String.valueOf(seq));
    }

    /** The seq the server gave a sent message, found by the random key it was sent with. */
    public synchronized void updateseq(int seq, String selfId, String target, int random) {
        getWritableDatabase().execSQL("update " + HISTORY + " set seq=? where selfUin=? and randomNum=?",
                new Object[]{seq, selfId, random});
    }

    public synchronized String findmaxseq(String selfId, String sessionName) {
        return String.valueOf(count("select max(seq) from " + HISTORY + " where selfUin=? and sessionName=?", selfId, sessionName));
    }

    /** Newest seq of the messages of a kind (9 one-to-one, 10 group) with this session or peer. */
    public synchronized int findmaxseq(String selfId, String id, int msgType) {
        return count("select max(seq) from " + HISTORY + " where selfUin=? and msgType=? and (sessionName=? or receiveID=? or sendId=?)",
                selfId, String.valueOf(msgType), id, id, id);
    }

    public synchronized String findmaxseqMsg(String selfId, String sessionName) {
        Cursor c = getReadableDatabase().rawQuery("select msg from " + HISTORY + " where selfUin=? and sessionName=? order by seq desc limit 1",
                new String[]{selfId, sessionName});
        try {
            return c.moveToNext() ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** The kind (subType) of the message with this seq. */
    public synchronized int findMesType(String selfId, String sessionName, int seq) {
        return count("select subType from " + HISTORY + " where selfUin=? and sessionName=? and seq=?",
                selfId, sessionName, String.valueOf(seq));
    }

    /** The session name of the messages with this peer or group id, "" when there are none. */
    public synchronized String selectMsg(String selfId, String id) {
        Cursor c = getReadableDatabase().rawQuery("select sessionName from " + HISTORY
                + " where selfUin=? and (sessionName=? or receiveID=? or sendId=?) limit 1", new String[]{selfId, id, id, id});
        try {
            return c.moveToNext() ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** Messages of a session or peer of one kind, newest first. */
    public synchronized List<MessageInfo> selectDesc(String selfId, String id, String msgType) {
        return messages("select * from " + HISTORY + " where selfUin=? and msgType=? and (sessionName=? or receiveID=? or sendId=? or sessionName=?)"
                + " order by seq desc, locseq desc", selfId, msgType, id, id, id, "G" + id);
    }

    /** The page's messages of a session or peer (the page number from 0), oldest first; sets the page's total. */
    public synchronized Page<MessageInfo> select(Page<MessageInfo> p, String selfId, String id, String msgType) {
        List<MessageInfo> desc = selectDesc(selfId, id, msgType);
        List<MessageInfo> page = new ArrayList<>();
        for (int i = p.getPageNo() * p.getPageSize(); i < Math.min(desc.size(), (p.getPageNo() + 1) * p.getPageSize()); i++) {
            page.add(0, desc.get(i));
        }
        p.setTotalCount(desc.size());
        p.setResult(page);
        return p;
    }

    public synchronized List<MessageInfo> selectBySection(String selfId, String sessionName, int msgType, int min, int max) {
        return messages("select * from " + HISTORY + " where selfUin=? and sessionName=? and seq>=? and seq<=? order by seq, locseq",
                selfId, sessionName, String.valueOf(min), String.valueOf(max));
    }

    /** Messages of the session stored with this seq (sent ones without seq are 0). */
    public synchronized List<MessageInfo> selectByLocseq(String selfId, String sessionName, int msgType, int seq) {
        return messages("select * from " + HISTORY + " where selfUin=? and sessionName=? and seq=? order by locseq",
                selfId, sessionName, String.valueOf(seq));
    }

    /** Ten messages from seq on, oldest first. */
    public synchronized ArrayList<MessageInfo> selectDown10(String selfId, String sessionName, int msgType, int seq) {
        return new ArrayList<>(messages("select * from " + HISTORY + " where selfUin=? and sessionName=? and seq>=? order by seq limit 10",
                selfId, sessionName, String.valueOf(seq)));
    }

    /** Ten messages up to seq, oldest first. */
    public synchronized ArrayList<MessageInfo> selectUp10(String selfId, String sessionName, int msgType, int seq) {
        ArrayList<MessageInfo> list = new ArrayList<>(messages("select * from " + HISTORY
                + " where selfUin=? and sessionName=? and seq<=? order by seq desc limit 10", selfId, sessionName, String.valueOf(seq)));
        java.util.Collections.reverse(list);
        return list;
    }

    public synchronized List<MessageInfo> selectByText(String selfId, String sessionName, String text) {
        return messages("select * from " + HISTORY + " where selfUin=? and sessionName=? and subType=0 and msg like ? order by seq desc",
                selfId, sessionName, "%" + text + "%");
    }

    /** The session's text messages that hold the text, newest first: each a copy of the session with the message's seq and text. */
    public synchronized List<Bean> findRecordHis(String text, String selfId, Bean session) {
        List<Bean> found = new ArrayList<>();
        for (MessageInfo m : selectByText(selfId, session.getSessionName(), text)) {
            Bean b = new Bean();
            b.setId(session.getId());
            b.setName(session.getName());
            b.setHeadID(session.getHeadID());
            b.setSessionName(session.getSessionName());
            b.setType(session.getType());
            b.setMsgseq(m.getSeq());
            b.setRecordnum(m.getMsg());
            found.add(b);
        }
        return found;
    }

    /** Pictures and videos (subType 2, 3) of a session, each as subType|message text. */
    public synchronized ArrayList<String> findChatFile(String selfId, String sessionName) {
        ArrayList<String> urls = new ArrayList<>();
        for (MessageInfo m : messages("select * from " + HISTORY + " where selfUin=? and sessionName=? and subType in (2, 3) order by seq",
                selfId, sessionName)) {
            urls.add(m.getSubType() + "|" + m.getMsg());
        }
        return urls;
    }

    /** Files (subType 8) of a session whose text holds the name: subType|name|size|file id|sender|head|time. */
    public synchronized List<String> findChatFile2(String selfId, String sessionName, String filename) {
        List<String> files = new ArrayList<>();
        for (MessageInfo m : messages("select * from " + HISTORY + " where selfUin=? and sessionName=? and subType=8 and msg like ? order by seq",
                selfId, sessionName, "%" + filename + "%")) {
            files.add(m.getSubType() + "|" + m.getMsg() + "|" + m.getSendName() + "|" + m.getSendHeadid() + "|" + m.getTime());
        }
        return files;
    }

    /** The text of an uploaded voice/picture message, found by the random key it was sent with. */
    public synchronized void updataByLocres(String selfId, int random, String msg, String sessionName) {
        getWritableDatabase().execSQL("update " + HISTORY + " set msg=? where selfUin=? and randomNum=? and sessionName=?",
                new Object[]{msg, selfId, random, sessionName});
    }

    /** A withdrawn message keeps its place with this text. */
    public synchronized void updatemsg(String msg, int seq, String sessionName, String selfId) {
        getWritableDatabase().execSQL("update " + HISTORY + " set msg=?, subType=7 where selfUin=? and sessionName=? and seq=?",
                new Object[]{msg, selfId, sessionName, seq});
    }

    /** Deletes a sent message (before resending it), by its random key. */
    public synchronized void delByLocseq(String selfId, int random) {
        getWritableDatabase().delete(HISTORY, "selfUin=? and randomNum=?", new String[]{selfId, String.valueOf(random)});
    }

    public synchronized void deleteHistory(String selfId, String sessionName) {
        getWritableDatabase().delete(HISTORY, "selfUin=? and sessionName=?", new String[]{selfId, sessionName});
    }

    /** Sender's head and name on the stored messages of a group member. */
    public synchronized void updateHistroyUserInfo(String selfId, String memberId, String headId, String name) {
        getWritableDatabase().execSQL("update " + HISTORY + " set sendHeadid=?, sendName=? where selfUin=? and sendId=?",
                new Object[]{headId, name, selfId, memberId});
    }

    // ---- group notices ----

    public synchronized void insertGroupNotice(GroupNoticeData n, String selfId) {
        ContentValues v = new ContentValues();
        v.put("selfId", selfId);
        v.put("groupId", n.getGroupId());
        v.put("noticeId", n.getNoticeId());
        v.put("publisher_id", n.getPublisher_id());
        v.put("publisher_name", n.getPublisher_name());
        v.put("out_data", n.isOut_data() ? 1 : 0);
        v.put("notice_long_abstract", n.getNotice_long_abstract());
        v.put("notice_abstract", n.getNotice_abstract());
        v.put("publishTime", n.getPublishTime());
        v.put("validity_time", n.getValidity_time());
        v.put("total_member", n.getTotal_member());
        v.put("read_member", n.getRead_member());
        v.put("reply_member", n.getReply_member());
        v.put("need_feedback", n.getNeed_feedback());
        v.put("need_reply", n.getNeed_reply());
        SQLiteDatabase db = getWritableDatabase();
        db.delete(NOTICE, "selfId=? and noticeId=?", new String[]{selfId, n.getNoticeId()});
        db.insert(NOTICE, null, v);
    }

    public synchronized List<GroupNoticeData> getGroupNotice(String selfId, String groupId) {
        List<GroupNoticeData> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("select * from " + NOTICE + " where selfId=? and groupId=? order by publishTime desc",
                new String[]{selfId, groupId});
        try {
            while (c.moveToNext()) {
                GroupNoticeData n = new GroupNoticeData();
                n.setGroupId(str(c, "groupId"));
                n.setNoticeId(str(c, "noticeId"));
                n.setPublisher_id(str(c, "publisher_id"));
                n.setPublisher_name(str(c, "publisher_name"));
                n.setOut_data(num(c, "out_data") == 1);
                n.setNotice_long_abstract(str(c, "notice_long_abstract"));
                n.setNotice_abstract(str(c, "notice_abstract"));
                n.setPublishTime(str(c, "publishTime"));
                n.setValidity_time(str(c, "validity_time"));
                n.setTotal_member(str(c, "total_member"));
                n.setRead_member(str(c, "read_member"));
                n.setReply_member(str(c, "reply_member"));
                n.setNeed_feedback(str(c, "need_feedback"));
                n.setNeed_reply(str(c, "need_reply"));
                list.add(n);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** "1" when the notice asks for a reply, else "0". */
    public synchronized String getNeedReply(String selfId, String noticeId) {
        Cursor c = getReadableDatabase().rawQuery("select need_reply from " + NOTICE + " where selfId=? and noticeId=?",
                new String[]{selfId, noticeId});
        try {
            return c.moveToNext() && c.getString(0) != null ? c.getString(0) : "0";
        } finally {
            c.close();
        }
    }

    public synchronized void deleteGroupNotice(String selfId, String noticeId) {
        getWritableDatabase().delete(NOTICE, "selfId=? and noticeId=?", new String[]{selfId, noticeId});
    }

    public synchronized void deleteAllGroupNotice(String selfId, String groupId) {
        getWritableDatabase().delete(NOTICE, "selfId=? and groupId=?", new String[]{selfId, groupId});
    }

    // ---- live videos ----

    /** The stored live message (subType 6) that carries the url, null when there is none. */
    public synchronized String selectVideoLive(String url) {
        Cursor c = getReadableDatabase().rawQuery("select msg from " + HISTORY + " where subType=6 and msg like ? limit 1",
                new String[]{"%" + url + "%"});
        try {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Marks the live message as finished. */
    public synchronized void updateVideoLive(String msg) {
        getWritableDatabase().execSQL("update " + HISTORY + " set msgBodyType='F' where subType=6 and msg=?", new Object[]{msg});
    }

    // ---- helpers ----

    private void update(String selfId, String sessionName, Object... columnsAndValues) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Integer) {
                v.put((String) columnsAndValues[i], (Integer) value);
            } else {
                v.put((String) columnsAndValues[i], (String) value);
            }
        }
        getWritableDatabase().update(NEAR, v, "selfId=? and sessionName=?", new String[]{selfId, sessionName});
    }

    private int count(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            return c.moveToNext() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}

/*
 * Shows a privacy-agreement screen whose title, body, links and refusal limit come from a JSON
 * string stored under "privacyAgreement". The `${key}` placeholders in the body become tappable
 * spans. The left button hides the main layout and opens confirm popup A. Disagreeing there opens
 * popup B, and disagreeing again calls refuse(); the "show protocol" buttons restore the layout.
 * Both agree() and refuse() write version or refusal state to PreferenceStore, finish the
 * activity, may re-dispatch the current module, and then call requestUploadInfo(), whose request
 * 2366 is answered in onPostHandle. The `update` intent extra decides which stored version keys
 * are read and written throughout.
 */
package com.ixlavik.intelligenceportal.activity.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolDialogActivity extends BaseActivity{

    /**
     * Fallback for `cooldown` when the JSON has no "cooldown" value.
     */
    public static final double DEFAULT_COOLDOWNTIME = 604800d;

    public static final int TYPE_SECOND = 0;
    public static final int TYPE_THIRD = 1;

    /**
     * Created in onCreate with the inherited handler; it sends request 2366, and the reply arrives
     * in onPostHandle.
     */
    private RequestSender http;

    /**
     * Root of the main dialog. It is made invisible while a confirm popup is open, and the "show
     * protocol" buttons make it visible again.
     */
    private RelativeLayout layout;

    private String baseString = "";

    /**
     * Refusal limit. refuse() re-dispatches the module only while the stored refusal count is at
     * most this value. It is replaced by the JSON "confirms" value, which defaults to 3.
     */
    private int confirms = 3;
    /**
     * Set from the JSON "version", or -1 when that is absent. It is appended as a string to every
     * RecordManager open and click record.
     */
    private int version;
    private double cooldown = DEFAULT_COOLDOWNTIME;

    private boolean enabled;

    /**
     * These title and content defaults survive only if parsing in bindProtocolData throws first.
     * Otherwise optString replaces them, with "" for any absent key.
     */
    private String title = "温馨提示";
    private String content = "尊敬的用户，感谢您信任并使用我的南京！\n\n我们非常重视您的个人信息和隐私保护，在使用我的南京前，请您无比审慎阅读，充分理解${key1}、${key2}与${key3}，我们会严格按照上述协议及政策，收集、存储使用和共享您的个人信息。\n\n您点击”同意“的行为就表示您已阅读完毕并同意以上协议全部的内容，如您同意以上协议的全部内容，请点击“同意”，开始使用我们的产品和服务。";

    private String title_second = "您需要同意相关协议才能使用我的南京全部业务";
    private String content_second = "若您不同意部分业务使用将受到影响。";

    private String content_third = "您要不要再想想？";

    /**
     * Each entry carries "title", "url" and "placeholder", and is used to resolve a
     * `${placeholder}` in the content into link text.
     */
    private JSONArray links = null;
    /**
     * Each entry is an object whose first key is a "|"-separated list of versions and whose value
     * is replacement content; see findUpdateContent.
     */
    private JSONArray updates = null;

    /**
     * When true, versions are stored with setLocalString under "protocol_version_local". When
     * false, they go under the "_guest" key through putString.
     */
    private boolean update = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocoldialog_protocol);

        http = new RequestSender(this, mHandler);

        layout = (RelativeLayout) findViewById(R.id.layout);

        // Must be read before initProtocolView, because bindProtocolData uses it to pick the
        // stored version that selects update content.
        update = getIntent().getBooleanExtra("update", false);

        initProtocolView(layout);
    }

    /**
     * Inflates the same layout into a popup and binds it. Its button listeners still act on the
     * activity's `layout` field, not on the popup.
     */
    private void showProtocolPopupWindow() {
        ProtocolPopupWindow pw = new ProtocolPopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.protocoldialog_protocol, null);
        pw.setContentView(view);
        initProtocolView(view);
        pw.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
    }


    private void initProtocolView(View view) {
        Button btn_left = (Button) view.findViewById(R.id.protocol_btn_left);
        Button btn_right = (Button) view.findViewById(R.id.protocol_btn_right);

        TextView protocol_title = (TextView) view.findViewById(R.id.protocol_title);
        TextView protocol_content = (TextView) view.findViewById(R.id.protocol_content);

        // Without LinkMovementMethod, the ClickableSpans set on the content text would not receive
        // taps.
        protocol_content.setMovementMethod(LinkMovementMethod.getInstance());
        bindProtocolData(protocol_title, protocol_content);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(v.getId() == R.id.protocol_btn_left) {
                    // The first argument identifies the dialog: "01" is the main view, "02" is
                    // popup A and "03" is popup B, matching addOpenProtocol. The last argument is
                    // "00" for the disagree-side button and "01" for the other.
                    RecordManager.getInstance(ProtocolDialogActivity.this).addClickProtocol("01", (ProtocolUtils.isOpenModule()?"01":"00"), version + "", "00");
                    // Both values of `update` take the same path: hide the main layout and open
                    // popup A.
                    if(update){
                        layout.setVisibility(View.INVISIBLE);
                        showConfirmPopupWindow(title_second, content_second);
                    }else{
                        layout.setVisibility(View.INVISIBLE);
                        showConfirmPopupWindow(title_second, content_second);
                    }
                }else if(v.getId() == R.id.protocol_btn_right){
                    RecordManager.getInstance(ProtocolDialogActivity.this).addClickProtocol("01", (ProtocolUtils.isOpenModule()?"01":"00"), version + "", "01");
                    agree();
                }
            }
        };

        btn_left.setOnClickListener(clickListener);
        btn_right.setOnClickListener(clickListener);
    }

    /**
     * Copies "protocol_version_current" into the mode's local version key, then leaves. finish()
     * only schedules closing, so the following calls still run in this invocation.
     */
    private void agree(){
        if (update) {
            String protocol_version_current = PreferenceStore.getInstance(this).getString("protocol_version_current");
            PreferenceStore.getInstance(this).setLocalString("protocol_version_local", protocol_version_current);
            finish();
            ProtocolUtils.setIsRefused(false);
            openModule();
        } else {
            String protocol_version_current = PreferenceStore.getInstance(this).getString("protocol_version_current");
            PreferenceStore.getInstance(this).putString("protocol_version_local_guest", protocol_version_current);
            finish();
            ProtocolUtils.setIsRefused(false);
            openModule();
        }
        // Runs after openModule in both modes, so the upload reflects the version just stored.
        requestUploadInfo();
    }

    /**
     * Returns without sending unless the real-name state is exactly "0". The stored refusal time
     * in milliseconds is sent as seconds, so 1234 becomes "1.234". The timestamp is omitted when
     * the time is 0, and each version is omitted when it is -1. The disagree count is always sent,
     * defaulting to "0".
     */
    private void requestUploadInfo() {
        if(!"0".equals(IpApplication.getInstance().getRealNameState())){
            return;
        }

        Map<String, String> map = new HashMap<>();
        long refusetime2 = ProtocolUtils.getDataDictionaryLongUser(this, "protocol_refusetime", 0);
        double refusetime = (double) refusetime2;
        refusetime = refusetime / 1000.0d;

        int protocol_version_local = ProtocolUtils.getDataDictionaryIntUser(this, "protocol_version_local", -1);

        int protocol_refuseversion = ProtocolUtils.getDataDictionaryIntUser(this, "protocol_refuseversion", -1);
        int protocol_refusecount = ProtocolUtils.getDataDictionaryIntUser(this, "protocol_refusecount", 0);
        if(refusetime2 != 0){
            map.put("timestamp", "" + refusetime);
        }
        if(protocol_version_local != -1){
            map.put("agreeVersion", "" + protocol_version_local);
        }
        if(protocol_refuseversion != -1){
            map.put("disagreeVersion", "" + protocol_refuseversion);
        }
        map.put("disagreeCounts", "" + protocol_refusecount);

        System.out.println("-----protocol---upload----request----" + map);
        http.sendEncryptedRequest(2366, map);
    }

    private void openModule() {

        // A null key skips dispatch, but the reopen flag is still cleared.
        String mKey = ProtocolUtils.getCurrentModuleKey();
        if(mKey != null){
            ModuleDispatcher.create(NewMainActivity.getInstance()).dispatchModule(mKey);
        }
        // refuse() sets this flag to true just before calling here, so it is true only while the
        // module is being dispatched.
        ProtocolUtils.setIsReOpen(false);
    }

    /**
     * In update mode this raises the stored count and records the refused version and the time in
     * milliseconds. Outside update mode nothing is stored, and the check below uses whatever count
     * is already saved.
     */
    private void refuse() {
        if (update) {
            int count = ProtocolUtils.getDataDictionaryIntUser(this, "protocol_refusecount", 0);
            count++;
            String protocol_version_current = PreferenceStore.getInstance(this).getString("protocol_version_current");
            PreferenceStore.getInstance(this).setLocalString("protocol_refuseversion", String.valueOf(protocol_version_current));
            PreferenceStore.getInstance(this).setLocalString("protocol_refusetime", System.currentTimeMillis() + "");
            PreferenceStore.getInstance(this).setLocalString("protocol_refusecount", String.valueOf(count));
        }
        ProtocolUtils.setIsRefused(true);
        finish();
        // With confirms = 3, a stored count of 2 becomes 3, and 3 <= 3 re-dispatches the module.
        // The next refusal makes the count 4, and the module is no longer reopened.
        if (ProtocolUtils.getDataDictionaryIntUser(this, "protocol_refusecount", 0) <= confirms) {
            ProtocolUtils.setIsReOpen(true);
            openModule();
        }
        requestUploadInfo();
    }

    /**
     * Popup B: the final confirmation. Its content view is hidden, so only the title passed in is
     * shown. "Still not agree" calls refuse(), which finishes the activity without dismissing this
     * popup. "Show protocol" restores the main layout and closes the popup.
     */
    private void showConfirmPopupWindow(final String title) {
        RecordManager.getInstance(this).addOpenProtocol("03", (ProtocolUtils.isOpenModule()?"01":"00"), version + "");
        final ProtocolPopupWindow pw = new ProtocolPopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.protocoldialog_confirm_b, null);
        pw.setContentView(view);

        TextView protocol_confirm_title = (TextView) view
                .findViewById(R.id.protocol_confirm_title);
        TextView protocol_confirm_content = (TextView) view
                .findViewById(R.id.protocol_confirm_content);

        Button protocol_btn_stillnotagree = (Button) view
                .findViewById(R.id.protocol_btn_stillnotagree);
        Button protocol_btn_showprotocol = (Button) view
                .findViewById(R.id.protocol_btn_showprotocol);

        protocol_confirm_title.setText(title);
        protocol_confirm_content.setVisibility(View.GONE);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(v.getId() == R.id.protocol_btn_stillnotagree) {
                    RecordManager.getInstance(ProtocolDialogActivity.this).addClickProtocol("03", (ProtocolUtils.isOpenModule()?"01":"00"), version + "", "00");
                    refuse();
                }else if(v.getId() == R.id.protocol_btn_showprotocol){
                    RecordManager.getInstance(ProtocolDialogActivity.this).addClickProtocol("03", (ProtocolUtils.isOpenModule()?"01":"00"), version + "", "01");
                    layout.setVisibility(View.VISIBLE);
                    pw.dismiss();
                }
            }
        };

        protocol_btn_stillnotagree.setOnClickListener(clickListener);
        protocol_btn_showprotocol.setOnClickListener(clickListener);

        pw.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
    }

    /**
     * Popup A, the first confirmation, shown with both a title and content. "Still not agree"
     * opens popup B and then dismisses this one. "Show protocol" returns to the main layout.
     */
    private void showConfirmPopupWindow(final String title ,final String content) {
        RecordManager.getInstance(this).addOpenProtocol("02", (ProtocolUtils.isOpenModule()?"01":"00"), version + "");
        final ProtocolPopupWindow pw = new ProtocolPopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.protocoldialog_confirm_a, null);
        pw.setContentView(view);

        TextView protocol_confirm_title = (TextView) view
                .findViewById(R.id.protocol_confirm_title);
        TextView protocol_confirm_content = (TextView) view
                .findViewById(R.id.protocol_confirm_content);

        Button protocol_btn_stillnotagree = (Button) view
                .findViewById(R.id.protocol_btn_stillnotagree);
        Button protocol_btn_showprotocol = (Button) view
                .findViewById(R.id.protocol_btn_showprotocol);

        protocol_confirm_title.setText(title);
        protocol_confirm_content.setText(content);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(v.getId() == R.id.protocol_btn_stillnotagree) {
                    RecordManager.getInstance(ProtocolDialogActivity.this).addClickProtocol("02", (ProtocolUtils.isOpenModule()?"01":"00"), version + "", "00");
                    // content_third is passed as popup B's title, because that popup hides its
                    // content view.
                    showConfirmPopupWindow(content_third);
                    pw.dismiss();
                }else if(v.getId() == R.id.protocol_btn_showprotocol){
                    RecordManager.getInstance(ProtocolDialogActivity.this).addClickProtocol("02", (ProtocolUtils.isOpenModule()?"01":"00"), version + "", "01");
                    layout.setVisibility(View.VISIBLE);
                    pw.dismiss();
                }
            }
        };

        protocol_btn_stillnotagree.setOnClickListener(clickListener);
        protocol_btn_showprotocol.setOnClickListener(clickListener);

        pw.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
    }

    /**
     * Loads the agreement JSON and fills both text views. If parsing or any later step throws, the
     * exception is only logged, setText is never reached, and the views keep their layout text.
     * The "01" open record is written only when parsing gets that far.
     */
    private void bindProtocolData(TextView title, TextView content) {
        try {
            String content_str = PreferenceStore.getInstance(this).getString("privacyAgreement");
            JSONObject data = new JSONObject(content_str);
            version = data.optInt("version", -1);
            confirms = data.optInt("confirms", 3);
            // Stored, but this class does not read it anywhere else.
            cooldown = data.optDouble("cooldown", DEFAULT_COOLDOWNTIME);

            RecordManager.getInstance(this).addOpenProtocol("01", (ProtocolUtils.isOpenModule()?"01":"00"), version + "");

            this.title = data.optString("title");
            this.content = data.optString("content");
            title_second = data.optString("title_second");
            content_second = data.optString("content_second");
            content_third = data.optString("content_third");

            title_second = data.optString("title_second");

            links = data.optJSONArray("links");
            updates = data.optJSONArray("updates");

            // Update mode reads the user value "protocol_version_local"; otherwise the guest key
            // is read. A matching entry in `updates` replaces the body.
            String protocol_version_local;
            if (update) {
                protocol_version_local = PreferenceStore
                        .getInstance(this).getUserValue(
                                "protocol_version_local");
                String updateContent = findUpdateContent(updates, protocol_version_local);
                if (updateContent != null) {
                    this.content = updateContent;
                }
            } else {
                protocol_version_local = PreferenceStore
                        .getInstance(this).getString(
                                "protocol_version_local_guest");
                String updateContent = findUpdateContent(updates, protocol_version_local);
                if (updateContent != null) {
                    this.content = updateContent;
                }
            }

            System.out.println("---protocol---title:" + this.title);
            System.out.println("---protocol---content:" + this.content);
            System.out.println("---protocol---links:" + links);
            // Placeholders are expanded through ProtocolUtils, with link spans drawn in #004bff.
            SpannableString spannalbe = ProtocolUtils.parseSpannable(this, this.content, links, Color.parseColor("#004bff"));
            title.setText(this.title);
            content.setText(spannalbe);
        } catch (Exception e) {
            System.out.println("---protocol-----error-------:"
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the first entry whose first key, split on "|", contains `cv`. For
     * example, {"3|4":"text"} with cv "4" returns "text". A null `cv` never matches. An entry that
     * is not an object, or that has no keys, throws, and bindProtocolData's catch absorbs it.
     */
    private String findUpdateContent(JSONArray updates, String cv) {
        if (updates == null) {
            return null;
        }
        for (int i = 0; i < updates.length(); i++) {
            JSONObject json = updates.optJSONObject(i);
            Iterator<String> keys = json.keys();
            String key = keys.next();
            String value = json.optString(key);
            String[] kvs = key.split("\\|");
            for (int j = 0; j < kvs.length; j++) {
                String v = kvs[j];
                if (v.equals(cv)) {
                    System.out.println("------findUpdateContent---v:" + v
                            + " cv:" + cv);
                    return value;
                }
            }
        }
        System.out.println("------findUpdateContent---v:" + cv
                + " notfond");
        return null;
    }

    /**
     * One segment of parsed content. TYPE_TEXT uses `text` as literal text. TYPE_KEY stores the
     * placeholder name in `text`, while bindLinks fills `title` and `url`. Fields start as "" so
     * that appending works on the first character.
     */
    public static class SpannableItem {
        public static int TYPE_KEY = 1;
        public static int TYPE_TEXT = 0;

        private int type;
        private String text = "";
        private String url = "";
        private String title = "";

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    // Splits the content into plain text items and ${key} placeholder items.
    private SpannableString parseSpannalbe(String content, JSONArray links) {
        // A three-state scanner: -1 is plain text, 0 means a '$' was just seen, and 1 means inside
        // braces. For example, "a$b${k}c" yields text "a$b", key "k" and text "c". A '$' at the
        // very end is dropped, because the loop ends in state 0.
        List<SpannableItem> spannalbeList = new ArrayList<SpannableItem>();

        int status = -1;

        SpannableItem item = null;

        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (status == -1) {
                if (c == '$') {
                    status = 0;
                } else {
                    if (item == null) {
                        item = new SpannableItem();
                        item.setType(SpannableItem.TYPE_TEXT);
                        spannalbeList.add(item);
                    }
                    item.setText(item.getText() + c);
                }
            } else if (status == 0) {
                if (c == '{') {
                    status = 1;
                    item = new SpannableItem();
                    item.setType(SpannableItem.TYPE_KEY);
                    spannalbeList.add(item);
                } else {
                    if (item == null) {
                        item = new SpannableItem();
                        item.setType(SpannableItem.TYPE_TEXT);
                        spannalbeList.add(item);
                    }
                    // A '$' that is not followed by '{' is kept as literal text.
                    item.setText(item.getText() + '$');
                    status = -1;
                    // Steps back so that the character after the '$' is processed again in the
                    // plain-text state.
                    i--;
                }
            } else if (status == 1) {
                if (c == '}') {
                    // A new text item is opened straight after '}', so a key at the end leaves an
                    // empty trailing text item.
                    item = new SpannableItem();
                    spannalbeList.add(item);
                    item.setType(SpannableItem.TYPE_TEXT);
                    status = -1;
                } else {
                    item.setText(item.getText() + c);
                }
            }
        }
        // Key items contribute their link title rather than the placeholder. An unmatched
        // placeholder has title "" and so disappears from the output.
        String content2Str = "";
        for (int i = 0; i < spannalbeList.size(); i++) {
            SpannableItem s = spannalbeList.get(i);
            if(s.getType() == SpannableItem.TYPE_KEY){
                s = bindLinks(s, links);
                content2Str = content2Str + s.getTitle();
            }else if(s.getType() == SpannableItem.TYPE_TEXT){
                content2Str = content2Str + s.getText();
            }

            System.out.println("---spannalbeList--t:" + s.getType()
                    + " c:" + s.getTitle());

        }

        SpannableString result = new SpannableString(content2Str);
        // `x` follows the same order and lengths used to build content2Str, so each span covers
        // exactly its segment. If "Terms" is the title for k, "a$b" covers 0 to 3 in grey, "Terms"
        // covers 3 to 8 as a link, and "c" covers 8 to 9.
        int x = 0;
        for (int i = 0; i < spannalbeList.size(); i++) {
            final SpannableItem sItem = spannalbeList.get(i);
            if (sItem.getType() == SpannableItem.TYPE_KEY) {
                result.setSpan(new IntentSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The url, title and placeholder are read from the captured item when the
                        // span is tapped.
                        String url2 = sItem.getUrl();
                        String title2 = sItem.getTitle();
                        String key2 = sItem.getText();
                        ProtocolUtils.openH5Module(ProtocolDialogActivity.this, title2, url2, key2);
                        System.out.println("---spannalbeList--sItem:" + sItem.getTitle());
                    }
                }, x, x + sItem.getTitle().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                x += sItem.getTitle().length();
            }else if(sItem.getType() == SpannableItem.TYPE_TEXT){
                result.setSpan(new ForegroundColorSpan(Color.parseColor("#737373"))
                        , x, x + sItem.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                x += sItem.getText().length();
            }
        }

        return result;
    }

    /**
     * Draws links in #004bff without an underline. Its onClick does nothing, so callers subclass
     * it to supply the action.
     */
    public class IntentSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#004bff"));
        }

        @Override
        public CharacterStyle getUnderlying() {
            return super.getUnderlying();
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Checks every link against the placeholder. If several links share a placeholder, the last
     * one wins. Items that are not keys are returned unchanged.
     */
    public SpannableItem bindLinks(SpannableItem s, JSONArray linksJson) {
        if (s.getType() == SpannableItem.TYPE_KEY) {
            for (int i = 0; i < linksJson.length(); i++) {
                JSONObject link = linksJson.optJSONObject(i);
                String title = link.optString("title");
                String url = link.optString("url");
                String placeholder = link.optString("placeholder");
                if (s.getText().equals(placeholder)) {
                    s.setUrl(url);
                    s.setTitle(title);
                }
            }
        }
        return s;
    }

    /**
     * Joins lines without separators, so "a\nb" becomes "ab". If an exception occurs, it returns
     * what was read so far, and the stream is closed only when reading finishes normally.
     */
    public static String convertStreamToString(InputStream is) {
        String line = "";
        String total = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                total += line;
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    @Override
    public void onPostHandle(int what, Object result, boolean isRight,
                             int resultCode, String resultString) {
        super.onPostHandle(what, result, isRight, resultCode, resultString);
        // mPopupDialog is inherited, and it is dismissed if showing whether the request succeeded
        // or failed.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isRight) {
            switch (what) {
                // The upload reply is only logged; nothing else depends on it.
                case 2366:

                    JSONObject jsonResult = (JSONObject) result;
                    System.out.println("----protocol---upload---response--"+jsonResult);

                    break;

                default:
                    break;
            }
        } else {
            // A failure with a null or empty message gives no feedback.
            if(resultString != null && !"".equals(resultString)){
                Toast.makeText(this, resultString, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back is ignored, so the dialog can be left only through its buttons.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}

/*
 * Shows the service agencies for one area, picked by the XiaQuCode extra, in four tabs: community,
 * property, security and health. Opening the screen or clicking a tab first switches view
 * visibility, then sends an info request through RequestSender; onPostHandle then sends the
 * follow-up requests that fill the two message blocks or the doctor list. Each request carries a
 * numeric id, and onPostHandle routes the result with a switch on that id. The car and delivery
 * requests share one id and are told apart by the response's "method" field. Results are kept in
 * fields that click handlers read later: blockName, the four entities, rowguid1..4 and callNum. A
 * separate popup lets the user pick one of seven date labels centred on today.
 */
package com.ixlavik.intelligenceportal.activity.family.newcommunity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.model.family.homebind.FamilyZoneEntity;
import com.ixlavik.intelligenceportal.model.family.newcommunity.CommunityData;
import com.ixlavik.intelligenceportal.model.family.newcommunity.DataEntity;
import com.ixlavik.intelligenceportal.model.family.newcommunity.MessageEntity;
import com.ixlavik.intelligenceportal.model.family.newcommunity.ReturnInfoEntity;
import com.ixlavik.intelligenceportal.model.family.newcommunity.doctor.DoctorData;
import com.ixlavik.intelligenceportal.model.family.newcommunity.doctor.DoctorEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.calendar.MonthCalendar;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务机构
 *
 */
public class NewCommunityAgencyActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private RelativeLayout btnLeft;
    /**
     * Tab headers: each tab has a clickable layout and a line image under it. Only the selected
     * tab's line is VISIBLE, and each ini*View method sets that line VISIBLE and the other three
     * GONE.
     */
    private LinearLayout communityLayout;
    private ImageView communityLine;
    private LinearLayout propertyLayout;
    private ImageView propertyLine;
    private LinearLayout securityLayout;
    private ImageView securityLine;
    private LinearLayout healthLayout;
    private ImageView healthLine;
    /**
     * The community tab shows community_common and hides property_common. The property, security
     * and health tabs do the reverse.
     */
    private RelativeLayout community_common;
    private RelativeLayout property_common;
    private Button delivery_btn;
    /**
     * The tip block is shown only by iniPropertyView; every other tab view hides it.
     */
    private RelativeLayout tips;
    private LinearLayout picture_block;
    private RelativeLayout score_block;
    /**
     * The health tab hides beforeLayout and shows listLayout, the doctor list. The other three
     * tabs do the reverse.
     */
    private LinearLayout beforeLayout;
    private LinearLayout listLayout;
    /**
     * arrow1 and arrow2 open the info list for the tab named by blockName. arrow3 always opens the
     * server list with the community GLGUID.
     */
    private LinearLayout arrowLayout1;
    private LinearLayout arrowLayout2;
    private LinearLayout arrowLayout3;
    /**
     * Each item layout opens the detail screen with the matching rowguid field: item1 with
     * rowguid1, up to item4 with rowguid4.
     */
    private LinearLayout itemLayout1;
    private LinearLayout itemLayout2;
    private LinearLayout itemLayout3;
    private LinearLayout itemLayout4;
    /**
     * Starts as an empty ReturnInfoEntity made in iniView. It is replaced only when a 127 response
     * carries a non-null RetturnInfo. Later clicks and follow-up requests read its GLGUID and
     * ROWGUID.
     */
    ReturnInfoEntity communityEntity;
    private ReturnInfoEntity propertyEntity;
    private ReturnInfoEntity securityEntity;
    private ReturnInfoEntity healthEntity;
    /**
     * Title and time views for the first two entries of block one. Block one shows notices for all
     * three info tabs.
     */
    private TextView noticetitleOne;
    private TextView noticetimeOne;
    private TextView noticetitleTwo;
    private TextView noticetimeTwo;
    /**
     * Title and time views for the first two entries of block two. In the property tab these show
     * lost-and-found items from request 138 instead of business messages.
     */
    private TextView businesstitleOne;
    private TextView businesstimeOne;
    private TextView businesstitleTwo;
    private TextView businesstimeTwo;
    private TextView agentName;
    private TextView agentAddress;
    private Button callBtn;
    private Button phoneBtn;
    /**
     * Set only by a getCheWei response. It shows the totals kept in cartotal and carleft.
     */
    private TextView carText;
    private TextView community_text;
    private TextView property_text;
    private TextView security_text;
    private TextView health_text;
    /**
     * iniCommunityView, iniSecurityView and iniPropertyView each rewrite these header texts.
     * iniHealthView leaves them as they were.
     */
    private TextView shiftTextOne;
    private TextView shiftTextTwo;

    /**
     * The block views and their *_none views are a pair. A response with two or more entries shows
     * the block and hides its *_none view. A response with one entry, or an empty one, does the
     * reverse. Both *_none views are clickable and open the full list.
     */
    private LinearLayout community_block_two;
    private LinearLayout community_block_one;
    private RelativeLayout community_block_one_none;
    private RelativeLayout community_block_two_none;
    /**
     * Three entries that open NewCommunityServerlistActivity with index 1, 2 or 3 and the
     * community GLGUID.
     */
    private LinearLayout lin_shegong, lin_yigong, lin_zhiyuanzhe;
    /**
     * Gets a new CommunityDoctorAdapter each time a 144 response has usable entries. It is hidden,
     * and doctor_no_tip shown, when there are none.
     */
    private ListView doctorListview;
    private CommunityDoctorAdapter adapter;
    private RelativeLayout dateClick;
    TextView dateTextview;
    private TextView community_block_two_name;
    private CommunityDateAdapter mAdapter;
    private TextView doctor_no_tip;
    private List<DoctorEntity> doctorlist;
    /**
     * Badge hidden by the property and security views. A getDelivery response shows it again, but
     * only when NUM is not zero.
     */
    private TextView txt_fast_num;
    /**
     * Read as a String extra. "0", "1" and "2" pick the tab that onCreate opens. Any other value,
     * or none, opens no tab and sends no request.
     */
    private String index;
    /**
     * Area code from the launching intent. Every agency, car and delivery request sends it, and
     * the delivery screen receives it too.
     */
    private String XiaQuCode;
    private final String communityNum = "";
    /**
     * Number dialled by commonCall. Responses 128 and 129 set it to OFFICETEL, or to MOBILEPHONE
     * when the trimmed office number is empty; 130 sets it to OFFICETEL only. Each later info
     * response overwrites it.
     */
    String callNum = "";
    /**
     * Selects which entity and which block codes the list-opening clicks use. Only "community",
     * "property" and "security" match a branch; any other value makes those clicks do nothing.
     */
    private String blockName = "";
    /**
     * ROWGUIDs of the entries shown in the two blocks: 1 and 2 for block one, 3 and 4 for block
     * two. They stay "" until a response fills them. A later response with fewer entries leaves
     * the old values in place.
     */
    private String rowguid1 = "";
    private String rowguid2 = "";
    private String rowguid3 = "";
    private String rowguid4 = "";
    /**
     * Replaced by the response's own message list on each notice response. The clear() beforehand
     * empties whichever list was held before.
     */
    private List<MessageEntity> noticeList;
    private List<MessageEntity> businessList;
    /**
     * Parking totals as text. A blank value in a getCheWei response keeps the previous text, so
     * both start as "" and only ever change to non-blank values.
     */
    private String cartotal = "";
    private String carleft = "";
    /**
     * Created in onCreate after iniView, with this activity and BaseActivity's mHandler. Each
     * send* method needs it, so no request can run before onCreate.
     */
    RequestSender http;
    /**
     * Holds the most recent date popup. A new one is built on every date_block click, and the item
     * click handler dismisses it.
     */
    PopupWindow window;
    /**
     * Seven display strings, one per offset in arrayStr, in the same order. Positions in the popup
     * list index this list directly.
     */
    private List<String> dateList;
    /**
     * Wraps the same seven strings as FamilyZoneEntity district names, because
     * CommunityDateAdapter takes that type. It must stay parallel to dateList.
     */
    List<FamilyZoneEntity> dateweekList;

    /**
     * Day offsets passed to getNextDay. Position 3 is "0", today, which is why onCreate shows
     * dateList.get(3) by default.
     */
    private final String[] arrayStr = new String[]{"-3", "-2", "-1", "0", "1", "2", "3"};

    /**
     * Binds every view and creates the empty lists and entities. It must run after setContentView
     * and before onCreate fills dateList and dateweekList, because both start out as empty lists
     * here.
     */
    private void iniView() {
        title = (TextView) findViewById(R.id.text_title);
        title.setText("服务机构");
        title.setTextColor(getResources().getColor(R.color.color_new_family));
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        communityLayout = (LinearLayout) findViewById(R.id.agency_community);
        communityLayout.setOnClickListener(this);
        communityLine = (ImageView) findViewById(R.id.agency_community_line);
        propertyLayout = (LinearLayout) findViewById(R.id.agency_property);
        propertyLayout.setOnClickListener(this);
        propertyLine = (ImageView) findViewById(R.id.agency_property_line);
        securityLayout = (LinearLayout) findViewById(R.id.agency_security);
        securityLayout.setOnClickListener(this);
        securityLine = (ImageView) findViewById(R.id.agency_security_line);
        healthLayout = (LinearLayout) findViewById(R.id.agency_health);
        healthLayout.setOnClickListener(this);
        healthLine = (ImageView) findViewById(R.id.agency_health_line);
        community_common = (RelativeLayout) findViewById(R.id.agency_common);
        property_common = (RelativeLayout) findViewById(R.id.property_common);
        delivery_btn = (Button) findViewById(R.id.delivery_btn);
        delivery_btn.setOnClickListener(this);
        tips = (RelativeLayout) findViewById(R.id.tip_block);
        picture_block = (LinearLayout) findViewById(R.id.picture_block);
        score_block = (RelativeLayout) findViewById(R.id.score_block);
        score_block.setOnClickListener(this);
        beforeLayout = (LinearLayout) findViewById(R.id.before_block);
        listLayout = (LinearLayout) findViewById(R.id.health_doctor);
        arrowLayout1 = (LinearLayout) findViewById(R.id.arrow1_btn);
        arrowLayout1.setOnClickListener(this);
        arrowLayout2 = (LinearLayout) findViewById(R.id.arrow2_btn);
        arrowLayout2.setOnClickListener(this);
        arrowLayout3 = (LinearLayout) findViewById(R.id.arrow3_btn);
        arrowLayout3.setOnClickListener(this);
        itemLayout1 = (LinearLayout) findViewById(R.id.item1_btn);
        itemLayout1.setOnClickListener(this);
        itemLayout2 = (LinearLayout) findViewById(R.id.item2_btn);
        itemLayout2.setOnClickListener(this);
        itemLayout3 = (LinearLayout) findViewById(R.id.item3_btn);
        itemLayout3.setOnClickListener(this);
        itemLayout4 = (LinearLayout) findViewById(R.id.item4_btn);
        itemLayout4.setOnClickListener(this);
        // These fresh entities let click handlers call getters before any response arrives.
        communityEntity = new ReturnInfoEntity();
        propertyEntity = new ReturnInfoEntity();
        securityEntity = new ReturnInfoEntity();
        healthEntity = new ReturnInfoEntity();
        noticeList = new ArrayList<MessageEntity>();
        businessList = new ArrayList<MessageEntity>();
        noticetitleOne = (TextView) findViewById(R.id.notice_title_one);
        noticetimeOne = (TextView) findViewById(R.id.notice_time_one);
        noticetitleTwo = (TextView) findViewById(R.id.notice_title_two);
        noticetimeTwo = (TextView) findViewById(R.id.notice_time_two);
        businesstitleOne = (TextView) findViewById(R.id.business_title_one);
        businesstimeOne = (TextView) findViewById(R.id.business_time_one);
        businesstitleTwo = (TextView) findViewById(R.id.business_title_two);
        businesstimeTwo = (TextView) findViewById(R.id.business_time_two);
        agentName = (TextView) findViewById(R.id.community_name);
        agentAddress = (TextView) findViewById(R.id.community_address);
        callBtn = (Button) findViewById(R.id.community_call_phone);
        callBtn.setOnClickListener(this);
        phoneBtn = (Button) findViewById(R.id.property_call_phone);
        phoneBtn.setOnClickListener(this);
        carText = (TextView) findViewById(R.id.car_info);
        community_text = (TextView) findViewById(R.id.community_text);
        property_text = (TextView) findViewById(R.id.property_text);
        security_text = (TextView) findViewById(R.id.security_text);
        health_text = (TextView) findViewById(R.id.health_text);
        txt_fast_num = (TextView) findViewById(R.id.txt_fast_num);
        lin_shegong = (LinearLayout) findViewById(R.id.lin_shegong);
        lin_shegong.setOnClickListener(this);
        lin_yigong = (LinearLayout) findViewById(R.id.lin_yigong);
        lin_yigong.setOnClickListener(this);
        lin_zhiyuanzhe = (LinearLayout) findViewById(R.id.lin_zhiyuanzhe);
        lin_zhiyuanzhe.setOnClickListener(this);
        shiftTextOne = (TextView) findViewById(R.id.shift_text_title);
        shiftTextTwo = (TextView) findViewById(R.id.shift_text_info);
        community_block_one_none = (RelativeLayout) findViewById(R.id.community_block_one_none);
        community_block_one_none.setOnClickListener(this);
        community_block_two_none = (RelativeLayout) findViewById(R.id.community_block_two_none);
        community_block_two_none.setOnClickListener(this);
        community_block_one = (LinearLayout) findViewById(R.id.community_block_one);
        community_block_two = (LinearLayout) findViewById(R.id.community_block_two);
        community_block_two_name = (TextView) findViewById(R.id.community_block_two_name);
        doctorListview = (ListView) findViewById(R.id.doctor_list);
        dateClick = (RelativeLayout) findViewById(R.id.date_block);
        dateClick.setOnClickListener(this);
        dateList = new ArrayList<String>();
        dateTextview = (TextView) findViewById(R.id.date_today);
        dateweekList = new ArrayList<FamilyZoneEntity>();
        doctor_no_tip = (TextView) findViewById(R.id.doctor_no_tip);
        doctorlist = new ArrayList<DoctorEntity>();

    }

    @Override
    public void onClick(View v) {
        // Tab clicks reload data on every click; no earlier response is cached. Other clicks start
        // screens or dialogs from the state that responses left in the fields.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.agency_community:
                // The request is only queued here; the view switch below runs right away and the
                // data fills in when response 127 arrives.
                getCommunityInfoHttp();
                blockName = "community";
                iniCommunityView();
                break;
            case R.id.agency_property:
                // Four requests in a row: property info (128), delivery badge and car totals (both
                // 304), and, after 128 arrives, notices (137) and lost items (138).
                getPropertyInfoHttp();
                blockName = "property";
                iniPropertyView();
                getDeliveryHttp();
                getCarHttp();

                break;
            case R.id.agency_security:
                getSecurityInfoHttp();
                blockName = "security";
                iniSecurityView();
                break;
            case R.id.agency_health:
                // Only request 130 is sent. The doctor request follows when its response comes
                // back.
                getHealthInfoHttp();
                iniHealthView();
                break;
            case R.id.community_call_phone:
                // Dials the community entity's own numbers rather than callNum.
                communityCall();
                break;
            case R.id.delivery_btn:
                // Passes the current area code on, and may pass null if the launching intent had
                // none.
                Intent deliveryIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityDeliveryActivity.class);
                deliveryIntent.putExtra("XiaQuCode", XiaQuCode);
                startActivity(deliveryIntent);
                break;
            case R.id.property_call_phone:
                // Uses callNum, which holds the number from the last property, security or health
                // response.
                commonCall();
                break;
            case R.id.community_block_one_none:
                // Block-one list codes are "01" for community, "03" for property and "05" for
                // security. A null or empty GLGUID for the current tab means the click does
                // nothing.
                if ("community".equals(blockName)) {
                    if (communityEntity.getGLGUID() != null && !"".equals(communityEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "01");
                        oneIntent.putExtra("GLGuid", communityEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                } else if ("property".equals(blockName)) {
                    if (propertyEntity.getGLGUID() != null && !"".equals(propertyEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "03");
                        oneIntent.putExtra("GLGuid", propertyEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                } else if ("security".equals(blockName)) {
                    if (securityEntity.getGLGUID() != null && !"".equals(securityEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "05");
                        oneIntent.putExtra("GLGuid", securityEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                }
                break;
            case R.id.arrow1_btn:
                // Same as the block_one_none click: same codes and same GLGUID check.
                if ("community".equals(blockName)) {
                    if (communityEntity.getGLGUID() != null && !"".equals(communityEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "01");
                        oneIntent.putExtra("GLGuid", communityEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                } else if ("property".equals(blockName)) {
                    if (propertyEntity.getGLGUID() != null && !"".equals(propertyEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "03");
                        oneIntent.putExtra("GLGuid", propertyEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                } else if ("security".equals(blockName)) {
                    if (securityEntity.getGLGUID() != null && !"".equals(securityEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "05");
                        oneIntent.putExtra("GLGuid", securityEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                }
                break;
            case R.id.item1_btn:
                // rowguid1 may still be "" or hold a value from an earlier tab if no new notice
                // has set it.
                Intent itemOneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoDetailActivity.class);
                itemOneIntent.putExtra("RowGuid", rowguid1);
                startActivity(itemOneIntent);
                break;
            case R.id.item2_btn:
                Intent itemTwoIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoDetailActivity.class);
                itemTwoIntent.putExtra("RowGuid", rowguid2);
                startActivity(itemTwoIntent);
                break;
            case R.id.community_block_two_none:
                // Block-two list codes are "02" for community, "04" for property and "06" for
                // security, each paired with that tab's GLGUID.
                if ("community".equals(blockName)) {
                    if (communityEntity.getGLGUID() != null && !"".equals(communityEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "02");
                        oneIntent.putExtra("GLGuid", communityEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                } else if ("property".equals(blockName)) {
                    if (propertyEntity.getGLGUID() != null && !"".equals(propertyEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "04");
                        oneIntent.putExtra("GLGuid", propertyEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                } else if ("security".equals(blockName)) {
                    if (securityEntity.getGLGUID() != null && !"".equals(securityEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "06");
                        oneIntent.putExtra("GLGuid", securityEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                }
                break;
            case R.id.arrow2_btn:
                // Same as the block_two_none click: same codes and same GLGUID check.
                if ("community".equals(blockName)) {
                    if (communityEntity.getGLGUID() != null && !"".equals(communityEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "02");
                        oneIntent.putExtra("GLGuid", communityEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                } else if ("property".equals(blockName)) {
                    if (propertyEntity.getGLGUID() != null && !"".equals(propertyEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "04");
                        oneIntent.putExtra("GLGuid", propertyEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                } else if ("security".equals(blockName)) {
                    if (securityEntity.getGLGUID() != null && !"".equals(securityEntity.getGLGUID())) {
                        Intent oneIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoListActivity.class);
                        oneIntent.putExtra("block", "06");
                        oneIntent.putExtra("GLGuid", securityEntity.getGLGUID());
                        startActivity(oneIntent);
                    }
                }
                break;
            case R.id.item3_btn:
                // rowguid3 comes from the business or lost-item response of whichever tab loaded
                // last.
                Intent itemThreeIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoDetailActivity.class);
                itemThreeIntent.putExtra("RowGuid", rowguid3);
                startActivity(itemThreeIntent);
                break;
            case R.id.item4_btn:
                Intent itemFourIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityInfoDetailActivity.class);
                itemFourIntent.putExtra("RowGuid", rowguid4);
                startActivity(itemFourIntent);
                break;
            case R.id.arrow3_btn:
                // "index" is sent as an int extra here, while this activity reads its own "index"
                // as a String.
                Intent arrow3Call = new Intent(NewCommunityAgencyActivity.this, NewCommunityServerlistActivity.class);
                arrow3Call.putExtra("GLGuid", communityEntity.getGLGUID());

                arrow3Call.putExtra("index", 1);
                startActivity(arrow3Call);
                break;
            case R.id.lin_shegong:
                // Same extras as arrow3: the community GLGUID with index 1.
                Intent shegongCall = new Intent(NewCommunityAgencyActivity.this, NewCommunityServerlistActivity.class);
                shegongCall.putExtra("GLGuid", communityEntity.getGLGUID());

                shegongCall.putExtra("index", 1);
                startActivity(shegongCall);
                break;
            case R.id.lin_yigong:
                // Index 2 selects the second list in the target screen.
                Intent yigongCall = new Intent(NewCommunityAgencyActivity.this, NewCommunityServerlistActivity.class);
                yigongCall.putExtra("GLGuid", communityEntity.getGLGUID());
                yigongCall.putExtra("index", 2);
                startActivity(yigongCall);
                break;
            case R.id.lin_zhiyuanzhe:
                // Index 3 selects the third list in the target screen.
                Intent zhiyuanzheCall = new Intent(NewCommunityAgencyActivity.this, NewCommunityServerlistActivity.class);
                zhiyuanzheCall.putExtra("GLGuid", communityEntity.getGLGUID());
                zhiyuanzheCall.putExtra("index", 3);
                startActivity(zhiyuanzheCall);
                break;
            case R.id.score_block:
                // Sends the community entity's ROWGUID, not its GLGUID. It is empty until response
                // 127 has filled the entity.
                Intent scoreIntent = new Intent(NewCommunityAgencyActivity.this, NewCommunityScoreActivity.class);
                scoreIntent.putExtra("rowguid", communityEntity.getROWGUID());
                startActivity(scoreIntent);
                break;
            case R.id.date_block:
                // 日期月份弹出框
                dateListPopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the community layout together with the picture and score blocks, and sets both block
     * headers to the community wording. txt_fast_num is left as it is.
     */
    private void iniCommunityView() {
        communityLine.setVisibility(View.VISIBLE);
        propertyLine.setVisibility(View.GONE);
        securityLine.setVisibility(View.GONE);
        healthLine.setVisibility(View.GONE);
        community_common.setVisibility(View.VISIBLE);
        property_common.setVisibility(View.GONE);
        delivery_btn.setVisibility(View.GONE);
        tips.setVisibility(View.GONE);
        picture_block.setVisibility(View.VISIBLE);
        score_block.setVisibility(View.VISIBLE);
        beforeLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        community_text.setTextColor(getResources().getColor(R.color.color_3));
        property_text.setTextColor(getResources().getColor(R.color.color_6));
        security_text.setTextColor(getResources().getColor(R.color.color_6));
        health_text.setTextColor(getResources().getColor(R.color.color_6));
        shiftTextOne.setText("办事指南");
        shiftTextTwo.setText("便捷方便");
        community_block_two_name.setText("办事指南");
    }

    /**
     * Matches the property view except that the delivery button, tips and picture block are
     * hidden. It hides the delivery badge.
     */
    private void iniSecurityView() {
        communityLine.setVisibility(View.GONE);
        propertyLine.setVisibility(View.GONE);
        securityLine.setVisibility(View.VISIBLE);
        healthLine.setVisibility(View.GONE);
        community_common.setVisibility(View.GONE);
        property_common.setVisibility(View.VISIBLE);
        delivery_btn.setVisibility(View.GONE);
        tips.setVisibility(View.GONE);
        picture_block.setVisibility(View.GONE);
        score_block.setVisibility(View.GONE);
        beforeLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        community_text.setTextColor(getResources().getColor(R.color.color_6));
        property_text.setTextColor(getResources().getColor(R.color.color_6));
        security_text.setTextColor(getResources().getColor(R.color.color_3));
        health_text.setTextColor(getResources().getColor(R.color.color_6));
        shiftTextOne.setText("办事指南");
        shiftTextTwo.setText("便捷方便");
        // Stays hidden until a getDelivery response with a nonzero NUM, which only the property
        // tab requests.
        txt_fast_num.setVisibility(View.GONE);
        community_block_two_name.setText("办事指南");
    }

    /**
     * Shows only the doctor list area. The header texts and badge keep what the previous tab set.
     */
    private void iniHealthView() {
        communityLine.setVisibility(View.GONE);
        propertyLine.setVisibility(View.GONE);
        securityLine.setVisibility(View.GONE);
        healthLine.setVisibility(View.VISIBLE);
        community_common.setVisibility(View.GONE);
        property_common.setVisibility(View.VISIBLE);
        delivery_btn.setVisibility(View.GONE);
        tips.setVisibility(View.GONE);
        picture_block.setVisibility(View.GONE);
        score_block.setVisibility(View.GONE);
        beforeLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        community_text.setTextColor(getResources().getColor(R.color.color_6));
        property_text.setTextColor(getResources().getColor(R.color.color_6));
        security_text.setTextColor(getResources().getColor(R.color.color_6));
        health_text.setTextColor(getResources().getColor(R.color.color_3));
    }

    /**
     * Request 127. Its response stores communityEntity and starts the two community message
     * requests.
     */
    private void getCommunityInfoHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("XiaQuCode", XiaQuCode);
        // GCGLGuid is always sent empty, so XiaQuCode alone selects the agency.
        request.put("GCGLGuid", "");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getJWHInfo");
        parameter.put("paras", request);
        http.sendRequest(127, parameter);
    }

    /**
     * Request 128. Its response sets propertyEntity and callNum, then sends requests 137 and 138.
     */
    private void getPropertyInfoHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("XiaQuCode", XiaQuCode);
        request.put("GCGLGuid", "");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getWuYeInfo");
        parameter.put("paras", request);
        http.sendRequest(128, parameter);
    }

    /**
     * Request 129. Its response sets securityEntity and callNum, then sends requests 139 and 140.
     */
    private void getSecurityInfoHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("XiaQuCode", XiaQuCode);
        request.put("GCGLGuid", "");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getPCSInfo");
        parameter.put("paras", request);
        http.sendRequest(129, parameter);
    }

    /**
     * Request 130. Its response sets healthEntity and callNum, then sends request 144 for doctors.
     */
    private void getHealthInfoHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("XiaQuCode", XiaQuCode);
        request.put("GCGLGuid", "");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getWSZInfo");
        parameter.put("paras", request);
        http.sendRequest(130, parameter);
    }

    /**
     * Does not show the progress dialog. It is sent together with getCommunityBusinessHttp, which
     * shows it.
     */
    private void getCommunityNoticeHttp() {
        Map<String, String> request = new HashMap<String, String>();
        request.put("GLGuid", communityEntity.getGLGUID());
        // MessageType picks the message kind: "40" and "41" for community, "30" for property, "50"
        // and "51" for security. Only the first two entries of each list are shown.
        request.put("MessageType", "40");
        // Only page 1 of up to 15 messages is fetched; the detail list screen shows the rest.
        request.put("pagenum", "1");
        request.put("pagesize", "15");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getInformation");
        parameter.put("paras", request);
        http.sendRequest(135, parameter);
    }

    /**
     * Request 136 fills block two for the community tab. It needs communityEntity from response
     * 127 to carry a GLGUID.
     */
    private void getCommunityBusinessHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("GLGuid", communityEntity.getGLGUID());
        request.put("MessageType", "41");
        request.put("pagenum", "1");
        request.put("pagesize", "15");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getInformation");
        parameter.put("paras", request);
        http.sendRequest(136, parameter);
    }

    /**
     * Request 137. Its null-list check differs from the other notice handlers.
     */
    private void getPropertyNoticeHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("GLGuid", propertyEntity.getGLGUID());
        request.put("MessageType", "30");
        request.put("pagenum", "1");
        request.put("pagesize", "15");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getInformation");
        parameter.put("paras", request);
        http.sendRequest(137, parameter);
    }

    /**
     * getShiWuInfo takes no MessageType. Its response, 138, fills block two and rowguid3/rowguid4.
     */
    private void getPropertyMissHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("GLGuid", propertyEntity.getGLGUID());
        request.put("pagenum", "1");
        request.put("pagesize", "15");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getShiWuInfo");
        parameter.put("paras", request);
        http.sendRequest(138, parameter);
    }

    /**
     * Request 139 fills block one for the security tab from securityEntity's GLGUID.
     */
    private void getSecurityNoticeHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("GLGuid", securityEntity.getGLGUID());
        request.put("MessageType", "50");
        request.put("pagenum", "1");
        request.put("pagesize", "15");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getInformation");
        parameter.put("paras", request);
        http.sendRequest(139, parameter);
    }

    /**
     * Request 140 fills block two for the security tab.
     */
    private void getSecurityBusinessHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("GLGuid", securityEntity.getGLGUID());
        request.put("MessageType", "51");
        request.put("pagenum", "1");
        request.put("pagesize", "15");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getInformation");
        parameter.put("paras", request);
        http.sendRequest(140, parameter);
    }

    /**
     * Uses id 304, which it shares with getDeliveryHttp. The handler checks the response's
     * "method" string, so the two responses are told apart by content and not by id.
     */
    private void getCarHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getCheWei");
        request.put("XiaQuCode", XiaQuCode);
        parameter.put("paras", request);
        http.sendRequest(304, parameter);
    }

    /**
     * 快递收发站
     */
    private void getDeliveryHttp() {
        // Also id 304. Its response updates the txt_fast_num badge.
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getDelivery");
        request.put("XiaQuCode", XiaQuCode);
        parameter.put("paras", request);
        http.sendRequest(304, parameter);
    }


    /**
     * Fetches up to 100 doctors in one page. It is only called from the 130 response handler,
     * after healthEntity has been replaced.
     */
    private void getDoctorHttp() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getYWRYInfoList");
        request.put("GLGuid", healthEntity.getGLGUID());
        request.put("pagenum", "1");
        request.put("pagesize", "100");
        parameter.put("paras", request);
        http.sendRequest(144, parameter);
    }

    /**
     * Nothing is dialled when the dialog is shown. The call happens only inside the callback
     * assigned to leftCallback.
     */
    private void communityCall() {
        ConfirmTipDialog phoneDialog = ConfirmTipDialog.newInstance("提示", getResources().getString(R.string.sure_phone), "取 消", getResources().getString(R.string.exit_ok));
        phoneDialog.show(getSupportFragmentManager(), "");
        phoneDialog.leftCallback = new ClickCallback() {
            @Override
            public void Onclick() {
                String phone = "";
                if (communityEntity != null) {
                    // Prefers the trimmed office number, then the mobile number. getOFFICETEL()
                    // must not be null here because trim() is called on it. If both are empty,
                    // phone stays "" and the toast is shown.
                    if (!"".equals(communityEntity.getOFFICETEL().trim())) {
                        phone = communityEntity.getOFFICETEL();
                    } else if (!"".equals(communityEntity.getMOBILEPHONE())) {
                        phone = communityEntity.getMOBILEPHONE();
                    }
                    phone = phone.trim();
                }
                if (null == phone || "".equals(phone)) {
                    Toast.makeText(NewCommunityAgencyActivity.this, "无法获得电话号码", Toast.LENGTH_LONG).show();
                } else {
                    // Sets the shared static flag right before the call intent is started.
                    RegisterPrefs.flagB = true;
                    // android.intent.action.CALL dials straight away without the dialer's
                    // confirmation, and it needs the CALL_PHONE permission.
                    Intent call = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                    NewCommunityAgencyActivity.this.startActivity(call);
                }
            }
        };
    }

    /**
     * Dials callNum. When callNum is null or empty the callback does nothing, not even the toast.
     */
    private void commonCall() {
        ConfirmTipDialog phoneDialog = ConfirmTipDialog.newInstance("提示", getResources().getString(R.string.sure_phone), "取 消", getResources().getString(R.string.exit_ok));
        phoneDialog.show(getSupportFragmentManager(), "");
        phoneDialog.leftCallback = new ClickCallback() {
            @Override
            public void Onclick() {
                // The emptiness test comes before the null test, so a null callNum still leads to
                // no action, because "".equals(null) is false.
                if (!"".equals(callNum) && callNum != null) {
                    String phone = callNum.trim();
                    if (null == phone || "".equals(phone)) {
                        Toast.makeText(NewCommunityAgencyActivity.this, "无法获得电话号码", Toast.LENGTH_LONG).show();
                    } else {
                        RegisterPrefs.flagB = true;
                        Intent call = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                        NewCommunityAgencyActivity.this.startActivity(call);
                    }
                }
            }
        };
    }

    /**
     * Order matters: layout, then views, then extras, then RequestSender, then the first requests.
     * Any request sent before http exists would fail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_communityservice_agency);
        // Set before iniView so blockName has a value even if index matches no tab.
        blockName = "community";
        iniView();
        index = getIntent().getStringExtra("index");
        XiaQuCode = getIntent().getStringExtra("XiaQuCode");
        http = new RequestSender(this, mHandler, this);
        // "0", "1" and "2" open the community, property and security tabs. The health tab can only
        // be reached by a click.
        if ("0".equals(index)) {
            iniCommunityView();
            getCommunityInfoHttp();
            blockName = "community";
        } else if ("1".equals(index)) {
            iniPropertyView();
            getDeliveryHttp();
            getCarHttp();
            getPropertyInfoHttp();
            blockName = "property";
        } else if ("2".equals(index)) {
            iniSecurityView();
            getSecurityInfoHttp();
            blockName = "security";
        }
        // Builds the seven date labels for offsets -3 to 3. Each label is added to dateList and
        // wrapped for dateweekList at the same position, which keeps the two lists aligned.
        for (int i = 0; i < 7; i++) {
            String mDateString = getNextDay(getStringDateShort(), arrayStr[i]);
            dateList.add(i, mDateString);
            FamilyZoneEntity familyZoneEntity = new FamilyZoneEntity();
            familyZoneEntity.setDistrictName(mDateString);
            dateweekList.add(familyZoneEntity);
        }
        // Position 3 is offset "0", so the default label is today's date and weekday.
        dateTextview.setText(dateList.get(3));
    }

    /**
     * The only view that shows the delivery button and tips. It sets both block headers to the
     * lost-and-found wording, because block two holds response 138.
     */
    private void iniPropertyView() {
        communityLine.setVisibility(View.GONE);
        propertyLine.setVisibility(View.VISIBLE);
        securityLine.setVisibility(View.GONE);
        healthLine.setVisibility(View.GONE);
        community_common.setVisibility(View.GONE);
        property_common.setVisibility(View.VISIBLE);
        delivery_btn.setVisibility(View.VISIBLE);
        tips.setVisibility(View.VISIBLE);
        picture_block.setVisibility(View.GONE);
        score_block.setVisibility(View.GONE);
        beforeLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        community_text.setTextColor(getResources().getColor(R.color.color_6));
        property_text.setTextColor(getResources().getColor(R.color.color_3));
        security_text.setTextColor(getResources().getColor(R.color.color_6));
        health_text.setTextColor(getResources().getColor(R.color.color_6));
        shiftTextOne.setText("失物招领");
        shiftTextTwo.setText("失物招领");
        txt_fast_num.setVisibility(View.GONE);
        community_block_two_name.setText("失物招领");
    }

    /**
     * Called for every response. id matches the number given to http.sendRequest, obj is the
     * parsed response, and isSueece marks success.
     */
    @Override
    protected void onPostHandle(int id, Object obj, boolean isSueece,
                                int errorCode) {
        super.onPostHandle(id, obj, isSueece, errorCode);
        // Dismisses the shared dialog on the first response that comes back. When two requests
        // were sent together it can close while the second is still pending.
        if (null != mPopupDialog && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        // On failure only a log line is written, so the views keep whatever they showed before.
        if (isSueece) {
            switch (id) {
                case 127:
                    // getDATA() must not be null. With a null RetturnInfo the entity stays as it
                    // was and no follow-up request is sent.
                    CommunityData cEntity = (CommunityData) obj;
                    if (cEntity.getDATA().getRetturnInfo() != null) {
                        communityEntity = cEntity.getDATA().getRetturnInfo();
                        agentName.setText(communityEntity.getNAME());
                        agentAddress.setText(communityEntity.getADDRESS());
                        // Both message requests start only after the entity has its GLGUID, and
                        // they reuse block one and block two.
                        getCommunityNoticeHttp();
                        getCommunityBusinessHttp();
                    }

                    break;
                case 135:
                    // Community notices. At least one entry leads to the branches below; an empty
                    // list shows the block_one_none view.
                    if (noticeList != null) {
                        noticeList.clear();
                    }
                    DataEntity comNoticeEntity = (DataEntity) obj;
                    if (comNoticeEntity.getDATA().getMessageList().size() > 0) {
                        LogUtil.debug("tag", "tag");
                        noticeList = comNoticeEntity.getDATA()
                                .getMessageList();
                        // With a single entry whose ROWGUID is blank, all four texts are cleared
                        // and rowguid1 keeps its old value. Otherwise the first row is filled and
                        // the second row cleared.
                        if (noticeList.size() == 1) {
                            if ((noticeList.get(0).getROWGUID() == null)
                                    || (noticeList.get(0).getROWGUID().trim()
                                    .equals(""))) {
                                noticetitleOne.setText("");
                                noticetimeOne.setText("");
                                noticetitleTwo.setText("");
                                noticetimeTwo.setText("");
                            } else {
                                noticetitleOne.setText(noticeList.get(0)
                                        .getINFOTITLE());
                                if ("".equals(noticeList.get(0)
                                        .getINFOPUBLISHTIME().trim())) {
                                    noticetimeOne.setText("发布时间: ");
                                } else {
                                    // Keeps the first ten characters of the publish time, so
                                    // "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd". A shorter non-blank
                                    // time makes substring throw.
                                    noticetimeOne.setText("发布时间: "
                                            + noticeList
                                            .get(0)
                                            .getINFOPUBLISHTIME()
                                            .substring(0, 10));
                                }

                                noticetitleTwo.setText("");
                                noticetimeTwo.setText("");
                                rowguid1 = noticeList.get(0).getROWGUID();
                            }

                            // A single entry shows the *_none view even though its text was filled
                            // in. Only two or more entries make block_one visible.
                            community_block_one.setVisibility(View.GONE);
                            community_block_one_none.setVisibility(View.VISIBLE);
                        } else if (noticeList.size() > 1) {


                            // Two or more entries: the first two fill both rows and set rowguid1
                            // and rowguid2. Extra entries are not shown.
                            noticetitleOne.setText(noticeList.get(0)
                                    .getINFOTITLE());
                            if ("".equals(noticeList.get(0).getINFOPUBLISHTIME()
                                    .trim())) {
                                noticetimeOne.setText("发布时间: ");
                            } else {
                                noticetimeOne.setText("发布时间: "
                                        + noticeList.get(0)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }

                            noticetitleTwo.setText(noticeList.get(1)
                                    .getINFOTITLE());
                            if ("".equals(noticeList.get(1).getINFOPUBLISHTIME()
                                    .trim())) {
                                noticetimeTwo.setText("发布时间: ");
                            } else {
                                noticetimeTwo.setText("发布时间: "
                                        + noticeList.get(1)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }
                            rowguid1 = noticeList.get(0).getROWGUID();
                            rowguid2 = noticeList.get(1).getROWGUID();

                            community_block_one.setVisibility(View.VISIBLE);
                            community_block_one_none.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty list leaves the earlier texts and rowguids in place and only
                        // swaps visibility.
                        community_block_one.setVisibility(View.GONE);
                        community_block_one_none.setVisibility(View.VISIBLE);
                    }
                    break;
                case 136:
                    // Community business messages. Same rules as the notice case but for block
                    // two, rowguid3 and rowguid4.
                    if (businessList != null) {
                        businessList.clear();
                    }

                    DataEntity comBusinessEntity = (DataEntity) obj;
                    if (comBusinessEntity.getDATA().getMessageList().size() > 0) {
                        LogUtil.debug("tag", "tag");
                        businessList = comBusinessEntity.getDATA()
                                .getMessageList();
                        // Handles a blank ROWGUID on a single entry the same way as the notice
                        // case: all texts cleared, rowguid3 unchanged.
                        if (businessList.size() == 1) {
                            if ((businessList.get(0).getROWGUID() == null)
                                    || (businessList.get(0).getROWGUID().trim()
                                    .equals(""))) {
                                businesstitleOne.setText("");
                                businesstimeOne.setText("");
                                businesstitleTwo.setText("");
                                businesstimeTwo.setText("");
                            } else {
                                businesstitleOne.setText(businessList.get(0)
                                        .getINFOTITLE());
                                if ("".equals(businessList.get(0)
                                        .getINFOPUBLISHTIME().trim())) {
                                    businesstimeOne.setText("发布时间: ");
                                } else {
                                    businesstimeOne.setText("发布时间: "
                                            + businessList
                                            .get(0)
                                            .getINFOPUBLISHTIME()
                                            .substring(0, 10));
                                }

                                businesstitleTwo.setText("");
                                businesstimeTwo.setText("");
                                rowguid3 = businessList.get(0).getROWGUID();
                            }

                            // One entry shows block_two_none, just as one notice does in block
                            // one.
                            community_block_two.setVisibility(View.GONE);
                            community_block_two_none.setVisibility(View.VISIBLE);
                        } else if (businessList.size() > 1) {
                            // Visibility is set first in this branch. The result is the same as
                            // setting it after the texts.
                            community_block_two.setVisibility(View.VISIBLE);
                            community_block_two_none.setVisibility(View.GONE);
                            businesstitleOne.setText(businessList.get(0)
                                    .getINFOTITLE());
                            if ("".equals(businessList.get(0)
                                    .getINFOPUBLISHTIME().trim())) {
                                businesstimeOne.setText("发布时间: ");
                            } else {
                                businesstimeOne.setText("发布时间: "
                                        + businessList.get(0)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }
                            businesstitleTwo.setText(businessList.get(1)
                                    .getINFOTITLE());
                            if ("".equals(businessList.get(1)
                                    .getINFOPUBLISHTIME().trim())) {
                                businesstimeTwo.setText("发布时间: ");
                            } else {
                                businesstimeTwo.setText("发布时间: "
                                        + businessList.get(1)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }
                            rowguid3 = businessList.get(0).getROWGUID();
                            rowguid4 = businessList.get(1).getROWGUID();
                        }
                    } else {
                        community_block_two.setVisibility(View.GONE);
                        community_block_two_none.setVisibility(View.VISIBLE);
                    }

                    break;
                case 128:
                    // Stores the property entity and picks callNum. getOFFICETEL() must not be
                    // null because it is trimmed.
                    CommunityData pEntity = (CommunityData) obj;
                    if (pEntity.getDATA().getRetturnInfo() != null) {
                        propertyEntity = pEntity.getDATA().getRetturnInfo();
                        agentName.setText(propertyEntity.getNAME());
                        agentAddress.setText(propertyEntity.getADDRESS());
                        if (!"".equals(propertyEntity.getOFFICETEL().trim())) {
                            callNum = propertyEntity.getOFFICETEL();
                        } else {
                            callNum = propertyEntity.getMOBILEPHONE();
                        }
                        // Notices (137) and lost items (138) are both chained from this response.
                        getPropertyNoticeHttp();
                        getPropertyMissHttp();
                    }
                    break;
                case 137:
                    // Property notices fill block one, as the community notices do.
                    if (noticeList != null) {
                        noticeList.clear();
                    }
                    DataEntity proNoticeEntity = (DataEntity) obj;
                    LogUtil.debug("tag", "tag");
                    // Only null is tested here, not emptiness. An empty list falls through both
                    // size branches and leaves visibility and texts unchanged, and only a null
                    // list shows block_one_none.
                    if (proNoticeEntity.getDATA().getMessageList() != null) {
                        noticeList = proNoticeEntity.getDATA()
                                .getMessageList();
                        if (noticeList.size() == 1) {
                            community_block_one.setVisibility(View.GONE);
                            community_block_one_none
                                    .setVisibility(View.VISIBLE);
                            if ((noticeList.get(0).getROWGUID() == null)
                                    || (noticeList.get(0).getROWGUID().trim()
                                    .equals(""))) {
                                noticetitleOne.setText("");
                                noticetimeOne.setText("");
                                noticetitleTwo.setText("");
                                noticetimeTwo.setText("");
                            } else {
                                noticetitleOne.setText(noticeList.get(0)
                                        .getINFOTITLE());
                                if ("".equals(noticeList.get(0)
                                        .getINFOPUBLISHTIME().trim())) {
                                    noticetimeOne.setText("发布时间: ");
                                } else {
                                    noticetimeOne.setText("发布时间: "
                                            + noticeList
                                            .get(0)
                                            .getINFOPUBLISHTIME()
                                            .substring(0, 10));
                                }

                                rowguid1 = noticeList.get(0)
                                        .getROWGUID();
                                noticetitleTwo.setText("");
                                noticetimeTwo.setText("");
                            }
                        } else if (noticeList.size() > 1) {
                            community_block_one.setVisibility(View.VISIBLE);
                            community_block_one_none.setVisibility(View.GONE);
                            noticetitleOne.setText(noticeList.get(0)
                                    .getINFOTITLE());
                            if ("".equals(noticeList.get(0)
                                    .getINFOPUBLISHTIME().trim())) {
                                noticetimeOne.setText("发布时间: ");
                            } else {
                                noticetimeOne.setText("发布时间: "
                                        + noticeList.get(0)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }
                            noticetitleTwo.setText(noticeList.get(1)
                                    .getINFOTITLE());
                            if ("".equals(noticeList.get(1)
                                    .getINFOPUBLISHTIME().trim())) {
                                noticetimeTwo.setText("发布时间: ");
                            } else {
                                noticetimeTwo.setText("发布时间: "
                                        + noticeList.get(1)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }
                            rowguid1 = noticeList.get(0).getROWGUID();
                            rowguid2 = noticeList.get(1).getROWGUID();
                        }
                    } else {
                        community_block_one.setVisibility(View.GONE);
                        community_block_one_none.setVisibility(View.VISIBLE);
                    }
                    break;
                case 138:

                    // Lost items for the property tab go into businessList and block two. They set
                    // rowguid3 for one entry, or rowguid3 and rowguid4 for more.
                    if (businessList != null) {
                        businessList.clear();
                    }
                    DataEntity proMissEntity = (DataEntity) obj;
                    if (proMissEntity.getDATA().getMessageList().size() > 0) {
                        LogUtil.debug("tag", "tag");
                        businessList = proMissEntity.getDATA()
                                .getMessageList();
                        // A single entry shows block_two_none. When its ROWGUID is blank, all four
                        // texts are cleared and rowguid3 is kept.
                        if (businessList.size() == 1) {
                            community_block_two.setVisibility(View.GONE);
                            community_block_two_none.setVisibility(View.VISIBLE);
                            if ((businessList.get(0).getROWGUID() == null)
                                    || (businessList.get(0).getROWGUID().trim()
                                    .equals(""))) {
                                businesstitleOne.setText("");
                                businesstimeOne.setText("");
                                businesstitleTwo.setText("");
                                businesstimeTwo.setText("");
                            } else {
                                businesstitleOne.setText(businessList.get(0)
                                        .getINFOTITLE());
                                if ("".equals(businessList
                                        .get(0)
                                        .getINFOPUBLISHTIME()
                                        .trim())) {
                                    businesstimeOne.setText("发布时间: ");
                                } else {
                                    businesstimeOne.setText("发布时间: "
                                            + businessList
                                            .get(0)
                                            .getINFOPUBLISHTIME()
                                            .substring(
                                                    0,
                                                    10));
                                }

                                rowguid3 = businessList
                                        .get(0)
                                        .getROWGUID();
                                businesstitleTwo.setText("");
                                businesstimeTwo.setText("");
                            }
                        } else if (businessList.size() > 1) {
                            // Two or more lost items fill both rows. Only the first two of the up
                            // to 15 requested are shown.
                            community_block_two.setVisibility(View.VISIBLE);
                            community_block_two_none.setVisibility(View.GONE);
                            businesstitleOne.setText(businessList.get(0)
                                    .getINFOTITLE());
                            if ("".equals(businessList
                                    .get(0)
                                    .getINFOPUBLISHTIME()
                                    .trim())) {
                                businesstimeOne.setText("发布时间: ");
                            } else {
                                businesstimeOne.setText("发布时间: "
                                        + businessList
                                        .get(0)
                                        .getINFOPUBLISHTIME()
                                        .substring(
                                                0,
                                                10));
                            }
                            businesstitleTwo.setText(businessList
                                    .get(1).getINFOTITLE());
                            if ("".equals(businessList
                                    .get(1).getINFOPUBLISHTIME()
                                    .trim())) {
                                businesstimeTwo.setText("发布时间: ");
                            } else {
                                businesstimeTwo.setText("发布时间: "
                                        + businessList
                                        .get(1)
                                        .getINFOPUBLISHTIME()
                                        .substring(
                                                0,
                                                10));
                            }
                            rowguid3 = businessList.get(0)
                                    .getROWGUID();
                            rowguid4 = businessList.get(1)
                                    .getROWGUID();
                        }
                    } else {
                        community_block_two.setVisibility(View.GONE);
                        community_block_two_none.setVisibility(View.VISIBLE);
                    }
                    break;
                case 129:
                    // Security agency: same steps as the property case, chaining 139 and 140.
                    CommunityData sEntity = (CommunityData) obj;
                    if (sEntity.getDATA().getRetturnInfo() != null) {
                        securityEntity = sEntity.getDATA().getRetturnInfo();
                        agentName.setText(securityEntity.getNAME());
                        agentAddress.setText(securityEntity.getADDRESS());
                        if (!"".equals(securityEntity.getOFFICETEL().trim())) {
                            callNum = securityEntity.getOFFICETEL();
                        } else {
                            callNum = securityEntity.getMOBILEPHONE();
                        }
                        getSecurityNoticeHttp();
                        getSecurityBusinessHttp();
                    }

                    break;
                case 139:
                    // Security notices into block one. An empty list shows block_one_none.
                    if (noticeList != null) {
                        noticeList.clear();
                    }
                    DataEntity secNoticeEntity = (DataEntity) obj;
                    if (secNoticeEntity.getDATA().getMessageList().size() > 0) {
                        LogUtil.debug("tag", "tag");
                        noticeList = secNoticeEntity.getDATA()
                                .getMessageList();
                        if (noticeList.size() == 1) {
                            community_block_one.setVisibility(View.GONE);
                            community_block_one_none
                                    .setVisibility(View.VISIBLE);
                            if ((noticeList.get(0).getROWGUID() == null)
                                    || (noticeList.get(0).getROWGUID().trim()
                                    .equals(""))) {
                                noticetitleOne.setText("");
                                noticetimeOne.setText("");
                                noticetitleTwo.setText("");
                                noticetimeTwo.setText("");
                            } else {
                                noticetitleOne.setText(noticeList.get(0)
                                        .getINFOTITLE());
                                if ("".equals(noticeList.get(0)
                                        .getINFOPUBLISHTIME().trim())) {
                                    noticetimeOne.setText("发布时间: ");
                                } else {
                                    noticetimeOne.setText("发布时间: "
                                            + noticeList
                                            .get(0)
                                            .getINFOPUBLISHTIME()
                                            .substring(0, 10));
                                }

                                rowguid1 = noticeList.get(0)
                                        .getROWGUID();
                                noticetitleTwo.setText("");
                                noticetimeTwo.setText("");
                            }
                        } else if (noticeList.size() > 1) {
                            community_block_one.setVisibility(View.VISIBLE);
                            community_block_one_none.setVisibility(View.GONE);
                            noticetitleOne.setText(noticeList.get(0)
                                    .getINFOTITLE());
                            if ("".equals(noticeList.get(0)
                                    .getINFOPUBLISHTIME().trim())) {
                                noticetimeOne.setText("发布时间: ");
                            } else {
                                noticetimeOne.setText("发布时间: "
                                        + noticeList.get(0)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }
                            noticetitleTwo.setText(noticeList.get(1)
                                    .getINFOTITLE());
                            if ("".equals(noticeList.get(1)
                                    .getINFOPUBLISHTIME().trim())) {
                                noticetimeTwo.setText("发布时间: ");
                            } else {
                                noticetimeTwo.setText("发布时间: "
                                        + noticeList.get(1)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }
                            rowguid1 = noticeList.get(0).getROWGUID();
                            rowguid2 = noticeList.get(1).getROWGUID();
                        }
                    } else {
                        community_block_one.setVisibility(View.GONE);
                        community_block_one_none.setVisibility(View.VISIBLE);
                    }
                    break;
                case 140:
                    // Security business messages into block two, with rowguid3 and rowguid4.
                    if (businessList != null) {
                        businessList.clear();
                    }
                    DataEntity secBusinessEntity = (DataEntity) obj;
                    if (secBusinessEntity.getDATA().getMessageList().size() > 0) {
                        LogUtil.debug("tag", "tag");
                        businessList = secBusinessEntity.getDATA()
                                .getMessageList();
                        if (businessList.size() == 1) {
                            community_block_two.setVisibility(View.GONE);
                            community_block_two_none.setVisibility(View.VISIBLE);
                            if ((businessList.get(0).getROWGUID() == null)
                                    || (businessList.get(0).getROWGUID().trim()
                                    .equals(""))) {
                                businesstitleOne.setText("");
                                businesstimeOne.setText("");
                                businesstitleTwo.setText("");
                                businesstimeTwo.setText("");
                            } else {
                                businesstitleOne.setText(businessList.get(0)
                                        .getINFOTITLE());
                                if ("".equals(businessList.get(0)
                                        .getINFOPUBLISHTIME().trim())) {
                                    businesstimeOne.setText("发布时间: ");
                                } else {
                                    businesstimeOne.setText("发布时间: "
                                            + businessList
                                            .get(0)
                                            .getINFOPUBLISHTIME()
                                            .substring(0, 10));
                                }

                                rowguid3 = businessList.get(0).getROWGUID();
                                businesstitleTwo.setText("");
                                businesstimeTwo.setText("");
                            }
                        } else if (businessList.size() > 1) {
                            community_block_two.setVisibility(View.VISIBLE);
                            community_block_two_none.setVisibility(View.GONE);
                            businesstitleOne.setText(businessList.get(0)
                                    .getINFOTITLE());
                            if ("".equals(businessList.get(0)
                                    .getINFOPUBLISHTIME().trim())) {
                                businesstimeOne.setText("发布时间: ");
                            } else {
                                businesstimeOne.setText("发布时间: "
                                        + businessList.get(0)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }
                            businesstitleTwo.setText(businessList.get(1)
                                    .getINFOTITLE());
                            if ("".equals(businessList.get(1)
                                    .getINFOPUBLISHTIME().trim())) {
                                businesstimeTwo.setText("发布时间: ");
                            } else {
                                businesstimeTwo.setText("发布时间: "
                                        + businessList.get(1)
                                        .getINFOPUBLISHTIME().substring(0, 10));
                            }
                            rowguid3 = businessList.get(0).getROWGUID();
                            rowguid4 = businessList.get(1).getROWGUID();
                        }
                    } else {
                        community_block_two.setVisibility(View.GONE);
                        community_block_two_none.setVisibility(View.VISIBLE);
                    }

                    break;
                case 130:
                    // Unlike 128 and 129, callNum is set from OFFICETEL only, with no mobile
                    // fallback. A null office number makes commonCall do nothing.
                    CommunityData hEntity = (CommunityData) obj;
                    if (hEntity.getDATA().getRetturnInfo() != null) {
                        healthEntity = hEntity.getDATA().getRetturnInfo();
                        agentName.setText(healthEntity.getNAME());
                        agentAddress.setText(healthEntity.getADDRESS());
                        callNum = healthEntity.getOFFICETEL();
                        getDoctorHttp();
                    }

                    break;
                case 144:
                    // Doctors fill the list view. An empty list shows doctor_no_tip in its place.
                    DoctorData dEntity = (DoctorData) obj;
                    if (dEntity.getDATA().getMessageList().size() > 0) {
                        doctorListview.setVisibility(View.VISIBLE);
                        doctor_no_tip.setVisibility(View.GONE);
                        doctorlist = dEntity.getDATA().getMessageList();
                        // Two or more entries are shown as they are. A single entry counts only if
                        // its NAME is not blank, so an empty record shows the tip.
                        if (doctorlist.size() > 1) {
                            adapter = new CommunityDoctorAdapter(
                                    NewCommunityAgencyActivity.this, doctorlist);
                            doctorListview.setAdapter(adapter);
                        } else if (doctorlist.size() == 1) {
                            if ((doctorlist.get(0).getNAME() == null)
                                    || (doctorlist.get(0).getNAME().trim().equals(""))) {
                                doctorListview.setVisibility(View.GONE);
                                doctor_no_tip.setVisibility(View.VISIBLE);
                            } else {
                                adapter = new CommunityDoctorAdapter(
                                        NewCommunityAgencyActivity.this, doctorlist);
                                doctorListview.setAdapter(adapter);
                            }
                        }
                    } else {
                        doctorListview.setVisibility(View.GONE);
                        doctor_no_tip.setVisibility(View.VISIBLE);
                    }

                    break;
                case 304:
                    // Both the getCheWei and getDelivery responses arrive under this id. The JSON
                    // "method" field picks the branch.
                    JSONObject jsonobj = (JSONObject) obj;
                    try {
                        JSONObject data = jsonobj.getJSONObject("DATA");
                        String method = jsonobj.getString("method");
                        if (method.equals("getCheWei")) {
                            // RetturnInfo can also come back as a plain string. In that case the
                            // branch is skipped and the car text keeps its last value.
                            if (!(data.get("RetturnInfo") instanceof String)) {
                                JSONObject retturnInfo = data.getJSONObject("RetturnInfo");
                                // A blank TCWZS or SYTCW keeps the earlier value. The fallback
                                // text is used only when both are still "".
                                if (!retturnInfo.getString("TCWZS").trim().equals("")) {
                                    cartotal = retturnInfo.getString("TCWZS");
                                }
                                if (!retturnInfo.getString("SYTCW").trim().equals("")) {
                                    carleft = retturnInfo.getString("SYTCW");
                                }
                                if ("".equals(cartotal) && "".equals(carleft)) {
                                    carText.setText("车位信息:总共___车位，空余___车位。");
                                } else {
                                    carText.setText("车位信息:总共" + cartotal + "车位，空余"
                                            + carleft + "车位。");
                                }

                            }
                        } else if (method.equals("getDelivery")) {
                            if (!(data.get("RetturnInfo") instanceof String)) {
                                JSONObject retturnInfo = data.getJSONObject("RetturnInfo");
                                // NUM must parse as an int. When NUM is 0 the badge keeps its
                                // current visibility.
                                if (Integer.parseInt(retturnInfo.getString("NUM")) != 0) {
                                    txt_fast_num.setVisibility(View.VISIBLE);
                                    // The badge text is the NUM value.
                                    txt_fast_num.setText(""
                                            + retturnInfo.getString("NUM"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key in either branch ends the branch here. Texts updated
                        // before the missing key keep their new values.
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        } else {
            // The error code is not shown; only a fixed log line is written.
            LogUtil.info("error=======", "网络返回错误");
        }
    }

    // /<summary>
    // 根据给定日期获得偏移指定天数后的日期及星期
    // <summary>
    public static String getNextDay(String nowDate, String delay) {
        // Returns "yyyy-MM-dd", a tab, "星期" and the weekday name from MonthCalendar. nowDate must
        // be in yyyy-MM-dd form, because an unparsable date gives null from strToDate and makes
        // cal.setTime fail.
        String mdate = "";
        Date d = strToDate(nowDate);
        // Shifts by the delay in calendar days, so a clock change inside the window does not
        // move the date. For delay "-3" the date moves three days back, and for "2" two days
        // ahead. delay must parse as an int, or NumberFormatException is thrown.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DATE, Integer.parseInt(delay));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Copies the shifted time back into d, so both the format call and getDay below use the
        // shifted date.
        d.setTime(cal.getTimeInMillis());
        mdate = sdf.format(d);
        MonthCalendar.getInstance();
        // Date.getDay() gives the weekday in the default time zone, from 0 for Sunday to 6 for
        // Saturday, and that index goes to weekdayName.
        int whatDay = d.getDay();
        String nextDayText = mdate + "\t星期" + MonthCalendar.getInstance().weekdayName(whatDay);
        return nextDayText;

    }

    // /<summary>
    // 字符串转换成日期
    // <summary>
    public static Date strToDate(String str) {

        // parse with a ParsePosition does not throw. It returns null when parsing fails, and text
        // after a valid date is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d = format.parse(str, new ParsePosition(0));
        return d;
    }

    // /<summary>
    //
    // 获得当前日期字符串，格式"yyyy-MM-dd"
    // <summary>
    public static String getStringDateShort() {

        // Uses the device's default time zone and locale, the same ones getNextDay uses, so offset
        // "0" gives back today.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String dateString = formatter.format(new Date());
        return dateString;
    }

    /**
     * 日期月份弹出框
     */
    private void dateListPopupWindow() {
        // A new popup and a new adapter are made on every date_block click. Nothing is reused from
        // the last one.
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.common_popwindow_list, null);
        // Width is two thirds of the date block's measured width, so a 300px block gives a 200px
        // popup. Before layout the width is 0.
        window = new PopupWindow(contentView, dateClick.getWidth() * 2 / 3,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(contentView);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A non-null background is what lets outside touches and the back key dismiss the popup on
        // older platform versions.
        window.setBackgroundDrawable(new BitmapDrawable());
        ListView listView = (ListView) contentView
                .findViewById(R.id.popwindow_list);
        // Shows dateweekList, which holds the same strings as dateList in the same order.
        mAdapter = new CommunityDateAdapter(NewCommunityAgencyActivity.this, dateweekList);
        listView.setAdapter(mAdapter);
        // 点击选择弹出框
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long itemId) {
                // position indexes dateList directly, which relies on the two lists staying
                // parallel. The choice only changes the label and sends no request.
                dateTextview.setText(dateList.get(position));
                window.dismiss();

            }
        });

        // The popup is anchored under dateTextview, not under the clicked date_block.
        window.showAsDropDown(dateTextview);
    }
}

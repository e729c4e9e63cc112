/*
 * Shows a pager of cached social-security cards with matching tabs and dots, and keeps a payment
 * barcode refreshed on them while polling for a payment result. onCreateView builds the views,
 * rebuilds the cards from the "cityzencardnew" preference and sends request 2301 for a barcode.
 * Each 2301 success pushes the barcode into every card, starts a 2302 pay-result query and
 * schedules the next 2301. 2302 keeps polling until it returns a payURL, which opens a web page
 * and finishes the activity. Both polls share timeHandler and two Runnable fields, and onDestroy
 * nulls timeHandler so responses that arrive later are ignored.
 */
package com.ixlavik.intelligenceportal.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.UserSession;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal.view.elecsocialcard.CardView;
import com.ixlavik.intelligenceportal.view.elecsocialcard.SocialCard;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.LzPayInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewScanSocialFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root layout that loadBitmapFromView and convertViewToBitmap give a rotated snapshot as its
     * background.
     */
    private RelativeLayout relateSocial;

    private ViewPager socialcard_viewpager;  //viewpage pageView
    private HorizontalScrollView socialcard_horizontalscrollview;
    private LinearLayout socialcard_refresh;  //刷新按钮

    private LinearLayout socialcard_tabcontent; //tab布局
    private LinearLayout socialcard_dotcontent; //虚点布局
    private HorizontalScrollView socialcard_dotcontentscrollview;//虚点scrollview
    private Button socialcard_openonlinepay; //开通医保在线结算按钮

    private SocialCardViewPageAdapter mCardAdapter;
    /**
     * Overlay card view separate from the pager pages; the refresh listener copies the current
     * page's card into it and animates it in or out.
     */
    private CardView mCardView;

    /**
     * Created in initRes with mHandler, so its responses come back through onPostHandle.
     */
    private RequestSender httpManager;

    /**
     * Last barcode from a 2301 response; while null, sendQueryBarcode shows the progress dialog
     * and onResume skips the card-data request.
     */
    String barCode;

    View mView;

    /**
     * Used only for postDelayed scheduling of the two polling runnables; it is created in
     * onCreateView and set to null in onDestroy, which onPostHandle checks for.
     */
    private Handler timeHandler = null; //轮询用的handler

    /**
     * Send times of the last 2301 and 2302 requests; the delay helpers measure elapsed time from
     * these so each poll period starts at the previous send.
     */
    long requestBarCodeTime;
    long requestPayResultTime;

    int viewW = 0;
    int viewH = 0;

    public static NewScanSocialFragment newInstance() {
        NewScanSocialFragment scanPayFragment = new NewScanSocialFragment();
        return scanPayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler must exist before sendQueryBarcode runs below, because that method calls
        // removeCallbacks on it.
        super.onCreateView(inflater, container, savedInstanceState);

        // handleMessage does nothing extra; the handler only runs posted Runnables, on the thread
        // that created it.
        timeHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };


        View view = inflater.inflate(R.layout.newscansocial, null);
        // initRes must run first: it creates httpManager, which sendQueryBarcode needs, and fills
        // the pager from the cached card data.
        initRes(view);
        sendQueryBarcode();
        return view;
    }

    private void sendQueryBarcode() {
        // The dialog appears only before the first barcode arrives, so the periodic barcode
        // refreshes run without a spinner.
        if (barCode == null && mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }

        String payType = UserSession.getInstance().userId;

        Map<String, Object> params = new HashMap<String, Object>();
        String timestamp = "" + System.currentTimeMillis();
        // The signature is the MD5 of device id, user id, stored verifyToken and the timestamp,
        // concatenated in that order; the same timestamp string goes into the params so both sides
        // hash the same text.
        String sign = Md5Util.md5(IpApplication.getInstance().getDeviceId_2() + IpApplication.getInstance().getUserId_2()
                + IpApplication.getInstance().getSPData("verifyToken") + timestamp);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        String sessionId = UserSession.getInstance().sessionId;
        // seq is sent only when a session id exists and is non-empty.
        if (sessionId != null && !sessionId.equals("")) {
            params.put("seq", sessionId);
        }
        if(!"".equals(payType)){
            params.put("payType", payType);
        }
        // Recorded before sending so getQueryBarCodeDelayTime measures from the send, not from the
        // response.
        requestBarCodeTime = System.currentTimeMillis();
        // Cancels any pending scheduled barcode query so a manual call does not leave a second one
        // waiting.
        timeHandler.removeCallbacks(runnableBarCodeCreate);
        httpManager.sendRequest(2301, params, false);
    }


    private void initRes(View view) {
        relateSocial = (RelativeLayout) view.findViewById(R.id.relateSocial);

        socialcard_viewpager = (ViewPager) view.findViewById(R.id.socialcard_viewpager);
        socialcard_horizontalscrollview = (HorizontalScrollView) view.findViewById(R.id.socialcard_horizontalscrollview);
        socialcard_tabcontent = (LinearLayout) view.findViewById(R.id.socialcard_tabcontent);
        socialcard_dotcontent = (LinearLayout) view.findViewById(R.id.socialcard_dotcontent);
        socialcard_dotcontentscrollview = (HorizontalScrollView) view.findViewById(R.id.socialcard_dotcontentscrollview);
        socialcard_openonlinepay = (Button) view.findViewById(R.id.socialcard_openonlinepay);
        socialcard_refresh = (LinearLayout) view.findViewById(R.id.socialcard_refresh);
        socialcard_refresh.setOnClickListener(this);
        socialcard_openonlinepay.setOnClickListener(this);
        mCardView = (CardView) view.findViewById(R.id.socialcardView);

        // Responses to every request from this fragment reach onPostHandle through mHandler.
        httpManager = new RequestSender(this.getActivity(), mHandler);

        // Builds the cards from cached data at once, before any network response, so the pager is
        // filled when the view first shows.
        loadCityZencardNew();
    }



    /**
     * 计算轮询条码的时间间隔
     */
    private long getQueryBarCodeDelayTime() {
        // Returns the time left in the barcode period counted from requestBarCodeTime, or 0 when
        // the period has already passed; a slow response therefore leads to an immediate next
        // request instead of a doubled wait.
        long currentTime = System.currentTimeMillis();
        if (currentTime - requestBarCodeTime < NewScanPayFragment.getREQUEST_BARCODE_DELAY()) {
            return NewScanPayFragment.getREQUEST_BARCODE_DELAY() - (currentTime - requestBarCodeTime);
        } else {
            return 0;
        }
    }


    /**
     * Cards shown by the pager; updateRedDot and updateTabItems build one dot and one tab per
     * entry.
     */
    private List<SocialCard> mCardList = new ArrayList<SocialCard>();


    private void loadCityZencardNew() {

        try {

            // If the stored string does not parse as JSON, or socialData is missing, the exception
            // is caught below and the current UI is left unchanged.
            String persistResult = PreferenceStore.getInstance(getActivity()).get("cityzencardnew");
            JSONObject object = new JSONObject(persistResult);

            JSONArray valueArray = object.optJSONArray("socialData");
            // Any value other than "0", including an empty or missing flag, takes the opened
            // branch.
            String openFlag = object.optString("openFlag");

            //tabcontent更新的时候需要同时更新图卡的高度
            int currentIndex = socialcard_viewpager.getCurrentItem();
            if(openFlag.equals("0")){
                //未开通
                android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)socialcard_viewpager.getLayoutParams();
                params.height = getResources().getDimensionPixelSize(R.dimen.socialcard_contentheight_notopened);
                socialcard_viewpager.setLayoutParams(params);

                socialcard_openonlinepay.setText("去开通在线结算");
                socialcard_dotcontentscrollview.setVisibility(View.VISIBLE);
            }else{
                android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)socialcard_viewpager.getLayoutParams();
                params.height = getResources().getDimensionPixelSize(R.dimen.socialcard_contentheight_opened);
                socialcard_viewpager.setLayoutParams(params);

                socialcard_openonlinepay.setText("进入医保在线结算");
                socialcard_dotcontentscrollview.setVisibility(View.GONE);
            }

            //进入在线结算控件的显示
            if(IpApplication.configMap.containsKey("ybzxKey") && !"".equals(IpApplication.configMap.get("ybzxKey").getValue())){
                String key = IpApplication.configMap.get("ybzxKey").getValue();
                if (key != null && !key.equals("")) {
                    if (IpApplication.getInstance().getModule(String.valueOf(key)) != null) {
                        socialcard_openonlinepay.setVisibility(View.VISIBLE);
                    }else{
                        socialcard_openonlinepay.setVisibility(View.INVISIBLE);
                    }
                }
            }


            // Cleared here; updateTabItems repopulates it below.
            socialcard_tabcontent.removeAllViews();

            List<SocialCard> cardList = new ArrayList<SocialCard>();

            for (int i = 0; i < valueArray.length(); i++) {

                JSONObject valueObject = valueArray.optJSONObject(i);

                String socialImg = valueObject.optString("socialImg");  //图卡背景图
                String xm = valueObject.optString("xm");   //姓名
                String yhkh = valueObject.optString("yhkh");  //银行卡号
                String bindCardFlag = valueObject.optString("bindCardFlag");  //是否绑定
                String bankImage = valueObject.optString("bankImage");  //银行图片
                String telephoneImage = valueObject.optString("telephoneImage");
                String zjh = valueObject.optString("zjh"); //证件号
                String cityCard = valueObject.optString("cityCard");//社保卡号


                SocialCard socialCard = new SocialCard(getActivity());

                socialCard.title = xm;
                socialCard.subtitle = zjh;
                socialCard.cardNumber = cityCard;
                socialCard.issuer = yhkh;
                socialCard.setBackgroundImageUrl(socialImg);
                socialCard.setFrontImageUrl(bankImage);
                socialCard.setBannerImageUrl(telephoneImage);
                // bindCardFlag is stored in expiryDate and the card-level openFlag in holderName,
                // so every card carries the same openFlag.
                socialCard.expiryDate = bindCardFlag;
                socialCard.holderName = openFlag;

                cardList.add(socialCard);
            }

            //创建适配器
            mCardAdapter = new SocialCardViewPageAdapter(getActivity(), cardList);
            // The adapter creates one CardView per card and binds each card to it at construction.
            socialcard_viewpager.setAdapter(mCardAdapter);
            // Swapped in only after the adapter is built, so the dot and tab code reads the same
            // list the pager shows.
            mCardList = cardList;

            //设置viewpage切换的监听器
            socialcard_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {  //在page页切换后，调用（每次出现在屏幕上，调用一次）
                    // Dots and tabs are rebuilt on every page change instead of being updated in
                    // place.
                    updateRedDot(i);
                    updateTabItems(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }
            });

            //设置当前item
            if(currentIndex <0 || currentIndex >= valueArray.length()){  //小于0或者大于item个数，则currentItem置为0
                currentIndex = 0;
            }
            socialcard_viewpager.setCurrentItem(currentIndex);
            // Called directly because setCurrentItem does not fire onPageSelected when the page
            // does not change, as on the first load.
            updateRedDot(currentIndex);
            updateTabItems(currentIndex);

            // 刷新监听器
            SocialCard.RefreshListener refreshListener = new SocialCard.RefreshListener() {
                @Override
                public void onRefresh(int index) {

                    // The overlay background is a drawable when LzPayInterface is enabled and a
                    // solid dark colour otherwise.
                    if (LzPayInterface.isEnabled()) {
                        mCardView.setBackgroundResource(R.drawable.elec_socialcard_bg);
                    } else {
                        mCardView.setBackgroundColor(Color.argb(255, 34, 41, 44));
                    }

                    // Disabled while the card is prepared; it is enabled again only on the copy-in
                    // path below.
                    mCardView.setEnabled(false);

                    //mCardView没有卡片时，复制当前页的卡片并设置条码
                    if(mCardView.getmSocialCard() == null){

                        int currentIndex = socialcard_viewpager.getCurrentItem();

                        final CardView cardView = mCardAdapter.getCurrentCardView(currentIndex);
                        // A copy is used so the card bound to the pager page stays attached to its
                        // own CardView.
                        final SocialCard mSocialCard = cardView.getmSocialCard().copy();

                        mSocialCard.setCard(mCardView);
                        // Uses the current barCode field, which may still be null if no 2301
                        // response has arrived yet.
                        mSocialCard.initBarcode(barCode);
                        mSocialCard.manualMode = true;
                        mSocialCard.swipeState = 2;
                        mSocialCard.startAnimation(2);

                        mCardView.setEnabled(true);

                    }else{
                        
                        final SocialCard mSocialCard = mCardView.getmSocialCard();
                        
                        mSocialCard.manualMode = true;
                        mSocialCard.swipeState = 2;
                        mSocialCard.startAnimation(3);
                        SocialCard.AnimationFinishListener animationListener = new SocialCard.AnimationFinishListener() {
                            @Override
                            public void onStartAnimation(int mode) {
                            }

                            @Override
                            public void onFinishAnimation(int mode) {
                                mCardView.setEnabled(false);
                                final SocialCard card = mCardView.getmSocialCard();
                                mCardView.setSocialCard(null);
                                // Handler.post puts release() on the message queue, so it runs
                                // after this callback returns rather than inside the animation
                                // callback.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        card.release();
                                    }
                                });
                                mCardView.setBackgroundColor(Color.argb(0, 255, 255, 255));
                            }
                        };
                        mCardView.setOnAnimListener(animationListener);
                    }
                }

            };
            // Every page's CardView gets the same listener, so a refresh from any page goes
            // through the overlay logic above.
            mCardAdapter.setOnRefreshListener(refreshListener);

            // A barcode received before this reload is applied to the newly created cards, which
            // would otherwise have none until the next 2301 response.
            if (barCode != null) {
                mCardAdapter.setBarCode(barCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * tab切换，显示和隐藏
     * @param index
     */
    private void updateRedDot(int index) {
        // The list is never null in the code shown, but the check keeps both helpers from failing
        // if it ever is.
        if(mCardList==null){
            return;
        }
        socialcard_dotcontent.removeAllViews();

        for (int i = 0; i < mCardList.size(); i++) {

            ImageView dotImgV = new ImageView(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            socialcard_dotcontent.addView(dotImgV, layoutParams);

            // The dot whose position matches the selected page gets the selected image; every
            // other dot gets the unselected one.
            if (i == index) {
                dotImgV.setImageResource(R.drawable.socialcard_dotselected);
            } else {
                dotImgV.setImageResource(R.drawable.socialcard_dotunselected);
            }

            // Horizontal padding only, spacing the dots apart without changing their height.
            int padding = getResources().getDimensionPixelSize(R.dimen.socialcard_dotpadding);
            dotImgV.setPadding(padding, 0, padding, 0);
        }

    }

    /**
     * 创建tab项, viewpager切换和
     *
     * @param index
     */
    private void updateTabItems(int index) {

        if(mCardList==null){
            return;
        }

        socialcard_tabcontent.removeAllViews();
        for (int i = 0; i < mCardList.size(); i++) {

            SocialCard socialCard  = mCardList.get(i);


            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // Each tab is inflated fresh on every page change, so no old tab view or listener
            // stays in use.
            final View tabContentView = layoutInflater.inflate(R.layout.socialcard_tabitem, null);
            TextView socialcard_tab_textname = (TextView) tabContentView.findViewById(R.id.socialcard_tab_textname);
            LinearLayout socialcard_tab_tag = (LinearLayout) tabContentView.findViewById(R.id.socialcard_tab_tag);
            socialcard_tab_textname.setText(String.valueOf(socialCard.title));
            // The selected tab gets white text and a visible marker; the others get grey text and
            // an INVISIBLE marker, which still keeps its space so tab widths stay steady.
            if (i == index) {  //选中tab处理
                socialcard_tab_textname.setTextColor(Color.WHITE);
                socialcard_tab_tag.setVisibility(View.VISIBLE);
            } else {
                socialcard_tab_textname.setTextColor(Color.rgb(212, 212, 212));
                socialcard_tab_tag.setVisibility(View.INVISIBLE);
            }

            // The page index is stored as a tag so the click listener reads it back instead of
            // depending on the loop variable.
            tabContentView.setTag(R.id.tab_text, i);
            tabContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Object object = tabContentView.getTag(R.id.tab_text);
                    if (object instanceof Integer) {
                        int iv = (Integer) object;
                        // Changing the page fires onPageSelected, which rebuilds the dots and
                        // tabs, so the click only has to move the pager.
                        socialcard_viewpager.setCurrentItem(iv, true);
                    }
                }
            });

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            socialcard_tabcontent.addView(tabContentView, layoutParams);

        }

        // Runs after all tabs are added because it measures the children of socialcard_tabcontent.
        adjustScorllPosition(index);

    }

    /**
     * 调整scrollview的位置，判断是否currentItem超出边界
     * @param index
     */
    private void adjustScorllPosition(int index) {

        try{
            //处理tabview是否需要滑动

            if(socialcard_tabcontent.getChildCount() < index){
                return;
            }

            int xOffset = 0;
            int xItem = 0;
            int xItemWidth = 0;
            int xItemReight = 0;

            // Sums measured widths to find the selected tab's left edge, width and right edge;
            // measure(0,0) passes UNSPECIFIED specs, so each tab reports its natural width.
            for (int i = 0; i < socialcard_tabcontent.getChildCount(); i++) {
                View child = socialcard_tabcontent.getChildAt(i);
                child.measure(0,0);
                int childWidth = child.getMeasuredWidth();
                if(i == index){
                    xItemReight = xOffset + childWidth;
                    xItemWidth = childWidth;
                    xItem = xOffset;
                }
                xOffset += childWidth;
            }
            socialcard_tabcontent.measure(0,0);
            int tabwidth =  socialcard_tabcontent.getMeasuredWidth();

            socialcard_horizontalscrollview.measure(0,0);
            // Uses the laid-out width of the scroll view, i.e. the visible area; this is 0 before
            // the first layout.
            int scrollwidth = socialcard_horizontalscrollview.getWidth();

            int scrollX = socialcard_horizontalscrollview.getScrollX();
            // Scrolls only when the tab is partly hidden. Example: widths 100, 120 and 90 with
            // index 2 give left 220 and right 310; with a visible width of 250 and scrollX 0, 310
            // > 250, so it scrolls to 220 - 250 + 90 = 60 to line up the right edge. With scrollX
            // 240, 220 < 240, so it scrolls to 220.
            if(xItem < scrollX){
                socialcard_horizontalscrollview.smoothScrollTo(xItem, 0);
            }else if(xItemReight > scrollX+scrollwidth){
                socialcard_horizontalscrollview.smoothScrollTo(xItem-scrollwidth+xItemWidth, 0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }


    }



    /**
     * Builds a single card on the overlay from the "cityzencard" preference; only cardcode "0"
     * does anything, and "1" and "2" are accepted with no action.
     */
    private void loadCityZencard() {
        try {

            String persistResult = PreferenceStore.getInstance(this.getActivity()).get("cityzencard");
            JSONObject object = new JSONObject(persistResult);

            String cardcode = object.optString("cardcode");

            if ("0".equals(cardcode)) {

                String name = IpApplication.getInstance().getUserName();
                String cardNo = IpApplication.getInstance().getIdNumber();
                String medicalCardNo = object.optString("citycard");
                String imageUrl = object.optString("citycardPhoto");
                String bankCardNo = object.optString("bankcard");
                String bankImage = object.optString("bankImage");
                String telephoneImage = object.optString("telephoneImage");

                // This constructor binds the card to mCardView directly, unlike the pager cards,
                // which the adapter binds.
                SocialCard socialCard = new SocialCard(getActivity(), mCardView);
                socialCard.title = name;
                socialCard.subtitle = cardNo;
                socialCard.cardNumber = medicalCardNo;
                socialCard.issuer = bankCardNo;
                socialCard.setBackgroundImageUrl(imageUrl);
                socialCard.setFrontImageUrl(bankImage);
                socialCard.setBannerImageUrl(telephoneImage);

                // 刷新监听器
                SocialCard.RefreshListener refreshListener = new SocialCard.RefreshListener() {
                    @Override
                    public void onRefresh(int mode) {
                        // A refresh on this card only asks for a new barcode.
                        sendQueryBarcode();
                    }
                };
                mCardView.setOnRefreshListener(refreshListener);

            }else if("1".equals(cardcode)){

            }else if("2".equals(cardcode)){

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Card data is requested on resume only after a barcode has been received; flag "0"
        // separates this from the manual refresh, which sends "1".
        if (barCode != null) {
            requestRefreshSocialCard(false);
        }
    }




    /**
     * Draws the view at its current laid-out size onto a white bitmap, rotates it 90 degrees and
     * sets it as relateSocial's background. Bitmap.createBitmap throws if the view has not been
     * laid out and its width or height is 0.
     */
    private void loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);

        // Lays the view out again at its own size at the origin so it draws at 0,0 on the canvas.
        v.layout(0, 0, w, h);
        v.draw(c);

        Matrix matrix = new Matrix();
        matrix.setRotate(90);// 旋转90°
        // The filter flag smooths the rotated pixels; after a 90 degree turn the width and height
        // are swapped.
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        relateSocial.setBackgroundDrawable(new BitmapDrawable(bitmap));
        hasMeasured = true;
    }


    /**
     * Same result as loadBitmapFromView, but it measures the view at its natural size and uses the
     * drawing cache, so it works on a view that has not been laid out yet.
     */
    private void convertViewToBitmap(View v) {
        // 将视图转换为bitmap
        v.destroyDrawingCache();
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);
        Bitmap bmp = v.getDrawingCache(true);
        Matrix matrix = new Matrix();
        matrix.setRotate(90);// 旋转90°
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        relateSocial.setBackgroundDrawable(new BitmapDrawable(bitmap));
        hasMeasured = true;

    }

    /**
     * Set by both snapshot methods once relateSocial has its rotated background.
     */
    boolean hasMeasured = false;


    /**
     * 查询支付结果
     */
    private void sendQueryPayResult() {
        // Signed the same way as the barcode request; barcodeUnique from the application
        // identifies which barcode's payment to query.
        Map<String, Object> params = new HashMap<String, Object>();
        String timestamp = "" + System.currentTimeMillis();
        String sign = Md5Util.md5(IpApplication.getInstance().getDeviceId_2() + IpApplication.getInstance().getUserId_2()
                + IpApplication.getInstance().getSPData("verifyToken") + timestamp);
        String barcodeUnique = IpApplication.getInstance().getBarcodeUnique();

        params.put("timestamp", timestamp);
        params.put("sign", sign);
        params.put("barcodeUnique", barcodeUnique);
        // Recorded at send time for getQueryPayResultDelayTime.
        requestPayResultTime = System.currentTimeMillis();

        // Cancels a pending scheduled query so a direct call, as after each new barcode, does not
        // lead to two queries in flight.
        timeHandler.removeCallbacks(runnableBarCode);
        httpManager.sendEncryptedRequest(2302, params);

    }

    /**
     * Scheduled by onPostHandle to repeat the pay-result query.
     */
    private Runnable runnableBarCode = new Runnable() {
        @Override
        public void run() {
            sendQueryPayResult();
        }
    };

    /**
     * Scheduled by onPostHandle to fetch the next barcode.
     */
    private Runnable runnableBarCodeCreate = new Runnable() {
        @Override
        public void run() {
            sendQueryBarcode();
        }
    };

    /**
     * HTTP请求后的回调函数
     */
    @Override
    public void onPostHandle(int netId, Object resultObj, boolean success, int code, String message) {

        // timeHandler is null only after onDestroy, so responses that arrive after the fragment is
        // destroyed are dropped before they touch views or schedule polls.
        if(timeHandler == null){
            return;
        }

        // Dismissed for every response, success or failure, before the base class handles it.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        super.onPostHandle(netId, resultObj, success, code, message);
        if (success) {
            switch (netId) {
                case 2301: {
                    JSONObject jsonObject = (JSONObject) resultObj;
                    // optString returns "" when the key is absent, so the emptiness check below
                    // matters; an empty barcode schedules no further 2301 request.
                    barCode = jsonObject.optString("barcode");

                    if (barCode != null && !barCode.equals("")) {

                        // The adapter exists only if loadCityZencardNew parsed the cache; with no
                        // adapter, only the pay-result polling continues.
                        if (mCardAdapter != null) {
                            mCardAdapter.setBarCode(barCode);
                            SocialCard socialCard = mCardView.getmSocialCard();
                            if (socialCard != null) {
                                socialCard.initBarcode(barCode);
                            }
                        }
                        // Each new barcode restarts the pay-result poll right away.
                        sendQueryPayResult();

                        timeHandler.removeCallbacks(runnableBarCodeCreate);
                        // The next barcode fetch waits out the rest of the period counted from the
                        // last send.
                        timeHandler.postDelayed(runnableBarCodeCreate, getQueryBarCodeDelayTime());
                    }
                }
                break;

                case 2302: {

                    JSONObject jsonObject = (JSONObject) resultObj;
                    JSONObject payResult = jsonObject.optJSONObject("payResult");

                    // resultCode "3" means query again; any other code either redirects when a
                    // payURL is present or keeps polling.
                    String resultCode = payResult.optString("resultCode");
                    String resultMsg = payResult.optString("resultMsg");
                    String payURL = payResult.optString("payURL");

                    if ("3".equals(resultCode)) {  //resultCode=3时需进行再次查询
                        timeHandler.removeCallbacks(runnableBarCode);
                        timeHandler.postDelayed(runnableBarCode, getQueryPayResultDelayTime());

                    } else {
                        if (payURL != null && !payURL.equals("")) { //payURL不空则跳转出轮询页面
                            timeHandler.removeCallbacks(runnableBarCode);
                            Intent senderIntent = new Intent(getActivity(), MoudleWebActivity.class);
                            senderIntent.putExtra("title", "支付");
                            senderIntent.putExtra("key", "barcodepay_key");
                            senderIntent.putExtra("url", payURL);
                            startActivity(senderIntent);
                            // Finishing the host activity also ends this fragment, whose onDestroy
                            // cancels the pending barcode refresh.
                            getActivity().finish();
                        } else {
                            timeHandler.removeCallbacks(runnableBarCode);
                            timeHandler.postDelayed(runnableBarCode, getQueryPayResultDelayTime());
                        }
                    }
                }
                break;
                //社保卡
                case 2315:{
                    // The raw response is cached first so loadCityZencardNew reads it back exactly
                    // as a cold start would.
                    PreferenceStore.getInstance(getActivity()).put("cityzencardnew", resultObj.toString());
                    loadCityZencardNew();
                }
                break;
                default:
                    break;
            }

        } else {

            switch (netId) {
                case 2301: {
                    timeHandler.removeCallbacks(runnableBarCodeCreate);
                    // A failed barcode request is retried after a fixed 1000 ms instead of the
                    // normal period.
                    timeHandler.postDelayed(runnableBarCodeCreate, 1000);
                }
                break;

                case 2302: {
                    timeHandler.removeCallbacks(runnableBarCode);
                    // A failed pay-result query is retried on the same 3000 ms rhythm as a normal
                    // one.
                    timeHandler.postDelayed(runnableBarCode, getQueryPayResultDelayTime());
                }
                break;

                case 2315:{
                    // Only card-data failures are shown to the user; polling failures retry
                    // without a message.
                    if (message != null && !message.equals("")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            }

        }

    }

    /**
     * 获取查询支付结果轮询时间
     */
    private long getQueryPayResultDelayTime() {
        // Returns the time left in a 3000 ms period from the last 2302 send. Example: 1200 ms
        // elapsed gives 1800; 3500 ms elapsed gives 0, so the query runs at once.
        long currentTime = System.currentTimeMillis();
        if (currentTime - requestPayResultTime < 3000) {
            return 3000 - (currentTime - requestPayResultTime);
        } else {
            return 0;
        }
    }


    @Override
    public void onDestroy() {
        // Releases the overlay and every pager CardView before removing the polls.
        if (mCardView != null) {
            mCardView.destroy();
        }
        if (mCardAdapter != null) {
            mCardAdapter.destroy();
        }
        if(timeHandler != null){
            timeHandler.removeCallbacks(runnableBarCode);
            timeHandler.removeCallbacks(runnableBarCodeCreate);
            // Nulling the handler after removing the callbacks is the signal onPostHandle checks
            // to ignore late responses.
            timeHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each click is reported to the Tracker before it is dispatched.
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.socialcard_openonlinepay:
                openOnlinePay();
                break;
            case R.id.socialcard_refresh:
                requestRefreshSocialCard(true);
                break;
        }
    }


    /**
     * 开通医保支付结算
     */
    private void openOnlinePay() {

        // Does nothing unless ybzxKey is configured with a non-empty value; the module opens
        // through the main activity's instance.
        if(IpApplication.configMap.containsKey("ybzxKey") && !"".equals(IpApplication.configMap.get("ybzxKey").getValue())){
            String key = IpApplication.configMap.get("ybzxKey").getValue();
            if (key != null && !key.equals("")) {
                ModuleNavigator.getInstance().openModule(NewMainActivity.getInstance(), key, R.id.socialcard_viewpager);
            }
        }
    }


    /**
     * 申请刷新社保卡
     */
    private void requestRefreshSocialCard(boolean isFresh) {

        // Shown for both manual and on-resume requests; onPostHandle dismisses it when the 2315
        // response arrives.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }

        Map<String, Object> params = new HashMap<String, Object>();

        if(isFresh){
            params.put("flag", "1");
        }else{
            params.put("flag", "0");
        }

        // The response is cached and rendered in the 2315 branch of onPostHandle.
        httpManager.sendEncryptedRequest(2315, params);
    }


    /**
     * Pager adapter that holds one prebuilt CardView per card and hands out the same view objects
     * as page keys.
     */
    class SocialCardViewPageAdapter extends PagerAdapter {

        private Context mContext;
        private List<SocialCard> mSocialCards = new ArrayList<SocialCard>();
        private List<CardView> mCardViews = new ArrayList<CardView>();

        /**
         * The list passed in is kept, not copied, so destroy() clears the caller's list as well.
         */
        public SocialCardViewPageAdapter(Context context, List<SocialCard> socialCards) {
            mSocialCards = socialCards;
            mContext = context;

            for (int i = 0; i < mSocialCards.size(); i++) {
                CardView cardView = new CardView(mContext);
                // Left padding only, applied the same to every page.
                int hfw = mContext.getResources().getDimensionPixelSize(R.dimen.socialcard_padding);
                cardView.setPadding(hfw, 0, 0, 0);
                mSocialCards.get(i).setCard(cardView);
                mCardViews.add(cardView);
            }


        }

        /**
         * Sets the same listener on every page's view.
         */
        public void setOnRefreshListener(SocialCard.RefreshListener refreshListener) {
            if (mCardViews != null) {
                for (int i = 0; i < mCardViews.size(); i++) {
                    CardView cardView = mCardViews.get(i);
                    if (cardView != null) {
                        cardView.setOnRefreshListener(refreshListener);
                    }
                }
            }
        }

        /**
         * Applies the barcode to every page that has a bound card, then notifies the pager so the
         * pages are redrawn.
         */
        public void setBarCode(String barCode) {
            if (mCardViews != null) {
                for (int i = 0; i < mCardViews.size(); i++) {
                    CardView cardView = mCardViews.get(i);
                    if (cardView != null && cardView.getmSocialCard() != null) {
                        cardView.getmSocialCard().initBarcode(barCode);
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the card list.
         */
        public CardView getCurrentCardView(int position){
            return mCardViews.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the views, which the constructor built one per card.
            return mCardViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are reused and never recreated: destroyItem only detaches them, so the same
            // view can be added again later.
            container.addView(mCardViews.get(position), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return mCardViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mCardViews.get(position));
        }

        /**
         * Destroys every view and clears both lists, so getCount returns 0 afterwards.
         */
        public void destroy() {
            if (mCardViews != null) {
                for (int i = 0; i < mCardViews.size(); i++) {
                    CardView cardView = mCardViews.get(i);
                    cardView.destroy();
                }
                mCardViews.clear();
                mSocialCards.clear();
            }
        }

    }


}

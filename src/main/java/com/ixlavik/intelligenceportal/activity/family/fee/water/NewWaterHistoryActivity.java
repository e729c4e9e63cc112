/*
 * Shows the water-fee history of one account as a chart and a paged table. onCreate reads the
 * account extra and requests up to COUNT records, using today's date as the lastDate cursor. Each
 * successful response of request type 513 goes to setData, which adds the records to waterHistory
 * (after clearing it when the cache type is 1 or 2) and sets hasNextPage. init then rebuilds the
 * chart and every table row from the whole waterHistory list and adds a load-more footer. Clicking
 * the footer requests the next page, using the last record's read date as the cursor.
 * waterHistory, hasNextPage and detailList are the state these steps share.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.water;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.fee.GraphicsView;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.family.GrapDataEntity;
import com.ixlavik.intelligenceportal.model.family.GraphicsEntity;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterDetailList;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterFee;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 水费历史缴费信息
 * 
 */
public class NewWaterHistoryActivity extends BaseActivity {
    private RelativeLayout btnLeft;
    private TextView textTitle;
    private LinearLayout layoutHistoryContent;
    private TextView textInfoSource;
    private GraphicsView graphicsView;
    private RequestSender http;

    private WaterDetailList detailList;
    /** 数据来源公司名称 */
    private String company;

    private String waterAccount;

	/**
	 * Holds every page loaded so far, in the order it arrived; init redraws everything from this
	 * list each time.
	 */
	private final List<WaterFee> waterHistory = new ArrayList<WaterFee>();

	/**
	 * Starts as true; setData resets it after every response that has a detail list.
	 */
	private boolean hasNextPage = true;
	private View loadMore;
	/**
	 * Page size, sent as rowNumber. A response with exactly this many rows means more may follow:
	 * 50 rows leaves load-more available, while 37 rows ends paging.
	 */
	private static final int COUNT = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_history);
        waterAccount = getIntent().getStringExtra("account");
        http = new RequestSender(this, mHandler, this);
        textInfoSource = (TextView) this.findViewById(R.id.water_infosource);
        if (company != null && !company.equals("")) {
            textInfoSource.setText("数据来源：" + company);
        } else {
            textInfoSource.setText("数据来源：南京水务集团有限公司");
        }

        graphicsView = (GraphicsView) findViewById(R.id.water_graphcisview);
        btnLeft = (RelativeLayout) this.findViewById(R.id.btn_left);
    	btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				Tracker.onClick(v);
                finish();
    		}
        });
        textTitle = (TextView) this.findViewById(R.id.text_title);
    	textTitle.setText("水费查询");

        layoutHistoryContent = (LinearLayout) this
                .findViewById(R.id.water_historylist);
        // Locale.US keeps the yyyy-MM-dd cursor in ASCII digits whatever the device locale is.
        sendWaterRequest(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), true);
        ShareHelper.getInstance().bindShareButtonWithCapture(this, new View[]{},"jiasf_detail");
        updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor),true);

    }

	/**
	 * paragraph is the lastDate cursor: the first call passes today's date, and later calls
	 * pass the read date of the last loaded record.
	 */
	private void sendWaterRequest(String paragraph, boolean fromInit) {
		Map<String , Object> formData = new HashMap<String , Object>();
        formData.put("waterAccount", waterAccount);
		formData.put("lastDate", paragraph);
		formData.put("rowNumber", COUNT + "");
		// The first page is sent with sendRequest and a true flag, and later pages with
		// sendEncryptedRequest; both use request type 513.
		if (fromInit) {
			http.sendRequest(513, formData, true);
		} else {
			http.sendEncryptedRequest(513, formData);
		}
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	// 填充水费的历史记录区
    private void init() {
        GraphicsEntity entity = new GraphicsEntity(this);
        List<GrapDataEntity> dataList = new ArrayList<GrapDataEntity>();
        for (int i = 0; i < waterHistory.size(); i++) {
            GrapDataEntity dataEntity = new GrapDataEntity();
			String readDateText = waterHistory.get(i).getReadDate();
			String waterFeeText = waterHistory.get(i).getWaterFee();
            
			// A null or empty fee is charted as 0, but any other text that is not a number makes
			// parseDouble throw NumberFormatException.
			if (waterFeeText == null || waterFeeText.equals("")) waterFeeText = "0";
            double feeValue = Double.parseDouble(waterFeeText);
			
			// Only the first seven characters are kept, so a value in yyyy-MM-dd form becomes
			// yyyy-MM; shorter values stay as they are.
			if (readDateText.length() > 7) {
				readDateText = readDateText.substring(0, 7);
			}
            dataEntity.setDate(String.valueOf(readDateText));
            dataEntity.setValue(feeValue);
            dataList.add(dataEntity);
        }
        entity.setWaterData(dataList);
        graphicsView.setGraphicsEntity(entity);
        graphicsView.setScrollView((HorizontalScrollView) this
                .findViewById(R.id.water_scroll));
        // The table is cleared first because every record is added again below; without this, rows
        // would repeat after each page.
        layoutHistoryContent.removeAllViews();
        loadMore = getLayoutInflater().inflate(R.layout.family_history_bottom,
                null);
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // hasNextPage is true here only after a non-empty page was appended, so
                // waterHistory has a last element to read.
                if (hasNextPage) {
                    String paragraph = waterHistory
                            .get(waterHistory.size() - 1).getReadDate();
                    sendWaterRequest(paragraph, false);
                }
            }
        });
		TextView loadText = (TextView) loadMore
                .findViewById(R.id.family_loadmoretext);
		
		for (int i = 0; i < waterHistory.size(); i++) {
			View waterItem = getLayoutInflater().inflate(
                    R.layout.water_historyitem, null);
			TextView readDate = (TextView) waterItem
                    .findViewById(R.id.water_readdate);
			TextView useGas = (TextView) waterItem
                    .findViewById(R.id.water_accwatersum);
			TextView gasPay = (TextView) waterItem
                    .findViewById(R.id.water_waterfeeall);
			TextView onlinepay = (TextView) waterItem
                    .findViewById(R.id.water_penalty);
			TextView status = (TextView) waterItem
                    .findViewById(R.id.water_paystatus);
            WaterFee water = waterHistory.get(i);
            String payDate = water.getPayDate();

            String gasDate = water.getReadDate();
			String gasNum = water.getAccWaterSum() + "";
			String gasMoney = water.getWaterFee() + "";
            String onlinepayMoney = water.getPenalty() + "";
            String statusNew = "";
            // An unpaid record is shown in red. Its status is blank when the usage text is exactly
            // "0", and otherwise a two-line notice that payment is missing or late.
            if ("".equals(payDate) || payDate == null) {
                if ("0".equals(gasNum)) {
                    statusNew = "";
                } else {
                    statusNew = "未缴费或缴费" + "\n" + "信息滞后";
                }
                status.setTextColor(getResources().getColor(R.color.family_graphicsred));
            } else {
                // A paid record shows its pay date above the paid marker, in gray.
                statusNew = payDate + "\n" + "已缴";
                status.setTextColor(getResources().getColor(R.color.family_darkgray));
            }

			if (gasDate.length() > 7) {
				gasDate = gasDate.substring(0, 7);
			}
            readDate.setText(gasDate);
			useGas.setText(gasNum);
			gasPay.setText(gasMoney);
            onlinepay.setText(onlinepayMoney);
            status.setText(statusNew);

            // 设置背景，实现出现间隔色，奇数行是一种颜色，偶数行为另一种颜色
            if (i % 2 == 0) {
                waterItem.setBackgroundColor(getResources().getColor(
                        R.color.medicine_double));
            } else {
                waterItem.setBackgroundColor(getResources().getColor(
                        R.color.medicine_single));
            }
            layoutHistoryContent.addView(waterItem);
        }

        // The footer always goes after the last row and has a fixed height taken from dimens.
        layoutHistoryContent.addView(loadMore, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                        R.dimen.family_history_bottomheight)));
        if (hasNextPage) {
            // When more pages may exist, cache type 1 hides the footer and any other type shows
            // the load-more text.
            switch (detailList.getCacheDataType()) {
                case 1:
                    loadMore.setVisibility(View.GONE);
                    break;
                default:
                    loadText.setText(getResources().getString(
                            R.string.load_more));
                    break;
            }
        } else {
            loadText.setText(getResources().getString(R.string.load_finish));
            loadMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPostHandle(int requestType, Object obj, boolean success,
            int errorCode) {
        super.onPostHandle(requestType, obj, success, errorCode);
        if (success) {
            switch (requestType) {
                case 513:
                    setData(obj);
                    break;
                default:
                    break;
            }
        }
        // The popup is dismissed whether or not the request succeeded; a failed 513 leaves the
        // list and the screen unchanged.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
    }

    /**
     * 处理返回数据
     * 
     * @param obj
     *            返回的实体类
     */
    private void setData(Object obj) {
        detailList = (WaterDetailList) obj;
        // Cache types 1 and 2 replace the list; any other type appends to it, as later pages do.
        if (detailList.getCacheDataType() == 1
                || detailList.getCacheDataType() == 2) {
            waterHistory.clear();
        }

        // When the detail list is null, init is skipped and the screen and hasNextPage stay as
        // they were.
        if (detailList.getWaterDetails() != null) {
            if (detailList.getWaterDetails().size() > 0) {
                waterHistory.addAll(detailList.getWaterDetails());
                if (detailList.getWaterDetails().size() == COUNT) {
                    hasNextPage = true;
	            } else {
                    hasNextPage = false;
			}
            } else {
                hasNextPage = false;
            }
            init();
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		PortalInfoUtils.setEnabled(true);
	}
}

/*
 * Lists the companies for one kind of utility bill and returns the one the user taps to the
 * calling activity. onCreate reads the bill type and any previously chosen company from the
 * intent, sets the title for that type, and sends request 2938. When the reply arrives,
 * setDataCompanyList builds the CompanyAdapter, marks the previous choice if it is in the list,
 * and attaches the adapter. Tapping a row returns that company with RESULT_OK, while the back
 * button returns RESULT_CANCELED; both finish the activity.
 */
package com.ixlavik.intelligenceportal.activity.family.fee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.family.fee.CompanyItem;
import com.ixlavik.intelligenceportal.model.family.fee.CompanyList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缴费选择公司列表界面
 * 
 *
 */
public class FeeChooseCompanyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout btnBack;
    private TextView textTitle;
    private ListView listCompany;
    private RequestSender http;
    private CompanyAdapter mCompanyAdapter;
    /**
     * Reply object of request 2938; its entity list becomes list, which stays null until the reply
     * arrives.
     */
    private CompanyList companyList;
    private int type; //type 水费为1，电费为2，燃气费为3
    private List<CompanyItem> list;
    private TextView textTip;
    /**
     * Company chosen earlier, passed back in through the "company" extra so it can be marked
     * again; null when none was passed.
     */
    private CompanyItem item;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fee_choosecompany);
        // A missing extra defaults to type 1, so the screen falls back to the water-bill title and
        // its tip line.
        type = this.getIntent().getIntExtra("type", 1);
        item = (CompanyItem) this.getIntent().getSerializableExtra("company");
        http = new RequestSender(this, mHandler);
        initView();
        sendCompayListRequest();
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }
    
    private void sendCompayListRequest() {
        Map<String, String> map = new HashMap<String,String>();
        // PortalInfoUtils turns the numeric type into the request's type code before sending.
        map.put("type", PortalInfoUtils.getCodeByType(type));
        http.sendRequest(2938, map, true);
    }
    
    private void initView() {
        textTip = (TextView) findViewById(R.id.fee_tip);
        listCompany = (ListView) findViewById(R.id.fee_list);
        textTitle = (TextView) findViewById(R.id.text_title);
        btnBack = (RelativeLayout) findViewById(R.id.btn_left);
        btnBack.setOnClickListener(this);
        listCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // The mark is moved and redrawn before finishing, so the row shows as chosen while
                // the screen closes.
                mCompanyAdapter.setSelectedIndex(position);
                mCompanyAdapter.notifyDataSetChanged();
                // The adapter's getItem returns null, so the company is taken by position from
                // list, the same list the adapter was built from.
                CompanyItem item = list.get(position);
                Intent intent = new Intent();
                intent.putExtra("company", item);
                FeeChooseCompanyActivity.this.setResult(Activity.RESULT_OK, intent);
                FeeChooseCompanyActivity.this.finish();
            }
        });
        // Only type 1 shows the tip line; a type outside 1 to 3 matches no case and keeps the
        // layout's own title and tip visibility.
        switch (type) {
            case 1:
                textTitle.setText("水费查询");
                textTip.setVisibility(View.VISIBLE);
                break;
            case 2:
                textTitle.setText("电费查询");
                textTip.setVisibility(View.GONE);
                break;
            case 3:
                textTitle.setText("燃气费查询");
                textTip.setVisibility(View.GONE);
                break;

        }
    }
    
    @Override
    public void onPostHandle(int requestCode, Object obj, boolean sucess,int errorCode) {
        super.onPostHandle(requestCode, obj, sucess, errorCode);
        // Failed replies are ignored here, leaving the list empty.
        if (sucess) {
            if (requestCode == 2938) {//公司列表
                setDataCompanyList(obj);
            }
        }
    }

    private void setDataCompanyList(Object o) {
        companyList = (CompanyList) o;
        list = companyList.getConfigEntityList();
        mCompanyAdapter = new CompanyAdapter(this, list);
        
        // The earlier choice is found by matching both key and name, and the first match is
        // marked. If nothing matches, selectedIndex stays 0 and the first row is marked.
        if(item != null){
            for(int i = 0 ; i < list.size() ; i++){
                if(item.getConfKey().equals(list.get(i).getConfKey()) && item.getConfName().equals(list.get(i).getConfName())){
                    mCompanyAdapter.setSelectedIndex(i);
                    break;
                }
            }
        }
        listCompany.setAdapter(mCompanyAdapter);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.btn_left) {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }
    
    /**
     * Draws each company as a name with a check mark that shows only on the row at selectedIndex;
     * the activity changes that index and calls notifyDataSetChanged to redraw.
     */
    class CompanyAdapter extends BaseAdapter{
        private Context mContext;
        private List<CompanyItem> companyList;
        /**
         * Starts at 0, so the first row is marked until setSelectedIndex is called.
         */
        private int selectedIndex = 0;
        
        public CompanyAdapter(Context context,List<CompanyItem> list){
            this.mContext = context;
            this.companyList = list;
        }
        
        @Override
        public int getCount() {
            return companyList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        
        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.fee_companyitem, null);
                viewHolder = new ViewHolder();
                viewHolder.imageChoosed = (ImageView) convertView.findViewById(R.id.company_choosed);
                viewHolder.textCompanyName = (TextView) convertView.findViewById(R.id.company_name);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            CompanyItem item = companyList.get(position);
      
            viewHolder.textCompanyName.setText(item.getConfName());
            // Visibility is set in both branches because a recycled row may still show the mark
            // from another position.
            if(selectedIndex == position){
                viewHolder.imageChoosed.setVisibility(View.VISIBLE);
            }else{
                viewHolder.imageChoosed.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        class ViewHolder {
            private ImageView imageChoosed;
            private TextView textCompanyName;
        }
    }
}

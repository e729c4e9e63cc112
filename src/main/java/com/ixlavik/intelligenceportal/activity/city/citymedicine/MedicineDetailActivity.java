/*
 * Displays one medicine's details from the MedicineEntity passed as the "medicine" intent extra,
 * turning its self-pay fraction into a whole percentage. The back button closes the screen, and
 * the share button is bound under module code "csybyp".
 */
package com.ixlavik.intelligenceportal.activity.city.citymedicine;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.city.citymedic.MedicineEntity;

import java.math.BigDecimal;

public class MedicineDetailActivity extends BaseActivity {

    private TextView commodity_name, pay_category, universal_name,
	    callout_formulation, is_sale, self_pay, medicine_remark,
	    textTitle;
    private RelativeLayout btnLeft;

    private MedicineEntity medicine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.medicine_detail);
	// The extra must be present; a null medicine throws at the first setText below.
	medicine = (MedicineEntity) getIntent().getSerializableExtra("medicine");
	commodity_name = (TextView) findViewById(R.id.commodity_name);
	pay_category = (TextView) findViewById(R.id.pay_category);
	self_pay = (TextView) findViewById(R.id.self_pay);
	universal_name = (TextView) findViewById(R.id.universal_name);
	callout_formulation = (TextView) findViewById(R.id.callout_formulation);
	is_sale = (TextView) findViewById(R.id.is_sale);
	medicine_remark = (TextView) findViewById(R.id.medicine_remark);
	btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
	textTitle = (TextView) findViewById(R.id.text_title);

	// Text fields are shown as they come, and only the pay proportion is converted.
	commodity_name.setText(medicine.getMediName());
	universal_name.setText(medicine.getCommonName());
	callout_formulation.setText(medicine.getMarkType());
	pay_category.setText(medicine.getPayType());
	// getPayPropo must hold a decimal fraction; a null or non-numeric value throws here. The percentage
	// is truncated: 0.2 becomes "20%", and 0.155 becomes "15%".
	double pay = Double.parseDouble(medicine.getPayPropo());
	int ab = BigDecimal.valueOf(pay).movePointRight(2).intValue();
	self_pay.setText(ab + "%");
	is_sale.setText(medicine.getIsMediShow());
	medicine_remark.setText(medicine.getRemark());

	textTitle.setText("药品详情");
	btnLeft.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Tracker.onClick(v);
		finish();
	    }
	});

	// The same "csybyp" code is passed to RecordManager when MedicineMainActivity is left.
	ShareHelper.getInstance().bindShareButton(this, "csybyp");

	updateStatusBar(findViewById(R.id.layout),getResources()
		.getColor(R.color.titlebar_bgcolor),true);
    }
}

/*
 * Builds a summary of the shared items passed in the intent, lets the user collect recipient email
 * addresses, and sends an HTML email built from the summary, the link and a note. onCreate reads
 * the intent extras, puts an autocomplete field in the list footer, and writes the item summary
 * into content. Each text change refills the suggestion adapter through autoAddEmails. Picking a
 * suggestion or pressing Enter validates the address and adds it to the recipient adapter. The
 * send button passes the assembled body and the addresses to a new SendEmailOperate, and
 * onResponse forwards server replies to that operate.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.AutoTextViewAdapter;
import com.galnovik.android.melridex.adapter.LinkEmailAdapter;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.operate.SendEmailOperate;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;

public class LinkEmailActivity extends BaseHttpActivity implements TextWatcher, View.OnClickListener, FinishCallback {
	/**
	 * Plain-text summary built in onCreate; onClick later turns it into the HTML email body
	 * through assemblyContent.
	 */
	String content;
	String url;
	/**
	 * Passed as AuthCode to assemblyContent; when the intent carries no "password" extra it is
	 * null and the extraction-code block is left out.
	 */
	String password;
	private WaitDialog waitDialog;
	LinkEmailAdapter adapter;
	/**
	 * Candidate domains for autoAddEmails; their order here is the order of the suggestions.
	 */
	private static final String[] emailSuffix = { "@qq.com", "@163.com", "@126.com", "@gmail.com", "@sina.com",
	        "@hotmail.com", "@yahoo.cn", "@sohu.com", "@foxmail.com", "@139.com", "@yeah.net", "@vip.qq.com",
	        "@vip.sina.com" };
	private AutoCompleteTextView autoview;
	/**
	 * Backs the dropdown; its mList is changed directly and cleared before each refill.
	 */
	private AutoTextViewAdapter adp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_link_to_email);
		waitDialog = new WaitDialog(this);
		Intent intent = getIntent();
		String[] names = intent.getStringArrayExtra("names");
		String[] types = intent.getStringArrayExtra("types");
		url = intent.getStringExtra("url");
		password = intent.getStringExtra("password");
		
		// This view becomes the ListView footer, so the input row always sits below the addresses
		// already added.
		View editTextView = getLayoutInflater().inflate(R.layout.ls_edit_text, null);
		autoview = (AutoCompleteTextView)editTextView.findViewById(R.id.lw_edittext);
		autoview.setDropDownBackgroundResource(R.drawable.ls_mail_scroll_bg);
		adp = new AutoTextViewAdapter(this);
		autoview.setAdapter(adp);
		autoview.setThreshold(2);//输入两个字符后提示  
		autoview.addTextChangedListener(this);// 监听输入变化
		autoview.setFocusable(true); 
		autoview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // The suggestion row is read as a TextView, and its trimmed text is the address
                // that gets added.
                String email = ((TextView) view).getText().toString().trim();
                // getPosition returns 0 or more when the address is already in the list, so a
                // duplicate shows a message and is not added.
                if (adapter.getPosition(email)>=0) {
                	Utils.MessageBox(LinkEmailActivity.this, "联系人已添加");
                	return;
                }
                if (!Utils.isEmail(email)) {
                	Utils.MessageBox(LinkEmailActivity.this, "请输入正确的email格式");
                	return;
                }
                adapter.add(email);
                // setText("") fires afterTextChanged, which reopens the dropdown; clearing mList
                // and dismissing afterwards leaves the dropdown closed and empty.
                autoview.setText("");
                adp.mList.clear();
                autoview.dismissDropDown();
            }
        });
		findViewById(R.id.send_share).setOnClickListener(this);
		autoview.setOnKeyListener(new View.OnKeyListener() {  
			      
			    @Override
			    public boolean onKey(View v, int keyCode, KeyEvent event) {  
			        // Enter key adds the typed address
			        if (keyCode == KeyEvent.KEYCODE_ENTER) {  
			          // Only the key-down event adds an address; the key-up event is consumed with
			          // no action, so one Enter press adds at most once.
			          if (event.getAction() != KeyEvent.ACTION_DOWN) {
			        	  return true;
			          }
			          String email = ((EditText)v).getText().toString().trim();
			          if (email == null || "".equals(email)) {
			        	  return true;
			          }
			          if (adapter.getPosition(email)>=0) {
		                  Utils.MessageBox(LinkEmailActivity.this, "联系人已添加");
		                  return true;
		              }
		              if (!Utils.isEmail(email)) {
		              	Utils.MessageBox(LinkEmailActivity.this, "请输入正确的email格式");
		              	return true;
		              }
		              adapter.add(email);
		              // setText("") runs afterTextChanged, which empties the suggestions;
		              // dismissDropDown then hides the list it reopened.
		              autoview.setText("");
		              autoview.dismissDropDown();
		              return true;  
			        }  
			        return false;  
			      }  
			      });
		listView = (ListView) findViewById(R.id.emailList);
		listView.addFooterView(editTextView);
		TextView tv_content = (TextView)findViewById(R.id.contentTV);
		tv_content.setText("");
		ArrayList<String> emails = new ArrayList<String>();
		
		adapter = new LinkEmailAdapter(LinkEmailActivity.this, emails);
        listView.setAdapter(adapter);
        content = getResources().getString(R.string.ls_lw_link_email_content);
        // The format string receives the app name and the item count; names and types are indexed
        // together, so both must be present and of equal length.
        content = String.format(content, getResources().getString(R.string.ls_app_name), String.valueOf(names.length));
        for(int i = 0; i < names.length; i++)
        {
        	String name = names[i];
        	// Type "1" marks a folder. For example, names {"a.txt","docs"} with types {"0","1"}
        	// append "   •  a.txt\n" and "   •  docs(文件夹)\n".
        	if (types[i].equals("1")) {
        		content = new StringBuilder(content).append("   •  ").append(name).append("(文件夹)\n").toString();
			}else {
				content = new StringBuilder(content).append("   •  ").append(name).append("\n").toString();
			}
        }
        tv_content.setText(content);
		
	}

	/**
	 * Escapes content and turns its newlines into <br>, so "A & B\nC" becomes "A &amp; B<br>C". It
	 * then adds the escaped url as both href and link text, the code block when AuthCode is
	 * non-null, and the quoted note.
	 */
	public String assemblyContent(String AuthCode, String url, String content, String note) {
		String newContent=TextUtils.htmlEncode(content).replace("\n", "<br>");
		StringBuffer sb=new StringBuffer(newContent);
		sb.append("<br>");
		sb.append("地址：");
		sb.append("<a href='");
		sb.append(htmlText(url));
		sb.append("' target=\"_blank\">");
		sb.append(htmlText(url));
		sb.append("</a><br><br>");	
		if (AuthCode != null) {
			sb.append("<br/>提取码:");
			sb.append(htmlText(AuthCode));
			sb.append("<br/>");
		}
		sb.append("好友附言：“");
		sb.append(htmlText(note));
		sb.append("”");
		sb.append("<br/>【示例门户】http://www.portal.example");
		return sb.toString();
	}

	/**
	 * A null input gives null back instead of throwing.
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
	ListView listView;
	SendEmailOperate operate;
	//根据输入补全邮箱后缀，填充提示列表
	private void autoAddEmails(String editstr) {  
	    if (editstr.length() > 0) {  
	          
	        for (int i = 0; i < emailSuffix.length; i++) {  
	            if (editstr.contains("@")) {  
	                String e = editstr.substring(editstr.indexOf("@") + 1,  
	                        editstr.length());  
	                if (emailSuffix[i].contains(e)) {  
	                    String s = editstr.substring(0, editstr.indexOf("@"))  
	                            + emailSuffix[i];  
	                    adp.mList.add(s);  
	                }  
	            } else {  
	                String s = editstr + emailSuffix[i];  
	                adp.mList.add(s);  
	            }  
	        }  
	          
	    }  
	}

	@Override
	public void onResponse(int what, Bundle extras, boolean response, String zeusTransactionID, Object returnData,
			MelridexServerException e) {
		// operate is null until the first send, so responses that arrive before then are dropped.
		if (operate != null) {
			operate.onResponse(what, extras, response, zeusTransactionID, returnData, e);
		}
	}
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
			case R.id.send_share:
			{
				// With no recipients nothing is sent.
				if (adapter.getCount() <= 0) {
					return;
				}
				EditText et = (EditText)findViewById(R.id.etMessage);
				String message = et.getText().toString();
				String emailTemplate = assemblyContent(password, url, content, message);
				// Each press creates a new operate, so onResponse forwards only to the latest
				// send.
				operate = new SendEmailOperate(LinkEmailActivity.this, LinkEmailActivity.this);
				Bundle data = new Bundle();
				data.putString("content", emailTemplate);
				String[] emails = new String[adapter.getDatas().size()];
				data.putStringArray("emails", adapter.getDatas().toArray(emails));
				operate.execute(data);
				break;
			}
		}
	}
	@Override
	public void initMHandler() {
		
	}
	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		
	}
	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		
	}
	@Override
	public void afterTextChanged(Editable editable) {
		
		String edit = editable.toString();
		// The list is cleared first, so the suggestions reflect only the current text; the
		// dropdown is shown even when no suggestion remains.
		adp.mList.clear();
	    if (edit.length() > 0) {  
	    	
	    	autoAddEmails(edit);
	    }
	      
	    adp.notifyDataSetChanged();  
	    autoview.showDropDown();
	}
	@Override
	public void doFinish() {
		// FinishCallback hook; it closes this screen.
		super.finish();
		
	}
}

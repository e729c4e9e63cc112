/*
 * Lists departments and users together, choosing each row's icon, arrow and head-click target by
 * the runtime type of its Bean. Tapping a department's icon opens DepartmentCardActivity with the
 * Department in the "Depart" extra. Tapping a user's icon opens RtxPersonCardsActivity with the
 * user id in "userId". The list is held by reference, so a list passed to setData or changed from
 * outside appears only after the adapter is notified.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Department;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.DepartmentCardActivity;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxPersonCardsActivity;

import java.util.ArrayList;

public class DepartmentAdapter extends BaseAdapter
{
  Context context;
  private ArrayList<Bean> datas;

  public DepartmentAdapter(Context context, ArrayList<Bean> datas)
  {
    this.context = context;
    this.datas = datas;
  }

  /**
   * Returns the held list itself. Edits made through it change what the adapter shows once
   * notifyDataSetChanged runs.
   */
  public ArrayList<Bean> getData()
  {
    return this.datas;
  }

  public int getCount()
  {
    return this.datas.size();
  }

  public Bean getItem(int position)
  {
    return this.datas.get(position);
  }

  public long getItemId(int position)
  {
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Rows are recycled without a holder, so each branch below resets the name, icon, arrow and
    // click listener. A Bean that is neither type keeps whatever the recycled row last showed.
    if (convertView == null)
      convertView = LayoutInflater.from(this.context).inflate(R.layout.gp_department_item, null);
    ImageView headView = (ImageView)convertView.findViewById(R.id.head);
    TextView nameView = (TextView)convertView.findViewById(R.id.name);
    ImageView arrowView = (ImageView)convertView.findViewById(R.id.arrow);
    Bean bean = getItem(position);
    if ((bean instanceof Department))
    {
      // Final so the click listener below captures this row's department rather than whatever the
      // row is later rebound to.
      final Department department = (Department)bean;
      nameView.setText(department.getName());
      headView.setImageResource(R.drawable.gp_zhuzhi);
      arrowView.setImageResource(R.drawable.gp_open_arrow);
      headView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          Intent intent = new Intent(DepartmentAdapter.this.context, DepartmentCardActivity.class);
          intent.putExtra("Depart", department);
          DepartmentAdapter.this.context.startActivity(intent);
        }
      });
    }
    else if ((bean instanceof UserInfo))
    {
      final UserInfo user = (UserInfo)bean;
      nameView.setText(user.getName());
      headView.setImageBitmap(CommonUtil.getRoundedCornerBitmap(CommonUtil.createHead(this.context
        .getResources(), user.getHeadID(), user.getId())));
      // A transparent resource hides the arrow, which a recycled department row would otherwise
      // still show.
      arrowView.setImageResource(android.R.color.transparent);
      headView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          Intent intent = new Intent(DepartmentAdapter.this.context, RtxPersonCardsActivity.class);
          intent.putExtra("userId", user.getId());
          DepartmentAdapter.this.context.startActivity(intent);
        }
      });
    }
    return convertView;
  }

  /**
   * Replaces the reference only. Callers must call notifyDataSetChanged for the list to redraw.
   */
  public void setData(ArrayList<Bean> datas)
  {
    this.datas = datas;
  }
}

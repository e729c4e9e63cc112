/*
 * Backs a photo picker grid. Each cell shows a thumbnail for one path in the photo list, plus a
 * toggle that is checked when that path matches a page in the selected list. The adapter is the
 * click listener for every toggle, and it turns each click into an OnItemClickListener callback
 * carrying the position, path and new checked state. Nothing here changes the selection, so the
 * listener must update the shared selected list before later rebinds can show it.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import cn.velnonia.data.infos.InsidePage;
import cn.velnonia.tools.ImageManager2;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;

public class AlbumViewAdapter extends BaseAdapter
  implements View.OnClickListener
{
  private Context context;
  private LayoutInflater mInflater;
  private OnItemClickListener mOnItemClickListener;
  /**
   * Photo paths shown by the grid. The list passed in is kept as is and later refilled in place by
   * setPhotosList, so the caller's list changes too.
   */
  private ArrayList<String> mPhotos;
  private ArrayList<InsidePage> mSelectedPhotos;

  public AlbumViewAdapter(Context context, ArrayList<String> mPhotos, ArrayList<InsidePage> mSelectedPhotos)
  {
    this.context = context;
    this.mInflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
    this.mPhotos = mPhotos;
    this.mSelectedPhotos = mSelectedPhotos;
  }

  /**
   * Compares each selected page's path with equals in a linear scan, so the cost grows with the
   * selection on every bound cell. An empty selection returns false.
   */
  private boolean isInSelectedDataList(String path)
  {
    for (int i = 0; i < this.mSelectedPhotos.size(); i++)
    {
      if (this.mSelectedPhotos.get(i).getPagePath().equals(path))
        return true;
    }
    return false;
  }

  public int getCount()
  {
    if (this.mPhotos != null)
      return this.mPhotos.size();
    return 0;
  }

  public Object getItem(int position)
  {
    return null;
  }

  public long getItemId(int position)
  {
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      convertView = this.mInflater.inflate(R.layout.gp_select_imageview, parent, false);
      holder = new ViewHolder();
      holder.mPic = ((ImageView)convertView.findViewById(R.id.image_view));
      holder.mToggleButton = ((ToggleButton)convertView.findViewById(R.id.toggle_button));
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    ImageManager2.from(this.context).displayImage(holder.mPic, this.mPhotos.get(position), R.drawable.gp_camera_default, 100, 100);
    // Tag and checked state are reset on every bind because a recycled view still carries the
    // previous cell's position and selection.
    holder.mToggleButton.setTag(Integer.valueOf(position));
    holder.mToggleButton.setOnClickListener(this);
    if (isInSelectedDataList(this.mPhotos.get(position)))
      holder.mToggleButton.setChecked(true);
    else
      holder.mToggleButton.setChecked(false);
    return convertView;
  }

  public void onClick(View view)
  {
    if ((view instanceof ToggleButton))
    {
      ToggleButton button = (ToggleButton)view;
      // The ToggleButton has already flipped by the time onClick runs, so isChecked gives the
      // state after this click.
      int position = ((Integer)button.getTag()).intValue();
      if ((this.mPhotos != null) && (this.mOnItemClickListener != null) && (position < this.mPhotos.size()))
        this.mOnItemClickListener.onItemClick(button, position, this.mPhotos.get(position), button.isChecked());
    }
  }

  public void setOnItemClickListener(OnItemClickListener listener)
  {
    this.mOnItemClickListener = listener;
  }

  public void setPhotosList(ArrayList<String> photos)
  {
    // Clearing before copying means that passing the adapter's own list leaves it empty.
    this.mPhotos.clear();
    this.mPhotos.addAll(photos);
    notifyDataSetChanged();
  }

  public class ViewHolder
  {
    public ImageView mPic;
    public ToggleButton mToggleButton;

    public ViewHolder()
    {
    }
  }

  public static abstract interface OnItemClickListener
  {
    public abstract void onItemClick(ToggleButton button, int position, String path, boolean checked);
  }
}

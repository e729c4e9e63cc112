/*
 * Feeds a grid of pages, drawing each page's path as a thumbnail; the special path "gp_addimg" is
 * drawn as a bundled add-image tile. setHideItem blanks one cell and redraws. reorderItems moves a
 * page and relabels the pages it passes so each label stays in step with its index. Upload
 * progress arrives through mHandler, whose messages find the cell with getViewByPosition and
 * change its progress bar or retry icon.
 */
package cn.velnonia.custom.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velnonia.custom.ui.DragGridView;
import cn.velnonia.data.infos.InsidePage;
import cn.velnonia.tools.ImageManager2;
import cn.velnonia.workgroup.R;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint({"NewApi"})
public class DragGridAdapter extends BaseAdapter
  implements DragGridBaseAdapter
{
  // -1 matches no position, so no cell is hidden until setHideItem is called.
  private int mHidePosition = -1;
  // Updates the upload progress bar and retry icon of a grid item (arg1 = position, obj = grid view).
  public Handler mHandler = new Handler()
  {
    public void handleMessage(Message message)
    {
      // The message's what picks the change: 1 shows the bar at arg2 progress and hides retry, 2
      // hides the bar, 3 hides retry and 4 shows retry.
      switch (message.what)
      {
      case 1:
        {
          ProgressBar progressBar = (ProgressBar)getViewByPosition(message.arg1, (DragGridView)message.obj, R.id.rProgressBar);
          progressBar.setProgress(message.arg2);
          progressBar.setVisibility(View.VISIBLE);
          ((ImageView)getViewByPosition(message.arg1, (DragGridView)message.obj, R.id.reUpload)).setVisibility(View.GONE);
          break;
        }
      case 2:
        {
          ((ProgressBar)getViewByPosition(message.arg1, (DragGridView)message.obj, R.id.rProgressBar)).setVisibility(View.GONE);
          break;
        }
      case 3:
        {
          ((ImageView)getViewByPosition(message.arg1, (DragGridView)message.obj, R.id.reUpload)).setVisibility(View.GONE);
          break;
        }
      case 4:
        {
          ((ImageView)getViewByPosition(message.arg1, (DragGridView)message.obj, R.id.reUpload)).setVisibility(View.VISIBLE);
          break;
        }
      default:
        break;
      }
      super.handleMessage(message);
    }
  };
  private Context context;
  private ArrayList<InsidePage> list;
  private LayoutInflater mInflater;

  public DragGridAdapter(Context context, ArrayList<InsidePage> list)
  {
    this.context = context;
    this.list = list;
    this.mInflater = LayoutInflater.from(context);
  }

  // Swaps in a new list reference without notifying. The grid shows it after notifyDataSetChanged.
  public void addData(ArrayList<InsidePage> list)
  {
    this.list = list;
  }

  public int getCount()
  {
    return this.list.size();
  }

  public InsidePage getItem(int position)
  {
    return this.list.get(position);
  }

  public long getItemId(int position)
  {
    // Positions double as ids, so after reordering an id follows the slot, not the page.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A new cell is inflated on every call and convertView is not reused, so the INVISIBLE state
    // set on the hidden cell never carries over to another position.
    View itemView = this.mInflater.inflate(R.layout.gp_grid_item, null);
    ImageView imageView = (ImageView)itemView.findViewById(R.id.item_image);
    TextView textView = (TextView)itemView.findViewById(R.id.item_text);
    InsidePage page = getItem(position);
    // The path "gp_addimg" marks the add tile, which is decoded from resources and cropped to 90
    // by 90 instead of loaded like a page image.
    if (page.getPagePath().equals("gp_addimg"))
      imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactoryInstrumentation.decodeResource(this.context.getResources(), R.drawable.gp_addimg), 90, 90));
    else
      ImageManager2.from(this.context).displayImage2(imageView, page.getPagePath(), 90, 90);
    textView.setText(page.getPage());
    if (position == this.mHidePosition)
      itemView.setVisibility(View.INVISIBLE);
    return itemView;
  }

  public View getViewByPosition(int position, AbsListView listView, int viewId)
  {
    int first = listView.getFirstVisiblePosition();
    int last = first + listView.getChildCount() - 1;
    View itemView;
    // Positions outside the visible range have no child view, so the adapter builds a fresh,
    // unattached cell and the lookup still returns a view.
    if ((position < first) || (position > last))
      itemView = listView.getAdapter().getView(position, null, listView);
    else
      itemView = listView.getChildAt(position - first);
    return itemView.findViewById(viewId);
  }

  // Moves the item step by step to its new position, relabelling the page numbers of each swapped pair.
  public void reorderItems(int from, int to)
  {
    // Moving from 1 to 3: the first pass labels index 1 with 3 and index 2 with 2, then swaps
    // them. The second pass labels index 2 with 4 and index 3 with 3, then swaps again. The moved
    // page ends at index 3 labelled 4, so every touched page reads its index plus one.
    InsidePage moved = this.list.get(from);
    if (from < to)
    {
      for (; from < to; from++)
      {
        this.list.get(from).setPage("第" + (from + 2) + "页");
        this.list.get(from + 1).setPage("第" + (from + 1) + "页");
        Collections.swap(this.list, from, from + 1);
      }
    }
    else if (from > to)
    {
      // Moving back from 3 to 1 mirrors this: at each step the moved page gets its new index plus
      // one, ending at index 1 labelled 2.
      for (; from > to; from--)
      {
        this.list.get(from).setPage("第" + from + "页");
        this.list.get(from - 1).setPage("第" + (from + 1) + "页");
        Collections.swap(this.list, from, from - 1);
      }
    }
    // When from equals to, neither loop runs and this write puts the same page back.
    this.list.set(to, moved);
  }

  public void setHideItem(int mHidePosition)
  {
    // Redraws at once so the hidden cell changes right away. Passing -1 shows all cells again.
    this.mHidePosition = mHidePosition;
    notifyDataSetChanged();
  }
}

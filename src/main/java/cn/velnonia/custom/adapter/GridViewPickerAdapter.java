/*
 * Fills an image picker grid with the files of one directory and lets the user select images into
 * a static list of full paths shared by every instance. convert sizes each cell to a third of the
 * screen width, opens a full view when an image is tapped, and toggles selection when its marker
 * is tapped. It then reports the new count through OnPriceClickListener. The limit is nine images,
 * or a single one when ImagePickerActivity.from is "head". lastview and lastTime remember the most
 * recent pick so head mode can undo it.
 */
package cn.velnonia.custom.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.velnonia.tools.ViewHolder;
import cn.velnonia.workgroup.ImagePickerActivity;
import cn.velnonia.workgroup.ImageShowerActivity;
import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class GridViewPickerAdapter extends CommonAdapter<String> {
    /**
     * Static, so selections survive when the adapter is rebuilt for another directory, and clear()
     * empties it for all instances; each entry is the directory, "/" and the file name.
     */
    public static List<String> mSelectedImage = new LinkedList<String>();

    public int selectedCount = 0;

    /**
     * Holder and path of the most recently added image, used only in head mode to unmark and
     * remove the previous pick.
     */
    private ViewHolder lastview;
    private String lastTime = "";

    private String mDirPath;

    private Context context;

    private OnPriceClickListener onPriceClickListener;

    public GridViewPickerAdapter(Context context, List<String> mDatas,
                                 int itemLayoutId, String mDirPath, OnPriceClickListener onPriceClickListener) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = mDirPath;
        this.context = context;
        this.onPriceClickListener = onPriceClickListener;
    }

    /**
     * Resets the shared selection and last path; lastview keeps its holder.
     */
    public void clear() {
        mSelectedImage.clear();
        lastTime = "";
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        // 设置no_pic
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Placeholders are set first so a recycled cell shows no old picture while the real image
        // loads.
        helper.setImageResource(R.id.id_item_image_picker,
                R.drawable.gp_pictures_no);
        // 设置no_selected
        helper.setImageResource(R.id.id_item_select,
                R.drawable.gp_picture_unselected);
        // 设置图片
        helper.setImageByUrl(R.id.id_item_image_picker, mDirPath + "/" + item);


        final ImageView mImageView = (ImageView) helper
                .getView(R.id.id_item_image_picker);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        // Three cells per row width; on a screen 1080 pixels wide each cell is 360 by 360.
        layoutParams.width = screenWidth / 3;
        layoutParams.height = screenWidth / 3;
        mImageView.setLayoutParams(layoutParams);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                try {
                    Intent intent = new Intent(context,ImageShowerActivity.class);
                    intent.putExtra("imgName",mDirPath + "/" + item);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mSelect.setOnClickListener(new View.OnClickListener() {
            private  int numb = 0;

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.gp_picture_unselected);
                } else if(mSelectedImage.size() > 0){// 未选择该图片
                    // In head mode a new pick proceeds only once a previous pick is remembered;
                    // outside head mode the count limit below applies.
                    if (lastview != null || !"head".equals(ImagePickerActivity.from)) {
                        //头像模式下一次只能选择一张
                        if ("head".equals(ImagePickerActivity.from)) {
                            // Head mode unmarks and removes the previous pick without adding the
                            // tapped image. With one image selected, the first tap clears it and a
                            // second tap selects the new one.
                            ImageView imageView = (ImageView) lastview.getView(R.id.id_item_select);
                            imageView.setImageResource(R.drawable.gp_picture_unselected);
                            mSelectedImage.remove(lastTime);
                            Toast.makeText(context, "一次只可以选择上传一张头像", Toast.LENGTH_SHORT).show();
                        } else if(mSelectedImage.size() < 9) {
                            // 未添加，则添加进去
                            mSelectedImage.add(mDirPath + "/" + item);
                            lastTime = mDirPath + "/" + item;
                            mSelect.setImageResource(R.drawable.gp_pictures_selected);
                            lastview = helper;
                        }else if(mSelectedImage.size() >= 9){
                            Toast.makeText(context, "最多选择九张图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    // 未添加，则添加进去
                    mSelectedImage.add(mDirPath + "/" + item);
                    lastTime = mDirPath + "/" + item;
                    mSelect.setImageResource(R.drawable.gp_pictures_selected);
                    lastview = helper;
                }
                // The count is sent after every tap, including taps that changed nothing.
                if (onPriceClickListener != null) {
                    numb= mSelectedImage.size();
                    onPriceClickListener.onChangeData(numb);
                }
            }

        });

        // Cells start unselected above, so a recycled cell whose path is in the selection is
        // marked again here.
        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.drawable.gp_pictures_selected);
        }

    }

    public interface OnPriceClickListener {
        public void onChangeData(int count);
    }
}

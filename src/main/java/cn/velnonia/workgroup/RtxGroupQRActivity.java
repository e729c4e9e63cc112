/*
 * Shows a group's QR code screen for the Group passed in the "GroupInfo" extra: name, avatar, a
 * 260×260 QR bitmap whose text ends with the group's invite code, and a share button. An avatar
 * head id containing "http" is loaded straight by ImageLoader. Otherwise a composite avatar is
 * looked up in the memory cache, then the disk cache, under BitmapUtil.imagekey. Only when both
 * miss is it built by getArrayImage, which loads member images one at a time, merges them and
 * stores the result in both caches. showShare builds its links from the same invite code.
 */
package cn.velnonia.workgroup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.Group;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.BitmapUtil;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.QRCodeUtil;
import com.ixlavik.intelligenceportal.activity.tool.onekeyshare.OnekeyShare;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RtxGroupQRActivity extends RtxBaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleName;
    private TextView leftTv;
    private ImageView rightTv;
    private Group group;
    private TextView groupName;
    private ImageView ivHead;
    private ImageView ivQR;
    private ImageView right_share;
    private SwipeHelper mSwipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_group_qr);
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        // The extra must be present; initViews reads the group's name and invite code right away.
        group = (Group) getIntent().getSerializableExtra("GroupInfo");
        initViews();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }

    @Override
    public void processMessage(Message msg) {

    }

    private void initViews() {

        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("群二维码");
        backIcon= (ImageView) findViewById(R.id.backIcon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);
        groupName = (TextView) findViewById(R.id.gp_groupname);
        groupName.setText(group.getName());
        ivHead = (ImageView) findViewById(R.id.head);
        // A null head id becomes empty, so the contains check cannot throw and the
        // composite-avatar path is taken.
        String headid;
        if (group.getHeadID() != null) {
            headid = group.getHeadID();
        } else {
            headid = "";
        }
        if (!headid.contains("http")) {
            // The default drawable shows at once and stays if no cached or built avatar replaces
            // it.
            ivHead.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gp_groups));
            String imagekey = BitmapUtil.imagekey(this, group.getId());
            // The memory cache is checked before the disk cache; a hit at either level skips
            // loading member images.
            Bitmap imageBitmap = ImageLoader.getInstance().getMemoryCache().get(imagekey);
            if (imageBitmap != null) {
                ivHead.setImageBitmap(imageBitmap);
            } else {
                File file = ImageLoader.getInstance().getDiskCache().get(imagekey);
                // A missing or zero-length cache file counts as a miss.
                if (file != null && file.exists() && file.length() > 0) {
                    Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
                    ivHead.setImageBitmap(bmp);
                } else {
                    ArrayList<String> listpic = BitmapUtil.getlistHead(this, group.getId());
                    // With no member image addresses there is nothing to merge, so the default
                    // drawable stays.
                    if (listpic.size() == 0) {
                        ivHead.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gp_groups));
                    } else {
                        ArrayList<Bitmap> imageArray = new ArrayList<>();
                        // Starts the chain at index 0 with an empty list that collects the loaded
                        // bitmaps.
                        getArrayImage(listpic, ivHead, 0, imageArray, imagekey);
                    }
                }
            }
        } else {
            ImageLoader.getInstance().displayImage(headid, ivHead, CommonUtil.Groupoptions);
        }
        ivQR = (ImageView) findViewById(R.id.qr);
        // The invite code is appended to the fixed share address, which is encoded into a 260×260
        // pixel bitmap.
        Bitmap qrBitmap = QRCodeUtil.createQRCodeBitmap(
                "http://www.share.example?qt=&qid=&v=1&met=&ts=&uid=&in=&qr=" + group.getInviteCode(), 260, 260);
        ivQR.setImageBitmap(qrBitmap);

        right_share=(ImageView) findViewById(R.id.right_share);
        right_share.setVisibility(View.VISIBLE);
        // The share icon is made visible here and routed to showShare by onClick.
        right_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.backIcon) {
            finish();

        } else {
            if(viewId==R.id.right_share){
                showShare();
            }
        }
    }

    /**
     * Loads listpic[current] asynchronously; each callback either calls itself again with current
     * + 1 or, at the last index, merges the collected bitmaps into iconhead. The loads run one
     * after another, so imageBit keeps list order. For example, with three addresses where the
     * second fails, imageBit holds the first and third, and the merge happens at index 2. listpic
     * must be non-empty and current a valid index.
     */
    public void getArrayImage(final List<String> listpic, final ImageView iconhead, final int current,
            final ArrayList<Bitmap> imageBit, final String imagekey) {
        ImageLoader.getInstance()
                .loadImage(listpic.get(current), CommonUtil.Groupop, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage == null) {
                            return;
                        }
                        imageBit.add(loadedImage);
                        if (current == listpic.size() - 1) {
                            Bitmap bitmap = BitmapUtil.mergeBitmap(iconhead, imageBit);
                            try {
                                // Caching under imagekey lets the next visit hit the memory or
                                // disk cache; a disk IOException is only printed, and the merged
                                // bitmap is still shown.
                                ImageLoader.getInstance().getMemoryCache().put(imagekey, bitmap);
                                ImageLoader.getInstance().getDiskCache().save(imagekey, bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            iconhead.setImageBitmap(bitmap);
                        } else {
                            getArrayImage(listpic, iconhead, current + 1, imageBit, imagekey);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // A failure before the last index skips that image; at the last index
                        // whatever was gathered is merged, and a null merge leaves the default
                        // drawable.
                        if (current == listpic.size() - 1) {
                            Bitmap bitmap = BitmapUtil.mergeBitmap(iconhead, imageBit);
                            if (bitmap == null) {
                                iconhead.setImageResource(R.drawable.gp_groups);
                            } else {
                                try {
                                    ImageLoader.getInstance().getMemoryCache().put(imagekey, bitmap);
                                    ImageLoader.getInstance().getDiskCache().save(imagekey, bitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                iconhead.setImageBitmap(bitmap);
                            }
                        } else {
                            getArrayImage(listpic, iconhead, current + 1, imageBit, imagekey);
                        }
                    }
                });
    }


    /**
     * Opens the share panel with SSO authorization turned off; the title link, the content link
     * and the site link all carry the same invite code.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        //关闭sso授权

        oks.setTitle("我的南京");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("https://m.share.example:11133/WorkOA/WebRoot/html/code/index.html?qr=" + group.getInviteCode());
        // text是分享文本
        oks.setText("群二维码");
        oks.setUrl("https://m.share.example:11133/WorkOA/WebRoot/html/code/index.html?qr=" + group.getInviteCode());
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://www.share.example/images/02.png");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("https://m.share.example:11133/WorkOA/WebRoot/html/code/index.html?qr=" + group.getInviteCode());
        // 启动分享GUI
        oks.show(this);
    }
}

/*
 * Shows files in a RecyclerView, picks an icon from the file name's extension and wires two
 * actions per row. The send button hands the file's uri to the hosting FileManagementActivity for
 * upload, and tapping the row opens the file through FileUtils. Both click handlers report the
 * click to the tracker first. The adapter reads from the list it was given, so that list's size
 * and order define the rows.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.FileInfo;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.workgroup.FileManagementActivity;
import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.util.ArrayList;

public class FileRecyclerViewAdapter extends RecyclerView.Adapter<FileRecyclerViewAdapter.ViewHolder> {
    private ArrayList<FileInfo> arrayList;
    /**
     * Must be a FileManagementActivity, because the send button casts it to that type.
     */
    private Context context;

    public FileRecyclerViewAdapter(Context context, ArrayList<FileInfo> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }


    /**
     * Looks up each row's views once when the holder is created, so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_file;
        TextView tv_filename;
        TextView tv_filesize;
        ConstraintLayout cl_file;
        Button bt_sendfile;

        public ViewHolder(View view) {
            super(view);
            iv_file = (ImageView) view.findViewById(R.id.iv_file);
            tv_filename = (TextView) view.findViewById(R.id.tv_filename);
            tv_filesize = (TextView) view.findViewById(R.id.tv_filesize);
            bt_sendfile = (Button) view.findViewById(R.id.bt_sendfile);
            cl_file = (ConstraintLayout) view.findViewById(R.id.cl_file);
        }
    }


    @NonNull
    @Override
    public FileRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, as RecyclerView adds the row itself but
        // the parent's layout params are still needed.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_file, parent, false);
        FileRecyclerViewAdapter.ViewHolder holder = new FileRecyclerViewAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FileInfo fileInfo = arrayList.get(position);
        String name = fileInfo.getName();
        holder.tv_filename.setText(name);
        holder.tv_filesize.setText(fileInfo.getFileSize());

        // Matching is case-sensitive and by suffix: "report.docx" gets the doc icon, while
        // "REPORT.PDF" falls through to the default.
        if (name.endsWith(".doc") || name.endsWith(".docx")) {
            holder.iv_file.setBackgroundResource(R.drawable.gp_pic_doc);
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            holder.iv_file.setBackgroundResource(R.drawable.gp_pic_xls);

        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            holder.iv_file.setBackgroundResource(R.drawable.gp_pic_ppt);

        } else if (name.endsWith(".pdf")) {
            holder.iv_file.setBackgroundResource(R.drawable.gp_pic_pdf);

        } else {
            holder.iv_file.setBackgroundResource(R.drawable.gp_pic_default);
        }

        // New listeners are set on each bind, so a reused holder acts on the file currently bound,
        // captured in the final fileInfo.
        holder.bt_sendfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                FileManagementActivity activity =  (FileManagementActivity)context;
                Intent intent = new Intent();
                // The uri travels under the key "path", and upLoadFile receives 1 as its second
                // argument.
                intent.putExtra("path",fileInfo.getFileUri());
                activity.upLoadFile(intent,1);
            }
        });

        holder.cl_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The file is opened from a File built directly on the stored uri string, so that
                // value must work as a filesystem path.
                Log.i("fileInfo",fileInfo.getFileUri());
                FileUtils.openFileByPath(context,new File(fileInfo.getFileUri()));
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


}

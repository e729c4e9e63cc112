/*
 * Supplies a grid of emoji images from an array of tag strings. Each tag is turned into a drawable
 * field name, its id is read reflectively from the app's drawable resource class, and the image is
 * shown in a reused grid cell over a selection background.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velnonia.workgroup.R;

import java.lang.reflect.Field;

public class EmojAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected String[] infos;
    private Context context;


    /**
     * The array is held by reference, so its length and order define the cells.
     */
    public EmojAdapter(Context c, String[] infos, boolean isInit) {
        this.context = c;
        inflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.length;
    }

    @Override
    public String getItem(int position) {
        return infos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // A new cell is inflated only when the grid offers no view to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gp_emotion_grid_view,
                    null);
        }
        String emoj = getItem(position);
        // Strips the square brackets and lowercases, so an entry "[Smile]" becomes the field name
        // "emoji_smile".
        emoj = "emoji_" + emoj.replace("[","").replace("]","").toLowerCase();
        ImageView iv = convertView.findViewById(R.id.appicon);
        iv.setAdjustViewBounds(true);
        // Cell params are reapplied on every bind so the image fills its grid cell.
        iv.setLayoutParams(new AbsListView.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT)));
        try {
            // drawable ids are looked up by name in the R class
            Class resClass = Class.forName("cn.velnonia.workgroup.R$drawable");
            Field field = resClass.getField(emoj);
            // The field is a static int, so the object passed to getInt is ignored and the value
            // read is the resource id.
            iv.setImageResource(field.getInt(field));
        }catch (Exception e){
            // An entry with no matching field logs the exception and clears the image, and the
            // row is still returned.
            e.printStackTrace();
            iv.setImageDrawable(null);
        }

        // The selector background is set after the image, so it applies whether or not the lookup
        // succeeded.
        iv.setBackgroundResource(R.drawable.gp_menu_select);

        return convertView;
    }

}

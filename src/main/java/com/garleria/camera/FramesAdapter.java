/*
 * Supplies the frame picker list from three parallel static arrays read at the same position: an
 * asset path per frame, its icon drawable and its name string. getItem returns the path, which is
 * null at position 0 for no frame. getView shows the icon and name and highlights the position set
 * by setSelection, reusing the filter row layout.
 */
package com.garleria.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class FramesAdapter extends BaseAdapter {

    /**
     * Its length sets getCount, so mFrameIcon and mFrameName need at least as many entries or
     * getView throws ArrayIndexOutOfBoundsException. For example, adding an eleventh path without
     * an icon fails at position 10.
     */
    private static String mFrames[] = {
            null,
            "frames/4.png",
            "frames/rabbit.png",
            "frames/mmmmll.png",
            "frames/cartoon.png",
            "frames/haizei_1.png",
            "frames/haizei_2.png",
            "frames/besttime.png",
            "frames/spring.png",
            "frames/toyou.png",
    };

    private static int mFrameIcon[] = {
            R.drawable.frame_none,
            R.drawable.frame_4,
            R.drawable.frame_rabbit,
            R.drawable.frame_mmmmll,
            R.drawable.frame_cartoon,
            R.drawable.frame_haizei_1,
            R.drawable.frame_haizei_2,
            R.drawable.frame_besttime,
            R.drawable.frame_spring,
            R.drawable.frame_toyou,
    };

    private static int mFrameName[] = {
            R.string.no_frame,
            R.string.frame_Gilt,
            R.string.frame_Rabbit,
            R.string.frame_Lovely,
            R.string.frame_Duola,
            R.string.frame_Luffy,
            R.string.frame_Choyba,
            R.string.frame_besttime,
            R.string.frame_spring,
            R.string.frame_toyou,
    };

    private int mSelectedPos = 0;

    @Override
    public int getCount() {
        return mFrames.length;
    }

    @Override
    public Object getItem(int position) {
        return mFrames[position];
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    public void setSelection(int pos) {
        mSelectedPos = pos;
        // Triggers getView again so the highlight moves to pos.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if(v == null) {
            // Uses the same row layout and view ids as FiltersAdapter, with rows recycled through
            // the ViewHolder tag.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, null);

            holder = new ViewHolder();
            holder.iconIv = (ImageView)v.findViewById(R.id.iv_filter_icon);
            holder.nameTv = (TextView)v.findViewById(R.id.tv_filter_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        if (mSelectedPos == position) {
            holder.iconIv.setBackgroundResource(R.drawable.bg_filter_selected);
        } else {
            holder.iconIv.setBackgroundResource(R.drawable.bg_filter);
        }

        // No null special case is needed here, since position 0 has real name and icon resources.
        holder.nameTv.setText(mFrameName[position]);
        holder.iconIv.setImageResource(mFrameIcon[position]);

        return v;
    }

    public static class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
    }
}

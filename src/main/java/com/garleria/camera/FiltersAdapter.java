/*
 * Supplies the filter picker list from a fixed, shared array of filter instances indexed by
 * position. getView binds each row's icon and name, and highlights the one position last passed to
 * setSelection. Position 0 is a null entry meaning no filter, so getView and any caller of getItem
 * must handle that case.
 */
package com.garleria.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleria.image.filter.ColorFilter;
import com.garleria.image.filter.CurveFilter;
import com.garleria.image.filter.IFilter;
import com.garleria.image.filter.LomoFilter;
import com.garleria.image.filter.MirrorFilter;
import com.garleria.image.filter.OilsFilter;
import com.garleria.image.filter.ReliefFilter;
import com.garleria.image.filter.SingleColorFilter;
import com.garleria.image.filter.SketchFilter;
import com.garleria.image.filter.SmoothFilter;
import com.garleria.image.filter.SpherizeFilter;
import com.garleria.image.filter.SunshineFilter;

public class FiltersAdapter extends BaseAdapter {

    /**
     * Static, so every adapter and any other class share these same filter objects. Index order is
     * the display order, and index 0 must stay null because getView treats position 0 as no
     * filter.
     */
    public static IFilter mFilters[] = {
            null,
            new SmoothFilter(),
            new SingleColorFilter(),
            new LomoFilter(),
            new SpherizeFilter(),
            new ReliefFilter(),
            new SunshineFilter(),
            new OilsFilter(),
            new ColorFilter(),
            new SketchFilter(),
            new CurveFilter("curves/hot.dat"),
            new MirrorFilter(),
    };

    private int mSelectedPos = 0;

    @Override
    public int getCount() {
        return mFilters.length;
    }

    @Override
    public Object getItem(int position) {
        return mFilters[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void setSelection(int pos) {
        mSelectedPos = pos;
        // Redraws the visible rows so the old highlight clears and the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Rows are inflated once and then recycled, and the ViewHolder stored as the tag saves
        // repeated findViewById lookups.
        if(v == null) {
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

        // mFilters[0] is null, so its name and icon come from resources instead of from a filter.
        if (position == 0) {
            holder.nameTv.setText(v.getContext().getString(R.string.no_filter));
            holder.iconIv.setImageResource(R.drawable.sample);
        } else {
            holder.nameTv.setText(mFilters[position].getName());
            holder.iconIv.setImageResource(mFilters[position].getIconId());
        }

        return v;
    }

    public static class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
    }
}

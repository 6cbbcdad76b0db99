/*
 * Backs a list of dictionaries with DictInfo items, drawing each row either as an installed
 * dictionary (total size and a drag handle) or as a running download (downloaded/total megabytes
 * and a percentage). The adapter keeps the caller's list object rather than a copy, so outside
 * changes to it show up on the next redraw. deleteItemAtPostion and addItemToDicts change that
 * list and refresh the view. setDataList only swaps the reference, so the list is not redrawn
 * until notifyDataSetChanged runs. Row views are recycled, and each one keeps its looked-up
 * children in a ViewHolder stored in the view's tag.
 */
package com.naver.android.globaldict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.globaldict.R;
import com.naver.android.globaldict.model.DictInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class DictsManagerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Shared with the caller; getCount reads its size directly, so this must not be null while the
     * list is shown.
     */
    private ArrayList<DictInfo> dicts;

    public DictsManagerAdapter(Context context,
                               ArrayList<DictInfo> dics) {
        this.mContext = context;
        this.dicts = dics;
    }

    public void setDataList(ArrayList<DictInfo> list) {
        this.dicts = list;
    }

    public ArrayList<DictInfo> getDataList() {
        return this.dicts;
    }

    /**
     * index must be in 0..size-1, otherwise ArrayList throws IndexOutOfBoundsException before any
     * refresh happens.
     */
    public void deleteItemAtPostion(int index) {
        this.dicts.remove(index);
        notifyDataSetChanged();
    }

    /**
     * index may be 0..size inclusive; items at and after it shift one place down.
     */
    public void addItemToDicts(int index, DictInfo dict) {
        dicts.add(index, dict);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.dicts.size();
    }

    @Override
    public Object getItem(int position) {
        return dicts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever an item before it is removed
        // or inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new view pays for inflation and findViewById; a recycled view reuses the holder
        // saved in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dicts_manager_download_edit_item, parent, false);
            holder.downloadEditItemDictLeftName = (TextView) convertView.findViewById(R.id.download_edit_item_dict_left_name);
            holder.downloadEditItemDictRightName = (TextView) convertView.findViewById(R.id.download_edit_item_dict_right_name);
            holder.downloadEditItemDictSize = (TextView) convertView.findViewById(R.id.download_edit_item_dict_size);
            holder.downloadEditItemDictDelBtn = (ImageView) convertView.findViewById(R.id.download_edit_item_del_btn_iv);
            holder.downloadEditItemDictDragger = (ImageView) convertView.findViewById(R.id.download_edit_item_dict_dragger_iv);
            holder.downloadEditItemDictPercent = (TextView) convertView.findViewById(R.id.download_edit_item_dict_percent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DictInfo dicInfo = dicts.get(position);

        // init view item
        holder.downloadEditItemDictLeftName.setText(dicInfo.getDictLeftName());
        holder.downloadEditItemDictRightName.setText(dicInfo.getDictRightName());
        // The row position is put on the delete button so a click handler can tell which item to
        // remove; it is set on every bind because a recycled view may have shown another row.
        holder.downloadEditItemDictDelBtn.setTag(position);

        // Both branches set the visibility of the dragger and the percent view, since a recycled
        // row keeps whatever the previous item left there.
        if (dicInfo.isDownloading()) {
            holder.downloadEditItemDictDragger.setVisibility(View.GONE);

            // "#.#" shows at most one fraction digit, e.g. 12.34 becomes "12.3" and 5.0 becomes
            // "5".
            DecimalFormat df = new DecimalFormat("#.#");
            holder.downloadEditItemDictSize.setText("(" + df.format(dicInfo.getDictDownloadedSize()) + "/" + df.format(dicInfo.getDictTotalSize()) + "MB" + ")");

            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(0);
            // The cast forces floating-point division; e.g. 3 of 12 MB gives 0.25, formatted as
            // "25%" with no fraction digits.
            String downloadedPercentage = nf.format((double) dicInfo.getDictDownloadedSize() / dicInfo.getDictTotalSize());
            holder.downloadEditItemDictPercent.setText(downloadedPercentage);
            holder.downloadEditItemDictPercent.setVisibility(View.VISIBLE);
        } else {
            holder.downloadEditItemDictSize.setText("(" + dicInfo.getDictSize() + "MB" + ")");
            holder.downloadEditItemDictDragger.setVisibility(View.VISIBLE);
            holder.downloadEditItemDictPercent.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView downloadEditItemDictLeftName;
        TextView downloadEditItemDictRightName;
        TextView downloadEditItemDictSize;
        ImageView downloadEditItemDictDelBtn;
        ImageView downloadEditItemDictDragger;
        TextView downloadEditItemDictPercent;
    }

}

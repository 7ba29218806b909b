/*
 * Adapts a list of AlalyzeTemperature entries to a ListView, one item_analyser_info row each
 * showing the name, maximum, minimum and average text. The list is held by reference, so callers
 * change it and then call notifyDataSetChanged for the rows to refresh.
 */
package com.selvino.mobileir.mobileirparts.analyser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.analyser.AlalyzeTemperature;

import java.util.List;

/**
 * 实时画面上分析工具的温度列表
 */
public class AnalyserInfoListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlalyzeTemperature> list;

    public AnalyserInfoListAdapter(Context context, List<AlalyzeTemperature> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, because its size is read directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as given and only a missing one is inflated. It is not attached
        // to the parent here because the ListView adds it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_analyser_info, parent, false);
        }
        // All four texts are set on every bind so a recycled row never keeps another item's
        // values. No holder caches the views, so the four lookups run on each bind.
        AlalyzeTemperature item = list.get(position);
        ((TextView) convertView.findViewById(R.id.analyser_info_name)).setText(item.getAlayzeName());
        ((TextView) convertView.findViewById(R.id.analyser_info_max)).setText(item.getMaxAlalyzeTemperature());
        ((TextView) convertView.findViewById(R.id.analyser_info_min)).setText(item.getMinAlalyzeTemperature());
        ((TextView) convertView.findViewById(R.id.analyser_info_avg)).setText(item.getAvgAlalyzeTemperature());
        return convertView;
    }
}

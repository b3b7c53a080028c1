/*
 * Fills a ListView with rows of saved settings. The owner passes the list through setData, and
 * getView binds each row to the entry at its position: it decodes the entry's photo at reduced
 * size, formats the settings text and hooks both clicks to the listener. Rows are recycled, so
 * each call sets all of a row's content and listeners again.
 */
package com.solsalin.wuyuzhou.xiaodong.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalin.wuyuzhou.xiaodong.R;
import com.solsalin.wuyuzhou.xiaodong.bean.MemoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of saved settings: the entry's picture and its gear, hand and light. A tap on the row
 * picks the entry, a tap on the picture asks for a new one.
 */
public class MemoryAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClickListener(MemoryBean bean);

        void onItemClickImg(int position, MemoryBean bean);
    }

    private final Context context;
    private final Activity activity;
    private final ItemClickListener listener;
    /**
     * Starts empty so getCount is 0 before setData; setData keeps the caller's list itself, so
     * edits to it show only after another setData or notifyDataSetChanged.
     */
    private List<MemoryBean> data = new ArrayList<>();

    public MemoryAdapter(Context context, Activity activity, ItemClickListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(List<MemoryBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching, since the ListView attaches the returned row itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_memory, parent, false);
        }
        // The row text maps hand 0 to "left" and any other value to "right", light 1 to "on" and
        // any other to "off"; e.g. gear "2.5", hand 1, light 0 fill memory_row with "2.5",
        // "right", "off".
        final MemoryBean bean = data.get(position);
        ImageView img = convertView.findViewById(R.id.memory_img);
        // Photos are large: a quarter of their width and height is enough for a row.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = bean.getImg_path() == null ? null : BitmapFactory.decodeFile(bean.getImg_path(), options);
        // decodeFile gives null for a missing or undecodable file; such a row, like one with no
        // path, shows the trolley picture.
        if (bitmap == null) {
            img.setImageResource(R.mipmap.trolley);
        } else {
            img.setImageBitmap(bitmap);
        }
        ((TextView) convertView.findViewById(R.id.memory_text)).setText(context.getString(R.string.memory_row,
                bean.getGear(), bean.getHand() == 0 ? "left" : "right", bean.getLight() == 1 ? "on" : "off"));
        // Listeners are set anew on every bind, so a recycled row reports its current entry, not
        // the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickListener(bean);
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickImg(position, bean);
            }
        });
        return convertView;
    }
}

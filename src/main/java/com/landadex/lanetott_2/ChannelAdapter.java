/*
 * Binds each channel to a recycled list row: title, current and next EPG lines or a placeholder,
 * logo, and a highlight for the selected position. Child views are looked up once and kept in
 * holder objects stored as view tags. An expired EPG shows a loading text and queues an
 * EpgRefresher on a two-thread pool; pendingEpg records which position each EPG container was last
 * bound to, and isEpgOutdated compares that with a ChannelRow's position. Logo loads follow the
 * same pattern through ImageLoader's pendingTags and executor.
 */
package com.landadex.lanetott_2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mkopa.lanetotttv.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public final class ChannelAdapter extends BaseAdapter {
    private int selectedPosition;
    ArrayList<Channel> channels;
    private ImageLoader imageLoader;
    String noEpgText;
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    DiskCache epgLoader;
    Handler uiHandler = new Handler();
    /**
     * Synchronized wrapper around a weak-keyed map from EPG container to the last list position
     * bound into it.
     */
    private Map pendingEpg = Collections.synchronizedMap(new WeakHashMap());

    public ChannelAdapter(Context context, ArrayList channels) {
        this.channels = channels;
        imageLoader = new ImageLoader(context);
        epgLoader = new DiskCache(context);
        noEpgText = context.getResources().getString(R.string.no_epg);
    }

    /**
     * notifyDataSetChanged makes the visible rows rebind, so their backgrounds repaint for the new
     * selection.
     */
    public final void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * True when the container's latest recorded position differs from the row's; a container
     * queued for position 3 and then rebound to position 10 reports true for the position-3 row.
     */
    final boolean isEpgOutdated(ChannelRow row) {
        return ((Integer) pendingEpg.get(row.layout)).intValue() != row.position.intValue();
    }

    public final int getCount() {
        return channels.size();
    }

    public final Object getItem(int position) {
        return channels.get(position);
    }

    public final long getItemId(int position) {
        return 0L;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Channel localChannel = channels.get(position);
        RowHolder localRowHolder;
        ChannelViewHolder localChannelViewHolder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holders kept in its tags.
        if (convertView == null) {
            LayoutInflater localLayoutInflater =
                    (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = localLayoutInflater.inflate(R.layout.list_item, parent, false);
            localChannelViewHolder = new ChannelViewHolder();
            localChannelViewHolder.title = (TextView)convertView.findViewById(R.id.ch_title);
            localChannelViewHolder.logo = (ImageView)convertView.findViewById(R.id.ch_ico);
            localChannelViewHolder.container = (LinearLayout)convertView.findViewById(R.id.epg);
            convertView.setTag(localChannelViewHolder);
            localRowHolder = new RowHolder();
            localRowHolder.nowTitle = (TextView)localChannelViewHolder.container.findViewById(R.id.ch_epg_now);
            localRowHolder.nextTitle = (TextView)localChannelViewHolder.container.findViewById(R.id.ch_epg_next);
            localRowHolder.nowTime = (TextView)localChannelViewHolder.container.findViewById(R.id.ch_epg_start_now);
            localRowHolder.nextTime = (TextView)localChannelViewHolder.container.findViewById(R.id.ch_epg_start_next);
            localChannelViewHolder.container.setTag(localRowHolder);
        } else {
            localChannelViewHolder = (ChannelViewHolder) convertView.getTag();
            localRowHolder = ((RowHolder)localChannelViewHolder.container.getTag());
        }
        localChannelViewHolder.title.setText(localChannel.title);

        if (!localChannel.hasEpg) {
            localRowHolder.nowTitle.setText(noEpgText);
            localRowHolder.nextTitle.setText("");
            localRowHolder.nowTime.setText("");
            localRowHolder.nextTime.setText("");
        } else {
            // EPG text is shown only until the current programme's end time; after epgNowEnd the
            // row asks for a refresh instead.
            if (System.currentTimeMillis() < localChannel.epgNowEnd) {
                Calendar localCalendar = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm", Locale.getDefault());
                localRowHolder.nowTitle.setText(localChannel.epgNow);
                localRowHolder.nextTitle.setText(localChannel.epgNext);
                localCalendar.setTimeInMillis(localChannel.epgNowStart);
                localRowHolder.nowTime.setText(timeFormat.format(localCalendar.getTime()));
                // The second time column shows when the current programme ends, which is the start
                // of the next one.
                localCalendar.setTimeInMillis(localChannel.epgNowEnd);
                localRowHolder.nextTime.setText(timeFormat.format(localCalendar.getTime()));
            } else {
                Context localContext = parent.getContext();
                localRowHolder.nowTitle.setText(localContext.getText(R.string.get_epg));
                localRowHolder.nextTitle.setText("");
                localRowHolder.nowTime.setText("");
                localRowHolder.nextTime.setText("");
                LinearLayout localLinearLayout = localChannelViewHolder.container;
                // The position is recorded before the job is queued, so isEpgOutdated stays false
                // for this row until the container is bound to another position.
                pendingEpg.put(localLinearLayout, position);
                executor.submit(new EpgRefresher(this, new ChannelRow(this, localLinearLayout, Integer.valueOf(position))));
            }
        }

        // The URL is plain concatenation, so logoPath must end with a separator: logoPath "x/" and
        // id "5" give "x/120px/5.png".
        String imgUrl = localChannel.logoPath + "120px/" + localChannel.id + ".png";
        ImageView imgView = localChannelViewHolder.logo;
        // The view's expected URL is recorded before the load is queued; the request holds only
        // weak references to the URL and the view.
        imageLoader.pendingTags.put(imgView, imgUrl);
        ImageRequest imgRequest =
                new ImageRequest(imageLoader, new WeakReference(imgUrl), new WeakReference(imgView));
        imageLoader.executor.submit(new BitmapLoader(imageLoader, imgRequest));


        // The background is set on every bind, transparent included, because a recycled row may
        // still carry the previous highlight.
        if (position == selectedPosition) {
            convertView.setBackgroundColor(parent.getResources().getColor(R.color.list_selected));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}

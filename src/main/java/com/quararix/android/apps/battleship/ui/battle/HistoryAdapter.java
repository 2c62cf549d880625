/*
 * Backs the battle history list with an in-memory list of text lines, each with its own text
 * color. Every add or clear call changes the list and then notifies the ListView so it redraws.
 * Colors are read from resources once in the constructor, and rows alternate two background colors
 * by position while reusing recycled views.
 */
package com.quararix.android.apps.battleship.ui.battle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.ui.view.Utils;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    /**
     * Pairs a line of text with an already resolved color value, not a resource id.
     */
    private class Message {
        private String message;
        private int textColor;

        public Message(int textColor, String message) {
            this.textColor = textColor;
            this.message = message;
        }
    }

    private List<Message> messages = new ArrayList<HistoryAdapter.Message>();
    private LayoutInflater inflatter;
    private Context context;
    private int textColor;
    private int textColorSelected;
    private int bgColor1;
    private int bgColor2;

    public HistoryAdapter(Context context) {
        this.context = context;
        this.inflatter = LayoutInflater.from(context);
        
        textColor = context.getResources().getColor(R.color.text_color);
        textColorSelected = context.getResources().getColor(R.color.text_color_red);
        bgColor1 = context.getResources().getColor(R.color.history_bg_color_1);
        bgColor2 = context.getResources().getColor(R.color.history_bg_color_2);
    }

    public void addMessage(String message) {
        addMessage(message, false);
    }

    /**
     * Player lines take the color from text_color_red; all others use the normal text color.
     */
    public void addMessage(String message, boolean isPlayer) {
        messages.add(new Message(isPlayer ? textColorSelected : textColor, message));
        notifyDataSetChanged();
    }
    
    /**
     * The color must be a color value, since it is passed straight to setTextColor.
     */
    public void addMessage(String message, int color) {
        messages.add(new Message(color, message));
        notifyDataSetChanged();
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when the list is cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            // The row is inflated without a parent, and its root must be a TextView because it is
            // cast to one below.
            v = inflatter.inflate(R.layout.adt_history, null);
        }

        TextView txt = (TextView)v;
        Message message = messages.get(position);

        // Even positions get bgColor1 and odd ones bgColor2: row 0 uses the first, row 1 the
        // second, row 2 the first again.
        txt.setBackgroundColor(position % 2 == 0 ? bgColor1 : bgColor2 );
        txt.setTextColor(message.textColor);
        txt.setText(message.message);
        
        // Applied on every bind, including recycled rows.
        Utils.overrideFonts(context, txt);

        return v;
    }
}

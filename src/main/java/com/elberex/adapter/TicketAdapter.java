/*
 * Adapts TicketValue entries for a topic detail screen in one of two modes, chosen at construction
 * by the boolean type. When type is true, each row shows a result: the value, a progress bar set
 * from the whole-number part of the percent string, the count with a 票 suffix, and the percent
 * text. When type is false, each row shows a checkbox and the value. initEvent then attaches a
 * click listener that either reports the row to the hosting TopicdetailsActivity through checkBtn
 * or writes the entry's checked flag, depending on multi_choice.
 */
package com.elberex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberex.assist.R;
import com.elberex.assist.TopicdetailsActivity;
import com.elberex.value.TicketValue;
import com.elberex.view.MyProgressBar;

import java.util.List;

public class TicketAdapter extends BaseAdapter {

    /**
     * Typed as the concrete activity because the multi-choice listener calls its checkBtn method.
     */
    private TopicdetailsActivity context;
    private LayoutInflater inflater;
    private List<TicketValue> list;
    /**
     * type selects result rows (true) or choice rows (false); multi_choice selects which click
     * behaviour the choice rows get.
     */
    private boolean type,multi_choice;
    private List<Boolean> list_checkbox;

    /**
     * 构造函数
     *
     * @param context
     * @param list
     * @param type
     * @param multi_choice
     */
    public TicketAdapter(TopicdetailsActivity context, List<TicketValue> list, boolean type,boolean multi_choice) {

        // Sets both flags, so choice rows can use the multi-choice listener that calls back into
        // the activity.
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
        this.multi_choice=multi_choice;
    }

    /**
     * 不设置multi_choice，即单选使用。
     * 类型ticket与noticket是公用的，用布尔值type区分。
     * @param context
     * @param list
     * @param type
     */
    public TicketAdapter(TopicdetailsActivity context, List<TicketValue> list, boolean type) {
        // This constructor leaves multi_choice at its default false, so choice rows get the
        // listener that writes the checked flag straight into the list entry.
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.type=type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();

            // Because type is fixed for the adapter's life, every recycled view has the same
            // layout; only the holder fields for the current mode are set, and the others stay
            // null.
            if (type) {
                view = inflater.inflate(R.layout.list_ticket_item, null);
                holder.ticket_name_text = (TextView) view.findViewById(R.id.ticket_name_text);
                holder.progressbar = (MyProgressBar) view.findViewById(R.id.progressbar);
                holder.ticket_count_text = (TextView) view.findViewById(R.id.ticket_count_text);
                holder.ticket_percent_text = (TextView) view.findViewById(R.id.ticket_percent_text);
            } else {
                view = inflater.inflate(R.layout.list_noticket_item, null);
                holder.noticket_onclick_linear = (LinearLayout) view.findViewById(R.id.noticket_onclick_linear);
                holder.noticket_choice_img = (CheckBox) view.findViewById(R.id.noticket_choice_img);
                holder.noticket_content_text = (TextView) view.findViewById(R.id.noticket_content_text);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (type){
            holder.ticket_name_text.setText(list.get(position).getValue());
            // split takes a regex, so the dot must be escaped. The text before the first dot
            // becomes the bar progress: "42.5" gives 42, and "42" with no dot also gives 42.
            String[] b=list.get(position).getPercent().split("\\.");//转义，千万要注意
            holder.progressbar.setAnimProgress(Integer.valueOf(b[0]));
            // The count is shown with the suffix 票 appended.
            holder.ticket_count_text.setText(list.get(position).getCount()+"票");
            holder.ticket_percent_text.setText(list.get(position).getPercent());
        } else {

            if (list.get(position).ischecked()){
                holder.noticket_choice_img.setChecked(false);
            }else {
                holder.noticket_choice_img.setChecked(true);
            }
            holder.noticket_content_text.setText(list.get(position).getValue());

            // Listeners are attached again on every bind and replace the previous one, so a
            // recycled checkbox always acts on its current position.
            initEvent(holder,type,position);
        }

        return view;
    }

    /**
     * The type argument repeats the field; when it is true, no listener is attached.
     */
    public void initEvent(final ViewHolder holder,boolean type,final int position){
        if (!type) {
            if(multi_choice){
                // Multi-choice: if the checkbox reads unchecked at click time, the activity's
                // checkBtn handles the position; otherwise the entry's flag is cleared here.
                holder.noticket_choice_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!holder.noticket_choice_img.isChecked()){
                            context.checkBtn(position);
                        }else {
                            list.get(position).setIschecked(false);
                        }
                    }
                });
            }else {
                // Single-choice: the click only writes the flag, setting it true when the box
                // reads unchecked and false when it reads checked.
                holder.noticket_choice_img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!holder.noticket_choice_img.isChecked()){
                            list.get(position).setIschecked(true);
                        }else {
                            list.get(position).setIschecked(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * One holder class serves both modes; the fields for the mode not in use remain null.
     */
    class ViewHolder {
        TextView ticket_name_text, ticket_count_text, ticket_percent_text, noticket_content_text;
        MyProgressBar progressbar;
        CheckBox noticket_choice_img;
        LinearLayout noticket_onclick_linear;
    }
}

/*
 * Shows up to four entries of a PermissionBean list as rows, each with a rounded image loaded by
 * Picasso and a caption, and opens PermissionInsActivity when a row is tapped. onCreateView
 * inflates the layout once and keeps it in view. onViewCreated then calls initView, which looks up
 * the rows and fills as many as the list has entries. A tap sends that entry's id and caption,
 * plus the first entry's level, as extras. A list of five or more entries matches no branch, so no
 * row is filled or made clickable.
 */
package com.elberex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elberex.assist.PermissionInsActivity;
import com.elberex.assist.R;
import com.elberex.bean.PermissionBean;
import com.elberex.view.RoundTransform;

import java.util.List;

public class PermissionFragment extends Fragment {
    private Context context;
    private View view;
    /**
     * Entries in display order: entry i fills row i+1, and the same index is used again when that
     * row is clicked.
     */
    private List<PermissionBean> list;

    /**
     * Row containers. initView makes the first list.size() of them visible and clickable, and
     * their view ids tell PerOnclickListener which entry was tapped.
     */
    private LinearLayout lin01;
    private LinearLayout lin02;
    private LinearLayout lin03;
    private LinearLayout lin04;

    /**
     * Images for rows 1 to 4, each filled from its entry's image path.
     */
    private ImageView iv01;
    private ImageView iv02;
    private ImageView iv03;
    private ImageView iv04;

    /**
     * Captions for rows 1 to 4, set from each entry's getStr(), which also becomes the title extra
     * on click.
     */
    private TextView tv01;
    private TextView tv02;
    private TextView tv03;
    private TextView tv04;

    /**
     * Taken from the first entry only and sent with every row's click, so all rows share one
     * level.
     */
    private String level;

    public PermissionFragment(){
    }

    /**
     * Only instances built with this constructor have a list. Without it initView fills no row; with
     * it, initView needs at least one entry, because it reads list.get(0) first.
     */
    @SuppressLint("ValidFragment")
    public PermissionFragment(Context context, List<PermissionBean> list){
        this.context = context;
        this.list = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls, for example when the
        // fragment's view is created again, return the same kept instance.
        if(view == null){
            view    = inflater.inflate(R.layout.fragment_per,container,false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView reads the kept view field rather than this parameter; both hold the object
        // onCreateView returned.
        initView();
    }

    private void initView(){
        if(list == null){
            return;
        }
        // Read before the size checks, so any non-null list must have an entry here even when no
        // branch below applies.
        level   = list.get(0).getLevel();

        lin01   = (LinearLayout) view.findViewById(R.id.lin01);
        lin02   = (LinearLayout) view.findViewById(R.id.lin02);
        lin03   = (LinearLayout) view.findViewById(R.id.lin03);
        lin04   = (LinearLayout) view.findViewById(R.id.lin04);

        iv01    = (ImageView) view.findViewById(R.id.iv01);
        iv02    = (ImageView) view.findViewById(R.id.iv02);
        iv03    = (ImageView) view.findViewById(R.id.iv03);
        iv04    = (ImageView) view.findViewById(R.id.iv04);

        tv01    = (TextView) view.findViewById(R.id.tv01);
        tv02    = (TextView) view.findViewById(R.id.tv02);
        tv03    = (TextView) view.findViewById(R.id.tv03);
        tv04    = (TextView) view.findViewById(R.id.tv04);

        // Each branch handles one exact size n: it shows rows 1 to n and binds entry k-1 to row k.
        // For a list of 3, rows 1 to 3 are filled and row 4 keeps the visibility the layout gives
        // it.
        if(list.size() == 1){
            lin01.setVisibility(View.VISIBLE);
            // The image URL is the fixed host address followed by the entry's image path;
            // RoundTransform is applied to the bitmap before it is placed in the ImageView.
            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(0).getImgurl())
                    .transform(new RoundTransform()).into(iv01);
            tv01.setText(list.get(0).getStr());
            // Each row gets its own listener instance, but all instances behave the same and pick
            // the entry by the clicked view's id.
            lin01.setOnClickListener(new PerOnclickListener());
        }else if(list.size() == 2){
            lin01.setVisibility(View.VISIBLE);
            lin02.setVisibility(View.VISIBLE);

            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(0).getImgurl())
                    .transform(new RoundTransform()).into(iv01);
            tv01.setText(list.get(0).getStr());

            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(1).getImgurl())
                    .transform(new RoundTransform()).into(iv02);
            tv02.setText(list.get(1).getStr());

            lin01.setOnClickListener(new PerOnclickListener());
            lin02.setOnClickListener(new PerOnclickListener());
        }else if(list.size() == 3){
            lin01.setVisibility(View.VISIBLE);
            lin02.setVisibility(View.VISIBLE);
            lin03.setVisibility(View.VISIBLE);

            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(0).getImgurl())
                    .transform(new RoundTransform()).into(iv01);
            tv01.setText(list.get(0).getStr());

            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(1).getImgurl())
                    .transform(new RoundTransform()).into(iv02);
            tv02.setText(list.get(1).getStr());

            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(2).getImgurl())
                    .transform(new RoundTransform()).into(iv03);
            tv03.setText(list.get(2).getStr());

            lin01.setOnClickListener(new PerOnclickListener());
            lin02.setOnClickListener(new PerOnclickListener());
            lin03.setOnClickListener(new PerOnclickListener());

        }else if(list.size() == 4){
            lin01.setVisibility(View.VISIBLE);
            lin02.setVisibility(View.VISIBLE);
            lin03.setVisibility(View.VISIBLE);
            lin04.setVisibility(View.VISIBLE);

            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(0).getImgurl())
                    .transform(new RoundTransform()).into(iv01);
            tv01.setText(list.get(0).getStr());

            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(1).getImgurl())
                    .transform(new RoundTransform()).into(iv02);
            tv02.setText(list.get(1).getStr());

            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(2).getImgurl())
                    .transform(new RoundTransform()).into(iv03);
            tv03.setText(list.get(2).getStr());

            Picasso.with(getContext())
                    .load("https://www.app-host.example/"+list.get(3).getImgurl())
                    .transform(new RoundTransform()).into(iv04);
            tv04.setText(list.get(3).getStr());

            lin01.setOnClickListener(new PerOnclickListener());
            lin02.setOnClickListener(new PerOnclickListener());
            lin03.setOnClickListener(new PerOnclickListener());
            lin04.setOnClickListener(new PerOnclickListener());
        }
    }

    /**
     * An inner, non-static class, so it can read list and level and call startActivity on the
     * enclosing fragment.
     */
    public class PerOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent01;
            Intent intent02;
            Intent intent03;
            Intent intent04;
            // The id picks the list index: lin01 gives 0, lin02 gives 1, lin03 gives 2 and lin04
            // gives 3, and any other id does nothing. A row only gets this listener when initView
            // binds it, so its index lies within the list.
            switch (v.getId()){
                case R.id.lin01:
                    intent01    = new Intent(getContext(), PermissionInsActivity.class);
                    // Extras are keyed level, id and title, so a receiver has to use these exact
                    // names.
                    intent01.putExtra("level",level);
                    intent01.putExtra("id",list.get(0).getId());
                    intent01.putExtra("title",list.get(0).getStr());
                    startActivity(intent01);
                    break;
                case R.id.lin02:
                    intent02    = new Intent(getContext(), PermissionInsActivity.class);
                    intent02.putExtra("level",level);
                    intent02.putExtra("id",list.get(1).getId());
                    intent02.putExtra("title",list.get(1).getStr());
                    startActivity(intent02);
                    break;
                case R.id.lin03:
                    intent03    = new Intent(getContext(), PermissionInsActivity.class);
                    intent03.putExtra("level",level);
                    intent03.putExtra("id",list.get(2).getId());
                    intent03.putExtra("title",list.get(2).getStr());
                    startActivity(intent03);
                    break;
                case R.id.lin04:
                    intent04    = new Intent(getContext(), PermissionInsActivity.class);
                    intent04.putExtra("level",level);
                    intent04.putExtra("id",list.get(3).getId());
                    intent04.putExtra("title",list.get(3).getStr());
                    startActivity(intent04);
                    break;
            }
        }
    }
}

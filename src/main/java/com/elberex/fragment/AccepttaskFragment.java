/*
 * Shows a menu of six accepted-task categories, with number badges for the paying, in-progress and
 * awaiting-comment counts. Tapping a row opens AcceptActivity at the matching tab. The counts come
 * in through the three-argument constructor and are drawn once when the view is built. update
 * later redraws the badges on an existing view but does not store the new counts.
 */
package com.elberex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberex.assist.AcceptActivity;
import com.elberex.assist.R;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;

public class AccepttaskFragment extends Fragment implements View.OnClickListener {

	private LinearLayout accept_all_linear;
	private LinearLayout accept_paying_linear;
	private LinearLayout accept_doing_linear;
	private LinearLayout accept_done_linear;
	private LinearLayout accept_comment_linear;
	private LinearLayout accept_cancel_linear;

	private int employee_paying_count, employee_doing_count,
			employee_remarkable_count;

	private TextView paying_num_text;
	private TextView doing_num_text;
	private TextView done_num_text;
	private TextView comment_num_text;
	private TextView cancel_num_text;

	/**
	 * Leaves all three counts at zero, so no badge is made visible by initView.
	 */
	public AccepttaskFragment() {
	}

	/**
	 * Counts passed here live only in fields. A fragment recreated through the empty constructor
	 * starts with all three at zero.
	 */
	@SuppressLint("ValidFragment")
	public AccepttaskFragment(int employee_paying_count,
			int employee_doing_count, int employee_remarkable_count) {
		this.employee_paying_count = employee_paying_count;
		this.employee_doing_count = employee_doing_count;
		this.employee_remarkable_count = employee_remarkable_count;

	}

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_accepttask, container,
				false);

		initView(view);

		return view;
	}

	private void initView(View view) {
		accept_all_linear = (LinearLayout) view
				.findViewById(R.id.accept_all_linear);
		accept_paying_linear = (LinearLayout) view
				.findViewById(R.id.accept_paying_linear);
		accept_doing_linear = (LinearLayout) view
				.findViewById(R.id.accept_doing_linear);
		accept_done_linear = (LinearLayout) view
				.findViewById(R.id.accept_done_linear);
		accept_comment_linear = (LinearLayout) view
				.findViewById(R.id.accept_comment_linear);
		accept_cancel_linear = (LinearLayout) view
				.findViewById(R.id.accept_cancel_linear);

		paying_num_text = (TextView) view.findViewById(R.id.paying_num_text);
		doing_num_text = (TextView) view.findViewById(R.id.doing_num_text);
		done_num_text = (TextView) view.findViewById(R.id.done_num_text);
		comment_num_text = (TextView) view.findViewById(R.id.comment_num_text);
		cancel_num_text = (TextView) view.findViewById(R.id.cancel_num_text);

		accept_all_linear.setOnClickListener(this);
		accept_paying_linear.setOnClickListener(this);
		accept_doing_linear.setOnClickListener(this);
		accept_done_linear.setOnClickListener(this);
		accept_comment_linear.setOnClickListener(this);
		accept_cancel_linear.setOnClickListener(this);

		// Badges are made visible only for counts above zero. This method never hides them, so a
		// zero count leaves the badge as the layout defines it.
		if (employee_paying_count > 0) {
			paying_num_text.setVisibility(View.VISIBLE);
			String str = (employee_paying_count + "").replace(" ", "");
			paying_num_text.setText(str);
		}

		if (employee_doing_count > 0) {
			doing_num_text.setVisibility(View.VISIBLE);
			doing_num_text.setText(employee_doing_count + "");
		}

		if (employee_remarkable_count > 0) {
			comment_num_text.setVisibility(View.VISIBLE);
			comment_num_text.setText(employee_remarkable_count + "");
		}
	}

	@Override
	public void onClick(View view) {
		SharedData.getInstance().getString("user_id");
		Intent intent = new Intent(getActivity(), AcceptActivity.class);
		// Each row sends an index from 0 to 5 in row order; for example, the in-progress row opens
		// index 2. Each row first passes a label to AndroidTool.isAddLine.
		switch (view.getId()) {
		case R.id.accept_all_linear:
			AndroidTool.isAddLine("all_task");
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		case R.id.accept_paying_linear:
			AndroidTool.isAddLine("task_paying");
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		case R.id.accept_doing_linear:
			AndroidTool.isAddLine("task_doing");
			intent.putExtra("index", 2);
			startActivity(intent);
			break;
		case R.id.accept_done_linear:
			AndroidTool.isAddLine("task_done");
			intent.putExtra("index", 3);
			startActivity(intent);
			break;
		case R.id.accept_comment_linear:
			AndroidTool.isAddLine("task_comment");
			intent.putExtra("index", 4);
			startActivity(intent);
			break;
		case R.id.accept_cancel_linear:
			AndroidTool.isAddLine("task_cancel ");
			intent.putExtra("index", 5);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Works only after onCreateView; before that the text views are null and the call does
	 * nothing. The new counts are not saved, so a view rebuilt later by initView shows the
	 * constructor counts again.
	 */
	public void update(int employee_paying_count, int employee_doing_count,
			int employee_remarkable_count) {

		// Only paying_num_text is checked; the other badges are expected to have been found by the
		// same initView call.
		if (paying_num_text != null) {
			if (employee_paying_count > 0) {
				paying_num_text.setVisibility(View.VISIBLE);
				paying_num_text.setText(employee_paying_count + "");
			} else {
				// Unlike initView, a zero count here hides the badge.
				paying_num_text.setVisibility(View.GONE);
			}

			if (employee_doing_count > 0) {
				doing_num_text.setVisibility(View.VISIBLE);
				doing_num_text.setText(employee_doing_count + "");
			} else {
				doing_num_text.setVisibility(View.GONE);
			}

			if (employee_remarkable_count > 0) {
				comment_num_text.setVisibility(View.VISIBLE);
				comment_num_text.setText(employee_remarkable_count + "");
			} else {
				comment_num_text.setVisibility(View.GONE);
			}
		}

	}
}

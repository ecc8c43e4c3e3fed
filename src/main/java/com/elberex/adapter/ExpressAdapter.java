/*
 * Binds a list of ExpressBean tasks to list rows in two layouts, chosen per row by whether the
 * task state is "done", and lets a logged-in user seize another user's task from a row. Login
 * state and the current user id are read from SharedData at construction and again in
 * setLoginRefresh, and getView uses them to choose the click handler for each row's button.
 * Seizing runs through the TaskManager: a confirm dialog calls getContent, taskWorking builds and
 * sends the PUT request, and taskComplete parses the reply and drops the seized task from the
 * list.
 */
package com.elberex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.elberex.assist.LoginActivity;
import com.elberex.assist.MainActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.bean.ExpressBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;
import com.elberex.view.RoundTransform;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TaskListener so the TaskManager created in the constructor can call back taskWorking
 * and taskComplete on this adapter.
 */
public class ExpressAdapter extends BaseAdapter implements TaskListener{
	/**
	 * The constructor keeps the caller's list by reference, so the additions in setDatas and the
	 * removals in getTask and taskComplete change that same list object.
	 */
	private List<ExpressBean> list;
	private LayoutInflater mInflater;
	private Context context;
	private boolean isLogin; // 是否登录
	/**
	 * Compared with each task's owner so a user cannot seize their own task, and re-read from
	 * SharedData before every seize request.
	 */
	private String user_id;
	/**
	 * View type ids returned by getItemViewType; BaseAdapter needs them to stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	private TaskManager taskManager;

	public ExpressAdapter(Context context, List<ExpressBean> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		isLogin = SharedData.getInstance().isLogin();
		// The manager is given this adapter as its listener, which is how a seize started in
		// getView comes back to taskComplete.
		taskManager = new TaskManager(this);
		user_id = SharedData.getInstance().getString("user_id");
	}

	/**
	 * Removes the row at that index and redraws; an index outside the list makes List.remove throw
	 * IndexOutOfBoundsException.
	 */
	public void getTask(int index) {
		list.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Appends instead of replacing, so later pages are added below the rows already shown;
	 * duplicates are not filtered out.
	 */
	public void setDatas(List<ExpressBean> mdata) {
		list.addAll(mdata);
		notifyDataSetChanged();
	}

	/**
	 * Re-reads the login state and user id and redraws, so every visible row binds its button
	 * handlers again with the new values.
	 */
	public void setLoginRefresh() {
		isLogin = SharedData.getInstance().isLogin();
		user_id = SharedData.getInstance().getString("user_id");
		notifyDataSetChanged();
	}

	/**
	 * Updates one row's comment text by position, the same position the comment click sends as a
	 * string extra.
	 */
	public void setComment(int postion, String comment_count) {
		list.get(postion).setComment_count(comment_count);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size() != 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the exact state "done" selects the second layout; any other state, including an
		// empty string, uses the first, and a null state throws NullPointerException.
		int ret = list.get(position).getTask_state().equals("done") ? TYPE_2 : TYPE_1;

		return ret;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, because ListView
		// keeps a separate recycle pool for each type.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolder02 viewHolder02 = null;
		// The type decides both the layout to inflate and the holder class stored in the tag;
		// ListView only hands back a recycled view of the same type, so the cast in the else
		// branch matches.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
				case TYPE_1:
					viewHolder = new ViewHolder();
					// Inflated with a null parent, so the layout params of the XML root are not
					// applied.
					convertView = mInflater.inflate(R.layout.express_item, null);
					viewHolder.tv_task_desc = (TextView) convertView
							.findViewById(R.id.task_desc);
					viewHolder.tv_address = (TextView) convertView
							.findViewById(R.id.task_address);
					viewHolder.tv_limit = (TextView) convertView
							.findViewById(R.id.task_limit_time);
					viewHolder.tv_user_name = (TextView) convertView
							.findViewById(R.id.tv_user_name);
					viewHolder.tv_user_school = (TextView) convertView
							.findViewById(R.id.tv_user_school);
					viewHolder.tv_comment_count = (TextView) convertView
							.findViewById(R.id.tv_comment_count);
					viewHolder.tv_price = (TextView) convertView
							.findViewById(R.id.task_price);
					viewHolder.iv_avatar = (ImageView) convertView
							.findViewById(R.id.user_icon_img);
					viewHolder.iv_gender = (ImageView) convertView
							.findViewById(R.id.user_gender_img);
					viewHolder.btn = (Button) convertView.findViewById(R.id.get_btn);
					viewHolder.type_btn = (Button) convertView.findViewById(R.id.type_btn);
					viewHolder.owner_icon_re = (RelativeLayout) convertView.findViewById(R.id.user_icon_relative);
					viewHolder.com_lin = (LinearLayout) convertView.findViewById(R.id.comment_lin);
					viewHolder.iv_top = (ImageView) convertView.findViewById(R.id.task_top);
					viewHolder.iv_vip = (ImageView) convertView.findViewById(R.id.vip_iv);
					viewHolder.tv_level = (TextView) convertView.findViewById(R.id.level_tv);
					viewHolder.pendant_iv = (ImageView) convertView.findViewById(R.id.pendant_iv);
					
					// The holder is stored as the view's tag so a recycled view skips all the
					// findViewById lookups.
					convertView.setTag(viewHolder);
					break;
				case TYPE_2:
					viewHolder02 = new ViewHolder02();
					// Done rows use express_done_item, which has iv_done and no iv_top.
					convertView = mInflater.inflate(R.layout.express_done_item, null);
					viewHolder02.tv_task_desc = (TextView) convertView.findViewById(R.id.task_desc);
					viewHolder02.tv_address = (TextView) convertView.findViewById(R.id.task_address);
					viewHolder02.tv_limit = (TextView) convertView.findViewById(R.id.task_limit_time);
					viewHolder02.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
					viewHolder02.tv_user_school = (TextView) convertView.findViewById(R.id.tv_user_school);
					viewHolder02.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
					viewHolder02.tv_price = (TextView) convertView.findViewById(R.id.task_price);
					viewHolder02.iv_avatar = (ImageView) convertView.findViewById(R.id.user_icon_img);
					viewHolder02.iv_gender = (ImageView) convertView.findViewById(R.id.user_gender_img);
					viewHolder02.btn = (Button) convertView.findViewById(R.id.get_btn);
					viewHolder02.type_btn = (Button) convertView.findViewById(R.id.type_btn);
					viewHolder02.owner_icon_re = (RelativeLayout) convertView.findViewById(R.id.user_icon_relative);
					viewHolder02.iv_done = (ImageView) convertView.findViewById(R.id.iv_done);
					viewHolder02.com_lin = (LinearLayout) convertView.findViewById(R.id.comment_lin);
					viewHolder02.iv_vip = (ImageView) convertView.findViewById(R.id.vip_iv);
					viewHolder02.tv_level = (TextView) convertView.findViewById(R.id.level_tv);
					viewHolder02.pendant_iv = (ImageView) convertView.findViewById(R.id.pendant_iv);
					
					convertView.setTag(viewHolder02);
					break;
				default:
					break;
			}
		} else {
			switch (type) {
				case TYPE_1:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				case TYPE_2:
					viewHolder02 = (ViewHolder02) convertView.getTag();
					break;
				default:
					break;
			}
		}
		ExpressBean bean = list.get(position);

		switch (type) {
			case TYPE_1:
				viewHolder.tv_task_desc.setText(bean.getTask_desc());
				viewHolder.tv_address.setText(bean.getTask_address());
				viewHolder.tv_limit.setText(bean.getTask_limit());
				viewHolder.tv_user_name.setText(bean.getUser_name());
				viewHolder.tv_user_school.setText(bean.getUser_school());
				//设置挂件
				Glide.with(context).load("https://cdn.taskapp.example/%40" + bean.getPendant_url()).into(viewHolder.pendant_iv);

				// is_vip is a string flag; only the exact text "true" shows the badge.
				if (list.get(position).getIs_vip().equals("true")) {
					viewHolder.iv_vip.setVisibility(View.VISIBLE);
				} else {
					viewHolder.iv_vip.setVisibility(View.GONE);
				}

				viewHolder.tv_level.setText(list.get(position).getLevel());

				// The comment count arrives as text and must be numeric, or Integer.parseInt
				// throws NumberFormatException; the number is used only for the 99+ cap further
				// down.
				int count = Integer.parseInt(bean.getComment_count());
				// Listeners are set on every bind, not only on inflate, so a recycled view does
				// not keep the handler of the row it showed before. Each handler reads
				// list.get(position) when clicked, so it acts on whatever task is at that position
				// at that moment.
				viewHolder.owner_icon_re.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AndroidTool.isAddLine("avatar");
						Intent intent = new Intent(mInflater.getContext(), PersonActivity.class);
						intent.putExtra("user_id", list.get(position).getOwner_id());
						mInflater.getContext().startActivity(intent);
					}
				});

				// Logged in: the comment area opens the task detail, and the button action depends
				// on ownership and task type. Logged out: comment clicks are cleared and the
				// button opens the login screen.
				if (isLogin) {
					viewHolder.com_lin.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AndroidTool.isAddLine("comment");
							Intent intent = new Intent(mInflater.getContext(), TaskDetailActivity.class);
							intent.putExtra("task_id", list.get(position).getTask_id());
							intent.putExtra("comment", "comment");
							intent.putExtra("position", position + "");
							mInflater.getContext().startActivity(intent);
						}
					});

					// A task owned by the current user gets a toast instead of a seize action.
					if (!bean.getOwner_id().equals(user_id)) {
						if (bean.getTask_type().equals("sell")) {

							// For "sell" tasks the is_cash value picks the path: empty or "true"
							// asks for confirmation and then seizes through taskManager; any other
							// value opens MainActivity's popup with 2 as the last argument, the
							// same as non-sell tasks.
							if (SharedData.getInstance().getString("is_cash").isEmpty() ||
									SharedData.getInstance().getString("is_cash") == null ||
									SharedData.getInstance().getString("is_cash").equals("true")) {
								viewHolder.btn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

										// These handlers cast the inflater's context to
										// MainActivity, so the adapter must be built with a
										// MainActivity context.
										AndroidTool.isAddLine("help");
										((MainActivity)mInflater.getContext()).showAlertDlg("确定抢任务？", R.string.ok,
												new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														// The dialog is removed before the request is
														// started.
														AndroidTool.isAddLine("help_done");
														((MainActivity)mInflater.getContext()).removeAlertDlg();
														// The task's ids go with the request, so the worker seizes
														// and removes that same task.
														taskManager.getContent("gettask", list.get(position).getOwner_id(), list.get(position).getTask_id());
													}
												}, R.string.cancel,

												new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														AndroidTool.isAddLine("help_cancel");
														((MainActivity)mInflater.getContext()).removeAlertDlg();
													}
												}, true);
									}
								});
							} else {
								viewHolder.btn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										AndroidTool.isAddLine("help");
										((MainActivity)mInflater.getContext()).showPopupWindow(list.get(position).getTask_id(),
												list.get(position).getOwner_id(), position, 2);
									}
								});
							}

						} else {
							viewHolder.btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AndroidTool.isAddLine("help");
									((MainActivity)mInflater.getContext()).showPopupWindow(list.get(position).getTask_id(),
											list.get(position).getOwner_id(), position, 2);
								}
							});
						}
					} else {
						viewHolder.btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								((MainActivity)mInflater.getContext()).showToast("您不能抢自己创建的任务哦！");
							}
						});
					}

				}else{
					// Cleared so a recycled row does not keep the comment handler it got while the
					// user was logged in.
					viewHolder.com_lin.setOnClickListener(null);
					viewHolder.btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Started for a result with request code 0xcc on MainActivity, so the
							// login result goes to that activity and not to this adapter.
							Intent intent = new Intent(mInflater.getContext(), LoginActivity.class);
							intent.putExtra("from", "mainactivity");
							((MainActivity) (mInflater.getContext())).startActivityForResult(intent, 0xcc);
						}
					});
				}


				// Counts above 99 show as "99+"; otherwise the original text is shown. For
				// example, "150" becomes "99+" and "99" stays "99".
				if (count > 99) {
					viewHolder.tv_comment_count.setText("99+");
				} else {
					viewHolder.tv_comment_count.setText(bean.getComment_count());
				}


				viewHolder.tv_price.setText(bean.getTask_price());
				// Picasso loads the avatar with a RoundTransform, using the same host prefix as
				// the pendant.
				Picasso.with(context).load("https://cdn.taskapp.example/%40" + bean.getAvatar_url()).transform(new RoundTransform()).into(viewHolder.iv_avatar);
					// Both the avatar and the surrounding owner_icon_re open the owner's profile.
					viewHolder.iv_avatar.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AndroidTool.isAddLine("avatar");
							Intent intent = new Intent(context, PersonActivity.class);
							intent.putExtra("user_id", list.get(position).getOwner_id());
							context.startActivity(intent);
						}
					});
					
					// Any gender other than "female", null included, gets the boy icon; putting
					// the constant first in equals avoids a NullPointerException.
					if ("female".equals(bean.getGender())) {
						viewHolder.iv_gender.setImageResource(R.mipmap.girl);
					} else {
						viewHolder.iv_gender.setImageResource(R.mipmap.boy);
					}

					// The button's label and background follow the task type; type_btn is shown
					// only for tasks that are not "sell".
					if (bean.getTask_type().equals("sell")) {
						viewHolder.type_btn.setVisibility(View.GONE);
						viewHolder.btn.setBackgroundResource(R.drawable.rect);
						viewHolder.btn.setText("找Ta");
					} else {
						viewHolder.type_btn.setVisibility(View.VISIBLE);;
						viewHolder.btn.setText("帮Ta");
						viewHolder.btn.setBackgroundResource(R.drawable.rectbuy);
					}

				// Only a recommend value of "true" shows the top marker, which exists only in the
				// first layout.
				if (bean.getRecommend().equals("true")) {
					viewHolder.iv_top.setVisibility(View.VISIBLE);

				} else {
					viewHolder.iv_top.setVisibility(View.GONE);
				}
				break;
			// Done rows bind the same text and images but set no listener on btn or com_lin, no
			// button background and no recommend marker; only the avatar areas respond to clicks.
			case TYPE_2:
				viewHolder02.tv_task_desc.setText(bean.getTask_desc());
				viewHolder02.tv_address.setText(bean.getTask_address());
				viewHolder02.tv_limit.setText(bean.getTask_limit());
				viewHolder02.tv_user_name.setText(bean.getUser_name());
				viewHolder02.tv_user_school.setText(bean.getUser_school());
				
				//设置挂件
				Glide.with(context).load("https://cdn.taskapp.example/%40" + bean.getPendant_url()).into(viewHolder02.pendant_iv);
				
				if (list.get(position).getIs_vip().equals("true")) {
					viewHolder02.iv_vip.setVisibility(View.VISIBLE);
				} else {
					viewHolder02.iv_vip.setVisibility(View.GONE);
				}

				viewHolder02.tv_level.setText(list.get(position).getLevel());

				int count02 = Integer.parseInt(bean.getComment_count());
				viewHolder02.owner_icon_re.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AndroidTool.isAddLine("avatar");
						Intent intent = new Intent(mInflater.getContext(), PersonActivity.class);
						intent.putExtra("user_id", list.get(position).getOwner_id());
						mInflater.getContext().startActivity(intent);
					}
				});


				// Same 99+ cap as in the first layout.
				if (count02 > 99) {
					viewHolder02.tv_comment_count.setText("99+");
				} else {
					viewHolder02.tv_comment_count.setText(bean.getComment_count());
				}

				viewHolder02.tv_price.setText(bean.getTask_price());
				Picasso.with(context).load("https://cdn.taskapp.example/%40" + bean.getAvatar_url()).transform(new RoundTransform()).into(viewHolder02.iv_avatar);
					viewHolder02.iv_avatar.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AndroidTool.isAddLine("avatar");
							Intent intent = new Intent(context, PersonActivity.class);
							intent.putExtra("user_id", list.get(position).getOwner_id());
							context.startActivity(intent);
						}
					});
					
					if ("female".equals(bean.getGender())) {
						viewHolder02.iv_gender.setImageResource(R.mipmap.girl);
					} else {
						viewHolder02.iv_gender.setImageResource(R.mipmap.boy);
					}

					if (bean.getTask_type().equals("sell")) {
						viewHolder02.type_btn.setVisibility(View.GONE);
						viewHolder02.btn.setText("找Ta");
					} else {
						viewHolder02.type_btn.setVisibility(View.VISIBLE);
						viewHolder02.btn.setText("帮Ta");
					}
				break;
			default:
				break;
		}

		return convertView;
	}
	
	/**
	 * Views of one express_item row, looked up once for each inflated view.
	 */
	class ViewHolder {
		TextView tv_task_desc;
		TextView tv_address;
		TextView tv_limit;
		TextView tv_user_name;
		TextView tv_user_school;
		TextView tv_comment_count;
		TextView tv_price;
		TextView tv_level;
		ImageView iv_avatar;
		ImageView iv_gender;
		ImageView iv_vip;
		Button btn;
		Button type_btn;
		RelativeLayout owner_icon_re;
		LinearLayout com_lin;
		ImageView iv_top;
		ImageView pendant_iv;
	}


	/**
	 * Views of one express_done_item row: those of ViewHolder plus iv_done, without iv_top.
	 */
	class ViewHolder02 {
		TextView tv_task_desc;
		TextView tv_address;
		TextView tv_limit;
		TextView tv_user_name;
		TextView tv_user_school;
		TextView tv_comment_count;
		TextView tv_price;
		TextView tv_level;
		ImageView iv_avatar;
		ImageView iv_gender;
		ImageView iv_done;
		ImageView iv_vip;
		Button btn;
		Button type_btn;
		RelativeLayout owner_icon_re;
		LinearLayout com_lin;
		ImageView pendant_iv;
	}

	/**
	 * Handles only "gettask" and returns null for any other command. params[1] is the owner id and
	 * params[2] the task id, as passed from the confirm dialog. The user id is read again from
	 * SharedData so the seize is sent as the current user, with the stored latitude and longitude.
	 * Returns the reply body from WebTool.put.
	 */
	@Override
	public String taskWorking(String[] params) {
		String result = null;
		if (params[0].equals("gettask")) {
			user_id = SharedData.getInstance().getString("user_id");
			String url = "https://www.taskapp.example/api/v1/users/" + params[1] + "/tasks/" + params[2]
					+ ".json?id=" + params[2] + "&user_id=" + params[1] + "&lat="
					+ SharedData.getInstance().getString("latitude") + "&lng="
					+ SharedData.getInstance().getString("longitude") + "&task_action=seize" + "&action_user_id="
					+ user_id;
			result = WebTool.put(url);
		}

		return result;
	}

	@Override
	public void taskComplete(String result, String[] params) {
		// The row is removed only when the returned task status is "paying". Any other status
		// leaves the row without a toast. A null response or a JSON error shows the failure toast.
		if (params[0].equals("gettask")) {
			try {
				String data = AndroidTool.respeons(mInflater.getContext(), result);
				if (data != null) {
					JSONObject jsonObject = new JSONObject(data).getJSONObject("task");
					String status = jsonObject.getString("status");
					if (status.equals("paying")) {
						((MainActivity) mInflater.getContext()).showToast("抢任务成功");
						// Finds the row by task id, not by the clicked position, because the list
						// may have changed while the request ran. It removes only the first match,
						// and the break right after remove keeps the for-each iterator from
						// throwing ConcurrentModificationException.
						for (ExpressBean bean : list) {
							if (bean.getTask_id().equals(params[2])) {
								list.remove(bean);
								break;
							}
						}
						notifyDataSetChanged();
					}
				} else {
					((MainActivity) mInflater.getContext()).showToast("抢任务失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				((MainActivity) mInflater.getContext()).showToast("抢任务失败");
			}

		}
	}

}

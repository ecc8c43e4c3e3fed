/*
 * Renders a rank screen's task checklist and profile-reward buttons from one server JSON object,
 * then routes taps to other screens. The widgets are looked up in onViewCreated, so setData must
 * run after that or it will hit null fields. setData reads the "status", "user" and "checkin"
 * sections. Each flag equal to "true" marks its row or button as done, and any other value
 * attaches a click listener. The three inner listener classes read fields that setData fills in
 * (website_url, invite_code, the checkin extras), so they only act correctly after setData has
 * run.
 */
package com.elberex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberex.assist.BaseActivity;
import com.elberex.assist.BindingAlipayActivity;
import com.elberex.assist.ContributeActivity;
import com.elberex.assist.EarnPublishActivity;
import com.elberex.assist.InviteActivity;
import com.elberex.assist.ProfileActivity;
import com.elberex.assist.R;
import com.elberex.assist.RankActivity;
import com.elberex.assist.WebViewActivity;
import com.elberex.utility.AppBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works only inside a RankActivity, because onViewCreated casts the view's context to that type
 * and the listeners call its dialog and finish methods.
 */
public class RankTaskFragment extends Fragment {
	/**
	 * Widget references are null until onViewCreated assigns them. The rows and buttons get a
	 * listener only while their task is still open.
	 */
	private ImageView topic_sup_iv,topic_apply_iv,topic_com_iv,share_iv,publish_iv,sign_iv;
	private TextView sign_tv,publish_tv,sign_ring_tv,share_ring_tv,share_tv,publish_ring_tv;
	private TextView topic_apply_tv01,topic_apply_tv02,topic_com_tv01,topic_com_tv02,topic_sup_tv01,topic_sup_tv02;
	private RelativeLayout topic_apply_re,topic_com_re,share_re,publish_re,topic_sup_re,invite_re,sign_re,topic_sup_ring,topic_com_ring,topic_apply_ring;
	private Button btn_avatar,btn_nick,btn_school,btn_phone,btn_email,btn_idc,btn_edu,btn_video,btn_ali,btn_realname;
	
	/**
	 * Filled from user.invite in setData and handed to InviteActivity when the invite row is
	 * tapped.
	 */
	private String invite_code;
	/**
	 * Host activity, obtained by casting the view's context. The listeners use it to start
	 * screens, show and remove dialogs, and finish the rank screen.
	 */
	private RankActivity activity;
	/**
	 * Cached root view, so a second onCreateView returns the same inflated tree instead of a new
	 * one.
	 */
	private View view;
	/**
	 * The first six are copied from the "checkin" object and forwarded as WebViewActivity extras.
	 * insurl holds the message for the next auth dialog. level starts as user.level and is cut
	 * down to its first digit run.
	 */
	private String website_url,activity_id,top_bar,ac_name,ac_des,insurl,icon_url,level;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only on the first call. Later calls reuse the tree together with whatever
		// colours and listeners setData already applied.
		if(view==null)
		view=inflater.inflate(R.layout.fragment_ranktask, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		topic_apply_ring=(RelativeLayout) view.findViewById(R.id.topic_apply_ring);
		topic_com_ring=(RelativeLayout) view.findViewById(R.id.topic_com_ring);
		sign_ring_tv=(TextView) view.findViewById(R.id.sign_ring);
		topic_apply_iv=(ImageView) view.findViewById(R.id.topic_apply_done_iv);
		topic_com_iv=(ImageView) view.findViewById(R.id.topic_com_done_iv);
		sign_tv=(TextView) view.findViewById(R.id.sign_tv);
		share_iv=(ImageView) view.findViewById(R.id.share_done_iv);
		sign_iv=(ImageView) view.findViewById(R.id.sign_done_iv);
		topic_apply_tv01=(TextView) view.findViewById(R.id.topic_apply_tv01);
		topic_apply_tv02=(TextView) view.findViewById(R.id.topic_apply_tv02);
		topic_com_tv01=(TextView) view.findViewById(R.id.topic_com_tv01);
		topic_com_tv02=(TextView) view.findViewById(R.id.topic_com_tv02);
		share_ring_tv=(TextView) view.findViewById(R.id.share_ring);
		share_tv=(TextView) view.findViewById(R.id.share_tv);
		publish_ring_tv=(TextView) view.findViewById(R.id.publish_ring);
		publish_iv=(ImageView) view.findViewById(R.id.publish_done_iv);
		publish_tv=(TextView) view.findViewById(R.id.publish_tv);        
		btn_avatar=(Button) view.findViewById(R.id.button_avatar);
		btn_nick=(Button) view.findViewById(R.id.button_nick);
		btn_school=(Button) view.findViewById(R.id.button_school);
		btn_ali=(Button) view.findViewById(R.id.button_ali);
		btn_phone=(Button) view.findViewById(R.id.button_phone);
		btn_email=(Button) view.findViewById(R.id.button_email);
		btn_idc=(Button) view.findViewById(R.id.button_idcard);
		btn_edu=(Button) view.findViewById(R.id.button_edu);
		btn_video=(Button) view.findViewById(R.id.button_video);
		btn_realname=(Button) view.findViewById(R.id.button_realname);
		sign_re=(RelativeLayout) view.findViewById(R.id.sign_re);
		topic_com_re=(RelativeLayout) view.findViewById(R.id.topic_com_re);
		share_re=(RelativeLayout) view.findViewById(R.id.share_re);
		publish_re=(RelativeLayout) view.findViewById(R.id.publish_re);
		topic_sup_re=(RelativeLayout) view.findViewById(R.id.topic_sup_re);
		invite_re=(RelativeLayout) view.findViewById(R.id.invite_re);
		topic_apply_re=(RelativeLayout) view.findViewById(R.id.topic_apply_re);
		topic_sup_ring=(RelativeLayout) view.findViewById(R.id.topic_sup_ring);
		topic_sup_tv01=(TextView) view.findViewById(R.id.topic_sup_tv01);
		topic_sup_tv02=(TextView) view.findViewById(R.id.topic_sup_tv02);
		topic_sup_iv=(ImageView) view.findViewById(R.id.topic_sup_done_iv);
		// Throws ClassCastException if the fragment is hosted by anything other than RankActivity.
		activity=(RankActivity) view.getContext();
	}
	
	/**
	 * Every key is read before any widget is touched. A missing required key therefore jumps to
	 * the catch with the UI left unchanged. The checkin fields read with optString fall back to an
	 * empty string, but website_url and all status flags are required.
	 */
	public void setData(JSONObject obj01){
		try {
			JSONObject status = obj01.getJSONObject("status");
			// Flags are compared as the exact string "true". A value such as "True" or "1" counts
			// as not done and makes the row clickable.
			final String checkin = status.getString("checkin");
			JSONObject user=obj01.getJSONObject("user");
			invite_code=user.getString("invite");

			final String raise_topic=status.getString("raise_topic");
			final String comment_topic=status.getString("comment_topic");

			final String share=status.getString("share");

			final String pub_task=status.getString("pub_task");
			final String set_avatar = status.getString("set_avatar");
			final String set_nick = status.getString("set_nick");
			final String set_school=status.getString("set_school");
			final String set_alipay = status.getString("set_alipay");

			final String email_auth = status.getString("email_auth");
			final String identity_auth = status.getString("identity_auth");
			final String mobile_auth = status.getString("mobile_auth");
			final String school_auth = status.getString("school_auth");
			final String video_auth = status.getString("video_auth");
			final String realname_auth=status.getString("realname_auth");

			final String topic_liked=status.getString("topic_liked");
			
			JSONObject checkinobj=obj01.getJSONObject("checkin");
			top_bar=checkinobj.optString("top_bar");
			ac_name=checkinobj.optString("name");
			ac_des=checkinobj.optString("description");
			icon_url=checkinobj.optString("icon_url");
			website_url=checkinobj.getString("website_url");
			activity_id=checkinobj.optString("id");
			level=obj01.getJSONObject("user").getString("level");
			
			// Done rows get the grey ring, grey text and the tick icon, and no listener is
			// attached to them.
			if(checkin.equals("true")){
				sign_ring_tv.setBackgroundResource(R.drawable.rankshapegray);
				sign_tv.setTextColor(getResources().getColor(R.color.rank_gray));
				sign_ring_tv.setTextColor(getResources().getColor(R.color.rank_gray));
				sign_iv.setVisibility(View.VISIBLE);
			}else{
				sign_re.setOnClickListener(new TaskClickListener());
			}
			if(raise_topic.equals("true")){
				topic_apply_ring.setBackgroundResource(R.drawable.rankshapegray);
				topic_apply_tv01.setTextColor(getResources().getColor(R.color.rank_gray));
				topic_apply_tv02.setTextColor(getResources().getColor(R.color.rank_gray));
				topic_apply_iv.setVisibility(View.VISIBLE);
			}else{	
				// keep only the first number found in the level text
				Pattern p = Pattern.compile("(\\d+)");  
				Matcher m = p.matcher(level);
				while (m.find()) {  
				    if(!"".equals(m.group())) {
				    	level=m.group();
				        break;
				    }
				}
				// Only the exact string "1" blocks topic applications. "01" or any other value
				// falls through to the normal listener.
				if("1".equals(level)){
					topic_apply_re.setOnClickListener(new OnClickListener() {
						
						// Shows a one-button dialog whose confirm action only closes it. The 0 and
						// null arguments leave out the second button.
						@Override
						public void onClick(View v) {
							((BaseActivity) getActivity())
							.showAlertDlg("LV2才可申请话题哦,\n快去做任务,获积分升级吧！",
									R.string.ok,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											((BaseActivity) getActivity())
											.removeAlertDlg();
										}
									}, 0, null, true);
							
						}
					});
				}else{
				// For level 2 and above the row opens ContributeActivity through
				// TaskClickListener.
				topic_apply_re.setOnClickListener(new TaskClickListener());
				}
			}
				
			if(comment_topic.equals("true")){
				topic_com_ring.setBackgroundResource(R.drawable.rankshapegray);
				topic_com_tv01.setTextColor(getResources().getColor(R.color.rank_gray));
				topic_com_tv02.setTextColor(getResources().getColor(R.color.rank_gray));
				topic_com_iv.setVisibility(View.VISIBLE);
			}else{
				topic_com_re.setOnClickListener(new TaskClickListener());
			}
			if(share.equals("true")){
				share_ring_tv.setBackgroundResource(R.drawable.rankshapegray);
				share_tv.setTextColor(getResources().getColor(R.color.rank_gray));
				share_ring_tv.setTextColor(getResources().getColor(R.color.rank_gray));
				share_iv.setVisibility(View.VISIBLE);
			}else{
				share_re.setOnClickListener(new TaskClickListener());
			}
			if(pub_task.equals("true")){
				publish_ring_tv.setBackgroundResource(R.drawable.rankshapegray);
				publish_ring_tv.setTextColor(getResources().getColor(R.color.rank_gray));
				publish_tv.setTextColor(getResources().getColor(R.color.rank_gray));
				publish_iv.setVisibility(View.VISIBLE);
			}else{
				publish_re.setOnClickListener(new TaskClickListener());
			}
			
			// Claimed rewards use the selected state plus the claimed label and stop taking
			// clicks. Unclaimed ones open ProfileActivity.
			if(set_avatar.equals("true")){
				btn_avatar.setSelected(true);
				btn_avatar.setText("已领取");
				btn_avatar.setClickable(false);
			}else{
				btn_avatar.setOnClickListener(new InfoClickListener());
			}
			if(set_nick.equals("true")){
				btn_nick.setSelected(true);
				btn_nick.setText("已领取");
				btn_nick.setClickable(false);
			}else{
				btn_nick.setOnClickListener(new InfoClickListener());
			}
			if(set_school.equals("true")){
				btn_school.setSelected(true);
				btn_school.setText("已领取");
				btn_school.setClickable(false);
			}else{
				btn_school.setOnClickListener(new InfoClickListener()); 
			}
			if(set_alipay.equals("true")){
				btn_ali.setSelected(true);
				btn_ali.setText("已领取");
				btn_ali.setClickable(false);
			}else{
				// Alipay is the one profile button that opens its own binding screen instead of
				// ProfileActivity.
				btn_ali.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),BindingAlipayActivity.class);
						startActivity(intent);
					}
				});
			}
			if(mobile_auth.equals("true")){
				btn_phone.setSelected(true);
				btn_phone.setText("已领取");
				btn_phone.setClickable(false);
			}else{
				// Each of the six verification buttons shares WebClickListener, which tells them
				// apart by view id.
				btn_phone.setOnClickListener(new WebClickListener());
			}
			if(email_auth.equals("true")){
				btn_email.setSelected(true);
				btn_email.setText("已领取");
				btn_email.setClickable(false);
			}else{
				btn_email.setOnClickListener(new WebClickListener());
			}
			if(identity_auth.equals("true")){
				btn_idc.setSelected(true);
				btn_idc.setText("已领取");
				btn_idc.setClickable(false);
			}else{
				btn_idc.setOnClickListener(new WebClickListener());
			}
			if(school_auth.equals("true")){
				btn_edu.setSelected(true);
				btn_edu.setText("已领取");
				btn_edu.setClickable(false);
			}else{
				btn_edu.setOnClickListener(new WebClickListener());
			}
			if(video_auth.equals("true")){
				btn_video.setSelected(true);
				btn_video.setText("已领取");
				btn_video.setClickable(false);
			}else{
				btn_video.setOnClickListener(new WebClickListener());
			}
			if(realname_auth.equals("true")){
				btn_realname.setSelected(true);
				btn_realname.setText("已领取");
				btn_realname.setClickable(false);
			}else{
				btn_realname.setOnClickListener(new WebClickListener());
			}
			// The like-a-topic row follows the same grey-and-tick pattern as the other task rows.
			if(topic_liked.equals("true")){
				topic_sup_ring.setBackgroundResource(R.drawable.rankshapegray);
				topic_sup_tv01.setTextColor(getResources().getColor(R.color.rank_gray));
				topic_sup_tv02.setTextColor(getResources().getColor(R.color.rank_gray));
				topic_sup_iv.setVisibility(View.VISIBLE);
			}else{
				topic_sup_re.setOnClickListener(new TaskClickListener());
			}
			// The invite row stays clickable no matter what the status flags say.
			invite_re.setOnClickListener(new TaskClickListener());
		
		} catch (JSONException e) {
			// The failure is only logged, so the screen keeps its previous state and no listeners
			// are added.
			e.printStackTrace();
		}
	}

	/**
	 * One class serves every task row by switching on the tapped view's id. An id not listed does
	 * nothing.
	 */
	public class TaskClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
			case R.id.sign_re:	
				Intent intent01 = new Intent(activity,
						WebViewActivity.class);
				// The relative website_url from the checkin object is appended to a fixed base
				// address. The remaining extras describe the activity for the web page screen.
				intent01.putExtra("url", "https://www.app.example/"+website_url);
				intent01.putExtra("istopbar", top_bar);
				intent01.putExtra("ac_des", ac_des);
				intent01.putExtra("ac_name", ac_name);
				intent01.putExtra("icon_url",icon_url);
				intent01.putExtra("title", "活动详情");
				intent01.putExtra("from", "activity");
				intent01.putExtra("activity_id", activity_id);
				startActivity(intent01);
				break;

			case R.id.topic_apply_re:
				Intent intent04=new Intent(activity,ContributeActivity.class);
				startActivity(intent04);
				
				break;

			case R.id.topic_com_re:
				// The comment, share and like rows all post the same "topic" event to AppBus and
				// then close the rank screen. Handling the event is left to whatever subscribes to
				// the bus.
				AppBus.getInstance().post("topic");
				activity.finish();
				break;

			case R.id.share_re:
				AppBus.getInstance().post("topic");
				activity.finish();
				break;

			case R.id.publish_re:
				Intent intent02=new Intent(activity,EarnPublishActivity.class);
				startActivity(intent02);
				break;

			case R.id.topic_sup_re:
				AppBus.getInstance().post("topic");
				activity.finish();
				break;
				
			case R.id.invite_re:
				Intent intent03=new Intent(activity,InviteActivity.class);
				// Relies on setData having stored invite_code; before that the extra would be
				// null.
				intent03.putExtra("invite_code", invite_code);
				startActivity(intent03);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Picks a message by button id into insurl, then shows a two-button dialog. Confirm opens the
	 * portal site in a browser, and cancel just closes the dialog.
	 */
	public class WebClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// There is no default branch, so an id not listed leaves insurl holding the message
			// from the previous tap.
			switch(v.getId()){
			case R.id.button_realname:
				insurl="手机实名认证请到星禾官网";
				break;
			case R.id.button_video:
				insurl="视频认证请到星禾官网";
				break;
			case R.id.button_edu:
				insurl="学籍认证请到星禾官网";
				break;
			case R.id.button_idcard:
				insurl="身份认证请到星禾官网";
				break;
			case R.id.button_email:
				insurl="邮箱认证请到星禾官网";
				break;
			case R.id.button_phone:
				insurl="手机认证请到星禾官网";
				break;
			}
			activity.showAlertDlg(insurl,R.string.ok,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the portal address to whatever app handles ACTION_VIEW for web links.
					Uri uri = Uri.parse("http://www.portal.example/home/");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					
					// The dialog is removed only after the browser intent has been started.
					activity.removeAlertDlg();
				}
			}, R.string.cancel,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				activity.removeAlertDlg();	
					
				}
			}, true);
		}
		
	}
	/**
	 * The avatar, nickname and school buttons all open the same ProfileActivity without extras.
	 */
	public class InfoClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent =new Intent(getActivity(),ProfileActivity.class);
			startActivity(intent);
		}
		
	}
	

}

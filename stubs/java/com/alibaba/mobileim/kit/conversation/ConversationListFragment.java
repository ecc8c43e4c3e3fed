// Stands in for the OpenIM SDK's conversation list: the account's conversations, newest first, with their unread
// counts; a tap opens the chat in the same container.
package com.alibaba.mobileim.kit.conversation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationListFragment extends ListFragment implements IYWConversationUnreadChangeListener {

	private String loginUserId;
	private IYWConversationService service;
	private List<YWConversation> conversations;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	public static ConversationListFragment newInstance(String loginUserId) {
		Bundle args = new Bundle();
		args.putString("loginUserId", loginUserId);
		ConversationListFragment fragment = new ConversationListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginUserId = getArguments().getString("loginUserId");
		service = YWAPI.createIMCore(loginUserId, null).getConversationService();
	}

	@Override
	public void onResume() {
		super.onResume();
		service.addTotalUnreadChangeListener(this);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		service.removeTotalUnreadChangeListener(this);
		handler.removeCallbacks(refresh);
	}

	@Override
	public void onUnreadChange() {
		handler.post(refresh);
	}

	private void refresh() {
		conversations = service.getConversationList();
		Collections.sort(conversations, new Comparator<YWConversation>() {
			@Override
			public int compare(YWConversation a, YWConversation b) {
				return Long.compare(b.getLatestTime(), a.getLatestTime());
			}
		});
		List<String> rows = new ArrayList<String>();
		for (YWConversation conversation : conversations) {
			String title;
			if (conversation.getTargetId() != null) {
				title = IYWContactService.getProfile(conversation.getTargetId()).nick;
			} else {
				YWTribe tribe = IYWTribeService.getTribe(conversation.getTribeId());
				title = tribe != null ? tribe.getTribeName() : "群聊 " + conversation.getTribeId();
			}
			int unread = conversation.getUnreadCount();
			if (unread > 0) {
				title += " (" + unread + ")";
			}
			List<YWMessage> messages = conversation.getMessages();
			String latest = messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessageBody().getSummary();
			rows.add(title + "\n" + latest);
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		YWConversation conversation = conversations.get(position);
		getFragmentManager().beginTransaction()
				.replace(getId(), ChattingFragment.newInstance(loginUserId, null, conversation.getTargetId(),
						conversation.getTribeId()))
				.addToBackStack(null).commit();
	}
}

// Stands in for the OpenIM SDK's chat screen: the conversation's messages, an input and a send button, built in code.
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;

import java.util.Observable;
import java.util.Observer;

public class ChattingFragment extends Fragment implements Observer {

	private YWConversation conversation;
	private ArrayAdapter<String> adapter;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	/** A P2P chat with targetId, or with tribeId (non-zero) a tribe chat. */
	public static ChattingFragment newInstance(String loginUserId, String appKey, String targetId, long tribeId) {
		Bundle args = new Bundle();
		args.putString("loginUserId", loginUserId);
		args.putString("appKey", appKey);
		args.putString("targetId", targetId);
		args.putLong("tribeId", tribeId);
		ChattingFragment fragment = new ChattingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		String appKey = args.getString("appKey");
		IYWConversationService service = YWAPI.createIMCore(args.getString("loginUserId"), appKey).getConversationService();
		long tribeId = args.getLong("tribeId");
		conversation = tribeId != 0 ? service.getTribeConversation(tribeId)
				: service.createConversationIfNotExist(YWContactFactory.createAPPContact(args.getString("targetId"), appKey));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(context);
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(context);
		final EditText input = new EditText(context);
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (text.trim().length() > 0) {
					conversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120, null);
					input.setText("");
				}
			}
		});
		bar.addView(send);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		conversation.addObserver(this);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		conversation.deleteObserver(this);
		handler.removeCallbacks(refresh);
	}

	@Override
	public void update(Observable observable, Object data) {
		handler.post(refresh);
	}

	/** Messages shown on screen count as read. */
	private void refresh() {
		adapter.clear();
		for (YWMessage message : conversation.getMessages()) {
			adapter.add(IYWContactService.getProfile(message.getAuthorUserId()).nick + "："
					+ message.getMessageBody().getSummary());
		}
		conversation.markReaded();
	}

	/** The chat screen takes no back key of its own. */
	public boolean onBackPressed() {
		return false;
	}
}

package mivitro.sample;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWMessageChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom chat messages of the app.
 */
public class ChattingOperationCustomSample {

	/**
	 * Sends userId a task card: the task's id, name, price and image as JSON, shown as a one-line summary.
	 */
	public static void sendP2PCustomMessage(String userId, String taskId, String name, String price, String imgUrl) {
		JSONObject card = new JSONObject();
		try {
			card.put("customizeMessageType", "task");
			card.put("task_id", taskId);
			card.put("name", name);
			card.put("price", price);
			card.put("img_url", imgUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
		imKit.getConversationService().getConversationCreater()
				.createConversationIfNotExist(YWContactFactory.createAPPContact(userId, LoginSampleHelper.APP_KEY))
				.getMessageSender()
				.sendMessage(YWMessageChannel.createCustomMessage(card.toString(), "[任务] " + name + " " + price + "元"),
						120, null);
	}
}

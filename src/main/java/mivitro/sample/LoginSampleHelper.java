package mivitro.sample;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the IM kit of the chat account (the stored chat_name) and logs it in.
 */
public class LoginSampleHelper {

	public static final String APP_KEY = "elberex_im";

	private static LoginSampleHelper sInstance = new LoginSampleHelper();

	private YWIMKit mIMKit;
	private YWLoginState mAutoLoginState = YWLoginState.idle;
	private List<Map<YWTribe, YWTribeMember>> mTribeInviteMessages = new ArrayList<Map<YWTribe, YWTribeMember>>();

	public static LoginSampleHelper getInstance() {
		return sInstance;
	}

	/**
	 * Null until initIMKit has run.
	 */
	public YWIMKit getIMKit() {
		return mIMKit;
	}

	public void initIMKit(String userId, String appKey) {
		mIMKit = YWAPI.getIMKitInstance(userId, appKey);
	}

	public void login_Sample(String userId, String password, String appKey, IWxCallback callback) {
		YWAPI.createIMCore(userId, appKey).login(password, callback);
	}

	public void setAutoLoginState(YWLoginState state) {
		mAutoLoginState = state;
	}

	public List<Map<YWTribe, YWTribeMember>> getTribeInviteMessages() {
		return mTribeInviteMessages;
	}
}

package mivitro.sample;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.gingko.presenter.contact.IMProfileCacheUtil;
import com.elberex.utility.SharedData;

/**
 * Lets the IM kit show the logged-in user by the nickname and avatar the app stores.
 */
public class UserProfileSampleHelper {

	public static void initProfileCallback() {
		IYWContactService contactService = LoginSampleHelper.getInstance().getIMKit().getContactService();
		contactService.setContactProfileCallback(new IYWContactProfileCallback() {
			@Override
			public IYWContact onFetchContactInfo(String userId) {
				SharedData data = SharedData.getInstance();
				if (!userId.equals(data.getString("chat_name"))) {
					return null;
				}
				String nick = data.getString("nick_name");
				return new IMProfileCacheUtil.UserInfo(nick.length() > 0 ? nick : userId,
						data.getString("avatar"), userId, LoginSampleHelper.APP_KEY);
			}
		});
		contactService.notifyContactProfileUpdate(SharedData.getInstance().getString("chat_name"), LoginSampleHelper.APP_KEY);
	}
}

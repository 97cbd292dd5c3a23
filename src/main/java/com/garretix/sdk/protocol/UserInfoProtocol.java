/*
 * Loads a user's profile from "User/getUserInfo" into a UserInfo and passes it to the callback
 * with SUCCESS. addParam collects parameters, and sendRequest runs the exchange as a
 * RequestProtocolTask on a new thread. The JSON reply is then mapped to result codes. On NO_TOKEN
 * or EXPIRE_TOKEN the server message is kept and a token refresh begins. Its result comes back
 * through gotTokenFromBaseProSuccess, which resends, or gotTokenFromBaseProFail, which reports the
 * error.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoProtocol extends BaseProtocol implements
		DataProtocolInterface {
	private List<NameValuePair> params;

	/**
	 * Static, so every instance requests the same method path.
	 */
	private static String methodName = "User/getUserInfo";
	private IDispatcherCallback callback;
	private String req;

	public UserInfoProtocol(IDispatcherCallback callback) {
		this.callback = callback;

	}

	@Override
	public void onResposeProcotolData(Object result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				String code = jsonObject.getString("code");
				int error_code = Integer.parseInt(code);
				if (error_code == 0) {
					UserInfo userInfo = new UserInfo();
					String data = jsonObject.getString("data");
					// All eleven profile fields are read with getString, so each must be present
					// in data. One missing key aborts with JSON_PARSE_ERROR, and no UserInfo is
					// delivered.
					JSONObject mJsonObject = new JSONObject(data);
					userInfo.setUid(mJsonObject.getString("uid"));
					userInfo.setMobile(mJsonObject.getString("mobile"));
					userInfo.setNickname(mJsonObject.getString("nickname"));
					userInfo.setEmail(mJsonObject.getString("email"));
					userInfo.setBirthday(mJsonObject.getString("birthday"));
					userInfo.setGender(mJsonObject.getString("gender"));
					userInfo.setLast_login_time(mJsonObject
							.getString("last_login_time"));
					userInfo.setCreate_time(mJsonObject
							.getString("create_time"));

					userInfo.setStatus(mJsonObject.getString("status"));
					userInfo.setScore(mJsonObject.getString("score"));
					userInfo.setGold(mJsonObject.getString("gold"));

					callback.doFinished(Contants.SUCCESS, userInfo);
				} else if (Contants.NO_TOKEN == error_code) {
					tokenErrorMsg = jsonObject.getString("msg");
					toGetToken(Contants.NO_TOKEN);
				} else if (Contants.EXPIRE_TOKEN == error_code) {
					tokenErrorMsg = jsonObject.getString("msg");
					toGetToken(Contants.EXPIRE_TOKEN);
				} else {

					// Other codes are reported here as FAILURE, where the sibling protocols use
					// OTHER_ERROR, so callers get a different code for the same kind of server
					// reply.
					callback.doFinished(Contants.FAILURE, jsonObject.getString("msg"));
				}
			} catch (JSONException e) {

				callback.doFinished(Contants.JSON_PARSE_ERROR,
						Contants.RET_FAILURE);
			}
		} else {
			callback.doFinished(Contants.NETWORK_ERROR,
					Contants.RET_FAILURE);
		}

	}

	@Override
	public void addParam(BasicNameValuePair param) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(param);
	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
		sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);
	}

	@Override
	public void sendRequest(String req) {
		// Kept so the retry after a token refresh uses the same GET or POST choice.
		this.req = req;
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				methodName, params, this, req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();

	}
}

/*
 * Static helpers that talk to the backend over HttpClient and to the RongIM chat SDK. The login
 * chain runs getImData or getImListData, which fetch an IM token, then getlogin or getListLogin,
 * which trade it for a RongIM token kept in mRongYunToken, then connectRongIM or
 * connectListRongIM, which connect and register user info. ShowToast and ShowToast2 turn each raw
 * reply into a map or null, showing a toast on failure. The setHead and setSelfHead variants
 * install RongIM user info providers, and the provider registered last is the one left in place.
 */
package com.ixteren.front.utils;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.ixteren.front.R;
import com.ixteren.front.callback.MessageCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class API {
	/**
	 * Unread private-message count for the logged-in user, stored after a successful RongIM
	 * connect.
	 */
	public static int unReadCount;
	/**
	 * Shared between the login callbacks, which store it, and the connect methods, which read it;
	 * it stays null until a login reply carries rongyunToken.
	 */
	public static String mRongYunToken;
	public static int mPnum = 0;
	/**
	 * Time in milliseconds of the last heartbeat that was actually sent.
	 */
	private static long lastClickTime;


	/**
	 * Sends a GET to the heartbeat URL with the saved token, if there is one. It is throttled by
	 * isFastDoubleClick, and the reply body is not read.
	 */
	public static void getBasedata(final Activity context,final SharedPreferencesUtils mPrefUtils){
		if(!isFastDoubleClick()){
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("method", "GET");
			String url = Constants.heartbeat;
			param.put("url", url);
			// An empty saved token means no "token" entry, so the request goes out without one.
			if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
				param.put("token", mPrefUtils.getData(R.string.pref_token, ""));				
			}
			Map<String, Object> param1 = new HashMap<String, Object>();
			HttpClient http = new HttpClient(context, new HttpClient.JSONObjectCallback() {

				@Override
				public void setServerResult(String mdata) {
				
						
			}});
			http.execute(param, param1);
		}
	}
	/**
	 * Returns true within 30000 ms of the last accepted call. Skipped calls do not move
	 * lastClickTime: with a send at t=0, calls at t=10000 and t=29999 are skipped and a call at
	 * t=30000 sends.
	 */
	private static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if ( time - lastClickTime < 30000) { 
			return true;
		}
		lastClickTime = time;
		return false;
	}
	/**
	 * Parses mdata and returns the map only when it has an imToken entry. Otherwise it returns
	 * null and shows a toast. A parse exception is only printed and also yields null.
	 */
	public static Map<String, Object> ShowToast2(final Activity context,
			String mdata) {
		Map<String, Object> datamap = null;
		try {
			datamap = (Map<String, Object>) StringUtils.parseJson(mdata);
			if (datamap != null && datamap.get("imToken")!=null) {				
				return datamap;
			} else {
				// The server's message is shown only for a status that is neither
				// Constants.unlogin nor Constants.exception. A missing status, those two values,
				// or an unparsed reply get the generic network toast.
				if (datamap!=null&&datamap.get("status")!=null&&!datamap.get("status").toString().equals(Constants.unlogin)&&!datamap.get("status").toString().equals(Constants.exception)) {
					CommonUtil.showToast(context, datamap.get(Constants.message).toString());	
				} else {
					CommonUtil.showNetIconToast(context,context.getString(R.string.network_exception));									
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same as ShowToast2, but success means the code field equals Constants.OK, and the code field
	 * also picks which toast to show.
	 */
	public static Map<String, Object> ShowToast(final Activity context,
			String mdata) {
		Map<String, Object> datamap = null;
		try {
			datamap = (Map<String, Object>) StringUtils.parseJson(mdata);
			if (datamap != null && datamap.get(Constants.code)!=null && datamap.get(Constants.code).toString().equals(Constants.OK)) {				
				return datamap;
			} else {
				if (datamap!=null&&datamap.get(Constants.code)!=null&&!datamap.get(Constants.code).toString().equals(Constants.unlogin)&&!datamap.get(Constants.code).toString().equals(Constants.exception)) {
					CommonUtil.showToast(context, datamap.get(Constants.message).toString());	
				} else {
					CommonUtil.showNetIconToast(context,context.getString(R.string.network_exception));									
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Starts the login chain that ends in connectRongIM. Passing showProgress 1 opens a progress
	 * dialog, which the reply callback closes before getlogin runs.
	 */
	public static void getImData(final Activity context,final SharedPreferencesUtils mPrefUtils,int showProgress) {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.imToken;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));				
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		if(showProgress==1){
			CommonUtil.showProgressDialog(context);
		}
		HttpClient http = new HttpClient(context, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				Log.d("Index", "data received");
				CommonUtil.dismissProgressDialog();
				Map<String, Object> map = ShowToast2(context, mdata);
				if (map != null) {
					if (map.get("imToken")!=null) {						
						getlogin(context, mPrefUtils, map.get("imToken").toString());
					}				
				} 
			}
		});
		http.execute(param, param1);
	}
	/**
	 * Like getImData, but the dialog stays open through getListLogin and connectListRongIM. Each
	 * step dismisses it only on failure or when the connect finishes.
	 */
	public static void getImListData(final Activity context,final SharedPreferencesUtils mPrefUtils,int showProgress) {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.imToken;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));				
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		if(showProgress==1){
			CommonUtil.showProgressDialog(context);
		}
		HttpClient http = new HttpClient(context, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				Log.d("Index", "data received");
				Map<String, Object> map = ShowToast2(context, mdata);
				if (map != null) {
					if (map.get("imToken")!=null) {						
						getListLogin(context, mPrefUtils, map.get("imToken").toString());
					}				
				} else {
					// A failed reply ends the chain here, so the dialog must be closed now.
					CommonUtil.dismissProgressDialog();
				}
			}
		});
		http.execute(param, param1);
	}

	/**
	 * Exchanges imToken, appended directly to the imLogin URL, for a RongIM token. On success it
	 * passes the reply's data map on to connectListRongIM.
	 */
	public static void getListLogin(final Activity context, final SharedPreferencesUtils mPrefUtils,String imToken) {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.imLogin+imToken;
		param.put("url", url);
		Map<String, Object> param1 = new HashMap<String, Object>();
		HttpClient http = new HttpClient(context, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				Log.d("TAG", "login response received");
				Map<String, Object> map = ShowToast(context, mdata);
				if (map != null) {
					if (map.get("data")!=null) {						
						Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
						if (mapdata.get("rongyunToken") != null) {
							// The token is stored statically because connectListRongIM reads it
							// from the field, not from mapdata.
							mRongYunToken = mapdata.get("rongyunToken").toString();
							
							connectListRongIM(context,mapdata,mPrefUtils);
						}else{
							CommonUtil.dismissProgressDialog();
							CommonUtil.showNetIconToast(context, "亲，服务器正在维护，亲稍后再试");
						}
					}				
				}else{
					CommonUtil.dismissProgressDialog();
				}
			}
		});
		http.execute(param, param1);
	}
	
	/**
	 * Same exchange as getListLogin, but it continues to connectRongIM and shows no toast when
	 * rongyunToken is missing.
	 */
	public static void getlogin(final Activity context, final SharedPreferencesUtils mPrefUtils,String imToken) {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.imLogin+imToken;
		param.put("url", url);
		Map<String, Object> param1 = new HashMap<String, Object>();
		HttpClient http = new HttpClient(context, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				Log.d("TAG", "login response received");
				Map<String, Object> map = ShowToast(context, mdata);
				if (map != null && map.get("data")!=null) {					
					Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
					if (mapdata.get("rongyunToken") != null) {
						mRongYunToken = mapdata.get("rongyunToken").toString();
						connectRongIM(context,mapdata,mPrefUtils);
					}else{
						CommonUtil.dismissProgressDialog();
						
					}
					
					}			
			}
		});
		http.execute(param, param1);
	}

	/**
	 * Connects to RongIM and, on success, saves the member id, reads the unread count, registers
	 * user info and opens the conversation list. Every callback outcome closes the progress dialog
	 * opened by getImListData.
	 */
	private static void connectListRongIM(final Activity context, final Map<String, Object> mapdata,final SharedPreferencesUtils mPrefUtils) {
		if (mRongYunToken != null) {
			RongIM.connect(mRongYunToken, new RongIMClient.ConnectCallback() {
				/**
				 * * 连接融云成功 * @param userId 当前用户 id
				 */
				@Override
				public void onSuccess(String userId) {
					CommonUtil.dismissProgressDialog();
					Log.d("API","UID"+userId);
					if (RongIM.getInstance() != null && mapdata.get("member")!=null) {						
						Map<String, Object> member = (Map<String, Object>) mapdata.get("member");
						if (member.get("id")!=null) {							
							String uid = member.get("id").toString();
							String nickname = member.get("nickname").toString();
							// The "!w180" suffix is appended to the avatar string before it is
							// used as the portrait URI.
							String avatar = member.get("avatar").toString()+"!w180";
							mPrefUtils.saveData(R.string.pref_userid, uid);
							unReadCount = RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.PRIVATE, uid);
							setSelfHead(uid,nickname,avatar);						
							// This runs after setSelfHead, so the network-backed provider is the
							// one registered last.
							setHead(context);
							RongIM.getInstance().startConversationList(context);						
						}
					}
				}

				/** 连接融云失败 * @param errorCode 错误码 */ 
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("API",errorCode.name());
					CommonUtil.dismissProgressDialog();
				}

				@Override
				public void onTokenIncorrect() {
					CommonUtil.dismissProgressDialog();
					// An incorrect token still opens the conversation list.
					RongIM.getInstance().startConversationList(context);
					Log.d("API","TokenIncorrect");
				}
			});
		}
	}

/**
 * 连接融云
 */
	private static void connectRongIM(final Activity context, final Map<String, Object> mapdata,final SharedPreferencesUtils mPrefUtils) {
		if (mRongYunToken != null) {
			RongIM.connect(mRongYunToken, new RongIMClient.ConnectCallback() {
				/**
				 * * 连接融云成功 * @param userId 当前用户 id
				 */
				@Override
				public void onSuccess(String userId) {
					Log.d("API","UID"+userId);
					if (RongIM.getInstance() != null && mapdata.get("member")!=null) {						
						Map<String, Object> member = (Map<String, Object>) mapdata.get("member");
						if (member.get("id")!=null) {							
							String uid = member.get("id").toString();
							String nickname = member.get("nickname").toString();
							String avatar = member.get("avatar").toString()+"!w180";
							mPrefUtils.saveData(R.string.pref_userid, uid);
							unReadCount = RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.PRIVATE, uid);
							setSelfHead(uid,nickname,avatar);	
							setHead(context);
						}
					}
				}

				/** 连接融云失败 * @param errorCode 错误码 */ 
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("API",errorCode.name());

				}

				@Override
				public void onTokenIncorrect() {

					Log.d("API","TokenIncorrect");
				}
			});
		}
	}

	/**
	 * Looks up the member for Accid with an "S/" path prefix and opens a private chat with them.
	 * An isNull of 0 shows a progress dialog, and any reply closes it.
	 */
	public static void getMember(final String Accid,final Activity context,final int isNull) {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.imMember+"S/"+Accid+"?format=json";
		param.put("url", url);
		if(isNull==0){
			CommonUtil.showProgressDialog(context);
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		HttpClient http = new HttpClient(context, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				CommonUtil.dismissProgressDialog();
				Map<String, Object> map = ShowToast(context, mdata);
				if (map != null&&map.get("data")!=null) {					
					Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
					if (mapdata.get("member") != null) {
						Map<String, Object> member = (Map<String, Object>) mapdata.get("member");
						String uid = member.get("id").toString();
						String nickname = member.get("nickname").toString();
						String avatar = member.get("avatar").toString()+"!w180";
						// This registers a provider that answers only for this uid, replacing any
						// provider set earlier.
						setHead(uid,nickname,avatar);	
						RongIM.getInstance().startPrivateChat(context, uid, nickname);
					}					
				}
			}
		});
		http.execute(param, param1);
	}
	/**
	 * Works asynchronously and returns null at once. The UserInfo is built later, when the reply
	 * arrives, and is handed to messageCallback.
	 */
	public static UserInfo getAllMember(final String Accid,final Activity context,final MessageCallback messageCallback) {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.imMember+Accid+"?format=json";
		param.put("url", url);
		Map<String, Object> param1 = new HashMap<String, Object>();
		HttpClient http = new HttpClient(context, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				Map<String, Object> map = ShowToast(context, mdata);
				if (map != null && map.get("data")!=null) {					
					Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
					if (mapdata.get("member") != null) {
						Map<String, Object> member = (Map<String, Object>) mapdata.get("member");
						String uid = member.get("id").toString();
						String nickname = member.get("nickname").toString();
						String avatar = member.get("avatar").toString()+"!w180";	
						Uri uri = Uri.parse(avatar);
						UserInfo user = new UserInfo(uid, nickname, uri);
						messageCallback.execUserMessage(user);
					}					
				}
			}
		});
		http.execute(param, param1);
		return null;
	}
	


	/**
	 * Registers a provider that fetches each requested user with getAllMember. The lookup itself
	 * returns null, and the user info cache is refreshed when the reply comes in.
	 */
	public static void setHead(final Activity context){
		RongIM.getInstance();
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {
				return getAllMember(userId,context,new MessageCallback() {
					@Override
					public UserInfo execUserMessage(UserInfo user) {
						RongIM.getInstance().refreshUserInfoCache(user);
						return user;
					}
				});
			}
		}, true);
	}
	/**
	 * Registers a provider that knows a single user. Lookups for any other id return null, and a
	 * matching lookup also refreshes the cache entry.
	 */
	public static void setHead(final String id,final String name,final String portraitUri) {
		RongIM.getInstance();
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {
				if (!id.equals(userId)) {
					return null;
				}
				Uri uri = Uri.parse(portraitUri);
				UserInfo user = new UserInfo(id, name, uri);
				RongIM.getInstance().refreshUserInfoCache(user);
				return user;
			}
		}, true);
	}

	/**
	 * Sets the current user and registers a provider that returns this same user for every userId
	 * asked for, re-setting the current user on each lookup.
	 */
	public static void setSelfHead(final String id,final String name,final String portraitUri) {
		RongIM.getInstance().setCurrentUserInfo(new UserInfo(id, name, Uri.parse(portraitUri)));
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {
				Uri uri = Uri.parse(portraitUri);
				UserInfo userInfo = new UserInfo(id, name, uri);
				RongIM.getInstance().setCurrentUserInfo(userInfo);
				return userInfo;
			}
		}, true);
	}
}

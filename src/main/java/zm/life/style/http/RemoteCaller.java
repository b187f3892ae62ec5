/*
 * Static wrappers call the backend's HTTP endpoints and turn each JSON reply into a Java value: a
 * count or status code, a string, a string pair, or a list of Channel or NewsInPart objects. Every
 * request goes through the one shared httpClient with the same timeout, using a path added to
 * Configuration.getBaseUrl() and an array of PostParameter values. The reply's "data" member
 * carries the payload. A blank reply leaves a fixed default in place, while any exception goes
 * through exceptionTypeJudge, which logs it and rethrows it as a MitiException. The newer one-line
 * wrappers send their request through the generic getData helper instead of repeating that flow.
 */
package zm.life.style.http;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import zm.life.style.domain.Channel;
import zm.life.style.domain.MitiException;
import zm.life.style.domain.NewsInPart;
import zm.life.style.domain.NewsQueryConditions;
import zm.life.style.util.Logger;
import zm.life.style.util.TimeFormatHelper;

public class RemoteCaller {
	
	/**
	 * Passed unchanged as the timeout argument to every doGet call in this class, so changing it
	 * affects all endpoints at once.
	 */
	private static int NORMAL_TIMEOUT = 1000;
	/**
	 * A plain static counter with a setter and getter. Every caller shares it, and nothing here
	 * synchronizes access to it.
	 */
	private static int msgForOa_totalCount = 0;
	/**
	 * One client instance is created when the class loads and is shared by every request method
	 * below.
	 */
	static HttpClient httpClient = new HttpClient();
	
	public static String[] getApplicationVersion(String mac) throws MitiException {
		return null;
	}
	/**
	 * Requests the app version with no parameters. The "getAndroidAppVersionResult" string is
	 * split on commas, so the array length equals the number of parts: "a,b" gives {"a","b"}. The
	 * method returns null when the reply is blank.
	 */
	public static String[] getApplicationVersion() throws MitiException {
		String[] ret = null;
		try {
			String newuri = Configuration.getBaseUrl() + "/App/Version/Android";
			String responsetext = httpClient.doGet(null, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext))
			{
				ret = new String[2];
				JSONObject json = new JSONObject(responsetext);
				String version = json.getString("getAndroidAppVersionResult");
				// The split result replaces the two-element array created above, so callers must
				// check the length instead of assuming two entries.
				ret = version.split(",");
			}
		} catch (Exception ex) {
			exceptionTypeJudge(ex);
		}
		return ret;

	}

	/**
	 * Builds the full channel list from the "data" array. The result is null for a blank reply and
	 * an empty list for an empty array.
	 */
	public static ArrayList<Channel> getChannelList() throws MitiException {
		ArrayList<Channel> lstChannels = null;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidChannel/getChannelList";
			String responsetext = httpClient.doGet(null, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				lstChannels = new ArrayList<Channel>();
				JSONObject json = new JSONObject(responsetext);
				JSONArray array = json.getJSONArray("data");
				// Each item must have channelId, text, sortFlag and parentID. A missing or
				// mistyped field throws a JSONException, and the whole call then fails with a
				// MitiException instead of skipping that item.
				for (int i = 0; i < array.length(); i++) {
					Channel channel = new Channel();

					JSONObject jsonItem = array.getJSONObject(i);
					channel.setId(jsonItem.getInt("channelId"));
					channel.setName(jsonItem.getString("text").trim());
					channel.setSortFlag(jsonItem.getInt("sortFlag"));
					// The URL is always set to an empty string here, because the reply carries no
					// URL field. getChannelListByParentId does not set it at all.
					channel.setUrl("");
					channel.setParentId(jsonItem.getInt("parentID"));
					lstChannels.add(channel);
				}
			}
		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return lstChannels;
	}

	/**
	 * 验证账号情况，请求失败时默认返回 2
	 */
	public static int checkAccount(String user, String accessKey)
			throws MitiException {
		// The default of 2 is returned only when the reply is blank. Any failure throws instead.
		int ret = 2;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidAccounts/checkAccount";
			PostParameter param1 = new PostParameter("user", user);
			PostParameter param2 = new PostParameter("accesskey", accessKey);
			PostParameter[] param = { param1, param2 };
			// The account check sends the user and access key through the same doGet call as the
			// parameterless requests, just with a non-null parameter array.
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				// The cast requires "data" to be a JSON integer. A string or decimal value throws
				// ClassCastException, which becomes a MitiException carrying that exception's
				// message.
				ret = (Integer) json.get("data");
			}
		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return ret;
	}

	/**
	 * 注册用户
	 */
	public static int signUp(String user, String accessKey)
			throws MitiException {
		// -1 is the value returned for a blank reply. Whatever integer the server puts in "data"
		// is passed through unchanged.
		int result = -1;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidAccounts/signUp";
			PostParameter param1 = new PostParameter("user", user);
			PostParameter param2 = new PostParameter("accesskey", accessKey);
			PostParameter[] param = { param1, param2 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				result = (Integer) json.get("data");
			}

		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}

	/**
	 * Sends only the user, with the same reply handling and -1 blank default as signUp.
	 */
	public static int login(String user)
			throws MitiException {
		int result = -1;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidAccounts/login";
			PostParameter param1 = new PostParameter("user", user);
			PostParameter[] param = { param1 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				result = (Integer) json.get("data");
			}
		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}
	/**
	 * Asks the server to add to the user's read count and returns the integer the server reports,
	 * or -1 for a blank reply.
	 */
	public static int addUserReadCount(String user)
			throws MitiException {
		int result = -1;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidAccounts/addReadCount";
			PostParameter param1 = new PostParameter("user", user);
			PostParameter[] param = { param1 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				result = (Integer) json.get("data");
			}
		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}
	/**
	 * The parameter order of the arguments (nickName, user) is the reverse of the order in which
	 * they are sent (user, nickname). Callers must pass the nickname first.
	 */
	public static int saveNickname(String nickName, String user)
			throws MitiException {
		int result = -1;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidAccounts/saveNickname";
			PostParameter param1 = new PostParameter("user", user);
			PostParameter param2 = new PostParameter("nickname", nickName);
			PostParameter[] param = { param1, param2 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				result = (Integer) json.get("data");
			}
		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}

	/**
	 * The opinion text is sent under the key "text". The result is the server's integer, or -1 for
	 * a blank reply.
	 */
	public static int insertOpinion(String user, String opinion)
			throws MitiException {
		int result = -1;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidOpinions/insertOpinion";
			PostParameter param1 = new PostParameter("user", user);
			PostParameter param2 = new PostParameter("text", opinion);
			PostParameter[] param = { param1, param2 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				result = (Integer) json.get("data");
			}

		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}

	/**
	 * Returns the "data" member cast to String. A blank reply gives null, and a non-string "data"
	 * throws a MitiException.
	 */
	public static String sendCode(String PhoneNumber) throws MitiException {
		String result = null;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidAccounts/sendCode";
			PostParameter param1 = new PostParameter("number", PhoneNumber);
			PostParameter[] param = { param1 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				result = (String) json.get("data");
			}

		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}

	/**
	 * Works the same way as getChannelList but filters by parent. The URL field of each Channel is
	 * left untouched here.
	 */
	public static ArrayList<Channel> getChannelListByParentId(int parentId)
			throws MitiException {
		ArrayList<Channel> lstChannels = null;
		try {

			String newuri = Configuration.getBaseUrl()
					+ "/androidChannel/getChannelListByParentId";
			// The parent id is sent as an int under the key "ParentColumnId". The key's
			// capitalisation differs from the "parentID" field read back below.
			PostParameter param1 = new PostParameter("ParentColumnId", parentId);
			PostParameter[] param = { param1 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				lstChannels = new ArrayList<Channel>();
				JSONObject json = new JSONObject(responsetext);
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					Channel channel = new Channel();

					JSONObject jsonItem = array.getJSONObject(i);
					channel.setId(jsonItem.getInt("channelId"));
					channel.setName(jsonItem.getString("text").trim());
					channel.setSortFlag(jsonItem.getInt("sortFlag"));
					channel.setParentId(jsonItem.getInt("parentID"));
					lstChannels.add(channel);
				}
			}
		} catch (Exception ex) {
			exceptionTypeJudge(ex);
		}
		return lstChannels;
	}

	/**
	 * Fetches one page of news for a channel using page, channelId, count and type from the query
	 * conditions. The result is null for a blank reply, and one malformed item fails the whole
	 * call.
	 */
	public static ArrayList<NewsInPart> getNews(NewsQueryConditions nqc)
			throws MitiException {
		ArrayList<NewsInPart> newsList = null;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidNewsInPart/getNewsInPartList";
			PostParameter param1 = new PostParameter("page", nqc.getPage());
			PostParameter param2 = new PostParameter("channelId",
					nqc.getChannelId());
			PostParameter param3 = new PostParameter("count", nqc.getCount());
			PostParameter param4 = new PostParameter("type", nqc.getType());
			PostParameter[] param = { param1, param2, param3, param4 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				newsList = new ArrayList<NewsInPart>();
				JSONObject json = new JSONObject(responsetext);
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {

					NewsInPart news = new NewsInPart();
					JSONObject jsonItem = array.getJSONObject(i);

					news.setAbstractString(jsonItem.getString("abstractString"));
					news.setTitle(jsonItem.getString("title"));

					String strTime = jsonItem.getString("publishTime");
					// Drops the first 6 and last 7 characters and passes the middle to
					// convertLongToDate. For example, a 20-character value keeps indices 6 to 12,
					// which is 7 characters. A value shorter than 13 characters throws
					// StringIndexOutOfBoundsException, which becomes a MitiException.
					strTime = strTime.substring(6, strTime.length() - 7);
					news.setCreateDate(TimeFormatHelper
							.convertLongToDate(strTime));
					// The channel id comes from the query, not from the item, so every news entry
					// in the list gets the requested channel.
					news.setChannelId(nqc.getChannelId());
					news.setNewsId(jsonItem.getString("id"));
					news.setSource(jsonItem.getString("source"));
					news.setContentHref(jsonItem.getString("url"));
					news.setImageHref(jsonItem.getString("image_url"));
					news.setReadCount(jsonItem.getInt("readCount"));
					newsList.add(news);
				}
			}
		} catch (Exception ex) {
			exceptionTypeJudge(ex);
		}
		return newsList;
	}
	
	/**
	 * Parses items the same way as getNews, but sends newsId first followed by the same four query
	 * fields. The publishTime trimming and the channel id taken from the query apply here as well.
	 */
	public static ArrayList<NewsInPart> getRecommends(NewsQueryConditions nqc, String newsId)
			throws MitiException {
		ArrayList<NewsInPart> newsList = null;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidNewsInPart/getRecommendList";
			PostParameter param1 = new PostParameter("newsId", newsId);
			PostParameter param2 = new PostParameter("page", nqc.getPage());
			PostParameter param3 = new PostParameter("channelId",
					nqc.getChannelId());
			PostParameter param4 = new PostParameter("count", nqc.getCount());
			PostParameter param5 = new PostParameter("type", nqc.getType());
			PostParameter[] param = { param1, param2, param3, param4, param5 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				newsList = new ArrayList<NewsInPart>();
				JSONObject json = new JSONObject(responsetext);
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {

					NewsInPart news = new NewsInPart();
					JSONObject jsonItem = array.getJSONObject(i);

					news.setAbstractString(jsonItem.getString("abstractString"));
					news.setTitle(jsonItem.getString("title"));

					String strTime = jsonItem.getString("publishTime");
					strTime = strTime.substring(6, strTime.length() - 7);
					news.setCreateDate(TimeFormatHelper
							.convertLongToDate(strTime));
					news.setChannelId(nqc.getChannelId());
					news.setNewsId(jsonItem.getString("id"));
					news.setSource(jsonItem.getString("source"));
					news.setContentHref(jsonItem.getString("url"));
					news.setImageHref(jsonItem.getString("image_url"));
					news.setReadCount(jsonItem.getInt("readCount"));
					newsList.add(news);
				}
			}
		} catch (Exception ex) {
			exceptionTypeJudge(ex);
		}
		return newsList;
	}

	/**
	 * Returns the server's integer from "data", or -1 when the reply is blank.
	 */
	public static int addNewsReadCount(String newsId) throws MitiException {
		int ret = -1;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidNewsInPart/addNewsReadCountById";
			PostParameter param1 = new PostParameter("newsId", newsId);
			PostParameter[] param = { param1 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				ret = (Integer) json.get("data");
			}
		} catch (Exception ex) {
			exceptionTypeJudge(ex);
		}
		return ret;
	}

	/*
	 * 根据id获取新闻的详细信息
	 */
	public static String getContentByNewsId(String newsId) throws MitiException {
		// Starts as an empty string instead of null, so a blank reply yields "".
		String result = "";
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidNewsInPart/getContentByNewsId";
			PostParameter param1 = new PostParameter("newsId", newsId);
			PostParameter[] param = { param1 };
			String responsetext = httpClient.doGet(param, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				// Uses toString instead of a cast, so "data" of any JSON type is accepted. For
				// example, a number 5 becomes "5".
				result = json.get("data").toString();
			}
		} catch (Exception ex) {
			exceptionTypeJudge(ex);
		}
		return result;
	}

	/**
	 * Takes no parameters and returns the "data" string, or null for a blank reply.
	 */
	public static String getSplashUrl() throws MitiException {
		String result = null;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidSplash/getSplashUrl";
			String responsetext = httpClient.doGet(null, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				result = (String) json.get("data");
			}

		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}

	/**
	 * Falls back to 2 when the reply is blank. Otherwise "data" must be an integer.
	 */
	public static int getAppSide() throws MitiException {
		int result = 2;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidSide/getSide";
			String responsetext = httpClient.doGet(null, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				result = (Integer) json.get("data");
			}

		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}
	
	/**
	 * Falls back to 10000 when the reply is blank. Otherwise the server's integer is returned
	 * unchanged.
	 */
	public static int getWaterTime() throws MitiException {
		int result = 10000;
		try {
			String newuri = Configuration.getBaseUrl()
					+ "/androidSide/getWaterTime";
			String responsetext = httpClient.doGet(null, newuri, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				result = (Integer) json.get("data");
			}

		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}
	
	
	

	/**
	 * Sends the amount as an int. getData returns -1 for a blank reply, and otherwise the server's
	 * integer.
	 */
	public static int RecordDrinkHistory(String user, int amount) throws MitiException {
		PostParameter[] param = { new PostParameter("user", user), new PostParameter("amount", amount) };
		return getData("/androidDrink/recordDrinkHistory", param, -1);
	}

	/**
	 * Works the same way as RecordDrinkHistory, but sends the step count under "steps" to the walk
	 * endpoint.
	 */
	public static int RecordWalkHistory(String user, int steps) throws MitiException {
		PostParameter[] param = { new PostParameter("user", user), new PostParameter("steps", steps) };
		return getData("/androidWalk/recordWalkHistory", param, -1);
	}

	/**
	 * 微信号绑定的手机号，未绑定为 "none"
	 */
	public static String checkWxBind(String openid, String nickname) throws MitiException {
		// The "" passed to getData sets the expected type to String, so "data" must be a JSON
		// string. The "" is also what a blank reply returns, which callers can tell apart from the
		// documented "none".
		PostParameter[] param = { new PostParameter("openid", openid), new PostParameter("nickname", nickname) };
		return getData("/androidWX/checkWxBind", param, "");
	}

	/**
	 * Sends the openid and nickname, and returns -1 for a blank reply or the server's integer
	 * otherwise.
	 */
	public static int saveOpenid(String openid, String nickname) throws MitiException {
		PostParameter[] param = { new PostParameter("openid", openid), new PostParameter("nickname", nickname) };
		return getData("/androidWX/saveOpenid", param, -1);
	}

	/**
	 * The parameters are sent in the order openid, user, nickname. The result is an integer
	 * status, or -1 for a blank reply.
	 */
	public static int bindWX(String openid, String user, String nickname) throws MitiException {
		PostParameter[] param = { new PostParameter("openid", openid), new PostParameter("user", user),
				new PostParameter("nickname", nickname) };
		return getData("/androidWX/bindWX", param, -1);
	}

	/**
	 * Only the openid is sent. A blank reply gives -1.
	 */
	public static int deleteWX(String openid) throws MitiException {
		PostParameter[] param = { new PostParameter("openid", openid) };
		return getData("/androidWX/deleteWX", param, -1);
	}

	/**
	 * 用微信授权码换取 {昵称, openid}
	 */
	public static String[] getOpenid(String code) throws MitiException {
		PostParameter[] param = { new PostParameter("code", code) };
		// The blank value is a fresh JSONObject, so "data" must be a JSON object. A blank reply
		// gives an empty object for each call.
		JSONObject data = getData("/androidWX/getOpenid", param, new JSONObject());
		// optString returns "" for a missing key, so a blank reply or an incomplete object gives
		// {"", ""}. It does not throw in that case.
		return new String[] { data.optString("nickname"), data.optString("openid") };
	}

	/**
	 * 将微信号改绑到手机号账号，返回微信昵称（失败为 ""）
	 */
	public static String bindWX_DelAndBind(String openid, String user) throws MitiException {
		PostParameter[] param = { new PostParameter("openid", openid), new PostParameter("user", user) };
		// The String default means "data" must be a string. A blank reply returns "", which
		// matches the documented failure value.
		return getData("/androidWX/bindWXDelAndBind", param, "");
	}

	/**
	 * 0 未注册，1 已绑定微信号，-1 已被其他账号注册
	 */
	public static int checkPhoneBind(String user) throws MitiException {
		PostParameter[] param = { new PostParameter("user", user) };
		// The blank default of 2 lies outside the documented 0, 1 and -1, so callers can recognise
		// a blank reply.
		return getData("/androidAccounts/checkPhoneBind", param, 2);
	}

	public static int deletePhone(String user) throws MitiException {
		PostParameter[] param = { new PostParameter("user", user) };
		// Sends only the user, and returns -1 for a blank reply.
		return getData("/androidAccounts/deletePhone", param, -1);
	}

	public static int bindPhone(String openid, String user) throws MitiException {
		PostParameter[] param = { new PostParameter("openid", openid), new PostParameter("user", user) };
		// Sends openid and user, in that order. A blank reply gives -1.
		return getData("/androidAccounts/bindPhone", param, -1);
	}

	public static int FindPassword(String user, String password) throws MitiException {
		PostParameter[] param = { new PostParameter("user", user), new PostParameter("password", password) };
		// Sends the user and the new password, and returns the server's integer or -1 for a blank
		// reply.
		return getData("/androidAccounts/findPassword", param, -1);
	}

	public static int deleteRemoteUser(String user) throws MitiException {
		PostParameter[] param = { new PostParameter("user", user) };
		// Sends only the user, and returns -1 for a blank reply.
		return getData("/androidAccounts/deleteUser", param, -1);
	}

	/**
	 * "none" 账号不存在，"wrong" 密码错误，否则为账号的 openid（未绑定微信为 ""）
	 */
	public static String loginPassword(String user, String password) throws MitiException {
		PostParameter[] param = { new PostParameter("user", user), new PostParameter("password", password) };
		// A blank reply returns "error", which is separate from the documented "none", "wrong" and
		// openid results.
		return getData("/androidAccounts/loginPassword", param, "error");
	}

	public static String getWXNameByOpenid(String openid) throws MitiException {
		PostParameter[] param = { new PostParameter("openid", openid) };
		// Returns the "data" string, or "" when the reply is blank.
		return getData("/androidWX/getWXNameByOpenid", param, "");
	}

	/**
	 * Returns "data" of the response, cast to the type of blank; blank when the response is blank.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T getData(String path, PostParameter[] param, T blank) throws MitiException {
		// The blank value does two jobs: it is the result for a blank reply, and its runtime class
		// is the type "data" is checked against.
		T result = blank;
		try {
			// The path is added directly to the base URL, so each caller's path starts with a
			// slash.
			String responsetext = httpClient.doGet(param, Configuration.getBaseUrl() + path, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(responsetext)) {
				JSONObject json = new JSONObject(responsetext);
				// Class.cast checks the exact runtime type, so "data" must match it. For example,
				// with a blank of -1 (an Integer), a reply of {"data":3} returns 3, while
				// {"data":"3"} throws ClassCastException, which becomes a MitiException.
				result = (T) blank.getClass().cast(json.get("data"));
			}
		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}

	/**
	 * Always throws, so in every caller the statement after the catch block runs only when no
	 * exception occurred.
	 */
	private static void exceptionTypeJudge(Exception ex) throws MitiException {
		Logger.e(ex);
		// Matches the exception message exactly against two MitiException constants, and maps both
		// to the single TIMEOUT message. A null message matches neither.
		if (MitiException.CONNECT_TIMEOUT_EXCEPTION.equals(ex.getMessage())
				|| MitiException.INTERRUPTED_IO_EXCEPTION.equals(ex.getMessage())) {
			throw new MitiException(MitiException.TIMEOUT);
		}
		// Any other failure is rethrown with the original message only. The logged exception keeps
		// the full details.
		throw new MitiException(ex.getMessage());
	}
	/**
	 * Overwrites the shared static counter without any check on the value.
	 */
	public static void setMsgForOa_totalCount(int msgforOa_totalCount){
		msgForOa_totalCount = msgforOa_totalCount;
	}
	/**
	 * Returns the last value set, or 0 if the setter has never been called.
	 */
	public static int getMsgForOa_totalCount(){
		return msgForOa_totalCount;
	}
	
}

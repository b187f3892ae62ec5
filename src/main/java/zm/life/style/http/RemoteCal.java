/*
 * Fetches app, channel and news data over HTTP through one shared static client and turns the JSON
 * replies into domain objects. Most methods build a URL, call doGet with parameters and a timeout,
 * and build a list only when the body is not blank, so a blank body gives null. Their exceptions
 * are routed through exceptionTypeJudge, which logs them and rethrows a MitiException, mapping the
 * two timeout messages to TIMEOUT. Overloads with an extra String argument skip the network and
 * return fixed data or null.
 */
package zm.life.style.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import zm.life.style.domain.Channel;
import zm.life.style.domain.HttpResult;
import zm.life.style.domain.MitiException;
import zm.life.style.domain.NewsCollection;
import zm.life.style.domain.NewsInPart;
import zm.life.style.domain.NewsQueryConditions;
import zm.life.style.util.Logger;
import zm.life.style.util.TimeFormatHelper;

public class RemoteCal {
	/**
	 * Timeout value passed to every doGet call except getMusicList's, which passes 0.
	 */
	private static int NORMAL_TIMEOUT = 1 * 1000;
	/**
	 * Static, so one count is shared by all callers; it is only read and written through the
	 * accessors at the end, with no synchronization.
	 */
	private static int msgForOa_totalCount = 0;
	/**
	 * Shared by every method here, including the instance method getNews.
	 */
	static HttpClient httpClient = new HttpClient();

	// 获取Android版本号
	public static String[] getApplicationVersion() throws MitiException {
		// Stays null when the body is blank, so callers must handle null as well as an exception.
		String[] result = null;

		try {

			String url = Configuration.getBaseUrl() + "/App/Version/Android";

			JSONObject jsonObject;
			String source = httpClient.doGet(null, url, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(source)) {
				result = new String[2];
				jsonObject = new JSONObject(source);
				String resultString = jsonObject.getString("getAndroidAppVersionResult");
				// The array length follows the number of commas in the value, not the two slots
				// allocated above; "a,b,c" gives three parts.
				result = resultString.split(",");
			}

		} catch (Exception e) {
			// exceptionTypeJudge always throws, so the return below is reached only on success or
			// a blank body.
			exceptionTypeJudge(e);
		}

		return result;
	}

	// 获取音乐新闻
	public static ArrayList<NewsInPart> getMusicList(String url) throws Exception {
		// Gson reads the whole body into an HttpResult through this type.
		Type listType = new TypeToken<HttpResult>() {
		}.getType();

		// Unlike the other fetches, exceptions here reach the caller unchanged rather than as
		// MitiException.
		String listNews = httpClient.doGet(null, url, 0);
		// This Gson list is returned only when the body is blank; otherwise the loop below
		// rebuilds the list from the same body with org.json.
		ArrayList<NewsInPart> newslist = getObjectFromJson(listNews, listType);
		if (StringUtils.isNotBlank(listNews)) {
			newslist = new ArrayList<NewsInPart>();
			JSONObject jsonObject = new JSONObject(listNews);
			// Every element needs all five string keys; a missing key makes getString throw,
			// ending the whole call.
			JSONArray jsonArray = jsonObject.getJSONArray("newslist");
			for (int i = 0; i < jsonArray.length(); i++) {
				NewsInPart newsInPart = new NewsInPart();
				jsonObject = jsonArray.getJSONObject(i);
				newsInPart.setdescription(jsonObject.getString("description"));
				newsInPart.setTitle(jsonObject.getString("title"));
				newsInPart.setpicUrl(jsonObject.getString("picUrl"));
				newsInPart.seturl(jsonObject.getString("url"));
				newsInPart.setctime(jsonObject.getString("ctime"));
				newslist.add(newsInPart);
			}
		}
		return newslist;
	}

	/**
	 * The unchecked cast holds only if getNewslist returns an ArrayList at runtime; otherwise it
	 * throws ClassCastException.
	 */
	private static ArrayList<NewsInPart> getObjectFromJson(String listNews, Type listType) {
		Gson gson = new Gson();
		HttpResult httpResult = gson.fromJson(listNews, listType);
		// Gson gives no result for a blank body, and then no list
		return httpResult == null ? null : (ArrayList<NewsInPart>) httpResult.getNewslist();
	}

	// 获取ChannelList
	public static ArrayList<Channel> getChannelList() throws MitiException {
		ArrayList<Channel> result = null;

		try {

			String url = Configuration.getBaseUrl() + "/Column";

			JSONObject jsonObject;
			String source = httpClient.doGet(null, url, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(source)) {
				result = new ArrayList<Channel>();
				jsonObject = new JSONObject(source);
				// Each item needs numeric id, sortflag and parentID; names and urls are trimmed
				// before storing.
				JSONArray jsonArray = jsonObject.getJSONArray("getColumnListResult");
				for (int i = 0; i < jsonArray.length(); i++) {
					Channel channel = new Channel();
					jsonObject = jsonArray.getJSONObject(i);
					channel.setId(jsonObject.getInt("id"));
					channel.setName(jsonObject.getString("cname").trim());
					channel.setSortFlag(jsonObject.getInt("sortflag"));
					channel.setUrl(jsonObject.getString("url").trim());
					channel.setParentId(jsonObject.getInt("parentID"));
					result.add(channel);
				}
			}

		} catch (Exception e) {
			exceptionTypeJudge(e);
		}

		return result;
	}

	/**
	 * Ignores its argument and the network, returning a single fixed root channel with id 1 and
	 * parent 0.
	 */
	public static ArrayList<Channel> getChannelList(String useless) throws MitiException {
		ArrayList<Channel> result = new ArrayList<Channel>();
		Channel channel = new Channel();
		channel.setId(1);
		channel.setName("栏目");
		channel.setSortFlag(1);
		channel.setUrl("");
		channel.setParentId(0);
		result.add(channel);
		return result;
	}

	// 获取ChannelList,注意是根据条件获取的
	public static ArrayList<Channel> getChannelListByParentId(int channelId) throws MitiException {
		ArrayList<Channel> result = null;

		try {

			String url = Configuration.getBaseUrl() + "/Column/ChildColumn";

			JSONObject jsonObject;
			// The parent id goes out as the ParentColumnId query parameter of a GET.
			PostParameter[] params = new PostParameter[] { new PostParameter("ParentColumnId", channelId) };
			String source = httpClient.doGet(params, url, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(source)) {
				result = new ArrayList<Channel>();
				jsonObject = new JSONObject(source);
				JSONArray jsonArray = jsonObject.getJSONArray("getColumnListByParentIdResult");
				for (int i = 0; i < jsonArray.length(); i++) {
					Channel channel = new Channel();
					jsonObject = jsonArray.getJSONObject(i);
					channel.setId(jsonObject.getInt("id"));
					channel.setName(jsonObject.getString("cname").trim());
					channel.setSortFlag(jsonObject.getInt("sortflag"));
					channel.setUrl(jsonObject.getString("url").trim());
					channel.setParentId(jsonObject.getInt("parentID"));
					result.add(channel);
				}
			}

		} catch (Exception e) {
			exceptionTypeJudge(e);
		}

		return result;
	}

	/**
	 * Ignores the String and returns seven fixed channels, ids 2 to 8 with sortFlag 1 to 7, each
	 * parented to channelId; these ids are the cases getNewsByChannel switches on.
	 */
	public static ArrayList<Channel> getChannelListByParentId(int channelId, String useless) throws MitiException {
		ArrayList<Channel> result = new ArrayList<Channel>();
		Channel channel = new Channel();
		channel.setId(2);
		channel.setName("健身");
		channel.setSortFlag(1);
		channel.setUrl("https://api.tianapi.com/world/");
		channel.setParentId(channelId);
		result.add(channel);
		Channel channel1 = new Channel();
		channel1.setId(3);
		channel1.setName("游戏");
		channel1.setSortFlag(2);
		channel1.setUrl("http://apis.baidu.com/txapi/social/social");
		channel1.setParentId(channelId);
		result.add(channel1);
		Channel channel2 = new Channel();
		channel2.setId(4);
		channel2.setName("美食");
		channel2.setSortFlag(3);
		channel2.setUrl("https://api.tianapi.com/tiyu/");
		channel2.setParentId(channelId);
		result.add(channel2);
		Channel channel3 = new Channel();
		channel3.setId(5);
		channel3.setName("旅行");
		channel3.setSortFlag(4);
		channel3.setUrl("https://api.tianapi.com/keji/");
		channel3.setParentId(channelId);
		result.add(channel3);
		Channel channel4 = new Channel();
		channel4.setId(6);
		channel4.setName("结婚");
		channel4.setSortFlag(5);
		channel4.setUrl("https://api.tianapi.com/apple/");
		channel4.setParentId(channelId);
		result.add(channel4);
		Channel channel5 = new Channel();
		channel5.setId(7);
		channel5.setName("穿搭");
		channel5.setSortFlag(6);
		channel5.setUrl("https://api.tianapi.com/apple/");
		channel5.setParentId(channelId);
		result.add(channel5);
		Channel channel6 = new Channel();
		channel6.setId(8);
		channel6.setName("汽车");
		channel6.setSortFlag(7);
		channel6.setUrl("https://api.tianapi.com/apple/");
		channel6.setParentId(channelId);
		result.add(channel6);
		return result;
	}

	// 注意是根据条件获取的新闻,具体什么条件与具体的url有关
	public ArrayList<NewsInPart> getNews(NewsQueryConditions conditions) throws MitiException {
		// Unlike the other fetches this is an instance method, so callers need a RemoteCal object.
		ArrayList<NewsInPart> result = null;

		try {

			// For channel 5 this gives base + "/Column/5/News".
			String url = Configuration.getBaseUrl() + "/Column/" + conditions.getChannelId() + "/News";
			JSONObject jsonObject;
			PostParameter[] params = new PostParameter[] { new PostParameter("count", conditions.getCount()),
					new PostParameter("type", conditions.getType()), };
			String source = httpClient.doGet(params, url, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(source)) {
				result = new ArrayList<NewsInPart>();
				jsonObject = new JSONObject(source);
				JSONArray jsonArray = jsonObject.getJSONArray("getNewsResult");
				for (int i = 0; i < jsonArray.length(); i++) {
					NewsInPart newsInPart = new NewsInPart();
					jsonObject = jsonArray.getJSONObject(i);
					newsInPart.setAbstractString(jsonObject.getString("summary"));
					newsInPart.setTitle(jsonObject.getString("topic"));
					newsInPart.setCreateDate(
							TimeFormatHelper.convertLongToDate(jsonObject.getString("createTime").substring(6, jsonObject.getString("createTime").length() - 7)));
					// The channel id comes from the query conditions, not from the reply.
					newsInPart.setChannelId(conditions.getChannelId());
					result.add(newsInPart);
				}
			}

		} catch (Exception e) {
			exceptionTypeJudge(e);
		}

		return result;
	}

	// 从天行数据的接口获取新闻
	public static List<NewsCollection> getNewsByChannel(NewsQueryConditions conditions) throws MitiException {
		String url = "";
		JSONObject jsonObject;
		List<NewsCollection> result = null;
		try {
			// Channel ids 2 to 8 choose a URL, 7 and 8 the same as 6 (as getChannelListByParentId
			// gives them). Any other id leaves url as the empty string, and the request is still
			// sent.
			switch (conditions.getChannelId()) {
			case 2:
				url = "https://api.tianapi.com/world/";
				break;
			case 3:
				url = "http://api.tianapi.com/social/";
				break;
			case 4:
				url = "https://api.tianapi.com/tiyu/";
				break;
			case 5:
				url = "https://api.tianapi.com/keji/";
				break;
			case 6:
			case 7:
			case 8:
				url = "http://api.tianapi.com/apple/";
				break;
			default:
				break;
			}
			// The item count is sent as num, with a constant key parameter alongside it.
			PostParameter[] params = new PostParameter[] { new PostParameter("num", conditions.getCount()), new PostParameter("key", "YOUR_TIANAPI_KEY") };
			String source = httpClient.doGet(params, url, NORMAL_TIMEOUT);
			if (StringUtils.isNotBlank(source)) {
				result = new ArrayList<NewsCollection>();
				jsonObject = new JSONObject(source);
				JSONArray jsonArray = jsonObject.getJSONArray("newslist");
				for (int i = 0; i < jsonArray.length(); i++) {
					NewsCollection newsCollection = new NewsCollection();
					jsonObject = jsonArray.getJSONObject(i);
					String title = jsonObject.getString("title");
					// A fresh random id per item, so the same article gets a different id on every
					// fetch.
					newsCollection.setNewsId(UUID.randomUUID().toString());
					newsCollection.setAbstractString(jsonObject.getString("description"));
					newsCollection.setTitle(title);
					newsCollection.setImageHref(jsonObject.getString("picUrl"));
					newsCollection.setContentHref(jsonObject.getString("url"));
					// ctime is stored as the raw string, whereas getNews converts its time into a
					// date.
					newsCollection.setCreateDate(jsonObject.getString("ctime"));
					newsCollection.setChannelId(conditions.getChannelId());
					result.add(newsCollection);
				}
			}
		} catch (Exception e) {
			exceptionTypeJudge(e);
		}
		return result;
	}

	/**
	 * Always throws. A message equal to either timeout constant becomes TIMEOUT; any other, even
	 * null, is passed through as the new exception's message.
	 */
	private static void exceptionTypeJudge(Exception e) throws MitiException {
		Logger.e(e);
		if (MitiException.CONNECT_TIMEOUT_EXCEPTION.equals(e.getMessage())
				|| MitiException.INTERRUPTED_IO_EXCEPTION.equals(e.getMessage())) {
			throw new MitiException(MitiException.TIMEOUT);
		} else {
			throw new MitiException(e.getMessage());
		}
	}

	/**
	 * Stores the value with no checks; later calls to the getter see it from any caller.
	 */
	public static void setMsgForOa_totalCount(int msgForOa_totalCount) {
		RemoteCal.msgForOa_totalCount = msgForOa_totalCount;
	}

	public static int getMsgForOa_totalCount() {
		return msgForOa_totalCount;
	}

	/**
	 * Always returns null without a request, the same result a blank reply gives the no-argument
	 * version.
	 */
	public static String[] getApplicationVersion(String useless) throws MitiException {
		return null;
	}
}

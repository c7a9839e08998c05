/* Stand-in for the app's own server YltxServer (HttpUtil posts to servlet/<Name>): form-encoded UTF-8 in,
 * JSON out, a JSESSIONID cookie session for who is logged in, users, follows, positions, traffic reports and
 * help requests kept in memory; traffic events and event types loaded from yltx_data.json or a named file. */
package stubs.server;

import static stubs.server.StubServers.map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YltxServer implements HttpHandler {
	static final double NEARBY_KM = 5;
	private static final String SERVLETS = "/YltxServer/servlet/";
	private static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;\\s]+)");
	final String base;
	private final String dataFile;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>(); // 会话id -> 登录的用户名
	private final List<Map<String, Object>> trafficInfos = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> helpInfos = new ArrayList<Map<String, Object>>();
	private JsonElement trafficEvents, events;

	static class User {
		String name, password, email, phoneNum, sex, wx = "", time;
		int infoSet = 1, wxSet = 1, locLevel = 5; // 1 所有人, 2 互相关注的人, 3 我关注的人, 4 无人; 位置 5 不共享
		Set<String> follows = new LinkedHashSet<String>();
		Double la, lo;
	}

	YltxServer(String dataFile) throws IOException {
		this.dataFile = dataFile;
		reset();
		base = StubServers.base(StubServers.listen(SERVLETS, this));
	}

	synchronized void reset() {
		users.clear();
		sessions.clear();
		trafficInfos.clear();
		helpInfos.clear();
		try (Reader r = dataFile == null
				? new InputStreamReader(YltxServer.class.getResourceAsStream("/yltx_data.json"), StandardCharsets.UTF_8)
				: Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
			trafficEvents = data.get("trafficEvents");
			events = data.get("events");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		Matcher c = SESSION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
		String sid = c.find() ? c.group(1) : null;
		if (sid == null || !sessions.containsKey(sid)) {
			sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sessions.put(sid, null);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/YltxServer");
		}
		Map<String, String> p = StubServers.params(ex);
		User me = users.get(sessions.get(sid)), u;
		Object reply;
		switch (ex.getRequestURI().getPath().substring(SERVLETS.length())) {
		case "UserRegisterServlet":
			if (users.containsKey(p.get("username"))) {
				reply = map("reg", false);
				break;
			}
			u = new User();
			u.name = p.get("username");
			u.password = p.get("password");
			u.email = text(p, "email");
			u.phoneNum = text(p, "phoneNum");
			u.sex = text(p, "sex");
			users.put(u.name, u);
			sessions.put(sid, u.name);
			reply = map("reg", true, "username", u.name, "locLevel", u.locLevel);
			break;
		case "UserLoginServlet":
			u = users.get(p.get("username"));
			if (u == null || !u.password.equals(p.get("password"))) {
				reply = map("login", false);
				break;
			}
			sessions.put(sid, u.name);
			reply = map("login", true, "username", u.name, "locLevel", u.locLevel);
			break;
		case "UserLogoutServlet":
			sessions.put(sid, null);
			reply = map("logout", true);
			break;
		case "ChangePasswordServlet":
			if (me != null)
				me.password = p.get("newPass");
			reply = map("flag", me != null);
			break;
		case "SelfInfoServlet":
			reply = me == null ? null : map("userName", me.name, "sex", me.sex, "phoneNum", me.phoneNum, "email",
					me.email, "wx", me.wx, "infoSet", me.infoSet, "wxSet", me.wxSet);
			break;
		case "SelfInfoSetServlet":
			if (me != null) {
				me.sex = text(p, "sex");
				me.phoneNum = text(p, "phoneNum");
				me.email = text(p, "email");
				me.wx = text(p, "wxAcc");
				me.wxSet = Integer.parseInt(p.get("wxSet"));
				me.infoSet = Integer.parseInt(p.get("infoSet"));
				me.locLevel = Integer.parseInt(p.get("locationSet"));
			}
			reply = map("flag", me != null);
			break;
		case "ShareLocSetServlet":
			if (me != null)
				me.locLevel = Integer.parseInt(p.get("level"));
			reply = map("flag", me != null);
			break;
		case "UserInfoServlet":
			u = users.get(p.get("user"));
			reply = u == null ? null : map("userName", u.name, "sex", u.sex,
					"phoneNum", sees(u, u.infoSet, me) ? u.phoneNum : "", "email", sees(u, u.infoSet, me) ? u.email : "",
					"wx", sees(u, u.wxSet, me) ? u.wx : "", "trackable", sees(u, u.locLevel, me),
					"added", me != null && me.follows.contains(u.name));
			break;
		case "AddToTrackListServlet":
			u = users.get(p.get("tracked"));
			reply = map("flag", me != null && u != null && u != me && me.follows.add(u.name));
			break;
		case "UndoTrackServlet":
			reply = map("flag", me != null && me.follows.remove(p.get("tracked")));
			break;
		case "ContactListServlet":
			reply = map("contacts", Arrays.asList(followed(me), followers(me), contacts(around(me, p))));
			break;
		case "TrackersAndedsServlet":
			reply = map("contacts", Arrays.asList(followed(me), followers(me)));
			break;
		case "UpdateLocationServlet":
			if (me != null) {
				me.la = Double.valueOf(p.get("la"));
				me.lo = Double.valueOf(p.get("lo"));
				me.time = p.get("time");
			}
			reply = map("flag", me != null);
			break;
		case "FindUsersAroundServlet":
			List<Object> uls = new ArrayList<Object>();
			for (User o : around(me, p))
				uls.add(position(o));
			reply = uls.isEmpty() ? map() : map("uls", uls);
			break;
		case "FindUserByIdServlet":
			u = users.get(p.get("tracked"));
			reply = u != null && u.la != null && sees(u, u.locLevel, me) ? map("ul", position(u)) : map();
			break;
		case "WXBindServlet":
			u = users.get(p.get("userName"));
			if (u != null)
				u.wx = text(p, "wx");
			reply = map("flag", u != null);
			break;
		case "TrafficInfoInsertServlet":
			trafficInfos.add(map("id", trafficInfos.size() + 1, "userName", text(p, "username"), "city", text(p, "city"),
					"street", text(p, "street"), "longitude", Double.valueOf(p.get("longitude")),
					"latitude", Double.valueOf(p.get("latitude")), "infoDetail", text(p, "infoDetail"), "time", text(p, "time")));
			reply = map("info", true);
			break;
		case "TrafficInfoServlet":
			String street = p.get("street");
			List<Object> infos = new ArrayList<Object>();
			for (Map<String, Object> i : trafficInfos)
				if (street == null || street.isEmpty() || street.equals(i.get("street")))
					infos.add(i);
			reply = map("trafficInfos", infos);
			break;
		case "HelpInfoServlet":
			helpInfos.add(map("id", helpInfos.size() + 1, "latitude", Double.valueOf(p.get("latitude")),
					"longitude", Double.valueOf(p.get("longitude")), "helpInfo", text(p, "helpInfo"), "time", text(p, "time")));
			reply = map("flag", true);
			break;
		case "HelpServlet":
			reply = map("helpinfos", helpInfos);
			break;
		case "TrafficEventServlet":
			reply = map("trafficEvents", trafficEvents);
			break;
		case "EventServlet":
			reply = map("events", events);
			break;
		default:
			StubServers.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		StubServers.json(ex, 200, reply);
	}

	private static String text(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	/** 按owner设定的级别，asker能否看到（asker为null即未登录） */
	private static boolean sees(User owner, int level, User asker) {
		boolean followsAsker = asker != null && owner.follows.contains(asker.name);
		boolean followedByAsker = asker != null && asker.follows.contains(owner.name);
		return owner == asker || level == 1 || level == 2 && (followsAsker || followedByAsker) || level == 3 && followsAsker;
	}

	/** Users other than me placed within NEARBY_KM of (la, lo) whose location level lets me see them. */
	private List<User> around(User me, Map<String, String> p) {
		double la = Double.parseDouble(p.get("la")), lo = Double.parseDouble(p.get("lo"));
		List<User> found = new ArrayList<User>();
		for (User u : users.values())
			if (u != me && u.la != null && km(la, lo, u.la, u.lo) <= NEARBY_KM && sees(u, u.locLevel, me))
				found.add(u);
		return found;
	}

	static double km(double la1, double lo1, double la2, double lo2) {
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2) + Math.cos(Math.toRadians(la1))
				* Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	private List<Object> followed(User me) {
		List<User> list = new ArrayList<User>();
		if (me != null)
			for (String n : me.follows)
				list.add(users.get(n));
		return contacts(list);
	}

	private List<Object> followers(User me) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values())
			if (me != null && u.follows.contains(me.name))
				list.add(u);
		return contacts(list);
	}

	private static List<Object> contacts(List<User> list) {
		List<Object> out = new ArrayList<Object>();
		for (User u : list)
			out.add(map("userName", u.name, "sex", u.sex));
		return out;
	}

	private static Map<String, Object> position(User u) {
		return map("userName", u.name, "latitude", u.la, "longitude", u.lo, "time", u.time);
	}
}

// Stand-in for the app's web backend, which can't be reached from here: its schedules
// ("work hours"), kept in memory per uid and did, behind the workHour/ and workHour2/ paths.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dispatches each schedule action by name to a method that reads string parameters; most of these
 * take a JSON "data" object whose fields win over plain parameters of the same name. Saved
 * schedules get ids counting up from 1, and reads hand out only deep copies. Since handle is
 * synchronized, the map and the counter change one call at a time. Saving and updating check a
 * token only when one is given, while switching and deleting always pass the token, even a missing
 * one, to BackendStub.isLive.
 */
class WorkHours {
	private final Map<String, JsonObject> schedules = new LinkedHashMap<String, JsonObject>();
	private int lastId;

	/** Answers one schedule action; null for an action it does not know. */
	synchronized JsonObject handle(String action, Map<String, String> params) {
		switch (action) {
		case "saveWorkHour":
			return save(params);
		case "getWorkHourByUid":
			return list(params.get("uid"), params.get("did"));
		case "getUniqueWorkHour":
			return query(params.get("workHourId"));
		case "updateWorkHour":
			return update(params);
		case "switchWorkHour":
			return switchOnOff(params);
		case "deleteWorkHour":
			return delete(params);
		default:
			return null;
		}
	}

	private JsonObject save(Map<String, String> params) {
		JsonObject data = data(params);
		if (data == null) {
			return BackendStub.error("data must be a JSON object");
		}
		String uid = field(data, params, "uid");
		String did = field(data, params, "did");
		String token = token(data, params);
		if (uid == null || did == null) {
			return BackendStub.error("uid and did are required");
		}
		if (token != null && !BackendStub.isLive(token, uid)) {
			return BackendStub.error("token is not valid");
		}
		JsonObject schedule = data.deepCopy();
		schedule.remove("userToken");
		schedule.remove("token");
		schedule.addProperty("uid", uid);
		schedule.addProperty("did", did);
		String id = String.valueOf(++lastId);
		schedule.addProperty("workHourId", id);
		JsonElement on = schedule.get("isWorkHourOn");
		schedule.addProperty("isWorkHourOn", on == null || on.isJsonNull() ? "1" : on.getAsString());
		schedules.put(id, schedule);
		JsonObject reply = BackendStub.ok();
		reply.addProperty("workHourId", id);
		return reply;
	}

	private JsonObject list(String uid, String did) {
		JsonArray result = new JsonArray();
		for (JsonObject schedule : schedules.values()) {
			if (schedule.get("uid").getAsString().equals(uid) && schedule.get("did").getAsString().equals(did)) {
				result.add(schedule.deepCopy());
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	private JsonObject query(String workHourId) {
		JsonObject schedule = workHourId == null ? null : schedules.get(workHourId);
		if (schedule == null) {
			return BackendStub.error("unknown workHourId");
		}
		JsonObject reply = new JsonObject();
		reply.add("result", schedule.deepCopy());
		return reply;
	}

	private JsonObject update(Map<String, String> params) {
		JsonObject data = data(params);
		if (data == null) {
			return BackendStub.error("data must be a JSON object");
		}
		JsonObject schedule = schedules.get(field(data, params, "workHourId"));
		if (schedule == null) {
			return BackendStub.error("unknown workHourId");
		}
		String token = token(data, params);
		if (token != null && !BackendStub.isLive(token, schedule.get("uid").getAsString())) {
			return BackendStub.error("token is not valid");
		}
		for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
			String key = entry.getKey();
			// The id, the owner and the device stay as saved; the token is not part of a schedule.
			if (!key.equals("workHourId") && !key.equals("uid") && !key.equals("did")
					&& !key.equals("userToken") && !key.equals("token")) {
				schedule.add(key, entry.getValue().deepCopy());
			}
		}
		return BackendStub.ok();
	}

	private JsonObject switchOnOff(Map<String, String> params) {
		JsonObject schedule = owned(params);
		if (schedule == null) {
			return refusal(params);
		}
		String on = params.get("isWorkHourOn");
		if (on == null) {
			return BackendStub.error("isWorkHourOn is required");
		}
		schedule.addProperty("isWorkHourOn", on);
		return BackendStub.ok();
	}

	private JsonObject delete(Map<String, String> params) {
		if (owned(params) == null) {
			return refusal(params);
		}
		schedules.remove(params.get("workHourId"));
		return BackendStub.ok();
	}

	/** The schedule named by workHourId when the request's token is live for its owner, else null. */
	private JsonObject owned(Map<String, String> params) {
		String id = params.get("workHourId");
		JsonObject schedule = id == null ? null : schedules.get(id);
		if (schedule == null || !BackendStub.isLive(token(null, params), schedule.get("uid").getAsString())) {
			return null;
		}
		return schedule;
	}

	private JsonObject refusal(Map<String, String> params) {
		String id = params.get("workHourId");
		return BackendStub.error(id == null || !schedules.containsKey(id) ? "unknown workHourId" : "token is not valid");
	}

	/** The "data" parameter as a JSON object, or null when it is missing or not an object. */
	private static JsonObject data(Map<String, String> params) {
		try {
			JsonElement data = JsonParser.parseString(params.get("data"));
			return data.isJsonObject() ? data.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A field from the data, else from the plain parameters. */
	private static String field(JsonObject data, Map<String, String> params, String key) {
		JsonElement value = data == null ? null : data.get(key);
		if (value != null && !value.isJsonNull()) {
			return value.getAsString();
		}
		return params.get(key);
	}

	private static String token(JsonObject data, Map<String, String> params) {
		String token = field(data, params, "userToken");
		return token != null ? token : field(data, params, "token");
	}
}

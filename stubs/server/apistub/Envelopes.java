// Stands in for the app's server: the answer envelopes the app parses (code family and error family).
package apistub;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Envelopes {
	public static final String OK = "1000", FAIL = "1001";

	private Envelopes() {
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	// Messages<T>: {"code","message","datas"}, success is code 0
	public static Map<String, Object> messages(int code, String message, Object datas) {
		return map("code", code, "message", message, "datas", datas);
	}

	public static Map<String, Object> ok(Object datas) {
		return messages(0, "成功", datas);
	}

	public static Map<String, Object> fail(String message) {
		return messages(1, message, null);
	}

	// flat ErrorInfo: {"error":"msg","error_code","error_info"}
	public static Map<String, Object> error(String msg, String code) {
		return map("error", msg, "error_code", code, "error_info", "");
	}

	public static Map<String, Object> success() {
		return error("成功", OK);
	}

	public static Map<String, Object> failure(String msg) {
		return error(msg, FAIL);
	}

	// Message<T>: {"error":{...},"object":...}
	public static Map<String, Object> message(Object object) {
		return map("error", success(), "object", object);
	}

	public static Map<String, Object> messageFail(String msg) {
		return map("error", failure(msg));
	}

	// MessageList<T>: {"error":{...},"list":...}
	public static Map<String, Object> list(Object list) {
		return map("error", success(), "list", list);
	}

	public static Map<String, Object> listFail(String msg) {
		return map("error", failure(msg));
	}

	// PhoneNumber: {"error":{...},"CODE":...}
	public static Map<String, Object> phoneNumber(String code) {
		return map("error", success(), "CODE", code);
	}

	// Balance: flat {"code","message","balance"}
	public static Map<String, Object> balance(double balance) {
		return map("code", 0, "message", "成功", "balance", balance);
	}

	public static Map<String, Object> balanceFail(String message) {
		return map("code", 1, "message", message, "balance", 0.0);
	}
}

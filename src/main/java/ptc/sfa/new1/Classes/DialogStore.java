package ptc.sfa.new1.Classes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps the messages the server attaches to the items of a send answer ("Message" or
 * "MessageContent" of each item), so the screen can show them: the joined text also becomes
 * AppConfig.lastMessage.
 */
public class DialogStore {
    private final ArrayList<String> messages = new ArrayList<>();

    /** Collects the messages of the answer's items. */
    public void processItems(JSONArray items) {
        if (items == null) {
            return;
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String message = item.optString("Message", item.optString("MessageContent", ""));
            if (!message.trim().isEmpty() && !"null".equals(message)) {
                messages.add(message);
                if (joined.length() > 0) {
                    joined.append('\n');
                }
                joined.append(message);
            }
        }
        if (joined.length() > 0) {
            AppConfig.lastMessage = joined.toString();
        }
    }

    /** The messages collected so far; the store is emptied. */
    public ArrayList<String> takeMessages() {
        ArrayList<String> result = new ArrayList<>(messages);
        messages.clear();
        return result;
    }
}

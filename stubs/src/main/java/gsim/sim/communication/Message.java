/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.communication;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A message: sender, receiver, type and a content of named values.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sender;

	private String receiver;

	private String type;

	private HashMap<String, Object> content = new HashMap<String, Object>();

	public Message(String senderName, String receiverName, String messageType) {
		this.sender = senderName;
		this.receiver = receiverName;
		this.type = messageType;
	}

	public Message(Message content) {
		this(content.sender, content.receiver, content.type);
		this.content.putAll(content.content);
	}

	public Object getMessageContent(String key) {
		return content.get(key);
	}

	public void addMessageContent(String key, Object value) {
		content.put(key, value);
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}
}

/*
 * Message content parsed from JSON through JsonUtils and parceled through LazyParcelable
 * reflection over its four public string fields.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.AppUtils;

public class Message extends LazyParcelable implements Serializable
{
	private static final long serialVersionUID = -824389655242230790L;
	private static final String TAG = AppUtils.getClassName(Message.class);

	public static final LazyParcelable.Creator<Message> CREATOR = new LazyParcelable.Creator<>(Message.class);

	public String subject;
	public String url;
	public String body_html;
	public String body_text;

	/**
	 * Unwraps the object stored under the "message" key and parses its JSON text.
	 */
	public static Message parse(JSONObject object)
	{
		object = object.optJSONObject("message");
		return parseString(object.toString());
	}

	public static Message parseString(String in)
	{
		return JsonUtils.parseString(in, Message.class);
	}

}

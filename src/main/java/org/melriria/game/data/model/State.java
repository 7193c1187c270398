/*
 * Holds a state or province record tied to a country by country_id, with timestamps, lifecycle
 * status and app version. Every field starts at zero, an empty string or "1.0".
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class State extends LazyParcelable implements Serializable
{

	private static final long serialVersionUID = 4600417022722085267L;

	public static final LazyParcelable.Creator<State> CREATOR = new LazyParcelable.Creator<State>(State.class);

	public long id = 0;
	
	public long country_id = 0;

	public String name = "";

	public String created_utc_timestamp = "";

	public String modified_utc_timestamp = "";

	public String application_version = "1.0";

	public long lifecycle_status = 0;

}

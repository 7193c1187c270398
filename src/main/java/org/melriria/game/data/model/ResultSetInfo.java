package org.melriria.game.data.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class ResultSetInfo extends LazyParcelable implements Serializable {

  private static final long serialVersionUID = -8946627427847034347L;
  public static final Creator<ResultSetInfo> CREATOR = new Creator<>(ResultSetInfo.class);

  public int total_size;
  public int offset;
  public int count;
  public int limit;

  /**
   * Purpose: for parsing ResultSetInfo from response.
   *
   * @param response from server or any json format.
   * @return the object of ResultSetInfo.
   */
  public static ResultSetInfo parseResponse(JSONObject response) {
    // A missing "resultset_info" gives an all-zero object rather than null.
    JSONObject info = response.optJSONObject("resultset_info");
    if (info == null) return new ResultSetInfo();
    return parseString(info.toString());
  }

  /**
   * Purpose: for parsing ResultSetInfo from simple json String data.
   *
   * @param jsonString plain json string data.
   * @return the object of ResultSetInfo.
   */
  public static ResultSetInfo parseString(String jsonString) {
    return JsonUtils.parseString(jsonString, ResultSetInfo.class);
  }
}

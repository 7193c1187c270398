/*
 * Names the context a topic belongs to, as an id and a name, parsed from JSON text through
 * JsonUtils.parseString.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.JsonUtils;

public class TopicContext extends LazyParcelable implements Serializable {

    public long id;
    public String name;
    private static final long serialVersionUID = 3844941627835971106L;
    public static final Creator<TopicContext> CREATOR = new Creator<>(TopicContext.class);

    public static TopicContext parseString(String strObject){
        return JsonUtils.parseString(strObject,TopicContext.class);
    }
}

package com.example.wk.bean;

/**
 * 帖子的一条回复; Commit(Discuss) makes the post itself the head row of its reply list.
 */
public class Commit extends Discuss {

	public Commit() {
	}

	public Commit(Discuss d) {
		id = d.id; name = d.name; gravatar = d.gravatar; userId = d.userId; time = d.time;
		content = d.content; voice = d.voice; voiceLength = d.voiceLength;
		commentNum = d.commentNum; picture = d.picture; root = d.root; top = d.top; show = d.show;
	}
}

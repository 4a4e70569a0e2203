package com.telderio.mygroup.Bean;

import com.telderio.mygroup.model.ClockMember;

/**
 * A joined member on the group intro page, from /v4/group/detail data.users[]: the fields of a
 * group member.
 */
public class IntroduceTuanUsers extends ClockMember {
}

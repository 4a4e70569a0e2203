package com.telderio.myprofile.ui.entry;

/**
 * EventBus event: the signed-in user's count of unread chat messages, shown on the Me tab.
 */
public class ProfileEventBean {

    private int count;

    public ProfileEventBean(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}

/*
 * Stand-in for the Easemob chat SDK's group manager. Groups and their members live on the app's
 * server, and the chat relay fans a group message out to the members itself, so the client keeps
 * no group list: loading the groups has nothing to load.
 */
package com.hyphenate.chat;

public class EMGroupManager {

    EMGroupManager() {
    }

    public void loadAllGroups() {
    }
}

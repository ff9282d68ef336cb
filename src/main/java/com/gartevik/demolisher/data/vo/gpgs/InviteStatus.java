/*
 * Holds a list of acceptors plus current and pending invite ids, all starting empty rather than
 * null.
 */
package com.gartevik.demolisher.data.vo.gpgs;

import java.util.ArrayList;

public class InviteStatus {

    public ArrayList<String> acceptedBy = new ArrayList<>(0);
    public String inviteId = "";
    public String pendingInviteId = "";

}

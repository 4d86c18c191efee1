/*
 * Module contract for the my-circle feature: reports whether a circle has started and sends a set
 * of invitations.
 */
package com.bravafen.engagement.module.mycircle;

import com.bravafen.engagement.module.Module;

/**
 * <p/>
 * mycircle module
 */
public interface CircleMgr extends Module {
    boolean isCircleStarted();
    void sendInvitations(Invitations invitations);
}

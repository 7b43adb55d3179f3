/*
 * Carries one guard decision's details from GuardManager to its log line and the audit logger;
 * every field is final and set once in the constructor.
 */
package com.dalvemex.core;

import java.util.UUID;

/** Immutable record of one blocked-or-would-be-blocked action. */
public final class Violation {

    private final String module;
    private final String rule;
    private final String playerName;
    private final UUID playerId;
    private final String worldName;
    private final String detail;

    /**
     * playerId may be null; shouldBlockAt passes null together with the name (container).
     */
    public Violation(String module, String rule, String playerName, UUID playerId, String worldName, String detail) {
        this.module = module;
        this.rule = rule;
        this.playerName = playerName;
        this.playerId = playerId;
        this.worldName = worldName;
        this.detail = detail;
    }

    public String module() {
        return module;
    }

    public String rule() {
        return rule;
    }

    public String playerName() {
        return playerName;
    }

    public UUID playerId() {
        return playerId;
    }

    public String worldName() {
        return worldName;
    }

    public String detail() {
        return detail;
    }

    /**
     * Omits playerId and prints null fields as null, e.g. module=Crash rule="book" player=p1
     * world=world detail=pages=60.
     */
    @Override
    public String toString() {
        return "module=" + module
                + " rule=\"" + rule + "\""
                + " player=" + playerName
                + " world=" + worldName
                + " detail=" + detail;
    }
}

/*
 * Enumerates the abilities with their player-facing names, marks which ones are passive only, and
 * turns typed text back into a constant by either form of name.
 */
package com.pelsavio.plugin;

public enum AbilityType {
    LUCKY("Lucky"),
    RAPID("Rapid"),
    LIVELY("Lively"),
    TACTICAL("Tactical"),
    DURABLE("Durable"),
    IMMORTAL("Immortal"),
    BERSERK("Berserk"),
    SUPERSONIC("Supersonic"),
    HEROIC("Heroic"),
    COWARDLY("Cowardly"),
    NULLIFIED("Nullified"),
    PARALYZED("Paralyzed"),
    REPLICATED("Replicated"),
    HAUNTED("Haunted"),
    ZAPPED("Zapped"),
    UNPREDICTABLE("Unpredictable"),
    INVULNERABLE("Invulnerable"),
    GROUNDED("Grounded"),
    FORTIFIED("Fortified"),
    BREAKER("Breaker"),
    PIERCING("Piercing"),
    MACER("Macer"),
    POISONING("Poisoning"),
    GAMBLER("Gambler"),
    INJECTION("Injection"),
    ALCHEMY("Alchemy"),
    MINER("Miner"),
    SUMMONER("Summoner"),
    WEBBING("Webbing"),
    CLOVER("Clover"),
    ASSASSIN("Assassin"),
    GUM("Gum"),
    LIQUID("Liquid"),
    GLIDER("Cerebrus"),
    DEMOLITION("Demolition"),
    PROTECTION("Protection"),
    SWAPPER("Swapper"),
    BULLSEYE("Bullseye"),
    ARCHER("Archer"),
    PARACHUTE("Parachute"),
    MEDIC("Medic"),
    WIZARD("Wizard"),
    PALADIN("Paladin"),
    GRINDER("Grinder"),
    DUAL_WIELD("Dual Wielded"),
    GHOST_STEP("Ghost Step"),
    DOMAIN("Domain"),
    TINY("Tiny");

    private final String display;

    AbilityType(String display) {
        this.display = display;
    }

    public String display() {
        return display;
    }

    /**
     * True for exactly nine constants: BERSERK, GROUNDED, BREAKER, UNPREDICTABLE, ASSASSIN,
     * LIQUID, GRINDER, ARCHER and DUAL_WIELD. A newly added constant is false until it is listed
     * here.
     */
    public boolean isPassiveOnly() {
        return this == BERSERK
                || this == GROUNDED
                || this == BREAKER
                || this == UNPREDICTABLE
                || this == ASSASSIN
                || this == LIQUID
                || this == GRINDER
                || this == ARCHER
                || this == DUAL_WIELD;
    }

    /**
     * Scans the constants in declaration order and accepts either the constant name or the display
     * name, ignoring case. So "dual_wield" and "Dual Wielded" both give DUAL_WIELD, and GLIDER
     * answers to "glider" or "Cerebrus". Returns null when nothing matches, including for null
     * input, so callers must check the result.
     */
    public static AbilityType fromName(String name) {
        for (AbilityType t : values()) {
            if (t.name().equalsIgnoreCase(name) || t.display.equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }
}

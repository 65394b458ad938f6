/*
 * Supplies, for each tunable stat key, the step sizes and bounds used when that stat is adjusted.
 * A lookup through the of method uses the exact key string and falls back to DEFAULT when the key
 * is absent. A Rule holds numbers only and applies nothing itself.
 */
package com.pelsavio.plugin.gui;

public class StatRules {

    /**
     * The max component comes last, after isInt, so a five-argument entry reads step, shiftStep,
     * min, isInt, max. For example, downgrade-percent moves by 5 or 20, runs from 0 to 100 and
     * takes whole numbers only. In every table entry, shiftStep is equal to or larger than step.
     */
    public record Rule(double step, double shiftStep, double min, boolean isInt, double max) {

        public Rule(double step, double shiftStep, double min, boolean isInt) {
            // Leaving out max makes the upper bound Double.MAX_VALUE, which leaves the stat
            // effectively uncapped; only the five-argument form sets a real ceiling.
            this(step, shiftStep, min, isInt, Double.MAX_VALUE);
        }
    }

    /**
     * Applies to any key not in RULES: steps of 1 and 5, a minimum of 0, fractions allowed and no
     * upper cap.
     */
    private static final Rule DEFAULT = new Rule(1.0, 5.0, 0.0, false);

    /**
     * Several patterns recur in this table. On/off flags such as full-disable and pity-enabled are
     * whole numbers from 0 to 1 with a step of 1. Percentages such as breach-percent run from 0 to
     * 100. Effect levels such as regen-level start at 1. Fractions such as homing-strength and
     * max-reduction are capped at 1.0. Some minimums are not multiples of their step: lifetime
     * starts at 5 with steps of 10, and box-size starts at 4. A repeated key makes Map.ofEntries
     * fail when the class loads.
     */
    private static final java.util.Map<String, Rule> RULES = java.util.Map.ofEntries(
            java.util.Map.entry("cooldown", new Rule(5.0, 30.0, 0.0, true)),
            java.util.Map.entry("velocity", new Rule(0.1, 0.5, 0.0, false)),
            java.util.Map.entry("lift", new Rule(0.05, 0.2, 0.0, false)),
            java.util.Map.entry("bonus-hearts", new Rule(1.0, 5.0, 0.0, false)),
            java.util.Map.entry("duration", new Rule(1.0, 5.0, 0.0, true)),
            java.util.Map.entry("speed-duration", new Rule(1.0, 5.0, 0.0, true)),
            java.util.Map.entry("slowness-duration", new Rule(1.0, 5.0, 0.0, true)),
            java.util.Map.entry("regen-level", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("speed-level", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("slowness-level", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("resistance-level", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("strength-level", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("damage-hearts", new Rule(0.5, 2.0, 0.0, false)),
            java.util.Map.entry("range", new Rule(1.0, 5.0, 1.0, false)),
            java.util.Map.entry("golem-health-multiplier", new Rule(0.1, 0.25, 0.1, false)),
            java.util.Map.entry("knockback", new Rule(0.5, 1.0, 0.0, false)),
            java.util.Map.entry("radius", new Rule(1.0, 3.0, 1.0, false)),
            java.util.Map.entry("multiplier", new Rule(0.05, 0.25, 0.1, false)),
            java.util.Map.entry("shield-multiplier", new Rule(0.25, 1.0, 0.1, false)),
            java.util.Map.entry("weapon-multiplier", new Rule(0.25, 1.0, 0.1, false)),
            java.util.Map.entry("strikes", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("delay-ticks", new Rule(1.0, 5.0, 1.0, true)),
            java.util.Map.entry("threshold-hearts", new Rule(1.0, 2.0, 0.0, false)),
            java.util.Map.entry("blindness-duration", new Rule(1.0, 5.0, 0.0, true)),
            java.util.Map.entry("invis-duration", new Rule(1.0, 5.0, 0.0, true)),
            java.util.Map.entry("passive-duration", new Rule(1.0, 5.0, 0.0, true)),
            java.util.Map.entry("full-disable", new Rule(1.0, 1.0, 0.0, true, 1.0)),
            java.util.Map.entry("downgrade-percent", new Rule(5.0, 20.0, 0.0, true, 100.0)),
            java.util.Map.entry("damage-multiplier", new Rule(0.1, 0.5, 0.1, false)),
            java.util.Map.entry("windburst-enabled", new Rule(1.0, 1.0, 0.0, true, 1.0)),
            java.util.Map.entry("density-enabled", new Rule(1.0, 1.0, 0.0, true, 1.0)),
            java.util.Map.entry("breach-enabled", new Rule(1.0, 1.0, 0.0, true, 1.0)),
            java.util.Map.entry("breach-percent", new Rule(5.0, 20.0, 0.0, true, 100.0)),
            java.util.Map.entry("density-per-block", new Rule(0.1, 0.5, 0.0, false)),
            java.util.Map.entry("duration-mode", new Rule(1.0, 1.0, 0.0, true, 1.0)),
            java.util.Map.entry("hit-count", new Rule(1.0, 5.0, 1.0, true)),
            java.util.Map.entry("max-targets", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("poison-level", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("max-roll", new Rule(50.0, 250.0, 100.0, true)),
            java.util.Map.entry("public-roll", new Rule(1.0, 1.0, 0.0, true, 1.0)),
            java.util.Map.entry("passive-mode", new Rule(1.0, 1.0, 0.0, true, 1.0)),
            java.util.Map.entry("damage-taken-multiplier", new Rule(0.1, 0.5, 0.1, false)),
            java.util.Map.entry("damage-dealt-multiplier", new Rule(0.1, 0.5, 0.1, false)),
            java.util.Map.entry("size", new Rule(1.0, 2.0, 1.0, true)),
            java.util.Map.entry("thickness", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("full-auto-enabled", new Rule(1.0, 1.0, 0.0, true, 1.0)),
            java.util.Map.entry("health-multiplier", new Rule(0.1, 0.5, 0.1, false)),
            java.util.Map.entry("speed-multiplier", new Rule(0.05, 0.25, 0.1, false)),
            java.util.Map.entry("attack-range", new Rule(0.5, 1.0, 0.5, false)),
            java.util.Map.entry("leash-range", new Rule(1.0, 5.0, 1.0, false)),
            java.util.Map.entry("attack-interval", new Rule(2.0, 10.0, 2.0, true)),
            java.util.Map.entry("lifetime", new Rule(10.0, 30.0, 5.0, true)),
            java.util.Map.entry("pity-enabled", new Rule(1.0, 1.0, 0.0, true, 1.0)),
            java.util.Map.entry("pity-multiplier", new Rule(0.1, 0.5, 1.0, false)),
            java.util.Map.entry("pity-min-roll", new Rule(25.0, 100.0, 0.0, true)),
            java.util.Map.entry("mine-interval-ticks", new Rule(1.0, 2.0, 1.0, true)),
            java.util.Map.entry("mine-reach", new Rule(0.5, 1.0, 1.0, false)),
            java.util.Map.entry("attack-speed-multiplier", new Rule(0.1, 0.5, 0.1, false)),
            java.util.Map.entry("pull-strength", new Rule(0.1, 0.5, 0.1, false)),
            java.util.Map.entry("dolphins-grace-level", new Rule(1.0, 1.0, 1.0, true)),
            java.util.Map.entry("strider-boost", new Rule(0.1, 0.5, 1.0, false)),
            java.util.Map.entry("throw-speed", new Rule(0.5, 1.0, 0.5, false)),
            java.util.Map.entry("fuse-ticks", new Rule(1.0, 5.0, 1.0, true)),
            java.util.Map.entry("reduction-per-hit", new Rule(0.05, 0.1, 0.0, false, 1.0)),
            java.util.Map.entry("min-damage", new Rule(0.1, 0.5, 0.0, false)),
            java.util.Map.entry("max-reduction", new Rule(0.05, 0.1, 0.0, false, 1.0)),
            java.util.Map.entry("arrow-speed", new Rule(0.5, 1.0, 0.5, false)),
            java.util.Map.entry("homing-strength", new Rule(0.05, 0.1, 0.0, false, 1.0)),
            java.util.Map.entry("xp-per-second", new Rule(5.0, 20.0, 0.0, true)),
            java.util.Map.entry("fortune-level", new Rule(1.0, 1.0, 0.0, true)),
            java.util.Map.entry("looting-level", new Rule(1.0, 1.0, 0.0, true)),
            java.util.Map.entry("xp-multiplier", new Rule(0.1, 0.5, 0.1, false)),
            java.util.Map.entry("apple-multiplier", new Rule(0.1, 0.5, 0.1, false)),
            java.util.Map.entry("vein-limit", new Rule(4.0, 16.0, 1.0, true)),
            java.util.Map.entry("rain-speed-level", new Rule(1.0, 1.0, 0.0, true)),
            java.util.Map.entry("lightning-strength-level", new Rule(1.0, 1.0, 0.0, true)),
            java.util.Map.entry("min-distance", new Rule(10.0, 50.0, 10.0, true)),
            java.util.Map.entry("max-distance", new Rule(10.0, 50.0, 10.0, true)),
            java.util.Map.entry("box-size", new Rule(1.0, 2.0, 4.0, true)),
            java.util.Map.entry("hunger-cost", new Rule(0.1, 0.5, 0.0, false)),
            java.util.Map.entry("golem-scale", new Rule(0.05, 0.25, 0.25, false, 4.0)),
            java.util.Map.entry("dot-damage", new Rule(0.1, 0.5, 0.0, false)),
            java.util.Map.entry("saturation-exhaustion", new Rule(0.1, 0.5, 0.0, false)),
            java.util.Map.entry("armor-multiplier", new Rule(0.5, 2.0, 0.5, false)),
            java.util.Map.entry("arrow-scale", new Rule(0.1, 0.5, 0.5, false, 4.0)),
            java.util.Map.entry("charge-speed-bonus", new Rule(5.0, 20.0, 0.0, true, 100.0)),
            java.util.Map.entry("lingering-multiplier", new Rule(0.1, 0.5, 0.1, false))
    );

    /**
     * The lookup is case-sensitive, so "Cooldown" misses the "cooldown" entry and gets DEFAULT.
     * Its steps then become 1 and 5 instead of 5 and 30, and fractional values are allowed.
     */
    public static Rule of(String key) {
        return RULES.getOrDefault(key, DEFAULT);
    }
}

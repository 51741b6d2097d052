/*
 * Reads and writes a per-stack flag that StackRuleEngine.isGrandfathered reports for stacks above
 * their current maximum.
 */
package net.belvilio.unbounditems.rule;

public interface GrandfatheredStackAccess {
    boolean unboundItems$isGrandfathered();

    void unboundItems$setGrandfathered(boolean grandfathered);
}

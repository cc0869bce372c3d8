package com.jaltatia.sce.core.internal;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * This is the schedule rule for synchronizing jobs. The rule contains matches if
 * their names are the same.
 */

public class SyncScheduleRule implements ISchedulingRule {

    /**
     * Rules with equal names conflict, so jobs sharing a name run one at a time.
     */
    String name;

    /**
     * Constructor
     *
     * @param name A name to be used for matching
     */
    public SyncScheduleRule(String name) {
        this.name = name;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(
     * org.eclipse.core.runtime.jobs.ISchedulingRule)
     */
    public boolean contains(ISchedulingRule rule) {
        // Debug output on stdout on every containment test.
        System.out.println("testing rule: " + rule);
        if (rule == this) {
            System.out.println("SyncScheduleRule.contains() -- same instance");
            return true;
        }
        // Falls back to equals, so a distinct instance with the same name is also contained.
        if (rule.equals(this)) {
            System.out.println("SyncScheduleRule.contains() " +
                    "-- same instance OR same rule");
            return true;
        }
        System.out.println("SyncScheduleRule.contains() -- does not contain.");
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(
     * org.eclipse.core.runtime.jobs.ISchedulingRule)
     */
    public boolean isConflicting(ISchedulingRule rule) {
        // Only another SyncScheduleRule can conflict; any other rule type never blocks this one.
        if (rule instanceof com.jaltatia.sce.core.internal.SyncScheduleRule) {
            SyncScheduleRule inRule =
                (com.jaltatia.sce.core.internal.SyncScheduleRule) rule;
            // A null name throws a NullPointerException here.
            if (name.equals(inRule.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the name
     * @return the name used for matching
     */
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so the name comparison runs only for a different instance;
        // for the same instance this returns false.
        if (!super.equals(obj) && obj instanceof SyncScheduleRule) {
            return ((SyncScheduleRule) obj).getName().equals(getName());
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "SyncScheduleRule ("
                + getName()
                + ") - 0x"
                + Integer.toHexString(hashCode());
    }

}

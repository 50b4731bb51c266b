/*
 * Mutable holder for one int passed between fragments to signal a change; it starts at 0.
 */
package com.bravevel.bravevel.model;

/**
 * 中转fragment间的操作的改变
 */
public class FragArgs {
    private int changeArgs;

    public int getChangeArgs() {
        return changeArgs;
    }

    public void setChangeArgs(int changeArgs) {
        this.changeArgs = changeArgs;
    }
}

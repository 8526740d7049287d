/*
 * Declares one callback that receives a configuration update's status as a string.
 */
package com.elvivex.spearnative.spearConfig;

public interface SpearConfigUpdateListener {

    public void updateSpearConfigStatus(String status);

}

/*
 * Licence states, which SpearLibrary maps from native codes 0, 1 and 2 in this order.
 */
package com.elvivex.spearnative;

public enum RegistrationMode {
    UNREGISTERED, REGISTERED, EXPIRED
}

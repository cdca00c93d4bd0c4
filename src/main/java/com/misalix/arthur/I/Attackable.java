/*
 * Declares two integer power values, one for touching and one for attacking.
 */
package com.misalix.arthur.I;

public interface Attackable {
    int getTouchPower();
    int getAttackPower();
}

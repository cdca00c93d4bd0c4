/*
 * Receives hurt and touch events, each carrying the Attackable that caused them.
 */
package com.misalix.arthur.I;

public interface Hurtable {
    void onHurt(Attackable attackable);

    void onTouch(Attackable attackable);
}

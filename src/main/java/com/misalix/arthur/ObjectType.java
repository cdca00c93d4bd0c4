/*
 * Object kinds from getObjectType; MoveActor reports Invalid by default.
 */
package com.misalix.arthur;

public enum ObjectType {
    Invalid,
    Hero
}

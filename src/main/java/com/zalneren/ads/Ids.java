/*
 * Declares an empty final class with no members.
 */
package com.zalneren.ads;

public final class Ids {
}

/*
 * Declares a final public class with no members in the base package.
 */
package com.zalneren.base;

public final class BaseHolder {
}

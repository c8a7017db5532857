/*
 * Declares an empty final class with no members.
 */
package com.cyvelor.appslocker;

public final class EmptyPlaceholder {
}

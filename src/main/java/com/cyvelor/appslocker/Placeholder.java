/*
 * Declares an empty final class with no fields or methods.
 */
package com.cyvelor.appslocker;

public final class Placeholder {
}

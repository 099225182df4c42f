/*
 * Stand-in for the licensing library's obfuscator type, which ServerManagedPolicy takes.
 */
package com.android.vending.licensing;

public interface Obfuscator {
}

/*
 * An empty final class with no fields or methods.
 */
package com.zenmeno.drunkmodenew;

public final class Placeholder {
}

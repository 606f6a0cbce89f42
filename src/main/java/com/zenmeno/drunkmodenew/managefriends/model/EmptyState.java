/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public class EmptyState {
}

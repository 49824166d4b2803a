/*
 * Empty marker type used as the payload of an empty-state search row.
 */
package com.welrabex.videoderbeta.fragments.search.model;

public class EmptyItem {
}

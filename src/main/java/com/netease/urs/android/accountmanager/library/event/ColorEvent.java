/*
 * Bundles a color array with one of three Event tags: TRANSITION, APPLY or ABORT.
 */
package com.netease.urs.android.accountmanager.library.event;

public class ColorEvent {

    public Event event;
    public int[] colors;

    public ColorEvent(final Event event, final int[] colors) {
        this.event = event;
        this.colors = colors;
    }

    public enum Event {
        TRANSITION, APPLY, ABORT
    }
}

/*
 * Chains panorama links in both directions, with each setter also setting the other item's back
 * link. next and prev are left out of equals and hashCode, so comparisons don't walk the chain.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(exclude = {"next", "prev"})
public class PanoItem implements Serializable {
    public static PanoItem current;
    public static boolean tryingToOpen;

    String link;
    PanoItem next, prev;

    @Override
    public String toString() {
        return link;
    }

    public void setPrev(PanoItem prev) {
        this.prev = prev;
        this.prev.next = this;
    }

    public void setNext(PanoItem next) {
        this.next = next;
        this.next.prev = this;
    }
}

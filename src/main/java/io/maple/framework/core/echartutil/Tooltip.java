/*
 * Holds the tooltip trigger as a free-form string, which stays null unless the constructor or
 * setter sets it.
 */
package io.maple.framework.core.echartutil;

public class Tooltip {
    private String trigger;

    public Tooltip() {}
    public Tooltip(String trigger) {
        this.trigger = trigger;
    }
    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
    public String getTrigger() {
        return trigger;
    }
}

// Stand-in for Trinkets' SlotType (dev.emi.trinkets.api.SlotType): one trinket slot, e.g. head/face, and how many it holds.
package dev.emi.trinkets.api;

public record SlotType(String group, String name, int amount) {
    public String getGroup() { return group; }

    public String getName() { return name; }
}

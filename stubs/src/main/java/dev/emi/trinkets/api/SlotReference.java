// Stand-in for Trinkets' SlotReference (dev.emi.trinkets.api.SlotReference): an inventory and an index in it.
package dev.emi.trinkets.api;

public record SlotReference(TrinketInventory inventory, int index) {
}

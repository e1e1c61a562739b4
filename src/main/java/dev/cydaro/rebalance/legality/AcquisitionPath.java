/*
 * Routes by which a stack is acquired or rechecked; in enforce, only LOOT_GENERATION changes the
 * handling.
 */
package dev.cydaro.rebalance.legality;

public enum AcquisitionPath {
    LOOT_GENERATION,
    CRAFTING_OR_RITUAL,
    ITEM_ENTITY_CREATION,
    PICKUP,
    INVENTORY_INSERTION,
    MENU_TRANSFER,
    HOPPER_TRANSFER,
    ENTITY_EQUIPMENT_LOAD,
    CONTAINER_LOAD,
    CONTAINER_OPEN,
    PLAYER_LOGIN,
    DIMENSION_TRANSFER,
    CREATIVE_ACTION,
    WORLD_RANK_CHANGE,
    ITEM_POLICY_RELOAD,
    CONFIG_RELOAD
}

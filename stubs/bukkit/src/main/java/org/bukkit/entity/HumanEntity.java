// Stand-in for Bukkit's HumanEntity, the one who clicks or opens an inventory. Not the real API.
package org.bukkit.entity;

public class HumanEntity extends Entity {

    public HumanEntity() {
        super(EntityType.PLAYER);
    }
}

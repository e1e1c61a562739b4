// Stand-in for Minecraft's VillagerEntity (net.minecraft.entity.passive.VillagerEntity): profession, level, offers and trading.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

public class class_1646 extends class_1308 implements class_1915, class_3851 {
    private class_3850 villagerData = new class_3850(class_3852.field_17051, 1);
    protected class_1916 offers;
    private class_1657 customer;
    private int experience;
    private int levelUpTimer;
    private boolean levelingUp;

    public class_1646(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override public class_3850 method_7231() { return villagerData; }
    @Override
    public void method_7195(class_3850 data) {
        if (villagerData.method_16924() != data.method_16924()) {
            offers = null;
        }
        villagerData = data;
    }

    @Override public void method_8259(class_1657 customer) { this.customer = customer; }
    @Override public class_1657 method_8257() { return customer; }
    /** hasCustomer */
    public boolean method_18009() { return customer != null; }
    @Override public int method_19269() { return experience; }
    /** setExperience */
    public void method_19622(int experience) { this.experience = experience; }
    @Override public boolean method_19270() { return true; }
    @Override public boolean method_20708() { return true; }

    /** getOffers: filled on first use, as in the game. */
    @Override
    public class_1916 method_8264() {
        if (offers == null) {
            offers = new class_1916();
            method_7237();
        }
        return offers;
    }

    public void method_16917(class_1916 offers) { this.offers = offers; }

    /** fillRecipes: a librarian adds an enchanted-book offer for its level. */
    protected void method_7237() {
        // Only librarians get an offer, one enchanted book per call, whereas Minecraft draws two
        // trades per level from each profession's trade table.
        if (villagerData.method_16924() == class_3852.field_17060) {
            class_1914 book = enchantedBookOffer(villagerData.method_16925());
            if (book != null) {
                offers.add(book);
            }
        }
    }

    private class_1914 enchantedBookOffer(int merchantLevel) {
        List<class_1887> candidates = new ArrayList<>();
        for (class_2960 id : new java.util.TreeSet<>(class_7923.field_41176.method_10235())) {
            class_1887 enchantment = class_7923.field_41176.method_10223(id);
            if (enchantment != null && enchantment.method_25949()) {
                candidates.add(enchantment);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        class_1887 enchantment = candidates.get(method_6051().method_43048(candidates.size()));
        int min = enchantment.method_8187();
        int level = min + method_6051().method_43048(Math.max(1, enchantment.method_8183() - min + 1));
        class_1799 book = new class_1799(class_1802.field_8598);
        class_1772.method_7807(book, new class_1889(enchantment, level));
        // A plain price: more emeralds for a higher level.
        int price = Math.min(5 * level, 64);
        // Minecraft's enchanted-book price is random and doubled for treasure enchantments.
        return new class_1914(new class_1799(class_1802.field_8687, price), new class_1799(class_1802.field_8529), book,
                12, merchantLevel, 0.2F);
    }

    @Override
    public void method_8262(class_1914 offer) {
        offer.method_8244();
        method_18008(offer);
    }

    /** afterUsing: experience, and a level-up forty ticks later when due. */
    protected void method_18008(class_1914 offer) {
        // No experience orbs spawn for the player, unlike Minecraft's afterUsing.
        experience += offer.method_19279();
        if (canLevelUp()) {
            levelUpTimer = 40;
            levelingUp = true;
        }
    }

    private boolean canLevelUp() {
        int level = villagerData.method_16925();
        return level < 5 && experience >= class_3850.method_19196(level);
    }

    /** levelUp */
    private void method_20264() {
        method_7195(villagerData.method_16920(villagerData.method_16925() + 1));
        method_7237();
    }

    /** beginTradeWith */
    private void method_19191(class_1657 player) {
        method_8259(player);
        OptionalInt syncId = player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() { return class_1646.this.method_5476(); }

            @Override
            public class_1703 method_7647(int id, class_1661 inventory, class_1657 p) { return new class_1728(id, inventory, class_1646.this); }
        });
        if (syncId.isPresent() && !method_8264().isEmpty()) {
            player.method_17354(syncId.getAsInt(), method_8264(), villagerData.method_16925(), experience, method_19270(), method_20708());
        }
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // No baby, sleeping or spawn-egg checks and no head shake on empty offers happen here,
        // unlike Minecraft.
        if (!method_5805() || method_18009()) {
            return class_1269.field_5811;
        }
        boolean noOffers = method_8264().isEmpty();
        if (hand == class_1268.field_5808 && !noOffers && !world.field_9236) {
            method_19191(player);
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (customer != null && (customer.method_31481() || !(customer.field_7512 instanceof class_1728))) {
            customer = null;
        }
        // The countdown runs even while trading and no regeneration is given, unlike Minecraft,
        // which pauses it for a customer and grants regeneration when it ends.
        if (levelingUp && --levelUpTimer <= 0) {
            levelingUp = false;
            if (canLevelUp()) {
                method_20264();
            }
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10566("VillagerData", villagerData.toNbt());
        if (offers != null && !offers.isEmpty()) {
            nbt.method_10566("Offers", offers.method_8268());
        }
        nbt.method_10569("Xp", experience);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("VillagerData")) {
            villagerData = class_3850.fromNbt(nbt.method_10562("VillagerData"));
        }
        if (nbt.method_10545("Offers")) {
            offers = new class_1916(nbt.method_10562("Offers"));
        }
        experience = nbt.method_10550("Xp");
    }
}

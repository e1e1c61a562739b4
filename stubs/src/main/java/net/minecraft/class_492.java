// Stand-in for Minecraft's MerchantScreen (net.minecraft.client.gui.screen.ingame.MerchantScreen): trade rows select an offer.
package net.minecraft;

public class class_492 extends class_465<class_1728> {
    /** selectedIndex */
    private int field_19161;

    public class_492(class_1728 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = 276;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The seven visible trade rows; pressing one selects its offer (syncRecipeIndex).
        for (int row = 0; row < 7; row++) {
            // Rows do not scroll here, while Minecraft adds the scroll offset to the row.
            int index = row;
            this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> {
                this.field_19161 = index;
                this.field_2797.method_7650(index);
            })
                    .method_46434(this.field_2776 + 5, this.field_2800 + 18 + row * 20, 88, 20).method_46431());
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}

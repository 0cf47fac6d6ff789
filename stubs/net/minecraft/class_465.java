package net.minecraft;

/** Stand-in for the game's HandledScreen: the panel's left and top. */
public abstract class class_465<T extends class_1703> extends class_437 {
    protected int field_2776;
    protected int field_2800;

    /**
     * The handler and inventory are dropped here, unlike the game, which keeps both.
     */
    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
    }

    protected void method_37432() {
    }
}

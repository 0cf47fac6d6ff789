package net.minecraft;

/** Stand-in for the game's PlayerEntity. */
public abstract class class_1657 extends class_1309 {
    public String actionBar; // host: the last action-bar message

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
        if (overlay) actionBar = message.getString();
    }
}

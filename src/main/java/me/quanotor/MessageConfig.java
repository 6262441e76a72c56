/*
 * Reads two message texts from Main.message by key and returns each with the same fixed tag
 * prefixed.
 */
package me.quanotor;

public class MessageConfig {

    public static String becomeGhost(){
        String text = Main.message.getString("becomeGhost");
        // Concatenation turns a null lookup result into the word null after the tag.
        text = "&6[&eAfter Life&6] " + text;
        return text;
    }

    public static String returnHuman(){
        String text = Main.message.getString("returnHuman");
        text = "&6[&eAfter Life&6] " + text;
        return text;
    }

}

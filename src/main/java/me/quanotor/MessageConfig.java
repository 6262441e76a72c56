package me.quanotor;

/**
 * Builds chat messages by prepending the "&6[&eAfter Life&6] " prefix to text read from
 * Main.message.
 */
public class MessageConfig {

    public static String becomeGhost(){
        String string = Main.message.getString("becomeGhost");
        // If the key is absent and getString returns null, the result ends in the text "null".
        string = "&6[&eAfter Life&6] " + string;
        return string;
    }

    public static String returnHuman(){
        String string = Main.message.getString("returnHuman");
        string = "&6[&eAfter Life&6] " + string;
        return string;
    }

}

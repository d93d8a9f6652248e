// Stand-in for the Bukkit 1.21 API (not the real one): only the members TreasureHunt calls.
package org.bukkit;

public enum ChatColor {
    /**
     * Only five of Bukkit's colours exist here.
     */
    DARK_GRAY('8'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f');

    public static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }
}
